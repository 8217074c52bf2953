/*
 * Binds one yearly price option into a list row: description, name, current price, an optional
 * original price and a selected-state icon. A click on the row reports the row's adapter position
 * through a Callback<Int> that the adapter attaches with setCallBack.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Product_price
import com.almelia.news.util.Callback
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils

class YearProductPriceViewholder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<Product_price.ProductPriceListBean>(viewGroup, R.layout.item_yearproductpricelistbean) {


    /**
     * Returns the holder itself so creation and callback setup can be chained in one expression.
     */
    fun setCallBack(call: Callback<Int>?): YearProductPriceViewholder {
        this.call = call
        return this@YearProductPriceViewholder
    }


    override fun setData(data: Product_price.ProductPriceListBean?, position: Int) {
        super.setData(data, position)
        itemView.findViewById<TextView>(R.id.tv_info)?.text = data?.info
        // Missing prices count as 0, so the original price shows only when it is strictly higher
        // than the current one; for example 3000 against 1990 shows it, and equal values hide it.
        if ((data?.originalPrice ?: 0) > (data?.price ?: 0)) {
            itemView.findViewById<View>(R.id.view2)?.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_aloneprice2)?.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_aloneprice2)?.text = "原价：" + StringUtils.formatPrice(data?.originalPrice!! * 1f / 100)
        } else {
            itemView.findViewById<View>(R.id.view2)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_aloneprice2)?.visibility = View.GONE
        }
        itemView.findViewById<TextView>(R.id.tv_name)?.text = data?.content
        if (data != null) {
            // Prices are stored in hundredths, so 1990 becomes 19.9 before formatting.
            val price = data.price * 1.0f / 100
            itemView.findViewById<TextView>(R.id.tv_aloneprice)?.text ="¥"+StringUtils.formatPrice(price)
        }
        itemView.findViewById<SkinImageView>(R.id.img)?.isSelected = data?.isSelected!!

        RxUtils.rxClick(itemView) {
            call?.call(position)
        }
    }

    var call: Callback<Int>? = null

}
