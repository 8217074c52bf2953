/*
 * Lists subscription price options in a load-more list, with each row built by a
 * SubscriptionPriceViewholder that is given the adapter's Int callback.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Vip_price_info
import com.almelia.news.ui.viewholder.SubscriptionPriceViewholder
import com.almelia.news.util.Callback

/**
 * callback is a public var, and each holder receives the value it has when that holder is created.
 */
class SubscriptionPriceAdapter(context: Context, var callback: Callback<Int>?): LoadMoreAdapter<Vip_price_info.UserPricesBean>(context) {
    /**
     * viewType is ignored, so all price rows share one layout.
     */
    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<out Vip_price_info.UserPricesBean> {
        return SubscriptionPriceViewholder(viewGroup,callback)
    }
}
