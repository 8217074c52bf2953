/*
 * Shows a paged list of the user's own ask-editor entries, filtered by a status argument, with
 * pull-to-refresh and load-more. onActivityCreated wires the adapter, the delete handler and the
 * refresh handler, then requests the first page. getData sends each request, and its handler
 * merges results into the datas list that the adapter also displays. mData keeps the latest
 * first-page response, and its counts are passed to callback as an int array. pageNo is shared by
 * every request and is rolled back when a load-more fails.
 */
package com.almelia.news.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.RequestParams
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.model.Get_ask_editors
import com.almelia.news.ui.adapter.AskEditorialOfficeAdapter
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.apache.http.Header

class  AskEditorMineFragment : AddLoadingViewFragment() {
    var mData: Get_ask_editors? = null
    var datas: ArrayList<Get_ask_editors.AskEditorsBean>? = null
    var pageNo = 0
    var pageSize = 30
    /**
     * Read from the "status" argument in onActivityCreated, defaulting to 1, and sent with every
     * request.
     */
    var status: Int?=1
    var adapter: AskEditorialOfficeAdapter? = null
    /**
     * Receives [hasAnswerCount, notAnswerCount, likeCount] after a first page loads or after an
     * entry is deleted.
     */
    var callback: Callback<IntArray?>? = null

    override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_askeditormine, null)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
       status = arguments?.getInt("status",1)
        adapter = AskEditorialOfficeAdapter(context,2)
        datas = ArrayList()
        // The adapter and the fragment share this one list, so removals and additions show after
        // the adapter is notified.
        adapter?.datas = datas
        adapter?.delCallback = Callback<Get_ask_editors.AskEditorsBean> {
            datas?.remove(it)
            adapter?.notifyDataSetChanged()
            //处理计数
            if (mData != null) {
                // A deletion lowers the unanswered count, clamped at zero: for example, 0 - 1 = -1
                // is stored as 0.
                mData?.notAnswerCount = (mData?.notAnswerCount ?: 0) - 1
                if (mData?.notAnswerCount ?: 0 < 0) {
                    mData?.notAnswerCount = 0
                }
            }
            callBack()
            //处理无数据
            if (datas?.size == 0) {
                view?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
            }
        }
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        adapter?.setOnLoadMoreListener {
            getData(false, false)
        }
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)
        view?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(p0: PtrFrameLayout?, p1: View?, p2: View?): Boolean {
                // Pull-to-refresh starts only when the RecyclerView can no longer scroll up, that
                // is, when it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(p0, view?.findViewById<RecyclerView>(R.id.recyclerView), p2)
            }
            override fun onRefreshBegin(p0: PtrFrameLayout?) {
                getData(true, false)
            }
        })
        // The first load starts at page 0 and shows the loading view.
        getData(true, true)
    }


    /**
     * isRefresh restarts from page 0, while false requests the next page; isShowDialogTips
     * replaces any loading view with a fresh one.
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        if (isRefresh) {
            pageNo = 0
            // With no network the refresh stops here, although pageNo is already back at 0.
            if (isShowNoNet()) {
                return
            }
        } else {
            // pageNo is advanced before the request, and the callbacks compare the requested page
            // with 0 when the response arrives.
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
        params.put("status", status)
        // Captured so the handlers can tell which page this response belongs to.
        val requestPage = pageNo
        HttpUtil.get(API.API_GET_own_ask_editors, params, object : CustomerJsonHttpResponseHandler<Get_ask_editors>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response2String: String?, response: Get_ask_editors?) {
                // A stale load-more response is dropped. For example, if page 2 is pending and a
                // refresh resets pageNo to 0, page 2's reply is ignored. Page 0 replies are always
                // handled.
                if (requestPage != 0 && requestPage != pageNo) {
                    return
                }
                refreshComplete()
                if (response != null && response.status==1) {
                    // The first page replaces the list and publishes the new counts.
                    if (requestPage == 0) {
                        mData = response
                        callBack()
                        datas?.clear()
                    }
                    if (response.askEditors != null) {
                        datas?.addAll(response.askEditors)
                        if (response.pageInfo != null) {
                            // The server's nextAble flag decides whether more pages exist;
                            // otherwise a full page (at least 30 items) is taken to mean more may
                            // follow.
                            adapter?.setDatas(datas, response.pageInfo.nextAble)
                        } else {
                            adapter?.setDatas(datas, response.askEditors.size >= pageSize)
                        }
                    }
                    val showViewNoData = datas?.size == 0
                    if (showViewNoData) {
                        view?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                    }
                } else if (requestPage == 0) {
                    // A failed first page shows the reload view; a failed later page moves pageNo
                    // back so the next load-more asks for the same page again.
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    pageNo--
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, t: Throwable?, errorResponse: String?, response: Get_ask_editors?) {
                refreshComplete()
                if (requestPage == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else if (pageNo == requestPage) {
                    pageNo--
                }
            }

            // Malformed JSON yields an empty Get_ask_editors instead of an exception, so onSuccess
            // receives that object.
            override fun parseResponse(rawJsonData: String, isFromCache: Boolean): Get_ask_editors {
                try {
                    return JSonHelper.DeserializeJsonToObject(Get_ask_editors::class.java, rawJsonData)
                } catch (e: Exception) {
                    return Get_ask_editors()
                }

            }


        }, context)
    }


    private fun callBack() {
        if (callback != null && mData != null) {
            val data = intArrayOf(mData?.hasAnswerCount ?: 0, mData?.notAnswerCount ?: 0, mData?.likeCount ?: 0)
            callback?.call(data)
        }
    }

    /**
     * The pull-to-refresh header is closed 500 ms later rather than at once.
     */
    override fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        view?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({ view?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete() }, 500)
    }

    override fun reloadData() {
        getData(true, true)
    }

    override fun getCache(): Any? {
        return null
    }
}
