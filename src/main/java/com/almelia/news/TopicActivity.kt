/*
 * Shows a paged list of topics loaded from the server, with pull-to-refresh, load-more and sharing
 * of single topics. getViews builds the adapter over the shared `datas` list, connects
 * pull-to-refresh and load-more to getData, starts the first load and registers for bus events.
 * getData moves pageNo before each request and moves it back when a load-more page fails or there
 * is no network, so a retry asks for the same page again. A response for page 0 replaces the list,
 * and any later page is appended. Vote changes posted on the event bus update the matching topic
 * in place, and onDestroy releases the share helper and unregisters from the bus.
 */
package com.almelia.news

import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.ShareData
import com.almelia.news.model.Topics
import com.almelia.news.ui.adapter.TopicListAdapter
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ShareUtil
import com.almelia.news.util.ToastUtil

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import java.util.ArrayList

import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopicActivity : BaseActivity(), RxUtils.OnClickInterf {
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // not need change status color
    }

    override fun fitSystemWindow() {
    }

    /**
     * Only the translucent status flag is set and both colour arguments are ignored, so content
     * draws under the status bar, where the status bar view is made transparent in getViews.
     */
    override fun changeStatusBarColor(color: Int, colorStr: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    var linearLayoutManager: LinearLayoutManager? = null
    override fun setActivityContentView() {
        setContentView(R.layout.activity_topic)
    }

    var adapter: TopicListAdapter? = null
    override fun getViews() {
        super.getViews()
        (findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<View>(R.id.title) as TextView?)?.setText("问题调查局")
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<View>(R.id.view_bottom)?.setVisibility(View.GONE)
        findViewById<View>(R.id.view_statusbar)?.setBackgroundColor(Color.TRANSPARENT)
        findViewById<SkinTopBarView>(R.id.top_bar)?.setBackgroundColor(Color.TRANSPARENT)
        // The ShareUtil is created on the first share and reused after that, and onDestroy
        // releases it only if it was created.
        adapter = TopicListAdapter(this, object : Callback<ShareData> {
            override fun call(data: ShareData?) {
                if (shareUtil == null) {
                    shareUtil = ShareUtil(this@TopicActivity)
                }
                shareUtil?.setShareAndImgUrl(data?.shareUrl, data?.shareImgUrl)
                shareUtil?.setIntro(data?.intro)
                shareUtil?.setTitle(data?.title)
                shareUtil?.showShareDialog(3, 3, 0, 0)
                MobclickAgentUtils.mobclick_topic_share(this@TopicActivity, data?.title)
            }
        })
        // The adapter holds this same list instance, so the later clear and addAll calls change
        // what it shows.
        datas = ArrayList()
        adapter?.setDatas(datas)
        // Load-more asks for the next page without the loading overlay, and getData increments
        // pageNo for it.
        adapter?.setOnLoadMoreListener { getData(false, false) }
        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Pull-down is allowed only when the RecyclerView is scrolled to its top; it is
                // checked in place of the content view that is passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById<RecyclerView>(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getData(true, false)
            }
        })
        // The first load shows the loading view, and bus events posted before the registration
        // below are not received.
        getData(true, true)
        registerEventBus()

    }

    /**
     * Runs on the main thread, so the adapter notification below is safe to call from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        // Only events tagged 100043 are handled; a payload that is not a TopicBean fails the cast
        // and is dropped by the empty catch.
        if (data != null && data.tag == 100043) {
            try {
                val postion = data?.data as Topics.TopicBean?
                if (datas == null || postion == null) {
                    return
                }
                // The first topic with a matching id gets the new counts and vote type, and only
                // its row is redrawn; for example, ids [5, 8, 9] and event id 8 update index 1. If
                // no id matches, nothing changes.
                for (i in datas!!.indices) {
                    if (datas?.get(i)?.id == postion.id) {
                        datas?.get(i)?.positiveCount = postion.positiveCount
                        datas?.get(i)?.negativeCount = postion.negativeCount
                        datas?.get(i)?.userVoteType = postion.userVoteType
                        adapter?.notifyItemChanged(i)
                        return
                    }
                }
            } catch (ex: Exception) {
            }
        }
    }

    private var shareUtil: ShareUtil? = null
    override fun onDestroy() {
        if (shareUtil != null) {
            shareUtil!!.releaseResource()
        }
        unregisterEventBus()
        super.onDestroy()
    }

    var datas: ArrayList<Topics.TopicBean>? = null
    var pageSize = 10
    var pageNo = 0
    /**
     * Every request outcome comes here: it clears the adapter's loading flag, removes the loading
     * view and ends the pull header after 500 ms.
     */
    fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({ findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete() }, 500)
    }

    override fun reloadData() {
        getData(true, true)
    }

    override fun bindListener() {
        super.bindListener()
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.back), this)
    }

    /**
     * isRefresh chooses page 0 or the next page, and isShowDialogTips chooses whether the overlay
     * loading view is shown.
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        if (isRefresh) {
            // Example: with pages 0 and 1 loaded, pageNo is 1, and a load-more sets it to 2. If
            // that page fails it returns to 1, so the next attempt asks for page 2 again.
            pageNo = 0
        } else {
            pageNo++
        }
        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()
        // With no network, the increment is undone and the refresh indicators end without any
        // request being sent.
        if (isShowNoNet()) {
            if (!isRefresh) {
                pageNo--
            }
            refreshComplete()
            return
        }
        val params = RequestParams()
        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        HttpUtil.get(API.API_GET_topics, params, object : CustomerJsonHttpResponseHandler<Topics?>() {
            override fun parseResponse(rawJsonData: String?, isFailure: Boolean): Topics {
                return try {
                    // A body that cannot be parsed yields a new Topics() and is not thrown.
                    JSonHelper.DeserializeJsonToObject(Topics::class.java, rawJsonData) as Topics
                } catch (ex: Exception) {
                    Topics()
                }
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, rawJsonResponse: String?, response: Topics?) {
                refreshComplete()
                if (null != response && response.status == 1) {
                    // Page 0 clears the list before the new topics are added, so a refresh
                    // replaces the old content.
                    if (pageNo == 0) {
                        datas?.clear()
                    }
                    if (response.topicList != null) {
                        datas?.addAll(response.topicList)
                        // The server's nextAble flag decides whether more pages exist; without
                        // pageInfo, a full page counts as more. With pageSize 10, 7 topics give
                        // false and 10 give true.
                        if (response.pageInfo != null) adapter?.setDatas(datas, response.pageInfo.nextAble) else adapter?.setDatas(datas, response.topicList.size >= pageSize)
                    }
                    // The empty state follows the list after the update, so a page-0 reply with no
                    // topicList, which has already cleared the list, shows it.
                    if (datas != null && datas!!.size == 0) {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.setVisibility(View.VISIBLE)
                        ToastUtil.showToast(resources.getString(R.string.no_data))
                    } else {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.setVisibility(View.GONE)
                    }
                } else {
                    // A status other than 1 shows the reload view on page 0; otherwise it rolls
                    // back the page number for a retry.
                    if (pageNo == 0) {
                        setReloadViewVisible(SHOHWRELOAD)
                    } else {
                        pageNo--
                    }
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, rawJsonData: String?, errorResponse: Topics?) {
                refreshComplete()
                if (pageNo == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    pageNo--
                }
            }
        }, this)
    }

    /**
     * The view's id is compared to R.id.back from the video player library's R class, and a match
     * closes the screen.
     */
    override fun onViewClick(view: View?) {
        if (view != null && view.id == com.shuyu.gsyvideoplayer.lib.R.id.back) {
            finish()
        }
    }
}
