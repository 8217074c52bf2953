/*
 * Lists point-center tasks, building every row as a PointCenterViewholder whatever the view type.
 * The list data is held by LoadMoreAdapter.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Point_detail
import com.almelia.news.ui.viewholder.PointCenterViewholder

/**
 * 积分中心列表
 */
class PointCenterAdapter(context: Context?) : LoadMoreAdapter<Point_detail.TaskListBean>(context) {
    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<*> {
        return PointCenterViewholder(viewGroup)
    }
}
