/*
 * Binds the top row of a type 3 magazine catalogue: its title in a fixed typeface, dimmed when the
 * wrapped article has a value in mmkv. A click forwards the wrapped articlesBean, not the
 * MagazineType3Top itself, so callBack receives the same article type as the other catalogue rows.
 */
package com.almelia.news.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.tencent.mmkv.MMKV
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.model.MagazineType3Top
import com.almelia.news.ui.adapter.MagazineCatalogueAdapter
import com.almelia.news.util.Callback
import com.almelia.news.util.RxUtils
import com.almelia.news.util.TypefaceUtils

class MagazineCatalogueType3TopViewHolder(viewGroup: ViewGroup,
                                          var adapter: MagazineCatalogueAdapter?,
                                          var magId: Int?,
                                          var magType: Int?,
                                          var mmkv:MMKV?,
                                          var callBack: Callback<Mag_column_detail.ColumnListBean.ArticlesBean>?
) : BaseRecyclerViewHolder<MagazineType3Top>(viewGroup, R.layout.item_magazinecataloguetopimg) {

    override fun setData(data: MagazineType3Top?, position: Int) {
        super.setData(data, position)
        itemView?.findViewById<TextView>(R.id.tv_content)?.text = data?.title
        itemView?.findViewById<TextView>(R.id.tv_content)?.typeface=TypefaceUtils.getFZBYKSKTypeface(context)
        RxUtils.rxClick(itemView) {
            callBack?.call(data?.articlesBean)
        }
        // The lookup uses the wrapped article's id with a -1 default, so any stored value above -1
        // dims the text, and anything else resets it to full alpha on a reused view.
        if(mmkv!=null&&mmkv?.getFloat(data?.articlesBean?.id?.toString(),-1f)!!>-1f){
            itemView?.findViewById<TextView>(R.id.tv_content)?.alpha = .6f
        }else{
            itemView?.findViewById<TextView>(R.id.tv_content)?.alpha = 1f
        }
    }
}
