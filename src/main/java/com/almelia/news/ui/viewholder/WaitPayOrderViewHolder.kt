/*
 * Binds one unpaid product order to a row and passes cancel and pay taps to the owner's callback
 * as refresh events. The order itself is handled by whoever created the holder.
 */
package com.almelia.news.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.Wait_pay_order.ProductOrderListBean
import com.almelia.news.util.Callback
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils

class WaitPayOrderViewHolder(viewGroup: ViewGroup, var callback: Callback<RefreshEvent>?) : BaseRecyclerViewHolder<ProductOrderListBean>(viewGroup, R.layout.item_waitpayorder) {

    override fun setData(data: ProductOrderListBean?, position: Int) {
        super.setData(data, position)
        ImageLoader.getInstance().displayImage(data?.productImg ?: "", itemView?.findViewById<SkinImageView>(R.id.img_cover), NewsApplication.unImageOnLoadingNoDisplayerOptions)
        itemView?.findViewById<TextView>(R.id.tv_title)?.text = data?.content ?: ""

        if (data != null) {
            // amount is divided by 100 before formatting, so 1990 is passed in as 19.9. With a
            // null item this text keeps whatever the previous bind left.
            itemView?.findViewById<TextView>(R.id.tv_amount)?.text = "¥" + StringUtils.formatPrice(data.amount / 100f)
        }

        // Cancel sends code 1 and pay sends code 2, each with the bound item, which may be null.
        // Nothing is sent when no callback was given.
        RxUtils.rxClick(itemView?.findViewById<TextView>(R.id.tv_cancle)) { _ ->
            callback?.call(RefreshEvent(1, data))
        }

        RxUtils.rxClick(itemView?.findViewById<TextView>(R.id.tv_pay)) { _ ->
            callback?.call(RefreshEvent(2, data))
        }
    }
}
