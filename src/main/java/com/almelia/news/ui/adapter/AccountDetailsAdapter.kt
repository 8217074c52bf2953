/*
 * Supplies a load-more list of product order entries, creating an AccountDetailsViewHolder for
 * each row while LoadMoreAdapter holds the data and paging.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Product_order_page
import com.almelia.news.ui.viewholder.AccountDetailsViewHolder

class AccountDetailsAdapter(context: Context) : LoadMoreAdapter<Product_order_page.ProductOrderListBean>(context) {
    /**
     * Every row gets the same holder, whatever view type i is.
     */
    override fun OncreateViewHolder(viewGroup: ViewGroup, i: Int): BaseRecyclerViewHolder<*> {
        return AccountDetailsViewHolder(viewGroup)
    }
}
