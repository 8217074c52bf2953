/*
 * Fills one order row from a ProductOrderListBean: content goes to the title, finishTimeFormat to
 * the content text, and the amount, scaled down by 100, becomes a yen-prefixed price.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.Product_order_page
import com.almelia.news.util.StringUtils

class AccountDetailsViewHolder(viewGroup: ViewGroup) :
    BaseRecyclerViewHolder<Product_order_page.ProductOrderListBean>(viewGroup, R.layout.item_accpunt) {
    override fun setData(data: Product_order_page.ProductOrderListBean?, position: Int) {
        super.setData(data, position)
        itemView.findViewById<View>(R.id.view_line01)?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        itemView.findViewById<TextView>(R.id.tv_title)?.text=data?.content
        data?.apply {
            // amount is divided by 100 as a float before formatting, so 1999 becomes 19.99f. With
            // null data the price text keeps its previous value.
            itemView.findViewById<TextView>(R.id.tv_price)?.text="¥"+StringUtils.formatPrice(amount * 1.0f / 100)
        }
        itemView.findViewById<TextView>(R.id.tv_content)?.text=data?.finishTimeFormat
    }
}
