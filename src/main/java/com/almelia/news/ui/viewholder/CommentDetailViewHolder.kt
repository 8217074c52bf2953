/*
 * Binds one comment row for a comment-detail list, filling the item layout from a CommentListBean
 * looked up by id in the shared saveComment array rather than from the bound item itself. It shows
 * the author, their intro card, the time, the like count, the review status and the content, which
 * may include an HTML reply prefix. The like button sends a like or cancel-like request and, on
 * success, changes the stored bean in place and posts a RefreshEvent. Avatar, close-button and
 * whole-row clicks all go to itemCallback, and the bean's isClickAvator flag tells the receiver
 * which one fired.
 */
package com.almelia.news.ui.viewholder

import android.app.Activity
import android.text.Html
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.loopj.android.http.RequestParams
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.CommentListBean
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.UserUtil
import java.text.SimpleDateFormat
import java.util.Date
import org.greenrobot.eventbus.EventBus

/**
 * saveComment holds the bean that is actually displayed, keyed by comment id. itemCallback
 * receives every click on the row, and delCallback goes to the delete dialog.
 */
class CommentDetailViewHolder(
        ctx: ViewGroup?,
        var itemCallback: Callback<CommentListBean>?,
        var saveComment: SparseArray<CommentListBean>?,
        var delCallback: Callback<CommentListBean>?): BaseRecyclerViewHolder<CommentListBean>(ctx, R.layout.item_commentdetails), KTDialogUtils {

    /**
     * Each bind reads all of its data from saveComment. Click listeners are set up again on every
     * call, so they capture the bean found for this bind.
     */
    override fun setData(type: CommentListBean?, position: Int) {
        super.setData(type, position)
        // The delete dialog is wired with the bound item before the lookup below. It is therefore
        // set up even when the method returns early.
        delCommentDialog(context as Activity, itemView, type, delCallback)
        itemView?.findViewById<View>(R.id.view_click)?.visibility = View.GONE
        // If the item is null or its id has no entry, the method returns here. The remaining views
        // keep whatever a previous bind put on this recycled row.
        var comment = if (type == null) null else saveComment?.get(type.id)
        if (comment == null) return;
        val record = comment.usered
        // createTime is read as epoch milliseconds; a comment from the current calendar year drops
        // the year ("MM-dd HH:mm"), older ones keep it. A null or non-numeric createTime throws
        // and clears tv_time.
        try {
            val format = SimpleDateFormat("yyyy")
            val s = format.format(Date())
            val parseLong = comment!!.createTime!!.toLong()
            if (s == format.format(Date(parseLong))) {
                itemView?.findViewById<TextView>(R.id.tv_time)?.let {
                    it.text = SimpleDateFormat("MM-dd HH:mm").format(Date(comment.createTime!!.toLong()))
                }
            } else {
                itemView?.findViewById<TextView>(R.id.tv_time)?.let {
                    it.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(comment.createTime!!.toLong()))
                }
            }
        } catch (e: Exception) {
            itemView?.findViewById<TextView>(R.id.tv_time)?.text = ""
        }
        itemView?.findViewById<TextView>(R.id.tv_author_name)?.let {
            it.text = comment.user?.nick
        }
        val reporterBean = comment.reporter
        // A missing reporter or an empty description falls back to a fixed placeholder text, so
        // the intro view never keeps a stale value.
        if (reporterBean != null && !TextUtils.isEmpty(reporterBean.description)) {
            itemView?.findViewById<TextView>(R.id.tv_author_intro)?.let {
                it.text = reporterBean.description
            }
        } else {
            itemView?.findViewById<TextView>(R.id.tv_author_intro)?.text = "这家伙很懒，什么都没有留下～"
        }
        // The intro card and the avatar background are shown or hidden together.
        if (comment.isShowReporter) {
            itemView?.findViewById<RelativeLayout>(R.id.cv_intro)?.visibility = View.VISIBLE
            itemView?.findViewById<SkinImageView>(R.id.iv_avatar_bg)?.visibility = View.VISIBLE
        } else {
            itemView?.findViewById<RelativeLayout>(R.id.cv_intro)?.visibility = View.GONE
            itemView?.findViewById<SkinImageView>(R.id.iv_avatar_bg)?.visibility = View.GONE
        }
        itemView?.findViewById<TextView>(R.id.tv_name)?.text = comment.user?.nick

        val likeCount = comment.likeCount
        // For example, 0 or a negative count shows nothing, 999 shows "999", and 1000 or more
        // shows "999+".
        if (likeCount <= 0) {
            itemView?.findViewById<SkinTextView>(R.id.tv_like)?.text = ""
        } else if (likeCount < 1000) {
            itemView?.findViewById<SkinTextView>(R.id.tv_like)?.text = likeCount.toString() + ""
        } else {
            itemView?.findViewById<SkinTextView>(R.id.tv_like)?.text = ("999+")
        }
        // For "PRE" comments, the like button appears only when publish is 1. Otherwise a status
        // label replaces it: one text for publish 2 and another for any other value. Any other
        // reviewType always shows the like button.
        if (comment.reviewType == "PRE") {
            if (comment.publish == 1) {
                itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.isSelected = comment.isLike == 1
                itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.visibility = View.VISIBLE
                itemView?.findViewById<SkinTextView>(R.id.tv_publish)?.visibility = View.GONE
            } else {
                itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.visibility = View.GONE
                itemView?.findViewById<SkinTextView>(R.id.tv_publish)?.visibility = View.VISIBLE
                itemView?.findViewById<SkinTextView>(R.id.tv_publish)?.text = if (comment.publish == 2) "审核未通过" else "待审核"
            }
        } else {
            itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.isSelected = comment.isLike == 1
            itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.visibility = View.VISIBLE
            itemView?.findViewById<SkinTextView>(R.id.tv_publish)?.visibility = View.GONE
        }

        // When the reporter card is shown, the official flag is forced to 0 before it is passed to
        // the avatar loader.
        val integer = if (comment.isShowReporter) 0 else comment.user?.isOffical
        val avatarUrl = comment.user?.avatarUrl
        ImageForNetUtils.showHeadImageView(avatarUrl, integer, itemView?.findViewById<SkinImageView>(R.id.img_icon))
        RxUtils.rxClick(itemView?.findViewById<RelativeLayout>(R.id.rl_like)) {
            // If the user is not logged in, nothing is sent.
            if (!UserUtil.isLogin(true, context)) return@rxClick
            // The current isLike picks the action, so a liked comment sends a cancel and an
            // unliked one sends a like.
            val url = if (comment.isLike == 1) API.API_DEL_cancel_like_one_item else API.API_POST_like_one_item
            // 1 = POST (like), 2 = DELETE (cancel like)
            val method = if (url == API.API_POST_like_one_item) 1 else 2
            val params = RequestParams()
            params.put("targetStyle", "COMMENT")
            params.put("targetValue", comment.id)
            HttpUtil.client(method, url, params,
                    object : CustomerJsonHttpResponseHandler<BaseModel>() {
                        // A body that cannot be deserialized yields a new BaseModel instead of an
                        // exception, so onSuccess still runs with a non-null response.
                        override fun parseResponse(responseString: String, isFailure: Boolean): BaseModel {
                            try {
                                return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                            } catch (e: Exception) {
                            }

                            return BaseModel()
                        }

                        override fun onSuccess(statusCode: Int, headers: Array<org.apache.http.Header>?, responseString: String?, response: BaseModel?) {
                            // Only status 1 changes state. The bean is the same object stored in
                            // saveComment, so the change persists. For example, with isLike 1 and
                            // likeCount 5, a cancel gives isLike 0 and likeCount 4. This view is
                            // not redrawn here; the posted event carries the updated bean to its
                            // listeners.
                            if (response != null && response.status == 1) {
                                val equals = url == API.API_DEL_cancel_like_one_item
                                if (equals) {
                                    comment.isLike = 0
                                    comment.likeCount--
                                    if (comment.likeCount < 0) comment.likeCount = 0
                                } else {
                                    comment.isLike = 1
                                    comment.likeCount++
                                }
                                EventBus.getDefault().post(RefreshEvent(100041, comment))
                            }
                        }

                        // A failed request leaves isLike and likeCount unchanged.
                        override fun onFailure(statusCode: Int, headers: Array<org.apache.http.Header>?, throwable: Throwable?, responseString: String?, response: BaseModel?) {
                        }
                    }, context)
        }

        // A non-empty usered nick adds a reply prefix to the content, with the nick colored
        // #547EAC. The whole string is then rendered through Html.fromHtml.
        val nick = comment.usered?.nick
        var s = ""
        if (!TextUtils.isEmpty(nick)) {
            s = "回复" + ("<font color='" + "#547EAC" + "'>" + comment.usered?.nick + "</font>") + ":"
        }

        itemView?.findViewById<TextView>(R.id.tv_content)?.text = Html.fromHtml("" + (s) + comment.content)

        // Swallow clicks on the intro card so they don't reach the item view
        itemView?.findViewById<RelativeLayout>(R.id.cv_intro)?.setOnClickListener {
        }

        // Avatar clicks do nothing while the reporter card is shown. Otherwise they send the bean
        // with isClickAvator set to true.
        RxUtils.rxClick(itemView?.findViewById<SkinImageView>(R.id.img_icon)) {
            if (comment.isShowReporter) return@rxClick
            comment.isClickAvator = true
            itemCallback?.call(comment)
        }
        // The close button sends the same callback with isClickAvator false, so the receiver
        // cannot tell it apart from a tap on the row.
        RxUtils.rxClick(itemView?.findViewById<SkinImageView>(R.id.iv_intro_close)) {
            comment.isClickAvator = false
            itemCallback?.call(comment)
        }
        // A tap anywhere on the row clears isClickAvator before the callback. This keeps a true
        // value from an earlier avatar click from carrying over.
        RxUtils.rxClick(itemView) {
            comment.isClickAvator = false
            itemCallback?.call(comment)
        }
    }

}
