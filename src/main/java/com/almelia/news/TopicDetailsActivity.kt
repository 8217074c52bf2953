/*
 * Shows one topic and its paged comment list in a RecyclerView with two headers: the topic content
 * view and a hot/new sort bar with an empty marker. getViews builds the adapter, the headers and
 * pull-to-refresh, then loads the first comment page. The topic itself is fetched by the
 * no-argument getData, which pull-to-refresh and reloadData also call. Both responses call
 * setStart, which, depending on the launch extra, at most once scrolls to the comments or opens
 * the comment box. The comment dialog reads commentId, commentUserId, canVoteType and voteType,
 * which are set just before it opens.
 */
package com.almelia.news

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.loopj.android.http.RequestParams
import com.almelia.news.base.baseadapter.BaseRecyclerViewAdapter
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.TopicdetailsTopView
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.dialog.CommentDialog
import com.almelia.news.model.CommentListBean
import com.almelia.news.model.Get_comments
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.Topic
import com.almelia.news.model.Topics
import com.almelia.news.ui.adapter.CommentAdapter
import com.almelia.news.util.APIHelper
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ShareUtil
import com.almelia.news.util.ToastUtil

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import kotlinx.android.synthetic.main.activity_topicdetails.*

import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 问题调查局详情
 */
class TopicDetailsActivity : BaseActivity(), RxUtils.OnClickInterf {

    /**
     * 问题调查局ID
     */
    var topicId = 0

    /**
     * 页码 下标从0开始
     */
    var pageNo = 0

    /**
     * 页容量
     */
    var pageSize = 30

    /**
     * 排序方式 LIKE_DESC;获取热门数据 ID_DESC:最新数据
     */
    var orderBy = "ID_DESC"

    /**
     * 进入时的定位是否已处理过
     */
    var isInitFirst = false;

    /**
     * Kept so setStart can scroll to a position with a pixel offset; created in getViews.
     */
    var linearLayoutManager: LinearLayoutManager? = null

    /**
     * Created on the first share click and released in onDestroy.
     */
    private var shareUtil: ShareUtil? = null
    /**
     * 进来时 是否需要滑到指定位置  ：0 正常进来、1:滑到评论列表、2:滑倒评论框
     */
    var startType: Int? = null
    /**
     * 调查内容
     */
    var topView: TopicdetailsTopView? = null
    /**
     * 热门 最新
     */
    var topView2: View? = null

    /**
     * The list handed to the adapter; getData(Boolean, Boolean) clears it when pageNo is 0 and
     * appends every later page, and the sort header reads its size to show or hide the empty
     * marker.
     */
    var datas: ArrayList<CommentListBean>? = null

    /**
     * Topic from the last successful topic response; it supplies the share text, the vote status
     * checked by clickBottom and the starting voteType. It stays null until that response arrives,
     * so a share click before then passes nulls.
     */
    var data: Topics.TopicBean? = null

    private var adapter: CommentAdapter? = null

    /**
     * Comments keyed by id and passed to the adapter; each loaded comment overwrites any entry
     * with the same id, and like events update the stored entry's count and flag.
     */
    private var saveComment: SparseArray<CommentListBean>? = null

    /**
     * 是否刷新评论
     */
    var isNeedRefrshComment = false

    /**
     * Built once on first use and reused; later opens call show and reset its state.
     */
    var commentDialog: CommentDialog? = null

    /**
     * Id of the comment being replied to; clickBottom sets 0 for a comment on the topic itself.
     */
    var commentId: Int = 0
    /**
     * Author of the replied comment, compared with the logged-in user to block self replies; null
     * for topic comments.
     */
    var commentUserId: Int? = null

    /**
     * 评论框使用的回复内容
     */
    private var replies: SparseArray<String>? = null

    /**
     * 当前评论是否可以投票
     */
    var canVoteType: Boolean = false

