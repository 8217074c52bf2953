/*
 * Shows a column's articles as one row kind: every view type gets a MagzieDetailsItemViewHolder,
 * and each one receives the callBack passed to the constructor.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.ui.viewholder.MagzieDetailsItemViewHolder
import com.almelia.news.util.Callback

/**
 * 专栏文章列表
 */
class MagzieDetailsItemAdapter(context: Context,var callBack:Callback<Mag_column_detail.ColumnListBean.ArticlesBean>?) : LoadMoreAdapter<Mag_column_detail.ColumnListBean.ArticlesBean>(context) {
    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<*> {
        return MagzieDetailsItemViewHolder(viewGroup,callBack)
    }
}
