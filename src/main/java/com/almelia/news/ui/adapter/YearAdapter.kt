/*
 * Shows a load-more list of Year entries, with each row built by a YearViewholder that is given
 * the adapter's callback.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Year
import com.almelia.news.ui.viewholder.YearViewholder
import com.almelia.news.util.Callback

/**
 * callback may be null; each holder receives the value it has at creation.
 */
class YearAdapter(context: Context?, var callback: Callback<Year>?) :
    LoadMoreAdapter<Year>(context) {
    /**
     * viewType is ignored, so all year rows share one holder class.
     */
    override fun OncreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<out Any> {
        return YearViewholder(viewGroup, callback)
    }
}
