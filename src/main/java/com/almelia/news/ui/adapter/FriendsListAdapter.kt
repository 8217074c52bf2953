/*
 * Lists invite users from Get_invite_users, creating a FriendsListViewHolder for every view type.
 * Rows share one layout.
 */
package com.almelia.news.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.model.Get_invite_users
import com.almelia.news.ui.viewholder.FriendsListViewHolder

class FriendsListAdapter(context: Context) : LoadMoreAdapter<Get_invite_users.InvitesBean>(context) {
    override fun OncreateViewHolder(viewGroup: ViewGroup?, viewType: Int): BaseRecyclerViewHolder<*> {
        // viewType is ignored, and a null parent makes !! throw.
        return FriendsListViewHolder(viewGroup!!)
    }
}
