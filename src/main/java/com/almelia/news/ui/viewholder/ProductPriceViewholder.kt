/*
 * Binds one selectable price option row. setData shows the option text and its price, adds the
 * original price when it is higher, and mirrors the item's isSelected flag on the image. Taps are
 * forwarded to a Callback with the row position. The owner attaches that callback through
 * setCallBack, which returns the holder so the call can be chained after construction.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Product_price.ProductPriceListBean
import com.almelia.news.util.Callback
import com.almelia.news.util.RxUtils
import com.almelia.news.util.StringUtils

class ProductPriceViewholder(viewGroup: ViewGroup?) : BaseRecyclerViewHolder<ProductPriceListBean>(viewGroup, R.layout.item_productpricelistbean) {

    var call: Callback<Int>? = null

    fun setCallBack(call: Callback<Int>?): ProductPriceViewholder {
        this.call = call
        return this
    }

    override fun setData(data: ProductPriceListBean?, position: Int) {
        super.setData(data, position)
        // Prices are in hundredths. For example, originalPrice 2999 against price 1999 shows view2
        // and tv_aloneprice2 with 29.99 from StringUtils.formatPrice. Equal prices, or null fields
        // read as 0, hide both views.
        if ((data?.originalPrice ?: 0) > (data?.price ?: 0)) {
            itemView?.findViewById<View>(R.id.view2)?.visibility = View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tv_aloneprice2)?.visibility = View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tv_aloneprice2)?.text = "原价：${StringUtils.formatPrice((data?.originalPrice
                    ?: 0) * 1f / 100)}"
        } else {
            itemView?.findViewById<View>(R.id.view2)?.visibility = View.GONE
            itemView?.findViewById<TextView>(R.id.tv_aloneprice2)?.visibility = View.GONE
        }
        itemView?.findViewById<TextView>(R.id.tv_name)?.text = data?.content
        // A null price leaves tv_aloneprice holding whatever text it already had rather than
        // showing 0.
        if (data?.price != null) {
            itemView?.findViewById<TextView>(R.id.tv_aloneprice)?.text = "¥${StringUtils.formatPrice((data?.price
                    ?: 0) * 1f / 100)}"
        }
        itemView?.findViewById<SkinImageView>(R.id.img)?.isSelected = data?.isSelected!!
        // The tap reports the position captured when this row was bound, not the item itself.
        RxUtils.rxClick(itemView) {
            call?.call(position)
        }
    }

}
