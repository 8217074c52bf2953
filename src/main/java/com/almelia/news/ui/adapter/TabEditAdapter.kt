/*
 * Lists ChannelItem entries for tab editing; the element type is nullable, and each holder gets
 * the adapter's callback.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.ChannelItem
import com.almelia.news.ui.viewholder.TabEditViewHolder
import com.almelia.news.util.Callback

/**
 * callBack may be null, and it is passed as it stands to each TabEditViewHolder when that holder
 * is created.
 */
class TabEditAdapter(context: Context?, var callBack: Callback<ChannelItem>?) :
    LoadMoreAdapter<ChannelItem?>(context) {

    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<out Any> =
        TabEditViewHolder(viewGroup, callBack)
}
