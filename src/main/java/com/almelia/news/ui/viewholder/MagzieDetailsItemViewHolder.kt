/*
 * Shows one magazine article as a single title row and passes that article to callBack when the
 * row is clicked.
 */
package com.almelia.news.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.util.Callback
import com.almelia.news.util.RxUtils

class MagzieDetailsItemViewHolder(viewGroup: ViewGroup, var callBack: Callback<Mag_column_detail.ColumnListBean.ArticlesBean>?
) : BaseRecyclerViewHolder<Mag_column_detail.ColumnListBean.ArticlesBean>(viewGroup, R.layout.itemview_magziedetailsitem) {

    override fun setData(data: Mag_column_detail.ColumnListBean.ArticlesBean?, position: Int) {
        super.setData(data, position)
        // Only the title is bound, with its line breaks stripped.
        itemView?.findViewById<TextView>(R.id.tv_content)?.text = data?.title?.replace(Regex("[\r\n]"), "")
        // With no callBack the click does nothing; otherwise the bound article, possibly null, is
        // passed on unchanged.
        RxUtils.rxClick(itemView) {
            callBack?.call(data)
        }
    }
}
