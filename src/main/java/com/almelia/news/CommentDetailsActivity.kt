/*
 * Shows one root comment with its replies and lets the user like the root comment and post
 * replies. getData loads a page of the comment detail by rootId and fills three things: datas,
 * which the adapter lists; saveComment, an id-keyed cache the adapter shares; and, on the first
 * successful load, the header built by setTopViewData. Taps on items, the header or the bottom bar
 * set commentId and commentUserId, then go through checkIsCanShowCommentDialog to
 * showCommentDialog, and a sent reply triggers a refresh. Like changes posted as RefreshEvent tag
 * 100041 come back through onEventMain, which updates both the cached list item and the header.
 */
package com.almelia.news

import android.animation.Animator
import android.animation.ObjectAnimator
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.RequestParams
import com.almelia.news.base.baseadapter.BaseRecyclerViewAdapter
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.dialog.CommentDialog
import com.almelia.news.model.BaseModel
import com.almelia.news.model.CommentDetail
import com.almelia.news.model.CommentListBean
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.CommentDetailsAdapter
import com.almelia.news.util.APIHelper
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import java.text.SimpleDateFormat
import java.util.Date

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements RxUtils.OnClickInterf so the back button and bottom bar registered in bindListener
 * are handled by onViewClick.
 */
class CommentDetailsActivity : BaseActivity(), RxUtils.OnClickInterf {
    private var adapter: CommentDetailsAdapter? = null
    var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Zero-based page index. It is reset to 0 on refresh and incremented before a load-more
     * request. It is decremented again when that request fails or returns a status other than 1,
     * so the next load-more asks for the same page.
     */
    var pageNo: Int = 0
    /**
     * Id of the root comment, read from the "key_id" extra. It is sent as commentId for every page
     * and becomes the reply target when the user replies from the bottom bar or header.
     */
    var rootId: Int = 0
    /**
     * Read from the "DATA" extra with default 0. Only values above 0 trigger the one-time scroll
     * to a matching list item.
     */
    var findcommenId: Int? = null
    /**
     * Set once the scroll to findcommenId has run, so later pages and refreshes never scroll
     * again.
     */
    var isFinded: Boolean = false
    /**
     * When the server omits pageInfo, a page with at least this many items is taken to mean more
     * pages exist.
     */
    var pageSize = 1000
    /**
     * The same list instance is handed to the adapter. getData clears it on page 0 and appends
     * each page's comments.
     */
    var datas: ArrayList<CommentListBean>? = null
    var targetId = 0
    /**
     * Stays empty until a load returns a recognised commentTarget style. While it is empty, each
     * successful load reruns the title, hint and header setup in getData.
     */
    var targetStyle: String? = null
    var commentDialog: CommentDialog? = null
    /**
     * Handed both to APIHelper.sendComment and to the dialog's setEditStatus; cleared in
     * onDestroy.
     */
    private var replies: SparseArray<String>? = null
    /**
     * Id the next reply is addressed to: a tapped item's id, or rootId when replying from the
     * bottom bar or header.
     */
    var commentId: Int = 0
    /**
     * Author of the comment being replied to. It is null when replying to the root, which makes
     * checkIsCanShowCommentDialog compare against the root author instead.
     */
    var commentUserId: Int? = null
    var topView: View? = null
    var topData: CommentDetail? = null
    /**
     * True while the author panel in the header is open. The header avatar opens it; most other
     * taps close it first instead of doing their normal action.
     */
    private var isShowingAuthorInro = false
    /**
     * Taken from the root author's isOffical with a default of 0. A value of 1 shows the badge on
     * the header avatar while the author panel is closed.
     */
    private var isOffical = 0
    /**
     * Default reply hint. It is replaced by R.string.comment_tip for ASK_EDITOR and SUVER_QUESTION
     * targets, written into edit_comment, and used as the dialog tip for replies to the root.
     */
    var hint = "留言将经过筛选后显示"
    /**
     * Last non-null comment shown in the header. onEventMain compares like events against its id
     * to keep the header's like count in sync.
     */
    private var mTopComment: CommentListBean? = null

