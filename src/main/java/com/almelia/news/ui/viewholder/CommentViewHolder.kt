/*
 * Binds one comment row in a list, with its author, time, likes, review state and an inline
 * preview of replies. setData does not render the bean it is given. It uses that bean's id to
 * fetch a saved bean from saveComment and draws every field from that copy. The like, avatar,
 * close and row clicks change the saved bean and either call itemCallback or post a RefreshEvent.
 * setReContent builds the reply preview as HTML for tv_re.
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
import androidx.constraintlayout.widget.ConstraintLayout
import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.CommentListBean
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.CommentAdapter
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.UserUtil
import com.almelia.news.util.ViewUtils
import java.text.SimpleDateFormat
import java.util.Date
import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

/**
 * saveComment is indexed by comment id and supplies the bean that is actually shown.
 * commentAdapter is read only for headerCount, so that positions can be counted from the first
 * real comment.
 */
class CommentViewHolder(
        viewGroup: ViewGroup,
        var itemCallback: Callback<CommentListBean>?,
        var saveComment: SparseArray<CommentListBean>?,
        var commentAdapter: CommentAdapter,
        var delCallback: Callback<CommentListBean>?) : BaseRecyclerViewHolder<CommentListBean>(viewGroup, R.layout.item_comment), KTDialogUtils {

    override fun setData(type: CommentListBean?, position: Int) {
        super.setData(type, position)
        // The dialog helper gets the bean passed in (type), not the saved copy looked up below,
        // plus the delete callback.
        delCommentDialog(context as Activity, itemView?.findViewById(R.id.constraintLayout), type, delCallback)
        var comment: CommentListBean? = null
        // If the id is null or saveComment has no entry for it, comment stays null. Every later
        // view then gets null text or its hidden state.
        if (type?.id != null) {
            comment = saveComment?.get(type.id)
        }
        // Position minus headerCount is the index among comments. At index 0 the divider is
        // hidden, so no line appears above the first comment.
        itemView?.findViewById<View>(R.id.view_line)?.visibility = if (position - commentAdapter.headerCount == 0) View.GONE else View.VISIBLE
        itemView?.findViewById<TextView>(R.id.tv_votetype)?.visibility = View.GONE
        itemView?.findViewById<SkinImageView>(R.id.img_top)?.visibility = if (comment?.isTop == 1) View.VISIBLE else View.GONE
        // rl_type and tv_re are reset to hidden first because a recycled row may still show them.
        // The checks at the end of setData and in setReContent make them visible again only when
        // they apply.
        itemView?.findViewById<RelativeLayout>(R.id.rl_type)?.visibility = View.GONE

        itemView?.findViewById<TextView>(R.id.tv_re)?.visibility = View.GONE
        setReContent(comment)

        itemView?.findViewById<TextView>(R.id.tv_author_name)?.text = comment?.user?.nick
        // A pendant URL that is null or empty hides the pendant instead of loading an image.
        if (comment?.user?.pendantIconUrl == null || comment?.user?.pendantIconUrl == "") {
            itemView?.findViewById<SkinImageView>(R.id.user_pendant)?.visibility = View.GONE
        } else {
            ImageLoader.getInstance().displayImage(comment?.user?.pendantIconUrl, itemView?.findViewById<SkinImageView>(R.id.user_pendant))
            itemView?.findViewById<SkinImageView>(R.id.user_pendant)?.visibility = View.VISIBLE

        }
        val reporterDesc = comment?.reporter?.description
        if (comment?.reporter != null && !TextUtils.isEmpty(reporterDesc)) {
            itemView?.findViewById<TextView>(R.id.tv_author_intro)?.text = reporterDesc
        } else {
            // Fallback author intro for when there is no reporter or the reporter's description is
            // empty.
            itemView?.findViewById<TextView>(R.id.tv_author_intro)?.text = "这家伙很懒，什么都没有留下～"
        }
        if (comment?.isShowReporter == true) {
            itemView?.findViewById<RelativeLayout>(R.id.cv_intro)?.visibility = View.VISIBLE
            itemView?.findViewById<SkinImageView>(R.id.iv_avatar_bg)?.visibility = View.VISIBLE
        } else {
            itemView?.findViewById<RelativeLayout>(R.id.cv_intro)?.visibility = View.GONE
            itemView?.findViewById<SkinImageView>(R.id.iv_avatar_bg)?.visibility = View.GONE
        }

        // A null createTime makes createdAt!! throw. The catch swallows it and tv_time is
        // cleared.
        try {
            // Only the year strings are compared. For example, a comment from the current year
            // shows "03-14 09:05", while one from an earlier year also gets its year prefix.
            val da = SimpleDateFormat("yyyy")
            val dateStr = da.format(Date())
            val createdAt = comment?.createTime?.toLong()
            val sdfStr = da.format(Date(createdAt!!))
            if (dateStr == sdfStr) {
                itemView?.findViewById<TextView>(R.id.tv_time)?.let {
                    val sdf = SimpleDateFormat("MM-dd HH:mm")
                    it.text = sdf.format(Date(createdAt))
                }
            } else {
                itemView?.findViewById<TextView>(R.id.tv_time)?.let {
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    it.text = sdf.format(Date(createdAt))
                }
            }
        } catch (e: Exception) {
            itemView?.findViewById<TextView>(R.id.tv_time)?.text = ""
        }

        itemView?.findViewById<TextView>(R.id.tv_name)?.text = comment?.user?.nick
        // Active VIP users get the VIP drawable at the end of the name. Other users have their
        // compound drawables cleared, so a recycled row does not keep the icon.
        if (comment?.user?.subscriptionVip?.isActive == 1) {
            itemView?.findViewById<TextView>(R.id.tv_name)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.comment_vip, 0)
            itemView?.findViewById<TextView>(R.id.tv_name)?.compoundDrawablePadding = ViewUtils.dip2px(context, 5f)
        } else {
            itemView?.findViewById<TextView>(R.id.tv_name)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
        itemView?.findViewById<TextView>(R.id.tv_content)?.text = comment?.content

        itemView?.findViewById<SkinTextView>(R.id.tv_like)?.apply {
            comment?.let {
                // Like count rendering: 0 or less shows blank, 1 to 999 shows the number, and 1000
                // or more shows "999+".
                this.text = if (it.likeCount <= 0) {
                    ""
                } else if (it.likeCount < 1000) {
                    it.likeCount.toString()
                } else {
                    "999+"
                }
            }
        }
        // For "PRE" review comments, only publish == 1 shows the like button. Any other value
        // replaces it with a status label: rejected for 2, pending review otherwise. Comments of
        // any other review type always show the like button.
        if ("PRE" == comment?.reviewType) {
            if (comment?.publish == 1) {
                itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.isSelected = comment?.isLike == 1
                itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.visibility = View.VISIBLE
                itemView?.findViewById<SkinTextView>(R.id.tv_publish)?.visibility = View.GONE
            } else {
                itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.visibility = View.GONE
                itemView?.findViewById<SkinTextView>(R.id.tv_publish)?.visibility = View.VISIBLE
                itemView?.findViewById<SkinTextView>(R.id.tv_publish)?.text = if (comment?.publish == 2) "审核未通过" else "待审核"
            }
        } else {
            itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.isSelected = comment?.isLike == 1
            itemView?.findViewById<RelativeLayout>(R.id.rl_like)?.visibility = View.VISIBLE
            itemView?.findViewById<SkinTextView>(R.id.tv_publish)?.visibility = View.GONE
        }


        // When the reporter card is shown, the official flag passed to the avatar loader is forced
        // to 0.
        var isOffical = if (comment?.isShowReporter == true) 0 else comment?.user?.isOffical
        ImageForNetUtils.showHeadImageView(comment?.user?.avatarUrl, isOffical, itemView?.findViewById<SkinImageView>(R.id.img_icon))

        // 点赞或取消点赞
        RxUtils.rxClick(itemView?.findViewById<RelativeLayout>(R.id.rl_like)) {
            // Not logged in means nothing is sent. The call is given true and the context, and it
            // returns false in this case.
            if (!UserUtil.isLogin(true, context)) {
                return@rxClick
            }
            // The current isLike picks the request. If already liked, it cancels through method 2;
            // otherwise it likes through method 1. Method is derived from the URL, so the two
            // always match.
            val url = if (comment?.isLike == 1) API.API_DEL_cancel_like_one_item else API.API_POST_like_one_item
            val params = RequestParams()
            params.put("targetStyle", "COMMENT")
            params.put("targetValue", comment?.id)

            val method = if (url == API.API_POST_like_one_item) 1 else 2
            HttpUtil.client(method, url, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, model: BaseModel?) {
                    // Only status 1 changes the bean. isLike flips and likeCount is taken from the
                    // response. This row's views are not rebound here; the change is published
                    // only through the RefreshEvent.
                    if (model != null && model.status == 1) {
                        if (url == API.API_DEL_cancel_like_one_item) {
                            comment?.isLike = 0
                        } else {
                            comment?.isLike = 1
                        }
                        comment?.let {
                            comment?.likeCount = model.likeCount
                        }
                        EventBus.getDefault().post(RefreshEvent(100041, comment))
                    }
                }

                override fun parseResponse(responseString: String?, flag: Boolean): BaseModel {
                    return try {
                        // A body that cannot be deserialized becomes an empty BaseModel instead of
                        // an exception.
                        JSonHelper.DeserializeJsonToObject(BaseModel::class.java, responseString)
                    } catch (e: Exception) {
                        BaseModel()
                    }
                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, errorModel: BaseModel?) {

                }
            }, context)
        }

        itemView?.findViewById<RelativeLayout>(R.id.cv_intro)?.setOnClickListener {
        }

        RxUtils.rxClick(itemView?.findViewById<SkinImageView>(R.id.img_icon)) {
            // While the reporter card is showing, avatar taps do nothing. Otherwise isClickAvator
            // = true tells itemCallback the tap came from the avatar.
            if (comment?.isShowReporter == true) return@rxClick
            comment?.isClickAvator = true
            itemCallback?.call(comment)
        }

        RxUtils.rxClick(itemView?.findViewById<SkinImageView>(R.id.iv_intro_close)) {
            // The close button and the row itself both reset isClickAvator to false before calling
            // the same itemCallback. This lets the callback tell them apart from an avatar tap.
            comment?.isClickAvator = false
            itemCallback?.call(comment)
        }

        RxUtils.rxClick(itemView?.findViewById<ConstraintLayout>(R.id.constraintLayout)) {
            comment?.isClickAvator = false
            itemCallback?.call(comment)
        }

        RxUtils.rxClick(itemView?.findViewById<TextView>(R.id.tv_re)) {
            comment?.let {
                // Tapping the reply preview opens the comment details screen for this comment's
                // id, with -1 as the second argument.
                ActUtil.startCommentDetailsAct(context, it.id, -1)
            }
        }

        // The featured-comment label appears only on the first comment after the headers, and only
        // when its targetType is 1.
        if (position - commentAdapter.headerCount == 0 && comment?.targetType == 1) {
            itemView?.findViewById<RelativeLayout>(R.id.rl_type)?.visibility = View.VISIBLE
            itemView?.findViewById<TextView>(R.id.tv_type)?.text = "精选留言"

        } else {
            itemView?.findViewById<RelativeLayout>(R.id.rl_type)?.visibility = View.GONE
        }


    }

    /**
     * Builds an HTML preview of the nested replies. It returns early, leaving tv_re hidden, when
     * the bean or its reply list is null or empty.
     */
    private fun setReContent(data: CommentListBean?) {
        val commentList = data?.commentList
        if (data == null || commentList == null || commentList.isEmpty()) {
            return
        }
        val commentListBuffer = StringBuffer()
        for (commentList1 in commentList) {
            var contentUserContent = ""
            // Null entries are skipped. Each reply becomes "nick:content<br/>", or "nick" plus the
            // reply marker plus "replied-to nick:content<br/>" when the target user has a nick.
            // Nicks are wrapped in the blue font tag.
            if (commentList1 != null) {
                val contentUser = commentList1.user
                contentUserContent = "<font color='#547EAC'>" + contentUser?.nick + "</font>"
                contentUserContent += if (!TextUtils.isEmpty(commentList1.usered?.nick)) {
                    "回复" + "<font color='#547EAC'>" + commentList1.usered?.nick + "</font>" + ":"
                } else {
                    ":"
                }
                commentListBuffer.append(contentUserContent)
                commentListBuffer.append(commentList1.content)
                commentListBuffer.append("<br/>")
            }
        }

        // With more than 3 replies, the trailing <br/> is kept so the blue "N replies in total"
        // link sits on its own line. For example, replyCount 5 ends the text with that link. With
        // 3 or fewer, the last five characters are removed.
        if (data.replyCount > 3) {
            commentListBuffer.append("<font color='#547EAC'>" + "共" + data.replyCount + "条回复>" + "</font>")
        } else {
            // drop the trailing "<br/>"
            val len = commentListBuffer.length
            commentListBuffer.delete(len - 5, len)
        }

        itemView?.findViewById<TextView>(R.id.tv_re)?.visibility = View.VISIBLE
        // Html.fromHtml turns the font and br tags into styled text; tv_re is shown only after the
        // text is built.
        itemView?.findViewById<TextView>(R.id.tv_re)?.text = Html.fromHtml(commentListBuffer.toString())
    }

}
