/*
 * Feeds a load-more list of magazine articles. viewType is ignored, so every row is a
 * MagazineArticleListViewHolder, which does its own binding for each ArticlesBeanX item.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.MagArticleList
import com.almelia.news.ui.viewholder.MagazineArticleListViewHolder

class MagazineArticleListAdapter(context: Context) : LoadMoreAdapter<MagArticleList.ArticlesBeanX>(context) {
    override fun OncreateViewHolder(
        viewGroup: ViewGroup?,
        viewType: Int
    ): BaseRecyclerViewHolder<*> {
        return MagazineArticleListViewHolder(viewGroup)
    }
}
