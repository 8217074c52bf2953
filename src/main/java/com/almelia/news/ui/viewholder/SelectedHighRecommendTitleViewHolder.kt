/*
 * Shows a recommendation header by copying the item's title into tv_tab and its content into
 * tv_content. A null item clears both views.
 */
package com.almelia.news.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.App_index_4

/**
 * 高品质文章 每周精选
 */
@Deprecated("旧版")
class SelectedHighRecommendTitleViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<App_index_4.HomeRecommend>(viewGroup, R.layout.item_high_recommend_title_layout) {

    override fun setData(data: App_index_4.HomeRecommend?, position: Int) {
        super.setData(data, position)
        itemView?.findViewById<TextView>(R.id.tv_tab)?.let {
            it.text = data?.title
        }
        itemView?.findViewById<TextView>(R.id.tv_content)?.let {
            it.text = data?.content
        }
    }
}
