/*
 * Lists article search results with one row kind, building a SearchArticleViewHolder for every
 * view type. The results list is held by LoadMoreAdapter.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Article_search
import com.almelia.news.ui.viewholder.SearchArticleViewHolder

/**
 * 文章搜索结果
 */
class SearchArticleAdapter(context: Context) : LoadMoreAdapter<Article_search.ArticleEsListBean>(context) {
    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<*> {
        return SearchArticleViewHolder(viewGroup)
    }
}
