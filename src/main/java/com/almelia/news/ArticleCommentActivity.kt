/*
 * Shows the paged comment list for one article, identified by the "articleId" intent extra, in a
 * RecyclerView with a title header, pull-to-refresh and load-more. getViews wires the adapter,
 * header, refresh handler and event bus, then starts the first load. Every load goes through
 * getData, whose flags choose between restarting at page 0, appending the next page, or fetching
 * all loaded pages again at once while keeping the scroll position. Loaded comments are also kept
 * in saveComment by id, so like state sent through events can be patched in place. Posting uses
 * one reused CommentDialog, and a successful send triggers the all-pages reload.
 */
package com.almelia.news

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
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.dialog.CommentDialog
import com.almelia.news.model.CommentListBean
import com.almelia.news.model.Get_comments
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.CommentAdapter
import com.almelia.news.util.APIHelper
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ArticleCommentActivity : BaseActivity(), RxUtils.OnClickInterf {
    /**
     * Ignores the argument and always passes true to the base implementation.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_comment)
    }

    private var adapter: CommentAdapter? = null
    private var replies: SparseArray<String>?= null
    /**
     * Keyed by comment id and shared with the adapter; filled from each successful page and from
     * like events, and a later entry with the same id replaces an earlier one.
     */
    private var saveComment: SparseArray<CommentListBean>?= null
    var linearLayoutManager: LinearLayoutManager? = null
    var articleId: Int = 0
    var commentDialog: CommentDialog? = null
    var topView: View? = null

    /**
     * Zero-based index of the last page requested; load-more increments it before the request, and
     * a failed load-more rolls it back.
     */
    var pageNo: Int = 0
    var pageSize: Int = 30
    var datas: ArrayList<CommentListBean>? = null
    /**
     * commentId and commentUserId name the reply target; onViewClick resets them to 0 and null for
     * a top-level comment.
     */
    var commentId: Int = 0
    var commentUserId: Int? = null
    /**
     * Set by event 100002 when its data equals this article's id, and consumed in onResume.
     */
    var isNeedRefrshComment: Boolean=false

    override fun getViews() {
        replies = SparseArray()
        saveComment = SparseArray()
        (findViewById(R.id.top_bar) as SkinTopBarView?)?.findViewById<TextView>(R.id.title)?.text = "留言"
        (findViewById(R.id.edit_comment) as TextView?)?.text = "留言将经过筛选后显示"
        adapter = CommentAdapter(this, object : CommentAdapter.OnGetTarget {
            override fun onGetTarget(commentListBean: CommentListBean?) {
                // The reply target is only changed when CommentListBean.isCanClick accepts the
                // clicked item.
                if (CommentListBean.isCanClick(commentListBean, datas, adapter)) {
                    commentId = commentListBean!!.id
                    commentUserId = commentListBean.user?.id
                    val msg = StringBuffer("回复:")
                    msg.append(commentListBean.user?.nick)

                    checkIsCanShowCommentDialog(
                        msg.toString()
                    )
                }
            }
        }, saveComment)

        // Inflated without a parent and hidden until a successful response has a title or
        // non-empty data.
        topView = LayoutInflater.from(this).inflate(R.layout.item_top_comment, null)
        topView?.visibility = View.GONE

        // onCreateView returns the same topView instance, so onSuccess can set its text and
        // visibility directly.
        adapter?.addHeader(object : BaseRecyclerViewAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup): View? {
                return topView
            }

            override fun onBindView(headerView: View) {

            }
        })


        datas = ArrayList()
        articleId = intent.getIntExtra("articleId", 0)
        (findViewById(R.id.recyclerView) as RecyclerView?)?.adapter = adapter
        adapter?.setDatas(datas)
        adapter?.setOnLoadMoreListener {
            // isRefresh false makes getData increment pageNo, so this requests the next page.
            getData(false, false, false)
        }
        linearLayoutManager = LinearLayoutManager(this)
        (findViewById(R.id.recyclerView) as RecyclerView?)?.layoutManager = linearLayoutManager

        (findViewById(R.id.ptframelayout) as PtrClassicFrameLayout?)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {

                // Pull-to-refresh only starts when the RecyclerView cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById<RecyclerView>(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getData(true, false, false)
            }

        })

        // First load starts at page 0 and shows the loading view.
        getData(true, true, false)

        registerEventBus()
    }

    override fun onResume() {
        super.onResume()

        if (isNeedRefrshComment) {
            // The flag is cleared before reloading, so a later resume does not reload again.
            isNeedRefrshComment = false
            getData(true, false, true)
        }
    }


    override fun bindListener() {
        RxUtils.rxClick((findViewById(R.id.top_bar) as SkinTopBarView?)?.findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(findViewById<RelativeLayout>(R.id.rl_bottom), this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(refreshEvent: RefreshEvent?) {
        // Tags 100032 and 100004 restart at page 0; tag 100041 carries a single comment whose like
        // state is merged.
        if (refreshEvent?.tag == 100032 || refreshEvent?.tag == 100004) {
            getData(true, false, false)
        } else if (refreshEvent?.tag == 100002) {
            val comment = refreshEvent.data
            if (comment is Int && comment == articleId) {
                isNeedRefrshComment = true
            }
        }else if (refreshEvent?.tag == 100041) {
            var commentList = refreshEvent.data
            if (commentList != null && commentList is CommentListBean)
            {
                // An existing entry is updated in place, so the adapter's shared map sees the new
                // count and like flag; an unknown id is inserted.
                if (saveComment?.get(commentList.id) != null) {
                    saveComment?.get(commentList.id)?.likeCount = commentList.likeCount
                    saveComment?.get(commentList.id)?.isLike = commentList.isLike
                } else {
                    saveComment?.put(commentList.id, commentList)
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        replies?.clear()
        unregisterEventBus()
        super.onDestroy()
    }


    fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        (findViewById(R.id.ptframelayout) as PtrClassicFrameLayout?)?.postDelayed({
            (findViewById(R.id.ptframelayout) as PtrClassicFrameLayout?)?.refreshComplete()
        }, 500)

    }

    override fun reloadData() {
        super.reloadData()

        // isRefreshComment true leaves pageNo unchanged, so this fetches every page loaded so far
        // rather than only page 0.
        getData(true, true, true)
    }

    /**
     * isRefresh restarts at page 0, otherwise the next page is appended; isShowDialogTips shows
     * the loading view; isRefreshComment overrides both paging modes and fetches all loaded pages
     * in one request.
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean, isRefreshComment: Boolean) {

        if (GlobleData.user != null) {
            ImageForNetUtils.showHeadImageView(GlobleData.user.image, GlobleData.user.isOffical, findViewById(R.id.img_user_head) as SkinImageView?, true, 2)

        }
        if (!isRefreshComment) {
            if (isRefresh) {
                pageNo = 0
            } else {
                pageNo++
            }
        }

        val linearLayoutManager = linearLayoutManager
        // Captured before the request so an all-pages reload can scroll back to where the user
        // was.
        val first = linearLayoutManager?.findFirstVisibleItemPosition() ?: 0

        if (isShowDialogTips) {

            removeLoadingView(true)

            addLoadingView()
        }

        setReloadViewGone()


        val params = RequestParams()
        if (isRefreshComment) {
            // With no network this returns before any request is sent.
            if (isShowNoNet()) {

                return
            }
            // Reload every page loaded so far in one request
            params.put("pageNo", 0)
            // For example, with pageNo 2 and pageSize 30 the size is 30 + 2 × 30 = 90, which
            // covers pages 0 to 2.
            params.put("pageSize", pageSize + pageNo * pageSize)
        } else {
            params.put("pageNo", pageNo)
            params.put("pageSize", pageSize)
        }
        params.put("targetStyle", "ARTICLE")
        params.put("targetId", articleId)
        params.put("orderBy", "ID_DESC")
        HttpUtil.get(API.API_GET_comments, params, object : CustomerJsonHttpResponseHandler<Get_comments>() {
            override fun parseResponse(rawData: String?, isFailure: Boolean): Get_comments {
                // Malformed JSON yields an empty Get_comments instead of throwing into the HTTP
                // handler.
                return try {
                    JSonHelper.DeserializeJsonToObject(Get_comments::class.java, rawData)
                } catch (e: Exception) {
                    Get_comments()
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, rawData: String?, errorResponse: Get_comments?) {
                refreshComplete()
                // The reload view is shown only when the first page fails; a failed later page
                // leaves the list as it is.
                if (pageNo == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                }
                // Undoes the increment from load-more, so the next attempt asks for the same page.
                if (!isRefresh && !isRefreshComment) {
                    pageNo--
                }
            }

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, rawData: String?, response: Get_comments?) {
                refreshComplete()

                // Only status 1 counts as success; any other status shows the reload view on page
                // 0.
                if (response != null && response.status == 1) {

                    if (!TextUtils.isEmpty(response.commentTarget.title)) {
                        topView?.visibility = View.VISIBLE

                        topView?.findViewById<TextView>(R.id.tv_title)?.text = response.commentTarget.title

                    }


                    if (datas == null) {
                        datas = ArrayList()
                    }

                    // Page 0 and all-pages reloads replace the list; later pages are appended.
                    if (pageNo == 0 || isRefreshComment) {
                        datas?.clear()
                    }


                    if (response.commentList != null && response.commentList.size != 0) {

                        datas?.addAll(response.commentList)

                        // Each item is also stored in saveComment, replacing any entry with that
                        // id, including like state that came from events.
                        for (ltem in response.commentList!!) {
                            if(ltem!=null) {
                                saveComment?.put(ltem.id, ltem)
                            }
                        }

                    }

                    if (datas?.size == 0) {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                        topView?.visibility = View.GONE
                        adapter?.setDatas(datas, false)
                    } else {
                        topView?.visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE

                        if(response.pageInfo!=null){
                            // More pages are offered by pageInfo.nextAble when present; otherwise
                            // a full page implies more, for example 30 items with pageSize 30
                            // gives true and 12 gives false.
                            adapter?.setDatas(datas, response.pageInfo.nextAble)
                        }else {
                            adapter?.setDatas(datas, (response.commentList?.size ?: 0) >= pageSize)
                        }

                        try {
                            // An all-pages reload restores the captured position, page 0 jumps to
                            // the top, and appended pages keep the current scroll.
                            if (isRefreshComment) {
                                linearLayoutManager?.scrollToPositionWithOffset(first, 0)
                            } else if (pageNo == 0) {
                                linearLayoutManager?.scrollToPositionWithOffset(0, 0)
                            }
                        } catch (e: Exception) {
                        }

                    }


                } else {
                    if (pageNo == 0) {

                        setReloadViewVisible(SHOHWRELOAD)
                    }
                }
            }
        }, this)
    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            R.id.rl_bottom -> {

                // When CommentListBean.checkIsShowReporter returns true, no dialog is opened.
                if (CommentListBean.checkIsShowReporter(datas, adapter)) {
                    return
                }
                // Clearing the target makes the dialog post a top-level comment rather than a
                // reply.
                commentId = 0
                commentUserId = null

                checkIsCanShowCommentDialog(
                    "留言将经过筛选后显示"
                )
            }
        }
    }

    private fun checkIsCanShowCommentDialog(hint: String) {
        // A top-level comment has commentUserId null, so this check only blocks replies to the
        // current user's own comments.
        if (GlobleData.user != null && GlobleData.user.id == commentUserId) {
            ToastUtil.showToast("自己不能给自己评论哦")
        } else {

            showCommentDialog(hint)
        }
    }

    private fun showCommentDialog(hint: String) {
        try {
            // The dialog is created once and reused; later calls only call show().
            if (commentDialog == null) {
                commentDialog = CommentDialog(this, object : CommentDialog.OnTextSendListener {
                    override fun onTextSend(msg: String) {

                        APIHelper.sendComment(this@ArticleCommentActivity, 1, articleId, msg, commentId, commentDialog, replies, -1,  object : Callback<Int> {
                            override fun call(arg: Int?) {
                                val type = arg
                                // Only callback value 1 triggers the all-pages reload, so the new
                                // comment appears without losing loaded pages or position.
                                if (type == 1) {

                                    getData(true, false, true)
                                }
                            }

                        })
                    }
                })
            } else {
                commentDialog!!.show()
            }
            // Runs after creation or show, so the reused dialog always gets the current hint,
            // target id and replies.
            commentDialog?.setEditStatus(hint, commentId, replies)
        } catch (e: Exception) {

        }

    }

}
