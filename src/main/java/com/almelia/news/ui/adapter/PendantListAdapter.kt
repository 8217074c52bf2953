/*
 * Lists pendants, with a single PendantViewHolder type for every row.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.PendantListBean
import com.almelia.news.ui.viewholder.PendantViewHolder

/**
 * 挂件列表
 */
class PendantListAdapter(context: Context) : LoadMoreAdapter<PendantListBean.PendantBean>(context) {
    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<*> {
        return PendantViewHolder(viewGroup)
    }

    /**
     * The base class binds first, and then the holder is marked non-recyclable. RecyclerView will
     * therefore not reuse it for another position once it scrolls off.
     */
    override fun onBindViewHolder(baseRecyclerViewHolder: BaseRecyclerViewHolder<*>, position: Int) {
        super.onBindViewHolder(baseRecyclerViewHolder, position)
        baseRecyclerViewHolder.setIsRecyclable(false)
    }


}
