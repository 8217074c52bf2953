/*
 * Shows a load-more list of SimpleColumnArticlesBeanX entries in which every row uses the same
 * layout.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.SimpleColumnContent
import com.almelia.news.ui.viewholder.SimpleColumnContentViewHolder

class SimpleColumnContentAdapter(context: Context) :
    LoadMoreAdapter<SimpleColumnContent.SimpleColumnArticlesBeanX>(context) {

    /**
     * Ignores viewType, so every row gets a new SimpleColumnContentViewHolder whatever getItemType
     * returns.
     */
    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<out Any> {
        return SimpleColumnContentViewHolder(viewGroup)
    }
}
