/*
 * Lists level gift entries nested in LevelInfoBean, creating a GrowListViewHolder for every view
 * type. Rows share one layout.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.LevelInfoBean
import com.almelia.news.ui.viewholder.GrowListViewHolder

class GrowAdapter(context: Context) : LoadMoreAdapter<LevelInfoBean.LevelInfoListBean.LevelGiftInfoListBean>(context) {
    override fun OncreateViewHolder(viewGroup: ViewGroup?, viewType: Int): BaseRecyclerViewHolder<*> {
        // viewType is ignored, and a null parent makes !! throw.
        return GrowListViewHolder(viewGroup!!)
    }
}
