/*
 * Shows a notice list in a RecyclerView with pull-to-refresh, in a mode picked by the
 * "message_type" intent extra. Type 0 loads the whole list in one system-message call and shows a
 * right-side action that marks every notice as read. Any other type pages through user comments,
 * 30 per request, and fetches the next page from the adapter's load-more callback. Both paths
 * refill the shared datas list, pass it to the adapter and toggle the no-data view. Tapping an
 * item reaches call, which opens one comment dialog that is kept for later taps and replies to
 * that notice's comment.
 */
package com.almelia.news

import android.util.SparseArray
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.dialog.CommentDialog
import com.almelia.news.model.Notice_page
import com.almelia.news.ui.adapter.MessageAdapter
import com.almelia.news.util.APIHelper
import com.almelia.news.util.Callback
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout

class MessageActivity : BaseActivity(), RxUtils.OnClickInterf, Callback<Notice_page.NoticeListBean?> {

    /**
     * Shared with the adapter. A page-0 or type-0 load clears and refills it, and later pages
     * append to it.
     */
    private var datas: ArrayList<Notice_page.NoticeListBean>? = null
    //增加一个评论功能所需的数据
    var mNoticeListBeandata: Notice_page.NoticeListBean? = null
    private var adapter: MessageAdapter? = null
    /**
     * Created in getViews, passed to both sendComment and setEditStatus, and cleared in onDestroy.
     */
    private var replies: SparseArray<String>? = null
    /**
     * The next page to request. After page 0 arrives it holds 1.
     */
    private var pageNo: Int = 0
    private val pageSize = 30
    private var commentDialog: CommentDialog? = null
    /**
     * Null only when intent is null. Null is handled like any nonzero type, meaning paged mode.
     */
    private var messageType: Int? = 0

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Ignores the argument and always passes true.
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_message)
    }

    override fun reloadData() {
        setReloadViewGone()
        getMessageFromNet(true)
    }

    /**
     * Must run before any dialog opens, because the dialog is handed this SparseArray.
     */
    override fun getViews() {
        replies = SparseArray()
        findViewById<SkinTopBarView>(R.id.top_bar)?.setTitle("消息中心")?.setLeftIconClickLisener(this)
    }

    override fun getData() {
        // getIntExtra falls back to 0, so a missing extra selects the system-message mode.
        messageType = intent?.getIntExtra("message_type", 0)
        if (messageType != null && messageType == 0) {
            RxUtils.rxClick(findViewById<TextView>(R.id.right_text), this)
            findViewById<TextView>(R.id.right_text)?.text = "全部标为已读"
            findViewById<TextView>(R.id.right_text)?.visibility = View.VISIBLE
        }
        datas = ArrayList()
        adapter = MessageAdapter(this, this, messageType)
        adapter?.setDatas(datas)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // The first load shows the loading overlay. Pull-to-refresh below reloads without it.
        getMessageFromNet(true)
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrDefaultHandler() {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getMessageFromNet(false)
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // The RecyclerView is the view tested, so a pull only starts a refresh when the
                // list is already at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById<RecyclerView>(R.id.recyclerView), header)
            }
        })

        // Load-more is wired only in paged mode, since the type-0 request has no pages.
        if (messageType == null || messageType != 0) {

            adapter?.setOnLoadMoreListener(LoadMoreAdapter.OnLoadMoreListener {
                getMessage(pageNo)
            })

        }
    }

    /**
     * In paged mode a reload always restarts at page 0.
     */
    private fun getMessageFromNet(isNeedShowLoading: Boolean) {
        if (isNeedShowLoading) addLoadingView()
        if (messageType == null || messageType != 0) {
            getMessage(0)
        } else {
            getCustomerMessage()
        }
    }

    private fun getCustomerMessage() {

        // Only the one-argument onSuccess does any work here. The paged overload stays empty.
        APIHelper.getSystemMessge(this, object : APIHelper.APIResultListener {
            override fun onSuccess(value: Any?, pageNumber: Int) {

            }

            override fun onSuccess(value: Any?) {

                refreshComplete()
                setReloadViewGone()
                // A null value leaves the old list in place, but the no-data check below still
                // runs.
                if (value != null) {
                    val noticePage = value as Notice_page
                    datas?.clear()
                    if (noticePage.noticeList != null) datas?.addAll(noticePage.noticeList)
                    adapter?.setDatas(datas)
                }

                if (datas != null && datas?.size == 0) {
                    ToastUtil.showToast(resources.getString(R.string.no_data))
                    findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                }


            }

            // Any failure swaps the list for the reload view.
            override fun onFailure(throwable: Throwable?) {
                refreshComplete()
                removeLoadingView(true)
                setReloadViewVisible(SHOHWRELOAD)
            }
        })


    }

    private fun getMessage(pageNumber: Int) {
        // When offline, only the refresh indicators are reset and no request is sent.
        if (isShowNoNet()) {
            refreshComplete()
            return
        }
        setReloadViewGone()


        APIHelper.magUserCommentsGet(this, messageType.toString(), pageSize, pageNumber, object : APIHelper.APIResultListener {
            // Only the paged overload below handles this request.
            override fun onSuccess(value: Any?) {

            }

            override fun onSuccess(value: Any?, pageNumber: Int) {
                refreshComplete()
                setReloadViewGone()
                findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.VISIBLE
                removeLoadingView(false)
                val noticePage = value as Notice_page
                // The page number comes from the callback. For example, a reply for page 2 sets
                // pageNo to 2, appends the items, then increments it to 3.
                this@MessageActivity.pageNo = pageNumber
                // Page 0 replaces the list. Later pages append to it.
                if (this@MessageActivity.pageNo == 0) datas?.clear()

                if (noticePage.noticeList != null) datas?.addAll(noticePage.noticeList)

                if (noticePage.pageInfo != null) {
                    // nextAble tells the adapter whether more pages remain.
                    adapter?.setDatas(datas, noticePage.pageInfo.nextAble)
                } else adapter?.setDatas(datas)

                this@MessageActivity.pageNo++
                if (datas != null && datas?.size == 0) {
                    ToastUtil.showToast(resources.getString(R.string.no_data))
                    findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                }
            }

            override fun onFailure(throwable: Throwable?) {
                refreshComplete()
                // A failed first page shows the reload screen. A failed later page keeps the items
                // already shown.
                if (pageNumber == 0) {
                    removeLoadingView(true)
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    removeLoadingView(false)
                    setReloadViewGone()
                }
            }
        })
    }

    /**
     * Local state changes only after the server confirms.
     */
    private fun changeAllMessageToRead() {

        addLoadingView()
        APIHelper.changeAllMessageToRead(this@MessageActivity, object : APIHelper.APIResultListener {
            override fun onSuccess(value: Any?) {
                ToastUtil.showToast("标记成功～")
                // Every loaded notice is marked read with a count of 0. With an empty list the
                // range 0..-1 runs no loops.
                for (i in 0..(datas?.size ?: 0) - 1) {
                    val bean = datas?.get(i)
                    bean?.isRead = 1
                    bean?.count = 0

                }
                adapter?.notifyDataSetChanged()
                removeLoadingView(false)
            }

            override fun onSuccess(value: Any?, pageNumber: Int) {

            }

            override fun onFailure(throwable: Throwable?) {
                removeLoadingView(false)
                ToastUtil.showToast("失败～")
            }
        })

    }


    /**
     * Clears the adapter's loading flag so load-more can fire again. The pull header collapses 500
     * ms later.
     */
    internal fun refreshComplete() {

        adapter?.setLoading(false)
        removeLoadingView(false)
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({
            findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
        }, 500)
    }

    override fun onViewClick(view: View) {
        when (view.id) {
            R.id.back -> finish()
            R.id.right_text -> {
                // Skips the server call when there is nothing to mark.
                if (datas == null || datas?.size == 0) {
                    ToastUtil.showToast("暂无消息～")
                } else changeAllMessageToRead()

            }
            else -> {
            }
        }
    }

    /**
     * Adapter callback for a tapped notice. Replying is refused when the logged-in user sent the
     * notice.
     */
    override fun call(type: Notice_page.NoticeListBean?) {

        if (GlobleData.user != null && GlobleData.user?.id == type?.senderUserId) {
            ToastUtil.showToast("自己不能给自己评论哦")
            return
        }

        val sb = StringBuffer("回复:")

        // The dialog hint is "回复:" followed by the sender's nick.
        showCommentDialog(type, sb.append(type?.sendUser?.nick).toString())
    }

    private fun showCommentDialog(data: Notice_page.NoticeListBean?, hint: String) {
        try {
            mNoticeListBeandata = data
            // The dialog is built once. Later taps reuse it and call show() again.
            if (commentDialog == null) {
                commentDialog = CommentDialog(this@MessageActivity, CommentDialog.CommentDialogListner { content ->
                    try {
                        // A reply is sent only when the notice, its comment and the comment's
                        // target object are all present. It uses the target's style and id plus
                        // the comment id.
                        if (mNoticeListBeandata != null ) {
                            if (mNoticeListBeandata?.noticeComment != null) {
                                if (mNoticeListBeandata?.noticeComment?.targetObj != null) {
                                    APIHelper.sendComment(mActivity, mNoticeListBeandata!!.noticeComment.targetObj.targetStyle, mNoticeListBeandata!!.noticeComment.targetObj.targetId, content,
                                            mNoticeListBeandata!!.noticeComment.id, commentDialog, replies, -1, null)
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                })
            } else {
                commentDialog?.show()
            }
            // Runs on every open, so the hint and comment id always match the latest notice. The
            // id is 0 when the notice has no comment id.
            commentDialog?.setEditStatus(hint,
                    if (mNoticeListBeandata?.noticeComment?.id != null) mNoticeListBeandata?.noticeComment?.id as Int
                    else 0,
                    replies)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        // Empties the shared reply map before the base class tears down.
        if (replies != null) replies?.clear()
        super.onDestroy()
    }


}
