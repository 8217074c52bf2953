/*
 * Binds one ranked recommended search word, showing its 1-based rank and text and passing the
 * tapped item to the Callback given at construction.
 */
package com.almelia.news.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.Recomment_word
import com.almelia.news.util.Callback
import com.almelia.news.util.RxUtils

class RecommentWordsViewHolder(viewGroup: ViewGroup?, var call: Callback<Recomment_word.SearchRecommentWordsBean>?) : BaseRecyclerViewHolder<Recomment_word.SearchRecommentWordsBean>(viewGroup, R.layout.view_recommentwords) {
    override fun setData(data: Recomment_word.SearchRecommentWordsBean?, position: Int) {
        // Positions 0 to 2, the top three ranks, get _hightlightToNight. Position 3 onward, shown
        // as rank 4 and up, gets _999999.
        if (position<=2){
            itemView?.findViewById<TextView>(R.id.tv_num)?.setTextColor(context.resources.getColor(R.color._hightlightToNight))
        }else{
            itemView?.findViewById<TextView>(R.id.tv_num)?.setTextColor(context.resources.getColor(R.color._999999))
        }
        itemView?.findViewById<TextView>(R.id.tv_num)?.text = "${position + 1}"
        itemView?.findViewById<TextView>(R.id.tv_content)?.text = data?.content
        // The bound item is passed as it is, so the callback may receive null.
        RxUtils.rxClick(itemView){
            call?.call(data)
        }

    }
}
