/*
 * Binds one subscription bill row, showing its content as the title and its creation time as a
 * formatted timestamp.
 */
package com.almelia.news.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.User_subscription_bills
import java.text.SimpleDateFormat
import java.util.Date

class SubscriptionRecordViewHolder( viewGroup: ViewGroup):BaseRecyclerViewHolder<User_subscription_bills.SubscriptionItemsBean>(viewGroup, R.layout.item_subscriptionrecord) {
    override fun setData(data: User_subscription_bills.SubscriptionItemsBean?, position: Int) {
        super.setData(data, position)
        itemView!!.findViewById<TextView>(R.id.tv_title)?.text=data?.content
        if (data != null) {
            // createTime is read as epoch milliseconds and formatted in the device's default zone
            // and locale, with a new formatter made on each bind.
            itemView!!.findViewById<TextView>(R.id.tv_time)?.text="购买时间："+ SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(data.createTime))
        }
    }
}
