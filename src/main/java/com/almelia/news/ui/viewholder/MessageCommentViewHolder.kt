/*
 * Binds one notice into a list row: it sets the divider, the sender's avatar and name, the time,
 * the message text, a quoted comment line built as HTML, and the target's cover and title. A
 * messageType of 3 hides the reply button and shows the notice's own content. Any other value,
 * including null, shows the reply button and the comment's content. Tapping the row opens comment
 * details through startCommentDetails, but only when the notice carries a comment.
 */
package com.almelia.news.ui.viewholder

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.model.Notice_page
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.DateUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.RxUtils

/**
 * 评论通知
 */
class MessageCommentViewHolder(viewGroup: ViewGroup, var adapter: LoadMoreAdapter<Notice_page.NoticeListBean>?, var callback: Callback<Notice_page.NoticeListBean?>, var messageType: Int?)  : BaseRecyclerViewHolder<Notice_page.NoticeListBean>(viewGroup, R.layout.item_messagecomment_layout) {
    override fun setData(data: Notice_page.NoticeListBean?, position: Int) {
        super.setData(data, position)
        try {
            // The first row hides divider1 so no line sits above the list's first item, and every
            // later row shows it.
            if (position == 0) {
                itemView.findViewById<View>(R.id.divider1)?.visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.divider1)?.visibility = View.VISIBLE
            }
            val comment = data?.noticeComment
            if (messageType == null || messageType != 3) {
                itemView.findViewById<TextView>(R.id.tv_reply)?.visibility = View.VISIBLE
                // The reply button hands the whole notice, not just its comment, to the callback.
                RxUtils.rxClick(itemView.findViewById<TextView>(R.id.tv_reply)) { callback.call(data) }
                itemView.findViewById<TextView>(R.id.message)?.apply { text = data?.noticeComment?.content }
            } else {
                itemView.findViewById<TextView>(R.id.tv_reply)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.message)?.text = data?.content
            }

            if (data?.sendUser != null) {
                ImageForNetUtils.showHeadImageView(
                    data.sendUser?.avatarUrl,
                    data.sendUser?.isOffical,
                    itemView.findViewById<SkinImageView>(R.id.user_head)
                )
                itemView.findViewById<TextView>(R.id.tv_username)?.apply { text = data.sendUser?.nick }
            }
            itemView.findViewById<TextView>(R.id.tv_time)?.visibility = View.VISIBLE
            // A missing createTime falls back to 0L, which is formatted with style 6 like any
            // other time.
            itemView.findViewById<TextView>(R.id.tv_time)?.text =
                DateUtil.getDateString(data?.createTime?.toLong() ?: 0L, 6)

            val padding = context.resources.getDimension(R.dimen.dp_10).toInt()
            // Without a comment user, the quoted line collapses to text size 0, no top padding and
            // empty text. A row with a comment user instead gets size 14 and padding on every
            // side.
            if (comment?.user == null) {
                itemView.findViewById<TextView>(R.id.tv_my_comment)?.textSize =
                    0f
                itemView.findViewById<TextView>(R.id.tv_my_comment)?.setPadding(padding, 0, padding, padding)
                itemView.findViewById<TextView>(R.id.tv_my_comment)?.text = ""
            } else {
                itemView.findViewById<TextView>(R.id.tv_my_comment)?.textSize =
                    14f
                itemView.findViewById<TextView>(R.id.tv_my_comment)?.setPadding(padding, padding, padding, padding)
                // For example, user A replying to B with contented "hi" gives "<font
                // color='#547EAC'>A</font>回复<font color='#547EAC'>B</font>：hi". Without usered it
                // gives A, then "：hi". Html.fromHtml then renders the names in colour.
                val sb = StringBuilder("<font color='#547EAC'>" + comment.user?.nick + "</font>")
                sb.append(if (comment.usered == null) "："
                else "回复<font color='#547EAC'>" + comment.usered?.nick + "</font>：")
                // This follows the same messageType split as the message text: type 3 quotes
                // content, and every other type quotes contented.
                sb.append(if (messageType == null || messageType != 3) comment.contented else comment.content)
                itemView.findViewById<TextView>(R.id.tv_my_comment)?.text = Html.fromHtml(sb.toString())
            }
            ImageLoader.getInstance().displayImage(
                comment?.targetObj?.targetCoverUrl,
                itemView.findViewById<ImageView>(R.id.img_targetCover),
                NewsApplication.unImageOnLoadingNoDisplayerOptions
            )
            itemView.findViewById<TextView>(R.id.tv_targetTitle)?.apply { text = comment?.targetObj?.targetTitle }
            // The click listener is cleared when there is no comment, so a recycled row does not
            // keep the listener from an earlier item.
            if (comment != null) {
                RxUtils.rxClick(itemView) { startCommentDetails(comment) }
            } else {
                itemView.setOnClickListener(null)
            }
        } catch (e: Exception) {
        }
    }
    /**
     * A rootId of 0 opens the comment's own id with -1, as does a rootId equal to its id.
     * Otherwise the root and the comment are both passed, e.g. rootId 5 and id 9 give (5, 9).
     */
    private fun startCommentDetails(comment: Notice_page.NoticeListBean.NoticeComment) {
        if (comment.rootId == 0) {
            ActUtil.startCommentDetailsAct(context, comment.id, -1)
        } else
            if (comment.rootId == comment.id) {
                ActUtil.startCommentDetailsAct(context, comment.rootId, -1)
            } else {
                ActUtil.startCommentDetailsAct(context, comment.rootId, comment.id)
            }
    }
}
