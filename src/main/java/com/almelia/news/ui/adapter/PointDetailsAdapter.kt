/*
 * Lists point bill entries, with one PointDetailsViewholder per row whatever the view type. The
 * list itself is held by LoadMoreAdapter.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.PointDetails
import com.almelia.news.ui.viewholder.PointDetailsViewholder

/**
 * 积分账单列表
 */
class PointDetailsAdapter(context: Context?) : LoadMoreAdapter<PointDetails.PointWaterBillsBean>(context) {
    override fun OncreateViewHolder(viewGroup: ViewGroup?, viewType: Int): BaseRecyclerViewHolder<*> {
        return PointDetailsViewholder(viewGroup)
    }
}
