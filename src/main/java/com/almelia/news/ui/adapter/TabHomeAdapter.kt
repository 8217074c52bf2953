/*
 * Renders the home tab feed, where each TabItem carries its own layout code. getItemType passes
 * that useType through unchanged, and OncreateViewHolder maps it to one of ten section holders.
 * The layout is therefore decided entirely by the data, not by the item's class.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.TabItem
import com.almelia.news.ui.viewholder.TabHomeArticleViewHolder
import com.almelia.news.ui.viewholder.TabHomeAskViewHolder
import com.almelia.news.ui.viewholder.TabHomeBannerViewHolder
import com.almelia.news.ui.viewholder.TabHomeLittleBannerViewHolder
import com.almelia.news.ui.viewholder.TabHomeNewMagazineViewHolder
import com.almelia.news.ui.viewholder.TabHomePaidSubjectViewHolder
import com.almelia.news.ui.viewholder.TabHomePicViewHolder
import com.almelia.news.ui.viewholder.TabHomeQuestionViewHolder
import com.almelia.news.ui.viewholder.TabHomeRecommendViewHolder
import com.almelia.news.ui.viewholder.TabHomeShotCutViewHolder

class TabHomeAdapter(context: Context?) :
    LoadMoreAdapter<TabItem>(context) {

    /**
     * The position is not range-checked, and the cast throws if an element is not a TabItem, so
     * data must hold only TabItems at valid positions.
     */
    override fun getItemType(position: Int): Int {
        return (data[position] as TabItem).useType
    }

    /**
     * Codes 1 to 10 each pick a section holder; any other code, such as 0 or 11, falls back to the
     * article holder.
     */
    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<out Any> {
        return when (viewType) {
            1 -> TabHomeArticleViewHolder(viewGroup)
            2 -> TabHomeBannerViewHolder(viewGroup)
            3 -> TabHomeQuestionViewHolder(viewGroup)
            4 -> TabHomeAskViewHolder(viewGroup)
            5 -> TabHomePicViewHolder(viewGroup)
            6 -> TabHomeRecommendViewHolder(viewGroup)
            7 -> TabHomeNewMagazineViewHolder(viewGroup)
            8 -> TabHomeLittleBannerViewHolder(viewGroup)
            9 -> TabHomePaidSubjectViewHolder(viewGroup)
            10 -> TabHomeShotCutViewHolder(viewGroup)
            else -> TabHomeArticleViewHolder(viewGroup)
        }
    }
}
