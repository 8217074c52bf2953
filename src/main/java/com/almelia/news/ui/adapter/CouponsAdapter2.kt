/*
 * Lists coupon entries with load-more paging, building each row as a CouponsViewHolder2 and
 * passing it the same nullable type and Int callback.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Coupon_usable
import com.almelia.news.ui.viewholder.CouponsViewHolder2
import com.almelia.news.util.Callback

class CouponsAdapter2(context: Context?, var type: Int?, var callback: Callback<Int>?) : LoadMoreAdapter<Coupon_usable.CouponUserListBean>(context) {
    /**
     * type and callback are vars, so a holder created after they change receives the new values
     * while existing holders keep theirs.
     */
    override fun OncreateViewHolder(viewGroup: ViewGroup, i: Int): BaseRecyclerViewHolder<*> {
        return CouponsViewHolder2(viewGroup, type, callback)
    }
}
