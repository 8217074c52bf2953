/*
 * Loads a paged list of point records from API_GET_water_bill and shows it in a RecyclerView
 * through PointDetailsAdapter, with pull-to-refresh and load-more. The setup override getData()
 * wires the top bar, adapter, list and pull handler, then starts the first load. Every load goes
 * through getData(isShowDialogTips, isRefresh), which shares the datas list and the pageNo
 * counter. A refresh restarts at page 0 and replaces the rows, while load-more appends the next
 * page. Each outcome (no network, success or failure) calls refreshComplete() to stop the loading
 * indicators.
 */
package com.almelia.news

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.PointDetails
import com.almelia.news.ui.adapter.PointDetailsAdapter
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
 * 积分收支明细页面
 */
class PointDetailsActivity : BaseActivity(), RxUtils.OnClickInterf {
    /**
     * Ignores the argument and always passes true to the base implementation.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.activity_pointdetail)
    }

    var datas: ArrayList<PointDetails.PointWaterBillsBean>? = null
    var adapter: PointDetailsAdapter? = null
    /**
     * Index of the next page to request. It is reset to 0 by a refresh and goes up only after a
     * response with status 1.
     */
    var pageNo = 0
    var pageSize = 20

    override fun getData() {
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back), this)
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.visibility = View.VISIBLE
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<View>(R.id.view_bottom)?.visibility = View.VISIBLE
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView>(R.id.title)?.text = "积分收支明细"

        adapter = PointDetailsAdapter(this)
        // The list exists before the first request, so the success callback can clear it or append
        // to it.
        datas = ArrayList()
        adapter?.setDatas(datas)
        // Load-more keeps pageNo, shows no dialog, and appends the results.
        adapter?.setOnLoadMoreListener {
            getData(false, false)
        }
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        val phre = findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)
        phre?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Passes the RecyclerView instead of the given content view, so pulling is judged
                // by the list's scroll position.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, findViewById<RecyclerView>(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getData(false, true)
            }
        })
        // The first load shows the loading dialog and starts from page 0.
        getData(true, true)
    }

    override fun reloadData() {
        super.reloadData()
        getData(true, true)
    }

    fun getData(isShowDialogTips: Boolean, isRefresh: Boolean) {
        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }
        // Without a network, only the indicators are cleared. No request is sent, and pageNo keeps
        // its value.
        if (isShowNoNet()) {
            refreshComplete()
            return
        }
        if (isRefresh) {
            pageNo = 0
        }
        setReloadViewGone()
        val params = RequestParams()
        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        HttpUtil.get(API.API_GET_water_bill, params, object : CustomerJsonHttpResponseHandler<PointDetails>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: PointDetails?) {
                refreshComplete()
                if (response == null || response.status != 1) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else {
                    // Example: a refresh requests page 0 and success sets pageNo to 1, so the next
                    // load-more requests page 1 and then sets it to 2.
                    pageNo++
                    if (isRefresh) {
                        // Rows are cleared only on success, so a failed refresh leaves the old
                        // rows in place.
                        datas?.clear()
                    }
                    if (response.pointWaterBills != null) {
                        datas?.addAll(response.pointWaterBills)
                    }
                    // If pageInfo is missing or nextAble is false, the adapter is told that no
                    // further page exists.
                    adapter?.setDatas(datas, response.pageInfo != null && response.pageInfo.nextAble)
                    if (datas?.size == 0) {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                        ToastUtil.showToast(resources.getString(R.string.no_data))
                    } else {
                        findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                    }
                }
            }

            // pageNo stays the same, so reloading requests the same page again.
            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, errorResponse: PointDetails?) {
                refreshComplete()
                setReloadViewVisible(SHOHWRELOAD)
            }

            override fun parseResponse(responseString: String?, isSuccess: Boolean): PointDetails? {
                return try {
                    // Any parse error returns an empty PointDetails instead of throwing, and
                    // onSuccess then checks its status.
                    JSonHelper.DeserializeJsonToObject(PointDetails::class.java, responseString) as PointDetails
                } catch (e: Exception) {
                    PointDetails()
                }
            }
        }, this)
    }

    /**
     * 刷新完成
     */
    fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        // The pull header is released after 500 ms instead of at once.
        findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed(Runnable { findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete() }, 500)
    }

    /**
     * Receives clicks registered through RxUtils.rxClick. Only the back view is handled, and it
     * closes the screen.
     */
    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.back -> finish()
        }
    }
}
