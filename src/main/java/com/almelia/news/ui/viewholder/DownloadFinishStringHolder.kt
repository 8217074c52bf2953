/*
 * Binds a list row that shows a title, setting tv_title only when the bound item is a String and
 * leaving it untouched for null or other types.
 */
package com.almelia.news.ui.viewholder

import android.widget.TextView
import android.view.ViewGroup
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder

class DownloadFinishStringHolder(viewGroup: ViewGroup?) : BaseRecyclerViewHolder<Any>(viewGroup, R.layout.view_downfinishstring) {

    override fun setData(data: Any?, position: Int) {
        super.setData(data, position)
        if (data != null && data is String) {
            itemView.findViewById<TextView>(R.id.tv_title)?.text = data
        }
    }

}
