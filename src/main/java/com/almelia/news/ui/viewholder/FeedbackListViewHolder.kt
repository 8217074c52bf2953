/*
 * Shows one question from the feedback question list as a row that expands on tap to reveal its
 * answer. The answer view's visibility is itself the expanded state, and the arrow image is
 * swapped to match it.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.Feedbackquestionlist
import com.almelia.news.util.RxUtils

class FeedbackListViewHolder(viewGroup: ViewGroup)
    : BaseRecyclerViewHolder<Feedbackquestionlist.QuestionsListBean>(viewGroup, R.layout.item_feedbacklist) {
    override fun setData(data: Feedbackquestionlist.QuestionsListBean?, position: Int) {
        super.setData(data, position)
        itemView?.findViewById<TextView>(R.id.tv_title)?.text = data?.questionContent
        itemView?.findViewById<TextView>(R.id.tv_content)?.text = data?.answerContent
        // Every bind collapses the row, so a reused holder never shows an answer left expanded for
        // a different question.
        itemView?.findViewById<TextView>(R.id.tv_content)?.visibility = View.GONE
        itemView?.findViewById<ImageView>(R.id.view_more)?.setImageResource(R.drawable.feedback_under)

        RxUtils.rxClick(itemView, {
            // Toggles by reading the answer's current visibility. GONE expands it and switches the
            // arrow to feedback_on, and anything else collapses it back to feedback_under.
            if (itemView?.findViewById<TextView>(R.id.tv_content)?.visibility == View.GONE) {
                itemView?.findViewById<TextView>(R.id.tv_content)?.visibility = View.VISIBLE
                itemView?.findViewById<ImageView>(R.id.view_more)?.setImageResource(R.drawable.feedback_on)
            } else {
                itemView?.findViewById<TextView>(R.id.tv_content)?.visibility = View.GONE
                itemView?.findViewById<ImageView>(R.id.view_more)?.setImageResource(R.drawable.feedback_under)
            }
        })
    }

}
