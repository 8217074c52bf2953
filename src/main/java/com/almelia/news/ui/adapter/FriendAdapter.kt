/*
 * Shows rows as FriendsViewHolder, configured with a mode value that callers set through a
 * chainable setter.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.ui.viewholder.FriendsViewHolder

/**
 * 好友列表适配器
 */
class FriendAdapter(context: Context) : LoadMoreAdapter<Any>(context) {

    /**
     * Starts at 0. It is copied into each holder only at creation, so holders built before setType
     * keep the old value.
     */
    private var type = 0

    override fun OncreateViewHolder(viewGroup: ViewGroup?, viewType: Int): BaseRecyclerViewHolder<*> {
        return FriendsViewHolder(viewGroup!!).setType(type)
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    fun setType(type: Int): FriendAdapter {
        this.type = type
        return this
    }


}
