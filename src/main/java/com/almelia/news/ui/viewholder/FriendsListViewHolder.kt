/*
 * Binds an invited user's avatar, nickname and invite time into a friends list row, reading the
 * user data from the item's nested userInner.
 */
package com.almelia.news.ui.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.Get_invite_users
import com.almelia.news.util.ImageForNetUtils

class FriendsListViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<Get_invite_users.InvitesBean>(viewGroup, R.layout.item_friendslist) {
    override fun setData(data: Get_invite_users.InvitesBean?, position: Int) {
        super.setData(data, position)
        ImageForNetUtils.showHeadImageView(data?.userInner?.avatarUrl, data?.userInner?.isOffical, itemView?.findViewById(R.id.img_user_head))
        itemView?.findViewById<TextView>(R.id.tv_name)?.text = data?.userInner?.nick
        // A fixed label comes before the time. If createTime is null, the row shows the label
        // followed by "null".
        itemView?.findViewById<TextView>(R.id.tv_time)?.text = "邀请成功时间：" + data?.createTime
    }
}
