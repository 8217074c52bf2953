/*
 * Shows Topics.TopicBean entries in a load-more list, with each row given the adapter's ShareData
 * callback.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.ShareData
import com.almelia.news.model.Topics
import com.almelia.news.ui.viewholder.TopicListViewholder
import com.almelia.news.util.Callback

/**
 * callback may be null, and each TopicListViewholder receives the value it has at creation.
 */
class TopicListAdapter(context: Context, var callback: Callback<ShareData>?) :
    LoadMoreAdapter<Topics.TopicBean>(context) {
    /**
     * Unlike the other adapters here, viewGroup is declared nullable and is passed unchecked to
     * the holder.
     */
    override fun OncreateViewHolder(
        viewGroup: ViewGroup?,
        viewType: Int
    ): BaseRecyclerViewHolder<out Any> {
        return TopicListViewholder(viewGroup, callback)
    }
}
