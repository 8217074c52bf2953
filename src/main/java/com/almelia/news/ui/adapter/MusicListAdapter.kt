/*
 * Lists Music items, with the mutable index marking the one playing. Each row's
 * MusicListViewHolder is built with this adapter, which lets the holder read index.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewAdapter
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.Music
import com.almelia.news.ui.viewholder.MusicListViewHolder

/**
 * 音频播放列表，index 为正在播放的一项
 */
class MusicListAdapter(context: Context, var index: Int) : BaseRecyclerViewAdapter<Music>(context) {
    override fun OncreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecyclerViewHolder<*> {
        return MusicListViewHolder(viewGroup, this)
    }
}
