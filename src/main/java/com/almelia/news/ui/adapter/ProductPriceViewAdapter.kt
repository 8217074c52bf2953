/*
 * Lists product prices and uses a yearly layout for rows whose productStyle is YEAR. getItemType
 * returns 2 or 1. OncreateViewHolder maps 2 to YearProductPriceViewholder and anything else to
 * ProductPriceViewholder, and both receive the call set through setCallBack.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Product_price
import com.almelia.news.ui.viewholder.ProductPriceViewholder
import com.almelia.news.ui.viewholder.YearProductPriceViewholder
import com.almelia.news.util.Callback

class ProductPriceViewAdapter(context: Context) : LoadMoreAdapter<Product_price.ProductPriceListBean>(context) {
    var call:Callback<Int>?=null
    /**
     * Returns this so it can be chained. Set it before holders are created, because each holder
     * receives call only when it is built.
     */
    fun setCallBack(call:Callback<Int>):ProductPriceViewAdapter{
        this.call=call
        return this
    }

    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<*> {
        if (viewType==2){
            return YearProductPriceViewholder(viewGroup).setCallBack(call)
        }else return ProductPriceViewholder(viewGroup).setCallBack(call)
    }

    override fun getItemType(position: Int): Int {
        // A null entry, or any productStyle other than exactly "YEAR" (case matters), gives type
        // 1.
        val productPriceListBean = datas[position]
        return if ("YEAR" == productPriceListBean?.productStyle) 2 else 1
    }


}
