/*
 * Lists the user's coupons with load-more paging; every row is a CouponsViewHolder given the
 * adapter's type and Int callback, either of which may be null.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Coupon_usable
import com.almelia.news.ui.viewholder.CouponsViewHolder
import com.almelia.news.util.Callback

class CouponsAdapter(context: Context?, var type: Int?, var callback: Callback<Int>?) : LoadMoreAdapter<Coupon_usable.CouponUserListBean>(context) {


    /**
     * Rows are told apart only by the constructor's type, whatever view type i is.
     */
    override fun OncreateViewHolder(viewGroup: ViewGroup, i: Int): BaseRecyclerViewHolder<*> {
        return CouponsViewHolder(viewGroup, type, callback)
    }
}
