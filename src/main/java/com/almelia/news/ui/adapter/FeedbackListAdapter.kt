/*
 * Lists question entries from Feedbackquestionlist with a single row layout: every view type
 * yields a FeedbackListViewHolder. Data handling is inherited from LoadMoreAdapter.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Feedbackquestionlist
import com.almelia.news.ui.viewholder.FeedbackListViewHolder

class FeedbackListAdapter(context: Context) :
    LoadMoreAdapter<Feedbackquestionlist.QuestionsListBean>(context) {


    override fun OncreateViewHolder(viewGroup: ViewGroup?, viewType: Int): BaseRecyclerViewHolder<*> {
        // viewType is ignored, and a null parent makes !! throw.
        return FeedbackListViewHolder(viewGroup!!)
    }

}
