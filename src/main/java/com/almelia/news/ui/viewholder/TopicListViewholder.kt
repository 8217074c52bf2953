/*
 * Binds one topic entry to a list row, filling the cover, title, counts, a five-line description
 * preview, up to two preview comments and the share action. The holder registers itself as the
 * vote callback of the red/blue view, so votes made in the row arrive through call and are kept in
 * voteType. Every tap that opens the topic detail screen passes the current voteType along. Each
 * preview comment has its own like toggle. It sends an HTTP request and, only on a success status,
 * updates the comment bean, posts a RefreshEvent and refreshes the like views.
 */
package com.almelia.news.ui.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewHolder
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.TopicRedBlueView
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.CommentListBean
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.ShareData
import com.almelia.news.model.Topics
import com.almelia.news.util.ActUtil
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.UserUtil

import java.text.SimpleDateFormat
import java.util.Date

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus

/**
 * Implements Callback<Any> so it can be set as the voteCallBack of TopicRedBlueView. The callback
 * constructor argument receives a ShareData when the share icon is tapped. If it is null, that tap
 * does nothing.
 */
class TopicListViewholder(
    viewGroup: ViewGroup?,
    var callback: Callback<ShareData>?
) : BaseRecyclerViewHolder<Topics.TopicBean>(viewGroup, R.layout.item_topiclist
), Callback<Any> {
    /**
     * The vote type shown for the bound topic. setData resets it from the bean on each bind,
     * call(Int) overwrites it, and click handlers read it at tap time rather than bind time.
     */
    var voteType = 0
    /**
     * Unwraps any numeric value to Int before storing it, so a Long 2 becomes 2. A non-Number
     * argument throws ClassCastException.
     */
    override fun call(o: Any) {
        call(
            (o as Number).toInt()
        )
    }

    fun call(type: Int) {
        voteType = type
    }

    /**
     * With null data only the click listeners and the user avatar are set, and those listeners do
     * nothing. Because holders are recycled, every other view keeps whatever the previous bind
     * left there.
     */
    override fun setData(data: Topics.TopicBean?, position: Int) {
        super.setData(data, position)
        data?.let {
            // The view receives its data before this holder is attached as its callback. voteType
            // is then taken from the bean, replacing any value from an earlier bind of this
            // recycled holder.
            itemView.findViewById<TopicRedBlueView>(R.id.topicRedBlueView)?.setData(it)
            itemView.findViewById<TopicRedBlueView>(R.id.topicRedBlueView)?.voteCallBack = this
            voteType = it.userVoteType
        }
        // The head image comes from GlobleData.user, not from the topic. When that is null the
        // image view is left untouched.
        GlobleData.user?.let {
            ImageForNetUtils.showHeadImageView(
                it.image, it.isOffical, itemView.findViewById<SkinImageView>(R.id.img_user_head)
            )
        }
        // The three click targets open the same detail screen and differ only in the third
        // argument: 0 for the whole row, 1 for the comment block, 2 for the comment input.
        RxUtils.rxClick(itemView) {
            data?.let {
                ActUtil.startTopicDetailsAct(
                    context, it.id
                    , 0, voteType
                )
            }
        }
        // Besides opening the detail screen, this tap logs an analytics event carrying the topic
        // title.
        RxUtils.rxClick(itemView.findViewById<ConstraintLayout>(R.id.cl_comment)) {
            data?.let {
                ActUtil.startTopicDetailsAct(context, it.id
                    , 1, voteType)
                MobclickAgentUtils.mobclick_topic_allcomments(context, it.title)
            }
        }
        RxUtils.rxClick(itemView.findViewById<TextView>(R.id.edit_comment)) {
            data?.let {
                ActUtil.startTopicDetailsAct(context, it.id
                    , 2, voteType)
            }
        }
        // run makes the TopicBean the receiver, so number, title, content, likeCount, shareUrl and
        // similar names below are bean fields.
        data?.run {
            //标签
            itemView.findViewById<TextView>(R.id.tv_tag)?.text = "NO.$number"
            //话题封面图
            itemView.findViewById<SkinImageView>(R.id.img_cover)?.visibility = View.VISIBLE
            ImageLoader.getInstance()
                .displayImage(imgUrl, itemView.findViewById<ImageView>(R.id.img_cover), NewsApplication.bannerOptions)
            //话题名称
            itemView.findViewById<TextView>(R.id.tv_title)?.text = title
            //关注人数 | 参与讨论人数
            itemView.findViewById<TextView>(R.id.tv_num)?.text = likeCount.toString() + "人关注" + " | " + userCount.toString() + "人参与讨论"

            //话题图片
            setImgs(this)
            //话题说明
            itemView.findViewById<TextView>(R.id.tv_content)?.text = content
            // The limit is reset to 5 on every bind because setMaxLines raises it to 100. Without
            // the reset, a recycled row would stay expanded for a new topic.
            itemView.findViewById<TextView>(R.id.tv_content)?.maxLines = 5
            //话题说明全文
            itemView.findViewById<ImageView>(R.id.tv_content_open2)?.visibility = View.GONE
            // The expand controls start hidden. The posted check below decides whether to show
            // them once the text has been measured.
            itemView.findViewById<TextView>(R.id.tv_content_open)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_content_open)?.visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_content_open)?.visibility = View.GONE

            //用于统计行数 用来判断是否要显示全文
            itemView.findViewById<TextView>(R.id.tv_content2)?.text = content
            // post defers the check until after layout, because lineCount is only meaningful once
            // the TextView has been laid out. For example, 7 lines with tv_content capped at 5
            // shows both expand controls. Exactly 5 lines, or a cap already above 5, hides them.
            itemView.findViewById<TextView>(R.id.tv_content2)?.post {
                if (itemView.findViewById<TextView>(R.id.tv_content2).lineCount > 5
                    && itemView.findViewById<TextView>(R.id.tv_content) != null && itemView.findViewById<TextView>(R.id.tv_content).maxLines <= 5) {
                    itemView.findViewById<ImageView>(R.id.tv_content_open2)?.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_content_open)?.visibility = View.VISIBLE
                } else {
                    itemView.findViewById<ImageView>(R.id.tv_content_open2)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_content_open)?.visibility = View.GONE
                }
            }

            //评论列表
            setComment(this)

            //分享
            RxUtils.rxClick(itemView.findViewById<SkinImageView>(R.id.img_share)) {
                // Title and content come from the bean, while the image URL is fixed for all
                // topics.
                callback?.call(
                    ShareData(
                        shareUrl,
                        title,
                        content,
                        "http://cdn.example/icon/share_219/icon_suver_question.jpg"
                    )
                )
            }
        }
    }

    /**
     * Expands the description to up to 100 lines and hides both expand controls, since the full
     * text is then visible.
     */
    private fun setMaxLines() {
        itemView.findViewById<TextView>(R.id.tv_content)?.maxLines = 100
        //话题说明全文
        itemView.findViewById<ImageView>(R.id.tv_content_open2)?.visibility = View.GONE
        itemView.findViewById<TextView>(R.id.tv_content_open)?.visibility = View.GONE
    }

    /**
     * 评论列表
     */
    private fun setComment(data: Topics.TopicBean) {

        // Whether the block shows depends on commentCount, not on the size of commentList. A count
        // of 0 hides the whole block, and a count of 8 shows "查看全部8条观点 >".
        val count = data.commentCount
        if (count == 0) {
            itemView.findViewById<ConstraintLayout>(R.id.cl_comment)?.visibility = View.GONE
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.cl_comment)?.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_conment_num)?.text = "查看全部" + data.commentCount + "条观点 >"
            val comments = data.commentList
            // If commentCount is non-zero but the list is null or empty, both comment rows are
            // hidden while the block and its count text stay visible.
            if (comments != null && comments.size > 0) {
                if (comments.size >= 1) {
                    // The first comment fills the comment1 views and tv_votetype.
                    val commentListBean = comments[0]
                    setCommentView(
                        commentListBean, itemView.findViewById(R.id.comment1_tv_time),
                        itemView.findViewById(R.id.comment1_tv_name),
                        itemView.findViewById(R.id.comment1_tv_content),
                        itemView.findViewById(R.id.comment1_tv_like),
                        itemView.findViewById(R.id.comment1_rl_like),
                        itemView.findViewById(R.id.comment1_tv_re),
                        itemView.findViewById(R.id.comment1_img_icon),
                        itemView.findViewById(R.id.tv_votetype)
                    )
                }
                // With two or more comments, the second fills the comment2 views and shows line2
                // and img_like. Any comments after the second are not shown.
                if (comments.size >= 2) {
                    val commentListBean = comments[1]
                    setCommentView(
                        commentListBean, itemView.findViewById(R.id.comment2_tv_time),
                        itemView.findViewById(R.id.comment2_tv_name),
                        itemView.findViewById(R.id.comment2_tv_content),
                        itemView.findViewById(R.id.comment2_tv_like),
                        itemView.findViewById(R.id.comment2_rl_like),
                        itemView.findViewById(R.id.comment2_tv_re),
                        itemView.findViewById(R.id.comment2_img_icon),
                        itemView.findViewById(R.id.tv_votetype2)
                    )
                    itemView.findViewById<View>(R.id.line2)?.visibility = View.VISIBLE
                    itemView.findViewById<SkinImageView>(R.id.img_like)?.visibility = View.VISIBLE
                } else {
                    // With exactly one comment, the second row's views are hidden, because a
                    // recycled row may still show an earlier second comment.
                    itemView.findViewById<View>(R.id.line2)?.visibility = View.GONE
                    itemView.findViewById<SkinImageView>(R.id.comment2_img_icon)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.comment2_tv_name)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.comment2_tv_time)?.visibility = View.GONE
                    itemView.findViewById<SkinImageView>(R.id.img_like)?.visibility = View.GONE
                    itemView.findViewById<SkinTextView>(R.id.comment2_tv_like)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.comment2_tv_content)?.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.comment2_tv_re)?.visibility = View.GONE
                }
            } else {
                itemView.findViewById<SkinImageView>(R.id.comment1_img_icon)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.comment1_tv_name)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.comment1_tv_time)?.visibility = View.GONE
                itemView.findViewById<SkinTextView>(R.id.comment1_tv_like)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.comment1_tv_content)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.comment1_tv_re)?.visibility = View.GONE
                itemView.findViewById<View>(R.id.line2)?.visibility = View.GONE
                itemView.findViewById<SkinImageView>(R.id.comment2_img_icon)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.comment2_tv_name)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.comment2_tv_time)?.visibility = View.GONE
                itemView.findViewById<SkinImageView>(R.id.img_like)?.visibility = View.GONE
                itemView.findViewById<SkinTextView>(R.id.comment2_tv_like)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.comment2_tv_content)?.visibility = View.GONE
                itemView.findViewById<TextView>(R.id.comment2_tv_re)?.visibility = View.GONE
            }
        }
    }

    /**
     * Makes the time, name, content, like and icon views visible, because a previous bind may have
     * hidden them. tv_votetype is hidden for every comment, and tv_re depends on replyCount. Each
     * argument is nullable and is skipped when null.
     */
    private fun setCommentView(
        commentListBean: CommentListBean, tv_time: TextView?
        , tv_name: TextView?, tv_content: TextView?, tv_like: TextView?, rl_like: RelativeLayout?, tv_re: TextView?, img_icon: SkinImageView?,
        tv_votetype: TextView?
    ) {

        tv_votetype?.visibility = View.GONE
        tv_time?.visibility = View.VISIBLE
        tv_name?.visibility = View.VISIBLE
        tv_content?.visibility = View.VISIBLE
        tv_like?.visibility = View.VISIBLE
        img_icon?.visibility = View.VISIBLE

        try {
            // A comment from the current year drops the year ("MM-dd HH:mm"). Older ones keep it
            // ("yyyy-MM-dd HH:mm"). createTime is read as epoch milliseconds, and formatting uses
            // the device time zone. If any step throws, tv_time is cleared.
            val format = SimpleDateFormat("yyyy")
            val currentTime = format.format(Date())
            if (currentTime == format.format(Date(commentListBean.createTime.toLong()))) {
                tv_time?.text =
                    SimpleDateFormat("MM-dd HH:mm").format(Date(commentListBean.createTime.toLong()))
            } else {
                tv_time?.text =
                    SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(commentListBean.createTime.toLong()))
            }
        } catch (e: Exception) {
            tv_time?.text = ""
        }
        // replyCount 0 hides the reply link, and 4 shows "共4条回复>".
        if (commentListBean.replyCount == 0) {
            tv_re?.visibility = View.GONE
        } else {
            tv_re?.visibility = View.VISIBLE
            tv_re?.text = "共" + commentListBean.replyCount + "条回复>"
        }

        tv_name?.text = commentListBean.user?.nick
        tv_content?.text = commentListBean.content
        // A like count of 0 or below shows empty text rather than "0".
        if (commentListBean.likeCount > 0) {
            tv_like?.text = commentListBean.likeCount.toString()
        } else {
            tv_like?.text = ""
        }
        // The selected state of the like area mirrors isLike == 1.
        rl_like?.isSelected = commentListBean.isLike == 1
        // When isShowReporter is true, 0 is passed as the official flag. Otherwise the user's
        // isOffical is passed, which is null if user is null.
        val offical = if (commentListBean.isShowReporter) 0 else commentListBean.user?.isOffical
        ImageForNetUtils.showHeadImageView(
            commentListBean.user?.avatarUrl, offical,
            img_icon
        )

        // A new listener is registered on each bind, capturing this specific comment bean. The tap
        // first requires a login through UserUtil.isLogin(true, context), and returns without a
        // request when that is false.
        RxUtils.rxClick(rl_like) {
            val context = context
            if (!UserUtil.isLogin(true, context)) {
                return@rxClick
            }
            //点赞
            val url: String = if (commentListBean.isLike == 1) {
                API.API_DEL_cancel_like_one_item
            } else {
                API.API_POST_like_one_item
            }
            val params = RequestParams()
            //点赞对象类型
            params.put("targetStyle", "COMMENT")
            //点赞对象id
            params.put("targetValue", commentListBean.id)

            // The first argument is 2 for the cancel URL and 1 for the like URL. HttpUtil
            // interprets these codes.
            HttpUtil.client(
                if (url != API.API_POST_like_one_item) 2 else 1, url, params, object :
                    CustomerJsonHttpResponseHandler<BaseModel?>() {
                    override fun onSuccess(
                        statusCode: Int, headers: Array<Header>?,
                        responseString: String?, result: BaseModel?
                    ) {
                        // The bean changes only when a parsed result has status 1. Cancelling
                        // decrements likeCount and clamps it at 0, so 0 becomes -1 and then 0
                        // again. Liking increments it, so 3 becomes 4.
                        if (result != null && result.status == 1) {
                            if (url == API.API_DEL_cancel_like_one_item) {
                                commentListBean.isLike = 0
                                commentListBean.likeCount = commentListBean.likeCount - 1
                                if (commentListBean.likeCount < 0) {
                                    commentListBean.likeCount = 0
                                }
                            } else {
                                commentListBean.isLike = 1
                                commentListBean.likeCount = commentListBean.likeCount + 1
                            }
                            // Posts code 100041 with the same, already updated bean instance, so
                            // subscribers receive the new isLike and likeCount values.
                            EventBus.getDefault()
                                .post(RefreshEvent(100041,
                                        commentListBean))
                            // Here the count is written even when it is 0, showing "0", whereas
                            // setCommentView shows empty text for zero.
                            tv_like?.text = commentListBean.likeCount.toString()
                            rl_like?.isSelected = commentListBean.isLike == 1
                        }
                    }

                    // Deserializes the body into a BaseModel. On any parse exception it returns a
                    // fresh BaseModel, so onSuccess then decides by that object's default status.
                    override fun parseResponse(response: String?, success: Boolean): BaseModel {
                        return try {
                            JSonHelper.DeserializeJsonToObject(
                                BaseModel::class.java,
                                response
                            )
                        } catch (e: Exception) {
                            BaseModel()
                        }
                    }

                    // A failed request leaves the bean, the like text and the selected state
                    // unchanged.
                    override fun onFailure(
                        statusCode: Int,
                        headers: Array<Header>?,
                        throwable: Throwable?,
                        responseString: String?,
                        result: BaseModel?
                    ) {
                    }
                },
                context
            )
        }
    }

    /**
     * 图片数目
     */
    private fun setImgs(data: Topics.TopicBean) {
        // All five image slots are hidden on every bind, whatever the topic data holds.
        itemView.findViewById<SkinImageView>(R.id.img01)?.visibility = View.GONE
        itemView.findViewById<SkinImageView>(R.id.img02)?.visibility = View.GONE
        itemView.findViewById<SkinImageView>(R.id.img03)?.visibility = View.GONE
        itemView.findViewById<SkinImageView>(R.id.img04)?.visibility = View.GONE
        itemView.findViewById<SkinImageView>(R.id.img05)?.visibility = View.GONE
    }
}