    /**
     * 当前投票情况
     */
    var voteType: Int = 0

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Ignores the argument and always passes true to the base class.
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_topicdetails)

    }

    override fun getViews() {
        // 0 means a plain entry, 1 scroll to the comments, 2 open the comment box; a missing extra
        // gives 0, so no positioning happens.
        startType = intent?.getIntExtra("KEY_Type", 0)
        topicId = intent.getIntExtra("key_id", 0)

        // Created before the adapter because saveComment goes into its constructor and replies
        // goes to the dialog.
        replies = SparseArray()
        saveComment = SparseArray()

        top_bar?.findViewById<TextView>(R.id.title)?.text = "问题调查局"
        top_bar?.findViewById<SkinImageView>(R.id.rigth_img)?.setImageResource(R.drawable.askeditorialoffice_share)
        top_bar?.findViewById<SkinImageView>(R.id.rigth_img)?.visibility = View.VISIBLE

        // Reply click from a comment row: it targets that comment and its author, turns voting off
        // for replies, then passes the self-comment check.
        adapter = CommentAdapter(this, { bean ->
            commentId = bean!!.id
            commentUserId = bean.user?.id
            canVoteType = false
            checkIsCanShowCommentDialog("回复:${bean.user?.nick}")
        }, saveComment)

        // First header, hidden until the topic response fills it; its callback keeps voteType in
        // step with votes made in the header.
        adapter?.addHeader(object : BaseRecyclerViewAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup): View? {
                topView = TopicdetailsTopView(this@TopicDetailsActivity, Callback {
                    voteType = it!!
                })
                topView?.visibility = View.INVISIBLE
                return topView
            }

            override fun onBindView(headerView: View) {

            }
        })
        // Second header, the one later refreshed by notifyItemChanged(1). New is preselected to
        // match the initial ID_DESC order, and both tabs route clicks to onViewClick.
        adapter?.addHeader(object : BaseRecyclerViewAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup): View? {
                topView2 = LayoutInflater.from(this@TopicDetailsActivity).inflate(R.layout.item_top_topicdetails02, parent, false)
                topView2?.findViewById<View>(R.id.tv_new)?.isSelected = true
                RxUtils.rxClick(topView2?.findViewById<View>(R.id.tv_hot), this@TopicDetailsActivity)
                RxUtils.rxClick(topView2?.findViewById<View>(R.id.tv_new), this@TopicDetailsActivity)

                return topView2
            }

            override fun onBindView(headerView: View) {
                if (datas != null && datas!!.size > 0) {
                    topView2?.findViewById<View>(R.id.empty)?.visibility = View.GONE
                } else {
                    topView2?.findViewById<View>(R.id.empty)?.visibility = View.VISIBLE

                }
            }

        })


        datas = ArrayList()
        recyclerView?.adapter = adapter
        adapter?.setDatas(datas)
        // Reaching the end loads the next page; getData increments pageNo itself.
        adapter?.setOnLoadMoreListener { getData(false, false) }

        linearLayoutManager = LinearLayoutManager(this)
        recyclerView?.layoutManager = linearLayoutManager

        ptframelayout?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // A pull is allowed only when recyclerView is at its top; the check uses
                // recyclerView, not the passed content view.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                // Both requests start here and each response calls refreshComplete, so the refresh
                // header is finished by whichever returns first.
                getData(true, false)
                getData()//评论和主题一起刷新
            }
        })
        // First comment page, shown with a loading view.
        getData(true, true)
        //注册消息
        registerEventBus()
    }


    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so one set flag causes exactly one reload.
        if (isNeedRefrshComment) {
            isNeedRefrshComment = false
            getData(true, false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        val tag = data?.tag

        // Tags 100032 and 100004 both reload the first comment page; 100041 carries one changed
        // comment.
        if (tag == 100032) {
            getData(true, false)
        } else if (tag == 100004) {
            getData(true, false)
        } else if (tag == 100041) {
            if (data?.data is CommentListBean) {
                val bean = data?.data as CommentListBean
                // Unknown ids are stored whole; for known ids only the like count and flag are
                // copied onto the stored object, which the adapter keeps, and then every row is
                // redrawn.
                if (null == saveComment?.get(bean.id)) {
                    saveComment?.put(bean.id, bean)
                } else {
                    saveComment?.get(bean.id)!!.likeCount = bean.likeCount
                    saveComment?.get(bean.id)!!.isLike = bean.isLike
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        // Cleared before unregistering, so the dialog's saved reply text is dropped with the
        // screen.
        replies?.clear()
        unregisterEventBus()
        shareUtil?.releaseResource()
        super.onDestroy()
    }

    fun refreshComplete() {
        // Resetting isLoading lets the next load-more fire; the pull-to-refresh header is
        // completed after a 500 ms delay.
        adapter?.isLoading = false //添加完毕
        removeLoadingView(false)
        ptframelayout?.postDelayed({ ptframelayout?.refreshComplete() }, 500)
    }

    override fun reloadData() {
        super.reloadData()
        // Reloads only the topic, not the comments.
        getData()
    }

    /**
     * 加载问题评论
     *
     * @param isRefresh          是否刷新
     * @param isShowDialogTips   是否显示加载框
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        // Redraws the logged-in user's avatar on every comment load.
        if (GlobleData.user != null) {
            ImageForNetUtils.showHeadImageView(GlobleData.user.image, GlobleData.user?.isOffical, img_user_head, true, 2)
        }
        // A refresh resets to page 0, and a load-more advances before the request. The failure
        // paths step it back: on page 2, a failed load-more sets 3 and then returns to 2.
        if (isRefresh) {
            pageNo = 0
        } else {
            pageNo++
        }
        removeLoadingView(true)
        if (isShowDialogTips) {
            addLoadingView()
        }

        // targetStyle is fixed; orderBy follows the selected sort tab.
        var params = RequestParams()
        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        params.put("targetStyle", "SUVER_QUESTION")
        params.put("targetId", topicId)
        params.put("orderBy", orderBy)


        HttpUtil.get(API.API_GET_comments, params, object : CustomerJsonHttpResponseHandler<Get_comments>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: Get_comments?) {
                refreshComplete()
                // Only status 1 counts as success; anything else, including a parse failure, ends
                // in the toast.
                if (response != null && response.status == 1) {
                    if (datas == null) {
                        datas = ArrayList()
                    }
                    // Page 0 replaces the list; later pages append to it.
                    if (pageNo == 0) {
                        datas!!.clear()
                    }
                    // An empty page leaves the list as it is but still updates the header and
                    // paging.
                    if (response.commentList == null || response.commentList.size == 0) {
                    } else {
                        datas!!.addAll(response.commentList)
                        for (bean in response.commentList) {
                            if (null == bean) continue
                            if (null == saveComment) continue
                            saveComment!!.put(bean.id, bean)
                        }
                    }
                    topView2?.visibility = View.VISIBLE
                    if (datas != null && datas!!.size > 0) {
                        topView2?.findViewById<View>(R.id.empty)?.visibility = View.GONE
                    } else {
                        topView2?.findViewById<View>(R.id.empty)?.visibility = View.VISIBLE

                    }

                    // Rebinds the sort header so its empty marker matches; setStart(1) may then
                    // scroll on first entry.
                    adapter?.notifyItemChanged(1)//刷新第二个头
                    setStart(1)
                    // More pages follow the server's nextAble when present; otherwise a full page
                    // implies more: with pageSize 30, 30 items means continue and 12 means the
                    // end.
                    if (response.pageInfo != null) {
                        adapter?.setDatas(datas, response.pageInfo.nextAble)
                    } else {
                        adapter?.setDatas(datas, (response.commentList?.size ?: 0) >= pageSize)

                    }
                } else {
                    // Only a load-more rolls pageNo back; a refresh stays at 0.
                    if (!isRefresh && pageNo > 0) pageNo--
                    ToastUtil.showToast("加载评论失败！")
                }
            }

            override fun parseResponse(rawResponse: String?, isSuccess: Boolean): Get_comments {
                try {
                    // A parse error returns a default-constructed object instead of throwing, so
                    // onSuccess decides the outcome from its status.
                    val obj = JSonHelper.DeserializeJsonToObject(Get_comments::class.java, rawResponse)
                    return obj as Get_comments
                } catch (e: Exception) {
                    return Get_comments()
                }

            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable, responseString: String?, errorResponse: Get_comments?) {
                if (!isRefresh && pageNo > 0) pageNo--
                refreshComplete()
            }
        }, this)
    }


    /**
     * Type 1 comes from the comment response and type 2 from the topic response; each acts only
     * when it matches startType. isInitFirst is set on the first match, so later loads never
     * reposition. With startType 2, setStart(1) does nothing and the topic response opens the box.
     */
    private fun setStart(type: Int) {
        if (!isInitFirst) {
            if (type == 1) {
                if (startType == 1) {
                    isInitFirst = true
                    // Posted so the scroll runs after the new rows are laid out; it is skipped for
                    // an empty list, but isInitFirst is already true.
                    recyclerView?.post {
                        if (datas != null && (datas!!.size) > 0) {
                            linearLayoutManager?.scrollToPositionWithOffset(1, resources.getDimension(R.dimen.dp_170).toInt())
                        }
                    }

                }
            } else if (type == 2) {
                if (startType == 2) {
                    isInitFirst = true
                    recyclerView?.post { clickBottom() }
                }
            }
        }
    }

    override fun bindListener() {
        RxUtils.rxClick(top_bar?.findViewById<SkinImageView>(R.id.back), this)
        RxUtils.rxClick(top_bar?.findViewById<SkinImageView>(R.id.rigth_img), this)
        RxUtils.rxClick(rl_bottom, this)
    }

    /**
     * Returns early when the base class reports no network; otherwise it shows the loading view
     * and hides the reload view before the request.
     */
    override fun getData() {
        super.getData()
        if (isShowNoNet()) {
            return
        }
        removeLoadingView(true)
        addLoadingView()
        setReloadViewGone()
        val params = RequestParams()
        params.put("topicId", topicId)
        HttpUtil.get(API.API_GET_topic, params, object : CustomerJsonHttpResponseHandler<Topic>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: Topic?) {
                refreshComplete()
                // A missing response or a status other than 1 shows the reload view; success takes
                // voteType from the user's vote, fills and reveals the first header, then may open
                // the comment box.
                if (null == response || response.status != 1) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    data = response.topic
                    if (null != data) {
                        voteType = data!!.userVoteType
                        topView?.setData(data!!)
                        topView?.visibility = View.VISIBLE
                        setStart(2)
                    }
                }
            }

            override fun parseResponse(rawResponse: String?, isSuccess: Boolean): Topic {
                try {
                    val obj = JSonHelper.DeserializeJsonToObject(Topic::class.java, rawResponse)
                    return obj as Topic
                } catch (e: Exception) {
                    return Topic()
                }

            }

            // A network failure also shows the reload view.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable, responseString: String?, errorResponse: Topic?) {
                refreshComplete()
                setReloadViewVisible(SHOHWRELOAD)
            }
        }, this)
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.back -> {
                finish()
            }
            R.id.rigth_img -> {
                // Share fields come from data, which is null until the topic has loaded.
                if (shareUtil == null) {
                    shareUtil = ShareUtil(this)
                }
                shareUtil?.setShareAndImgUrl(data?.shareUrl, "http://oss.newsapp.example/icon/share_219/icon_suver_question.jpg")
                shareUtil?.setIntro(data?.content)
                shareUtil?.setTitle(data?.title)
                shareUtil?.showShareDialog(3, 3, 0, 0)
                MobclickAgentUtils.mobclick_topic_share(this, data?.title)

            }
            R.id.tv_hot -> {//最热
                // Tapping the selected tab does nothing; switching changes orderBy and reloads
                // page 0 with a loading view.
                if (topView2?.findViewById<View>(R.id.tv_hot)?.isSelected == true) {
                    return
                }
                topView2?.findViewById<View>(R.id.tv_hot)?.isSelected = true
                topView2?.findViewById<View>(R.id.tv_new)?.isSelected = false
                orderBy = "LIKE_DESC"
                getData(true, true)
            }
            R.id.tv_new -> {//最新
                if (topView2?.findViewById<View>(R.id.tv_new)?.isSelected == true) {
                    return
                }
                orderBy = "ID_DESC"
                topView2?.findViewById<View>(R.id.tv_hot)?.isSelected = false
                topView2?.findViewById<View>(R.id.tv_new)?.isSelected = true
                getData(true, true)
            }
            R.id.rl_bottom -> {//底部输入框
                clickBottom()
            }

        }
    }

    private fun clickBottom() {
        // Resets the reply target so the comment goes to the topic; voting is offered only when
        // the topic's voteStatus is 1.
        commentId = 0
        commentUserId = null

        canVoteType = null != data && data!!.voteStatus == 1
        checkIsCanShowCommentDialog("留言将经过筛选后显示")

    }

    private fun checkIsCanShowCommentDialog(hint: String?) {
        // Compares the logged-in user's id with commentUserId, which is null for topic comments.
        if (GlobleData.user != null && GlobleData.user?.id == commentUserId) {
            ToastUtil.showToast("自己不能给自己评论哦")
            return
        }
        showCommentDialog(hint)
    }

    private fun showCommentDialog(hint: String?) {
        try {
            // The first call constructs the dialog with its send and vote callbacks; later calls
            // show the existing one. Either way the vote status and hint are reset afterwards, so
            // a reused dialog reflects the current reply target.
            if (commentDialog == null) {
                commentDialog = CommentDialog(this) { s ->
                    APIHelper.sendComment(this, 3, topicId,
                            s, commentId, commentDialog, replies,
                            if (canVoteType) voteType else -1,
                            object : Callback<Int> {
                                // The vote value sent is voteType only when canVoteType is true,
                                // otherwise -1; a result of 1 reloads the first comment page.
                                override fun call(type: Int?) {
                                    if (type == 1) {
                                        getData(true, false)
                                    }
                                }

                            })
                }
                // A vote picked in the dialog updates voteType and the header.
                commentDialog!!.setVoteCall { integer ->
                    voteType = integer!!
                    topView?.setRl(voteType)
                }
            } else {
                commentDialog?.show()
            }
            commentDialog?.setVoteStatus(canVoteType, voteType)
            commentDialog?.setEditStatus(hint, commentId, replies)
        } catch (e: Exception) {
        }
    }

}