    /**
     * Id-to-comment cache shared with the adapter. It is filled from the root comment and every
     * loaded page. Like events update entries in place so the list and header show the same like
     * state.
     */
    private var saveComment: SparseArray<CommentListBean>? = null

    /**
     * Always passes true, whatever the caller asks for.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_commentdetails)
    }

    /**
     * Both the back button inside top_bar and the bottom bar are dispatched to onViewClick.
     */
    override fun bindListener() {
        val layout = findViewById(R.id.top_bar) as SkinTopBarView?
        RxUtils.rxClick(layout?.findViewById(R.id.back), this)
        RxUtils.rxClick(findViewById(R.id.rl_bottom) as RelativeLayout?, this)
    }

    override fun getViews() {
        super.getViews()
        // Must exist before the adapter is built, because the adapter receives this reference at
        // construction.
        saveComment = SparseArray()
        replies = SparseArray()
        // Item tap handler. For ARTICLE targets, if checkIsShowReporter returns true or the header
        // panel is open, the tap only closes the header panel, and for an avatar tap on an item
        // with a reporter it sets isShowReporter; it returns without opening the dialog. An avatar
        // tap with a reporter also returns early when nothing was open.
        adapter = CommentDetailsAdapter(this@CommentDetailsActivity, onItemClick@{ r ->
            if ("ARTICLE".equals(targetStyle)) {
                var checkIsShow = CommentListBean.checkIsShowReporter(datas, adapter)
                if (checkIsShow || isShowingAuthorInro) {
                    isShowingAuthorInro = false
                    showOrHideTopAuthorInfo()
                    if (r?.isClickAvator == true && r?.reporter != null) {
                        r?.isShowReporter = true
                        adapter?.notifyDataSetChanged()
                    }
                    return@onItemClick
                }
                if (r?.isClickAvator == true && r?.reporter != null) {
                    r?.isShowReporter = true
                    adapter?.notifyDataSetChanged()
                    return@onItemClick
                }
            }
            // Any other tap becomes a reply to that item. Its id and author are stored, and the
            // tip is a prefix followed by the author's nick.
            commentId = r!!.id
            commentUserId = r?.user?.id;
            val tips = StringBuffer("回复:").append(r?.user?.nick).toString()
            checkIsCanShowCommentDialog(tips)
        }, saveComment)
        // Runs after the adapter exists so addHeader has a target. datas is created before
        // setDatas hands it to the adapter.
        initTopView()
        datas = ArrayList()
        rootId = getIntent().getIntExtra("key_id", 0)
        findcommenId = getIntent().getIntExtra("DATA", 0)
        val recyclerView = findViewById(R.id.recyclerView) as RecyclerView?
        recyclerView?.setAdapter(adapter)
        adapter?.setDatas(datas)
        // Load-more goes through getData(false, false), which increments pageNo before requesting.
        adapter?.setOnLoadMoreListener {
            getData(false, false)
        }
        linearLayoutManager = LinearLayoutManager(this@CommentDetailsActivity)
        (findViewById(R.id.recyclerView) as RecyclerView?)?.setLayoutManager(linearLayoutManager)
        val rlBottom = findViewById(R.id.rl_bottom) as RelativeLayout?
        rlBottom?.setVisibility((View.GONE))
        val ptframelayout = findViewById(R.id.ptframelayout) as PtrClassicFrameLayout?
        ptframelayout?.setPtrHandler(object : PtrHandler {
            // Pull-to-refresh may start only when the RecyclerView cannot scroll further up.
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getData(true, false)
            }
        })
        // First load shows the loading view; the like and refresh events handled in onEventMain
        // are only received after registration.
        getData(true, true)
        registerEventBus()
    }

    /**
     * The header view is inflated without a parent and kept hidden until setTopViewData fills it.
     * onBindView does nothing because fields are written straight into topView.
     */
    private fun initTopView() {
        topView = LayoutInflater.from(this@CommentDetailsActivity).inflate(R.layout.item_top_commentdetails, null)
        topView?.visibility = (View.GONE)
        adapter?.addHeader(object : BaseRecyclerViewAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup): View? {
                return topView
            }

            override fun onBindView(headerView: View) {}
        })
    }

    /**
     * Fills the header from the root comment and its target. createTime is used as epoch
     * milliseconds: a time in the current year shows as "MM-dd HH:mm", e.g. "03-05 14:30",
     * otherwise "yyyy-MM-dd HH:mm". A missing comment or createTime throws inside the try; the
     * time is left as is and the rest of the header is still filled.
     */
    private fun setTopViewData(detail: CommentDetail?, title: String?) {
        var format: SimpleDateFormat? = null
        var nowYear: String? = null
        try {
            topData = detail
            topView?.visibility = (View.VISIBLE)
            format = SimpleDateFormat("yyyy")
            nowYear = format.format(Date())
            if (nowYear == format.format(Date(detail?.comment!!.createTime!!.toLong()))) {
                (topView?.findViewById(R.id.tv_time) as TextView?)?.setText(SimpleDateFormat("MM-dd HH:mm").format(Date(detail?.comment!!.createTime!!.toLong())))
            } else {
                (topView?.findViewById(R.id.tv_time) as TextView?)?.setText(SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(detail?.comment!!.createTime!!.toLong())))
            }
        } catch (ex: Exception) {
        }

        (topView?.findViewById(R.id.tv_name) as TextView?)?.setText(detail?.comment?.user?.nick)
        (topView?.findViewById(R.id.tv_content) as TextView?)?.setText(detail?.comment?.content)
        // Like count and selected state are set apart from the rest so onEventMain can refresh
        // them alone.
        setTopLikeData(detail?.comment)
        (topView?.findViewById(R.id.tv_author_name) as TextView?)?.setText(detail?.comment?.user?.nick)
        // The author panel text falls back to a fixed default when there is no reporter or its
        // description is empty.
        if (detail?.comment?.reporter != null && !TextUtils.isEmpty(detail?.comment?.reporter?.description)) {
            (topView?.findViewById(R.id.tv_author_intro) as TextView?)?.setText(detail?.comment?.reporter?.description)
        } else {
            (topView?.findViewById(R.id.tv_author_intro) as TextView?)?.setText("这家伙很懒，什么都没有留下～")
        }
        isOffical = detail?.comment?.user?.isOffical ?: 0
        ImageForNetUtils.showHeadImageView(detail?.comment?.user?.avatarUrl, isOffical, topView?.findViewById(R.id.img_user_head_comment) as SkinImageView?)
        // Like toggle for the root comment; it requires login. isLike == 1 sends a cancel request
        // (type 2), anything else sends a like (type 1). On status 1 the comment is changed
        // locally and RefreshEvent 100041 is posted, so onEventMain updates the cache and header.
        // Example: a cancel at likeCount 0 gives -1, which is clamped back to 0.
        RxUtils.rxClick(topView?.findViewById(R.id.rl_like) as RelativeLayout?) {
            if (!UserUtil.isLogin(true, this@CommentDetailsActivity)) {
                return@rxClick
            }
            val isCancelLike = detail?.comment != null && detail?.comment?.isLike == 1
            val url = if (isCancelLike) API.API_DEL_cancel_like_one_item else API.API_POST_like_one_item
            val params = RequestParams()
            params.put("targetStyle", "COMMENT")
            params.put("targetValue", detail?.comment?.id)
            val type = if (url.equals(API.API_POST_like_one_item)) 1 else 2
            HttpUtil.client(type, url, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                public override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, model: BaseModel?) {
                    if (model != null && model.status == 1) {
                        if (url.equals(API.API_DEL_cancel_like_one_item)) {
                            detail?.comment?.isLike = 0
                            if (detail?.comment != null)
                                detail?.comment?.likeCount = detail?.comment?.likeCount!! - 1
                            if (detail?.comment?.likeCount!! < 0) {
                                detail?.comment?.likeCount = 0
                            }
                        } else {
                            detail?.comment?.isLike = 1
                            if (detail?.comment != null)
                                detail?.comment?.likeCount = detail?.comment?.likeCount!! + 1
                        }
                        EventBus.getDefault().post(RefreshEvent(100041, detail?.comment))
                    }
                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, model: BaseModel?) {

                }

                // A body that fails to parse yields a new BaseModel instead of an exception.
                override fun parseResponse(response: String?, isSuccess: Boolean): BaseModel {
                    try {
                        return JSonHelper.DeserializeJsonToObject<BaseModel>(BaseModel::class.java, response)

                    } catch (ex: Exception) {
                        return BaseModel()
                    }
                }
            }, this@CommentDetailsActivity)
        }
        var tvTitle: TextView?
        if (topView != null) {
            tvTitle = topView?.findViewById(R.id.tv_title) as TextView?
        } else {
            tvTitle = null
        }
        tvTitle?.setText(title)
        // The close and avatar handlers are registered only for ARTICLE targets whose root comment
        // has a reporter with a non-empty description. targetStyle is already set when getData
        // calls this for ARTICLE.
        if ("ARTICLE".equals(targetStyle) && detail?.comment?.reporter != null && !TextUtils.isEmpty(detail?.comment?.reporter?.description)) {
            RxUtils.rxClick(topView?.findViewById(R.id.img_close_b)) {
                CommentListBean.checkIsShowReporter(datas, adapter)
                isShowingAuthorInro = false
                showOrHideTopAuthorInfo()
            }
            // The avatar only opens the panel; a tap while it is open does nothing.
            RxUtils.rxClick(topView?.findViewById(R.id.img_user_head_comment)) {
                if (isShowingAuthorInro) {
                    return@rxClick
                }
                CommentListBean.checkIsShowReporter(datas, adapter)
                isShowingAuthorInro = true
                showOrHideTopAuthorInfo()
            }
        }
        // Title tap opens the commented target. For ARTICLE with a targetId, an open reporter or
        // author panel is closed first instead. ASK_EDITOR and SUVER_QUESTION open their own
        // screens, and other styles do nothing.
        RxUtils.rxClick(topView?.findViewById(R.id.tv_title)) {
            if ("ARTICLE".equals(detail?.commentTarget?.targetStyle)) {
                if (detail?.commentTarget?.targetId != null) {
                    if (CommentListBean.checkIsShowReporter(datas, adapter) || isShowingAuthorInro) {
                        isShowingAuthorInro = false
                        showOrHideTopAuthorInfo()
                        return@rxClick
                    }
                    ActUtil.getNewsDetailsDataForStart(this@CommentDetailsActivity, detail?.commentTarget?.targetId!!, detail?.commentTarget?.articleType!!, null)
                    return@rxClick
                }
            }
            if ("ASK_EDITOR".equals(detail?.commentTarget?.targetStyle)) {
                ActUtil.startAskEditorDetailAct(this@CommentDetailsActivity, detail?.commentTarget?.targetId!!);
            } else if ("SUVER_QUESTION".equals(detail?.commentTarget?.targetStyle)) {
                ActUtil.startTopicDetailsAct(this@CommentDetailsActivity, detail?.commentTarget?.targetId!!, 0, -1);
            }
        }
        // Tapping anywhere else on the header replies to the root, just as the bottom bar does.
        RxUtils.rxClick(topView) {
            if ("ARTICLE".equals(targetStyle)) {
                var checkIsShow = CommentListBean.checkIsShowReporter(datas, adapter)
                if (checkIsShow || isShowingAuthorInro) {
                    isShowingAuthorInro = false
                    showOrHideTopAuthorInfo()
                    return@rxClick
                }
            }
            onViewClick(findViewById(R.id.rl_bottom) as RelativeLayout?)
        }
    }

    /**
     * Zero likes show as empty text, and a null comment sets null text and unselects rl_like.
     * mTopComment is only replaced by a non-null comment.
     */
    private fun setTopLikeData(comment: CommentListBean?) {
        if (comment != null) {
            mTopComment = comment;
        }
        (topView?.findViewById(R.id.tv_like) as SkinTextView?)?.setText(if (comment != null && comment!!.likeCount == 0) "" else comment?.likeCount?.toString())
        (topView?.findViewById(R.id.rl_like) as RelativeLayout?)?.setSelected(comment != null && comment!!.isLike == 1)

    }

    /**
     * While the author panel is open, tv_like is hidden and the official badge is suppressed; when
     * it is closed, tv_like is shown and the badge follows isOffical == 1.
     */
    fun showOrHideTopAuthorInfo() {
        if (topView != null) {
            topView?.findViewById<View>(R.id.ll_author_info)?.setVisibility(if (isShowingAuthorInro) View.VISIBLE else View.GONE)
            topView?.findViewById<View>(R.id.tv_like)?.setVisibility(if (isShowingAuthorInro) View.GONE else View.VISIBLE)
            if (isShowingAuthorInro && topView != null) {
                (topView?.findViewById(R.id.img_user_head_comment) as SkinImageView?)?.addUserV(false)
            } else {
                (topView?.findViewById(R.id.img_user_head_comment) as SkinImageView?)?.addUserV(isOffical == 1)
            }
        }
    }

    /**
     * Tags 100032 and 100004 trigger a full refresh. Tag 100041 carrying a CommentListBean copies
     * likeCount and isLike onto the cached object with the same id, or caches the incoming one,
     * then redraws the list and, when the id matches, the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        if (data?.tag == 100032 || data?.tag == 100004) {

            getData(true, false)
        } else if (data?.tag == 100041 && data?.data != null && data?.data is CommentListBean) {
            val comment = data?.data as CommentListBean
            if (saveComment?.get(comment.id) != null) {
                saveComment?.get(comment.id)?.likeCount = comment.likeCount
                saveComment?.get(comment.id)?.isLike = comment.isLike
            } else {
                saveComment?.put(comment.id, comment);
            }
            adapter?.notifyDataSetChanged()
            if (mTopComment != null && mTopComment!!.id == comment.id) {
                mTopComment?.likeCount = comment.likeCount
                mTopComment?.isLike = comment.isLike
                setTopLikeData(mTopComment)
            }
        }
    }

    /**
     * Unregisters from EventBus before the base teardown so no events arrive during destruction.
     */
    override fun onDestroy() {
        replies?.clear()
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * Clears the adapter's loading flag and the loading view at once, but ends the pull-to-refresh
     * animation only after 500 ms.
     */
    fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        (findViewById(R.id.ptframelayout) as PtrClassicFrameLayout?)?.postDelayed({ (findViewById(R.id.ptframelayout) as PtrClassicFrameLayout?)?.refreshComplete() }, 500)
    }

    /**
     * Each call first redraws the signed-in user's avatar when a user is present. A refresh while
     * offline only ends the refresh state and sends no request.
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        if (GlobleData.user != null) {
            ImageForNetUtils.showHeadImageView(GlobleData.user.getImage(), GlobleData.user?.isOffical, findViewById(R.id.img_user_head) as SkinImageView?, true, 2)
        }
        if (isRefresh) {
            pageNo = 0
            if (isShowNoNet()) {
                refreshComplete()
                return
            }
        } else {
            pageNo++
        }
        // Only the first load shows the full loading view; refreshes and load-more rely on their
        // own indicators.
        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()
        val params = RequestParams()
        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        params.put("commentId", rootId)
        // Each request carries pageNo, pageSize and rootId as commentId.
        HttpUtil.get(API.API_GET_comment_detail, params, object : CustomerJsonHttpResponseHandler<CommentDetail>() {
            public override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, detail: CommentDetail?) {
                refreshComplete()
                if (detail != null && detail.status == 1) {
                    if (detail?.comment != null) {
                        // The root comment is cached so like events for it also reach
                        // onEventMain's header update.
                        saveComment?.put(detail?.comment!!.id, detail?.comment);
                    }
                    // One-time setup of title, hint, background and header; see targetStyle. For
                    // ARTICLE the hint stays at its default.
                    if (TextUtils.isEmpty(targetStyle)) {
                        if (!"ARTICLE".equals(detail.commentTarget?.targetStyle)) {
                            if ("ASK_EDITOR".equals(detail.commentTarget?.targetStyle)) {
                                targetStyle = detail.commentTarget?.targetStyle
                                (findViewById(R.id.top_bar) as SkinTopBarView?)?.findViewById<TextView>(R.id.title)?.setText("留言")
                                (topView?.findViewById(R.id.tv_title) as TextView?)?.visibility = View.VISIBLE
                                hint = getString(R.string.comment_tip)
                                findViewById<RelativeLayout>(R.id.relativeLayout)?.setBackgroundResource(R.color._f2f2f2to1d1d1d);
                            } else if ("SUVER_QUESTION".equals(detail.commentTarget?.targetStyle)) {
                                targetStyle = detail.commentTarget?.targetStyle
                                (findViewById(R.id.top_bar) as SkinTopBarView?)?.findViewById<TextView>(R.id.title)?.setText("留言")
                                (topView?.findViewById(R.id.tv_title) as TextView?)?.visibility = View.VISIBLE
                                hint = getString(R.string.comment_tip)
                                findViewById<RelativeLayout>(R.id.relativeLayout)?.setBackgroundResource(R.color._f2f2f2to1d1d1d);
                            }
                        } else {
                            targetStyle = detail.commentTarget?.targetStyle
                            (findViewById(R.id.top_bar) as SkinTopBarView?)?.findViewById<TextView>(R.id.title)?.setText("留言")
                            (topView?.findViewById(R.id.tv_title) as TextView?)?.visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.relativeLayout)?.setBackgroundResource(R.color._f2f2f2to1d1d1d);
                        }
                        // targetId is the reply target for sendComment, so the bottom bar is shown
                        // only once it is known.
                        if (detail.commentTarget != null) {
                            targetId = detail.commentTarget!!.targetId
                            findViewById<RelativeLayout>(R.id.rl_bottom)?.visibility = (View.VISIBLE)
                        }
                        (findViewById(R.id.edit_comment) as TextView?)?.text = hint
                        setTopViewData(detail, detail.commentTarget?.title)
                    }

                    if (datas == null) {
                        datas = ArrayList<CommentListBean>()
                    }
                    // A refresh replaces the list, while load-more pages are appended.
                    if (pageNo == 0) {
                        datas?.clear()
                    }
                    // Every non-null loaded comment is cached by id, overwriting any older entry
                    // with that id.
                    if (detail.commentList != null && detail.commentList.size != 0) {
                        datas?.addAll(detail.commentList)
                        detail.commentList.forEach { comment ->
                            if(comment!=null){
                                saveComment?.put(comment.id, comment)
                            }
                        }
                    }

                    if (datas != null && datas!!.size == 0) {
                        val stateuType = if (detail.commentTarget != null) detail.commentTarget!!.targetStyle else null
                        if ("ARTICLE".equals(stateuType)) {
                        } else {
                        }
                    } else {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = (View.GONE)
                        // Whether more pages exist comes from pageInfo.nextAble when present.
                        // Otherwise a full page means more exist: 1000 items with pageSize 1000
                        // gives true.
                        if (detail.pageInfo != null) {
                            adapter?.setDatas(datas, detail.pageInfo.nextAble)
                        } else {
                            adapter?.setDatas(datas, detail.commentList.size >= pageSize)
                        }
                        // Scroll once to the comment passed in with the launching intent
                        if (!isFinded && findcommenId != null && findcommenId!! > 0 && datas != null && adapter != null) {
                            var index = -1
                            for (i in 0..datas!!.size - 1) {
                                if (datas!![i]?.id == findcommenId) {
                                    index = i
                                    break
                                }
                            }
                            moveToPosition(index + adapter!!.headerCount)
                            isFinded = true
                        }
                    }
                } else if (pageNo == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    pageNo--
                }
            }

            // Same recovery as a bad status: reload view on page 0, otherwise roll back pageNo.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, detail: CommentDetail?) {
                refreshComplete()
                if (pageNo == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    pageNo--
                }
            }

            // An unparseable body becomes an empty CommentDetail instead of throwing.
            override fun parseResponse(response: String?, isSuccess: Boolean): CommentDetail {
                try {
                    return JSonHelper.DeserializeJsonToObject<CommentDetail>(CommentDetail::class.java, response)
                } catch (ex: Exception) {
                    return CommentDetail()
                }
            }
        }, this)
    }

    /**
     * Scrolls position n to the top of the list, then posts so layout has run before
     * findViewByPosition. The item's tv_canye is shown and animated over 1600 ms through alpha 1,
     * 1, 0: it stays opaque for the first half of the progress, then fades, and it is hidden at
     * the end or on cancel. If the item is not laid out, nothing animates.
     */
    fun moveToPosition(n: Int) {
        try {
            linearLayoutManager?.scrollToPositionWithOffset(n, 0)

            // Briefly flash the highlight view of the target item
            (findViewById(R.id.recyclerView) as RecyclerView?)?.post(object : Runnable {
                override fun run() {
                    var targetView = if (linearLayoutManager != null) linearLayoutManager?.findViewByPosition(n)?.findViewById<View>(R.id.tv_canye) else null;
                    if (targetView != null) {
                        val mAnimator = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 1f, 0f);
                        if (mAnimator != null) {
                            mAnimator?.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationEnd(p0: Animator?) {
                                    targetView?.visibility = View.GONE;
                                }

                                override fun onAnimationCancel(p0: Animator?) {
                                    targetView?.visibility = View.GONE;
                                }

                                override fun onAnimationRepeat(p0: Animator?) {
                                }

                                override fun onAnimationStart(p0: Animator?) {
                                    targetView?.visibility = View.VISIBLE;
                                }
                            })
                        }
                        mAnimator?.setDuration(1600)
                        mAnimator?.start()
                    }
                }
            })
        } catch (ex: Exception) {
        }
    }

    /**
     * Back closes the screen. The bottom bar and tv_hint reply to the root, unless an open
     * reporter or author panel on an ARTICLE target only needs closing.
     */
    override fun onViewClick(view: View?) {
        when (view?.id) {
            com.shuyu.gsyvideoplayer.lib.R.id.back -> {
                finish()
            }
            R.id.tv_hint, R.id.rl_bottom -> {
                if ("ARTICLE".equals(targetStyle)) {
                    var checkIsShowReporter = CommentListBean.checkIsShowReporter(datas, adapter)
                    if (checkIsShowReporter || isShowingAuthorInro) {
                        isShowingAuthorInro = false
                        showOrHideTopAuthorInfo()
                        return
                    }
                }
                // A null commentUserId marks a reply to the root for the self-reply check.
                commentId = rootId
                commentUserId = null

                checkIsCanShowCommentDialog(hint)
            }
        }
    }

    /**
     * Blocks replying to one's own comment. For an item reply the item author is compared with the
     * user; for a root reply the root author is compared. Both cases show the same toast.
     */
    private fun checkIsCanShowCommentDialog(tips: String) {
        if (GlobleData.user != null && GlobleData.user?.id == commentUserId) {
            ToastUtil.showToast("自己不能给自己评论哦")
            return
        }
        if (commentUserId == null && topData?.comment?.user?.id == GlobleData.user?.id) {
            ToastUtil.showToast("自己不能给自己评论哦")
            return
        }
        showCommentDialog(tips)
    }

    /**
     * The dialog is created once and then reused. Its send callback reads the commentId field when
     * it runs, so later targets apply. setEditStatus updates the tip and target on every call, and
     * a successful send refreshes from page 0. Exceptions are swallowed.
     */
    private fun showCommentDialog(tips: String) {
        try {
            if (commentDialog == null) {
                commentDialog = CommentDialog(this@CommentDetailsActivity) { content ->
                    APIHelper.sendComment(this@CommentDetailsActivity, targetStyle, targetId, content, commentId, commentDialog, replies, -1) {
                        getData(true, false)
                    }
                }

            } else if (commentDialog != null) {
                commentDialog?.show()
            }
            commentDialog?.setEditStatus(tips, commentId, replies)
        } catch (ex: Exception) {

        }
    }

    /**
     * The reload view retries as a refresh without the loading view.
     */
    override fun reloadData() {
        getData(true, false)
    }
}
