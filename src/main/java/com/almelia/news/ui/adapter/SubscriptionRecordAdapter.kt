/*
 * Shows the user's subscription bill items in a load-more list, one SubscriptionRecordViewHolder
 * per row.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.User_subscription_bills
import com.almelia.news.ui.viewholder.SubscriptionRecordViewHolder

class SubscriptionRecordAdapter(context: Context) :
    LoadMoreAdapter<User_subscription_bills.SubscriptionItemsBean>(context) {

    /**
     * The viewType is never read, so every bill row uses the same holder class.
     */
    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<out Any> = SubscriptionRecordViewHolder(viewGroup)
}
