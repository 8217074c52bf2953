/*
 * Lists FeedBackItem entries and builds every row as a FeedBackViewHolder. Each holder receives
 * the constructor's callback. Because callback is a var, holders created after a change get the
 * new value.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.FeedBackItem
import com.almelia.news.ui.viewholder.FeedBackViewHolder
import com.almelia.news.util.Callback

/**
 * 意见反馈适配器
 */
class FeedBackAdapter(context: Context, var callback: Callback<FeedBackItem>?) :
    LoadMoreAdapter<FeedBackItem>(context) {

    override fun OncreateViewHolder(viewGroup: ViewGroup?, viewType: Int): BaseRecyclerViewHolder<*> {
        // viewType is ignored, and a null parent makes !! throw.
        return FeedBackViewHolder(viewGroup!!, callback)
    }
}
