/*
 * Shows a paged coupon list filtered by a status read from the fragment arguments, with
 * pull-to-refresh, load-more paging and single selection of one coupon. onActivityCreated wires
 * the adapter and the scroll and pull handlers, then requests the first page. getData builds each
 * request, and its callbacks merge the results into the shared datas list that the adapter
 * displays. pageNo is shared between overlapping requests, so each callback compares it with the
 * page it asked for before undoing an increment.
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
import com.almelia.news.model.Coupon_usable
import com.almelia.news.ui.adapter.CouponsAdapter
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.apache.http.Header

class CouponsFragment : AddLoadingViewFragment() {
    /**
     * Index of the last requested page, starting at 0; load-more raises it before sending, and a
     * failed later page lowers it again.
     */
    var pageNo: Int = 0
    var pageSize = 30
    var status: Int? = 1
    var adapter: CouponsAdapter? = null
    var datas: ArrayList<Coupon_usable.CouponUserListBean>? = null

    override fun getCache(): Any? {
        return null
    }

    override fun cache(value: Any, type: Int) {

    }

    override fun getViews(rootView: View) {

    }

    override fun getRootView(layoutInflater: LayoutInflater?): View? {
        return layoutInflater?.inflate(R.layout.fragment_coupons, null)
    }

    override fun bindListener() {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no "status" argument the filter defaults to 1, and that value is sent with every
        // request.
        status = arguments?.getInt("status", 1)
        // Tapping a row makes it the only selected coupon: every item's isSelect is cleared to 0
        // and the tapped one is set to 1, while a position at or beyond the list size is ignored.
        adapter = CouponsAdapter(context, status) { position ->
            if (datas != null) {
                if (position < datas!!.size) {
                    if (datas!!.size > 0) {
                        for (i in datas!!.indices) {
                            datas!![i].isSelect = 0
                        }
                    }
                    datas!![position].isSelect = 1
                    adapter?.notifyDataSetChanged()
                }
            }
        }
        datas = ArrayList()
        adapter?.setDatas(datas)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        adapter?.setOnLoadMoreListener { getData(false, false) }
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)
        view?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, view?.findViewById(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getData(true, false)
            }
        })
        getData(true, true)
    }

    /**
     * isRefresh restarts from page 0 and skips the request entirely when isShowNoNet() returns
     * true; a load-more asks for the next page without that check. isShowDialogTips replaces any
     * loading view with a fresh one.
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        if (isRefresh) {
            pageNo = 0
            if (isShowNoNet()) {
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
        // Captured so the callbacks know which page they answer even if pageNo moves on meanwhile.
        val requestPage = pageNo
        val params = RequestParams()
        params.put("pageNo", requestPage)
        params.put("pageSize", pageSize)
        params.put("status", status)
        HttpUtil.get(API.API_GET_get_coupon_disable, params, object : CustomerJsonHttpResponseHandler<Coupon_usable>() {
            override fun parseResponse(responseString: String?, isSuccess: Boolean): Coupon_usable? {
                try {
                    // Any parse error yields an empty Coupon_usable instead of null, so onSuccess
                    // still runs and its status check decides the outcome.
                    return JSonHelper.DeserializeJsonToObject(Coupon_usable::class.java, responseString) as Coupon_usable
                } catch (e: Exception) {
                }
                return Coupon_usable()
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: Coupon_usable?) {
                refreshComplete()
                // Any status other than 1, including from an empty parsed object, is handled like
                // a failed request.
                if (response != null && response.status == 1) {
                    // A successful first page replaces the list rather than appending to it.
                    if (requestPage == 0) {
                        datas?.clear()
                        adapter?.notifyDataSetChanged()
                    }
                    if (response.couponUserList != null) {
                        val size = response.couponUserList!!.size
                        datas?.addAll(response.couponUserList!!)
                        // The server's paging flag wins; without pageInfo a full page means more
                        // may follow, e.g. 30 items with pageSize 30 keeps load-more on, while 12
                        // items turns it off.
                        if (response.pageInfo != null) {
                            adapter?.setDatas(datas, response.pageInfo.nextAble)
                        } else {
                            adapter?.setDatas(datas, size >= pageSize)
                        }
                    }
                    val isNoData = datas != null && datas!!.size == 0
                    if (isNoData) {
                        view?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                    }
                } else {
                    // A failed first page offers a reload; a failed later page undoes its
                    // increment only if no newer request has moved pageNo, e.g. page 3 fails while
                    // pageNo is still 3, so it returns to 2 and the next load-more asks for 3
                    // again.
                    if (requestPage == 0) {
                        setReloadViewVisible(SHOHWRELOAD)
                    } else if (pageNo == requestPage) {
                        pageNo--
                    }
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: String?, response: Coupon_usable?) {
                refreshComplete()
                if (requestPage == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else if (pageNo == requestPage) {
                    pageNo--
                }
            }
        }, context)
    }

    override fun reloadData() {
        getData(true, true)
    }

    /**
     * Stops the adapter's load-more state and the loading view at once, while the pull header
     * closes 500 ms later.
     */
    protected override fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        view?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({ view?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete() }, 500)
    }
}
