/*
 * Shows a paged list of collect items in a RecyclerView, fed by GET requests to
 * API.API_GET_collects. getData is the single entry point: the first load in getViews, reloadData
 * and pull-to-refresh call it with isRefresh true to restart at page 0, while the adapter's
 * load-more callback calls it with false to move to the next page. The response handler either
 * replaces or appends to the datas list, which the adapter also holds, and then tells the adapter
 * whether more pages exist. On failure it shows the reload view for the first page, or rolls
 * pageNo back so the next load-more asks for the same page again.
 */
package com.almelia.news

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.base.baseadapter.LoadMoreAdapter
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.Get_collect
import com.almelia.news.model.Get_collects
import com.almelia.news.ui.adapter.CollectAdapter
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.apache.http.Header

/**
 *投稿
 */
class CollectActivity : BaseActivity(), RxUtils.OnClickInterf {
    /**
     * Created in getViews and null before that, so every use goes through a safe call.
     */
    var adapter: CollectAdapter? = null

    /**
     * The same list instance is handed to the adapter in getViews, so clearing or appending here
     * changes what the adapter holds even before setDatas is called.
     */
    var datas: ArrayList<Get_collect.CollectBean>? = null

    /**
     * Zero-based page index sent with each request; it is reset to 0 on refresh, raised before a
     * load-more, and lowered again when that load-more fails.
     */
    var pageNo: Int = 0

    /**
     * Sent to the server, and also used as the threshold for guessing whether another page exists
     * when the response has no pageInfo.
     */
    var pageSize: Int = 30

    /**
     * Ignores the argument and always passes true to the base class.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_collect)
    }

    override fun getViews() {
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back), this)
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.text = "投稿创作"
        adapter = CollectAdapter(this)
        datas = arrayListOf()
        // The adapter must share datas before the first request, or appended items would not reach
        // it.
        adapter?.datas = datas
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        adapter?.setOnLoadMoreListener(object : LoadMoreAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                getData(false, false)
            }
        })
        val layoutManager1 = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager1
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // Tests the RecyclerView rather than the content view passed in, so a pull starts
                // only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById<RecyclerView>(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getData(true, false)
            }
        })
        // Initial load: the first page, with the loading view shown.
        getData(true, true)
    }

    override fun reloadData() {
        super.reloadData()
        getData(true, true)
    }

    /**
     * Example: after pages 0 and 1 have loaded, a load-more sets pageNo to 2; if that request
     * fails, pageNo drops back to 1, so the next load-more asks for page 2 again.
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        if (isRefresh) {
            pageNo = 0
            // Only a refresh checks the network; without one it ends the pull animation and sends
            // no request.
            if (isShowNoNet()) {
                refreshComplete()
                return
            }
        } else {
            pageNo++
        }

        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()

        val params = RequestParams()
        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        HttpUtil.get(API.API_GET_collects, params, object :
            CustomerJsonHttpResponseHandler<Get_collects>() {
            override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>?,
                    rawJsonResponse: String?,
                    response: Get_collects?) {
                refreshComplete()
                if (response != null && response.status == 1) {
                    // Page 0 replaces the list instead of appending to it.
                    if (pageNo == 0) {
                        datas?.clear()
                    }
                    if (response.collectList != null) {
                        datas?.addAll(response.collectList)
                        if (response?.pageInfo != null) {
                            // The server's nextAble flag decides whether load-more stays on;
                            // without pageInfo, a full page (30 of 30 items) means more may
                            // follow, while 29 ends paging.
                            adapter?.setDatas(datas, response.pageInfo.nextAble)
                        } else {
                            adapter?.setDatas(datas, response.collectList.size >= pageSize)
                        }
                    }
                    // This runs even when collectList was null, so an empty first page shows the
                    // no-data layout and a toast.
                    if (datas?.size == 0) {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                        ToastUtil.showToast(
                                resources.getString(
                                        R.string.no_data
                                )
                        )
                    } else {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                    }
                } else {
                    // A status other than 1 is handled like a network failure.
                    if (pageNo == 0) {
                        setReloadViewVisible(SHOHWRELOAD)
                    } else {
                        pageNo--
                    }
                }
            }

            override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    throwable: Throwable?,
                    rawJsonResponse: String?,
                    errorResponse: Get_collects?) {
                refreshComplete()
                if (pageNo == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    pageNo--
                }
            }

            // Parse errors are swallowed, and a default Get_collects is returned so the handler
            // always receives an object.
            override fun parseResponse(rawJsonResponse: String?, isFailure: Boolean): Get_collects {
                try {
                    return JSonHelper.DeserializeJsonToObject(
                            Get_collects::class.java,
                            rawJsonResponse
                    )
                } catch (e: Exception) {

                }
                return Get_collects()
            }
        }, this)
    }

    /**
     * Called from both success and failure: it clears the adapter's loading state, removes the
     * loading view and ends the pull-to-refresh header after 500 ms.
     */
    private fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({ findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete() }, 500)
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            com.shuyu.gsyvideoplayer.lib.R.id.back -> finish()
        }
    }
}
