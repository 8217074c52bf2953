/*
 * Lists product orders that are waiting for payment, each shown by a WaitPayOrderViewHolder that
 * is given the adapter's RefreshEvent callback.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.Wait_pay_order
import com.almelia.news.ui.viewholder.WaitPayOrderViewHolder
import com.almelia.news.util.Callback

/**
 * The callback is handed to each row holder when it is created.
 */
class WaitPayOrderAdapter(context: Context?, var callback:Callback<RefreshEvent>?): LoadMoreAdapter<Wait_pay_order.ProductOrderListBean>(context) {
    /**
     * viewType is ignored; every order row uses the same holder, and the declared return type is
     * narrowed to ProductOrderListBean.
     */
    override fun OncreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<out Wait_pay_order.ProductOrderListBean> {
        return WaitPayOrderViewHolder(viewGroup,callback)
    }
}
