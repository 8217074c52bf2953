/*
 * Binds a friend row from either of two model types, FriendItemResult.FriendItem or
 * FriendItemResult.RecordsBean, which both supply an avatar, a nickname, a time and an optional
 * phone. A null item takes the FriendItem branch, so every view gets null-based values. Any other
 * type leaves the row untouched. setType must be called before setData, because type decides
 * whether the phone is shown.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.model.FriendItemResult
import com.almelia.news.util.ImageForNetUtils

class FriendsViewHolder(viewGroup: ViewGroup) : BaseRecyclerViewHolder<Any>(viewGroup, R.layout.item_friend_layout) {

    /**
     * Only the value 1 enables the phone, and any other value, including the default 0, hides it.
     */
    private var type = 0

    fun setType(type: Int): FriendsViewHolder {
        this.type = type
        return this
    }

    override fun setData(data: Any?, position: Int) {
        super.setData(data, position)
        if (data == null || data is FriendItemResult.FriendItem) {
            val item = data as FriendItemResult.FriendItem?
            ImageForNetUtils.showHeadImageView(item?.userInner?.avatarUrl, item?.userInner?.isOffical, itemView?.findViewById(R.id.iv_avator))
            itemView?.findViewById<TextView>(R.id.tv_name)?.text = item?.userInner?.nick
            itemView?.findViewById<TextView>(R.id.tv_time)?.text = "邀请成功时间：" + item?.usedTimeFormat
            // The early return skips the hiding step below, so the phone view stays visible with
            // the number in parentheses, e.g. "(123)". Otherwise it is set to GONE, which also
            // clears a phone left by an earlier bind.
            if (type == 1) {
                var phone = item?.userInner?.phone
                if (phone != null) {
                    itemView?.findViewById<TextView>(R.id.tv_phone)?.visibility = View.VISIBLE
                    itemView?.findViewById<TextView>(R.id.tv_phone)?.text = "(" + phone + ")"
                    return
                }
            }
            itemView?.findViewById<TextView>(R.id.tv_phone)?.visibility = View.GONE
        } else if (data == null || data is FriendItemResult.RecordsBean) {
            val bean = data as FriendItemResult.RecordsBean?
            ImageForNetUtils.showHeadImageView(bean?.user?.avatarUrl, bean?.user?.isOffical, itemView?.findViewById(R.id.iv_avator))
            itemView?.findViewById<TextView>(R.id.tv_name)?.text = bean?.user?.nick
            itemView?.findViewById<TextView>(R.id.tv_time)?.text = "邀请成功时间：" + bean?.successTimeFormat
            if (type == 1) {
                var phone = bean?.user?.phone
                if (phone != null) {
                    itemView?.findViewById<TextView>(R.id.tv_phone)?.visibility = View.VISIBLE
                    itemView?.findViewById<TextView>(R.id.tv_phone)?.text = "(" + phone + ")"
                    return
                }
            }
            itemView?.findViewById<TextView>(R.id.tv_phone)?.visibility = View.GONE
        }
    }
}
