/*
 * Binds one notice entry to a row of the message list, using one of three layouts chosen by
 * noticeType. Type 2 without a sender is the system-notice summary, with a flag, title, content
 * and unread badge. Type 2 with a sender shows that sender's avatar, nick, content and time. Any
 * other type shows a category label and a badge. Each bind first hides every optional view so that
 * a recycled row keeps nothing from its last item, and a tap clears the item's count, redraws that
 * row through the shared adapter and opens the message screen for the type.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Notice_page
import com.almelia.news.util.ActUtil
import com.almelia.news.util.DateUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.autofittextview.AutofitTextView

/**
 * 评论 系统消息 点赞
 */
class MessageViewHolder : BaseRecyclerViewHolder<Notice_page.NoticeListBean> {

    /**
     * Held so the click handler can ask the list to redraw this row after its count is cleared;
     * when null, no redraw happens.
     */
    var adapter: LoadMoreAdapter<Notice_page.NoticeListBean>? = null

    constructor(viewGroup: ViewGroup, adapter: LoadMoreAdapter<Notice_page.NoticeListBean>?) : super(viewGroup, R.layout.message_item_layout) {
        this.adapter = adapter
    }

    override fun setData(t: Notice_page.NoticeListBean?, position: Int) {
        super.setData(t, position)
        try {

            // Only the first row hides its divider, because it has no row above it to separate
            // from.
            if (position == 0){
                itemView.findViewById<View>(R.id.divider1)
                        ?.visibility = View.GONE
            }else{
                itemView.findViewById<View>(R.id.divider1)
                        ?.visibility = View.VISIBLE
            }
            // These resets must come before the type branches, since each branch only turns on the
            // views it needs.
            itemView.findViewById<SkinImageView>(R.id.iv_system_flag)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.time)?.visibility = View.GONE
            itemView.findViewById<SkinImageView>(R.id.iv_more)?.visibility = View.GONE
            itemView.findViewById<AutofitTextView>(R.id.tv_message_count)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.sys_message)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.message)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.message)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_title2)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_title)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.time)?.visibility = View.GONE

            // A true result here means t is non-null, so the branch below reads t without safe
            // calls.
            if (t?.noticeType == 2) {
                val sendUser = t.sendUser
                if (sendUser == null) {
                    itemView.findViewById<SkinImageView>(R.id.iv_system_flag)?.visibility = View.VISIBLE
                    itemView.findViewById<SkinImageView>(R.id.iv_more)?.visibility = View.VISIBLE
                    val count = t.count
                    // A count of zero or less leaves the badge hidden. For example, 150 shows
                    // "99+" and 7 shows "7".
                    if (count > 0) {
                        itemView.findViewById<AutofitTextView>(R.id.tv_message_count)?.visibility = View.VISIBLE
                        if (count > 99) {
                            itemView.findViewById<AutofitTextView>(R.id.tv_message_count)?.text = "99+"
                        } else {
                            itemView.findViewById<AutofitTextView>(R.id.tv_message_count)?.text = count.toString()
                        }
                    }
                    itemView.findViewById<TextView>(R.id.tv_title)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_title)?.text = t.title
                    ImageForNetUtils.showHeadImageView(t.imageUrl, t.isOffical, itemView.findViewById<SkinImageView>(R.id.user_head))
                    itemView.findViewById<TextView>(R.id.message)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.message)?.text = t.content
                } else {
                    ImageForNetUtils.showHeadImageView(sendUser.avatarUrl, sendUser.isOffical, itemView.findViewById<SkinImageView>(R.id.user_head))

                    itemView.findViewById<TextView>(R.id.tv_title)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_title)?.text = sendUser.nick
                    // A sender id of 0 adds the system flag next to the sender's nick.
                    if (t.senderUserId == 0) {
                        itemView.findViewById<SkinImageView>(R.id.iv_system_flag)?.visibility = View.VISIBLE
                    }
                    itemView.findViewById<TextView>(R.id.sys_message)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.sys_message)?.text = t.content

                    itemView.findViewById<TextView>(R.id.time)?.visibility = View.VISIBLE
                    // A null createTime falls back to 0L before being formatted with style 6.
                    itemView.findViewById<TextView>(R.id.time)?.text = DateUtil.getDateString(t.createTime?.toLong() ?: 0L, 6)
                }
            } else {
                itemView.findViewById<TextView>(R.id.tv_title2)?.visibility = View.VISIBLE
                // Types 1 and 3 get fixed labels, and any other type shows the item's own title.
                itemView.findViewById<TextView>(R.id.tv_title2)?.text = if (t?.noticeType == 1) "评论" else if (t?.noticeType == 3) "点赞" else t?.title
                ImageForNetUtils.showHeadImageView(t?.imageUrl, t?.isOffical, itemView.findViewById<SkinImageView>(R.id.user_head))
                // A null or non-positive count leaves the badge hidden, as the reset above left
                // it.
                if (t?.count != null && t?.count!! > 0) {
                    itemView.findViewById<AutofitTextView>(R.id.tv_message_count)?.visibility = View.VISIBLE
                    if (t?.count!! > 99) {
                        itemView.findViewById<AutofitTextView>(R.id.tv_message_count)?.text = "99+"
                    } else {
                        itemView.findViewById<AutofitTextView>(R.id.tv_message_count)?.text = t?.count.toString()
                    }
                }
                itemView.findViewById<SkinImageView>(R.id.iv_more)?.visibility = View.VISIBLE
            }
            // The handler is set again on every bind, so it captures the current item and
            // position.
            RxUtils.rxClick(itemView) {
                // Only the system summary and types 1 and 3 react to a tap, so a type 2 notice
                // with a sender does nothing.
                if (t?.noticeType == 2 && t?.sendUser == null) {
                    // The count is zeroed before notifying, so the rebind for this position hides
                    // the badge.
                    t?.count = 0
                    adapter?.notifyItemChanged(position)
                    MobclickAgentUtils.click_messager_system(context)
                    ActUtil.startMessageAct(context, 2)
                } else if (t?.noticeType == 1 || t?.noticeType == 3) {
                    t?.count = 0
                    adapter?.notifyItemChanged(position)
                    // Here t is non-null because noticeType matched, and the type itself selects
                    // which message screen opens.
                    ActUtil.startMessageAct(context, t.noticeType)
                }
            }

        } catch (e: Exception) {

        }
    }

}
