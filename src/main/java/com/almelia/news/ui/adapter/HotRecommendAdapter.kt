/*
 * Supplies rows of featured articles for the recommend pages through LoadMoreAdapter. Only the
 * first row gets its type from getItemType and is built as a top-style holder. Every other row
 * uses the standard holder. name and isNeedGrey are passed unchanged to each holder.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.App_index_4
import com.almelia.news.ui.viewholder.HotRecommendViewHolder
import com.almelia.news.ui.viewholder.HotTopRecommendViewHolder

@Deprecated("旧版")
class HotRecommendAdapter(context: Context, var name: String, var isNeedGrey: Boolean) : LoadMoreAdapter<App_index_4.ArticleFeaturedsBean>(context) {
    /**
     * i is the type from getItemType, so 0 means the first row.
     */
    override fun OncreateViewHolder(viewGroup: ViewGroup?, i: Int): BaseRecyclerViewHolder<*> {
        return when (i) {
            0 ->
                HotTopRecommendViewHolder(viewGroup, name, isNeedGrey)
            else ->
                HotRecommendViewHolder(viewGroup, name, isNeedGrey)

        }
    }

    override fun getItemType(position: Int): Int {
        return when (position) {
            // Only position 0 maps to the top type; a list with three items gives types 0, 1, 1.
            0 -> 0
            else -> 1
        }
    }
}
