/*
 * Maps a mixed list of feed items to row views in a load-more list. getItemType checks the runtime
 * class of each data element and returns a number, and OncreateViewHolder turns that number back
 * into a holder. For magazine and article items, getItemType also stores an index in a field, and
 * the holder reads that field when it is created. A null element, or any exception while
 * classifying, falls back to the base class's item type.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.App_index_4
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.viewholder.HomeAskViewHolder
import com.almelia.news.ui.viewholder.HotRecommendViewHolder
import com.almelia.news.ui.viewholder.HotTopRecommendViewHolder
import com.almelia.news.ui.viewholder.RecommendViewHolder
import com.almelia.news.ui.viewholder.SelectLoadMoreViewHolder
import com.almelia.news.ui.viewholder.SelectedAdvertImgHolder
import com.almelia.news.ui.viewholder.SelectedAdvertVideoViewHolder
import com.almelia.news.ui.viewholder.SelectedHighRecommendTitleViewHolder
import com.almelia.news.ui.viewholder.SelectedHighRecommendViewHolder
import com.almelia.news.ui.viewholder.SelectedMagViewHolder
import com.almelia.news.ui.viewholder.SelectedNewsViewHolder
import com.almelia.news.ui.viewholder.SelectedRecommendViewHolder
import com.almelia.news.util.Callback

@Deprecated("旧版")
class SelectedNewsAdapter(context: Context?, var callback: Callback<RefreshEvent>?) :
    LoadMoreAdapter<Any>(context) {
    /**
     * Set by getItemType to IndexMags.type minus one, so a type of 2 stores 1;
     * SelectedMagViewHolder receives whatever value was stored last.
     */
    private var magIndex = 0
    /**
     * Set by getItemType to 1 when the last IndexArticles had type 1, and to 0 for any other type.
     */
    private var recommendIndex = 0
    /**
     * Passed to HomeAskViewHolder for view type 9; it starts at 0 and no code in this class
     * assigns it.
     */
    private var askIndex = 0

    /**
     * The cases must use the same numbers that getItemType returns; any number outside 0 to 11
     * gets a SelectedNewsViewHolder.
     */
    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<out Any> {
        return when (viewType) {
            0 -> SelectedNewsViewHolder(viewGroup)
            1 -> SelectedAdvertImgHolder(viewGroup)
            2 -> SelectedAdvertVideoViewHolder(viewGroup, callback)
            // Reads magIndex when the holder is built, so the holder gets whatever value
            // getItemType stored last.
            3 -> SelectedMagViewHolder(viewGroup, magIndex)
            4 -> SelectedRecommendViewHolder(viewGroup, recommendIndex)
            5 -> SelectedHighRecommendTitleViewHolder(viewGroup)
            6 -> SelectedHighRecommendViewHolder(viewGroup)
            7 -> HotTopRecommendViewHolder(viewGroup, "", true)
            8 -> HotRecommendViewHolder(viewGroup, "", true)
            9 -> HomeAskViewHolder(viewGroup, askIndex)
            // Built for String elements, and given the same callback as the video advert holder.
            10 -> SelectLoadMoreViewHolder(viewGroup, callback)
            11 -> RecommendViewHolder(viewGroup)
            else -> SelectedNewsViewHolder(viewGroup)
        }
    }

    override fun getItemType(position: Int): Int {
        try {
            // A null element takes the base class's type instead of being classified.
            val obj = data[position] ?: return super.getItemType(position)
            // Each class is checked in turn; any class not listed here falls through to 6, the
            // same type as MagListBean.
            return when {
                obj is App_index_4.IndexMags -> {
                    magIndex = obj.type - 1
                    3
                }
                obj is App_index_4.IndexArticles -> {
                    recommendIndex = if (obj.type == 1) 1 else 0
                    4
                }
                obj is App_index_4.HomeRecommend -> 5
                obj is All_mag_page.MagListBean -> 6
                // isTop equal to 1 selects the top layout (7); any other value, such as 0, selects
                // 8.
                obj is App_index_4.ArticleFeaturedsBean -> if (obj.isTop == 1) {
                    7
                } else {
                    8
                }
                obj is App_index_4.QuestionAndEditorItem -> 9
                obj is String -> 10
                // Matches any ArrayList, whatever its elements are.
                obj is ArrayList<*> -> 11
                else -> 6
            }
        } catch (ignored: Exception) {
            // Any exception thrown while the element is read or classified is caught, and the base
            // class's type is returned.
            return super.getItemType(position)
        }
    }

    /**
     * The body is empty, so calling this has no effect.
     */
    fun applySkin() {}
}
