/*
 * Binds a header row of the reading log from a plain string. A null or empty string leaves the
 * title view's current text unchanged.
 */
package com.almelia.news.ui.viewholder

import android.text.TextUtils
import android.view.ViewGroup
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinTextView

class ReadLogTitleViewHolder(viewGroup: ViewGroup?) : BaseRecyclerViewHolder<String>(viewGroup, R.layout.item_readlog_title) {
    override fun setData(data: String?, position: Int) {
        super.setData(data, position)
        if (!TextUtils.isEmpty(data)) {
            itemView?.findViewById<SkinTextView>(R.id.tv_title)?.text = data ?: ""
        }
    }

}
