/*
 * Shows the user's collected items in a load-more list, building every row as a CollectViewHolder
 * whatever its view type.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Get_collect
import com.almelia.news.ui.viewholder.CollectViewHolder

class CollectAdapter(context: Context) : LoadMoreAdapter<Get_collect.CollectBean>(context) {
    override fun OncreateViewHolder(viewGroup: ViewGroup, i: Int): BaseRecyclerViewHolder<*> {
        return CollectViewHolder(viewGroup)
    }
}
