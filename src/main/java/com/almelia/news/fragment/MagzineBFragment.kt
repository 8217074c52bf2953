/*
 * Shows a paged two-column grid of magazines for one magazine type, with a horizontal year
 * selector above it for every type except 3. getViews wires both lists, fills the grid from a file
 * cache and then requests page 0 from the server. Pull-to-refresh, year taps, load-more and some
 * EventBus events all lead into getMagData. Its response either replaces or extends the shared
 * datasType3 list, and a first page may be written back to the cache. setMag and setShow must run
 * before the view is built, because getViews reads magType and showType.
 */
package com.almelia.news.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.loopj.android.http.RequestParams
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.UploadLogBean
import com.almelia.news.model.Year
import com.almelia.news.ui.adapter.HomeMagzineViewAdapter
import com.almelia.news.ui.adapter.YearAdapter
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.FileUtil
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.ToastUtil

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MagzineBFragment : AddLoadingViewFragment() {


    /**
     * A value of 1 puts the grid adapter in mode 1, and any other value puts it in mode 7.
     */
    var showType = 1
    private var magType = 1
    private var adapterType3: HomeMagzineViewAdapter? = null
    private var datasType3: ArrayList<All_mag_page.MagListBean>? = null
    /**
     * A value of 0 means no year is chosen yet, so initTop falls back to the first year the server
     * returns.
     */
    private var selectedYear: Int = 0

    private var pageSize = 50
    private var magazineCacheFlag = "magazineCacheFlag_"
    private var yearList: ArrayList<Year>? = null
    /**
     * This is the page index sent with the next request. A refresh resets it to 0, and onSuccess
     * increments it.
     */
    private var pageNo: Int = 0
    private var yearAdapter: YearAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


    /**
     * Returns this so the setters can be chained when the fragment is built.
     */
    fun setMag(mag: Int): MagzineBFragment {
        this.magType = mag
        return this
    }

    fun setShow(show: Int): MagzineBFragment {
        this.showType = show
        return this
    }

    override fun getRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_homemagzine_b, null)
    }

    override fun reloadData() {
        getMagData(true, true)
    }

    /**
     * Caching here is handled by getCacheData rather than through this hook.
     */
    override fun getCache(): Any? {

        return null
    }

    override fun getViews(rootView: View?) {

        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView_top)?.layoutManager = mLayoutManager
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.visibility = View.VISIBLE
        val mLayoutManager1 = GridLayoutManager(context, 2)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = mLayoutManager1
        datasType3 = ArrayList()
        // showType is read only here, so changing it after the view exists has no effect.
        adapterType3 = HomeMagzineViewAdapter(context, if (showType == 1) 1 else 7)
        // Load-more asks for the following page without clearing the list or writing the cache.
        adapterType3?.setOnLoadMoreListener {
            getMagData(false, false)
        }
        adapterType3?.setDatas(datasType3)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapterType3
        if (magType != 3) {
            // Selecting a year marks it in the list and reloads that year's magazines
            yearAdapter = YearAdapter(context) { t ->
                if (t != null) {
                    selectedYear = t.year
                    yearList?.let {
                        val ls = it.size
                        if (ls > 0) {
                            // Marks only the tapped year as selected and clears every other entry.
                            for (i in 0 until ls) {
                                it.get(i)?.isSelected = (it.get(i)?.year == t.year)
                            }
                        }
                    }
                    yearAdapter?.setDatas(yearList)
                    // A refresh resets pageNo to 0, so the new year's magazines replace the old
                    // list instead of being appended.
                    getMagData(true, true)
                }
            }
            mMainView?.findViewById<RecyclerView>(R.id.recyclerView_top)?.adapter = yearAdapter
        }
        // The cached page is shown first so the grid is not empty while the network request is in
        // flight.
        getCacheData()
        getMagData(true, true)

        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.let { it ->
            it.setPtrHandler(object : PtrHandler {
                override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                    // A pull is allowed only when the grid is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RecyclerView>(R.id.recyclerView), header)
                }

                override fun onRefreshBegin(frame: PtrFrameLayout?) {
                    getMagData(true, true)
                }

            })
        }
        registerEventBus()
    }

    private fun getMagData(isRefresh: Boolean, isNeedCache: Boolean) {
        val isGetYears = (magType != 3)
        // With no connection, no request is sent, and the pull-to-refresh header and loading state
        // are closed.
        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net)
            refreshComplete()
            return
        }
        setReloadViewGone()
        val params = RequestParams()
        if (isRefresh)
            pageNo = 0


        params.put("magType", magType);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        // Type 3 has no year filter, so no year parameter is sent.
        if (magType != 3)
            params.put("year", selectedYear)
        addLoadingView();
        HttpUtil.get(API.API_GET_all_mag_page, params, object : CustomerJsonHttpResponseHandler<All_mag_page>() {
            // Malformed JSON produces an empty All_mag_page instead of throwing, so onSuccess
            // still receives an object.
            override fun parseResponse(content: String?, p1: Boolean): All_mag_page {
                try {
                    val data = JSonHelper.DeserializeJsonToObject(All_mag_page::class.java, content)
                    return data as All_mag_page
                } catch (e: Exception) {
                    return All_mag_page()
                }
            }

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, rawJsonResponse: String?, response: All_mag_page?) {
                try {
                    setReloadViewGone()
                    refreshComplete()
                    if (isGetYears)
                        // The year selector is rebuilt before the status is checked, so it updates
                        // even when the magazine list is rejected.
                        initTop(response?.years)
                    // Status 303 is broadcast as RefreshEvent 100014 for other subscribers to
                    // handle.
                    if (response!=null&&response!!.status == 303){
                        EventBus.getDefault().post(RefreshEvent(100014))
                    }

                    if (response != null && response!!.status == 1 && response!!.magList != null) {
                        // Only a first page requested with isNeedCache is stored. Types other than
                        // 3 use one key, while type 3's key includes selectedYear.
                        if (pageNo == 0 && isNeedCache)
                            if (isGetYears)
                                JSonHelper.SaveToFile(FileUtil.getCachePagePath(context, magazineCacheFlag + magType + "_typeYear"), response)
                            else
                                JSonHelper.SaveToFile(FileUtil.getCachePagePath(context, magazineCacheFlag + magType + "_typeData_" + selectedYear), response)
                        // Page 0 replaces the current list, and every later page is appended to
                        // it.
                        if (pageNo == 0)
                            datasType3?.clear()
                        response?.magList?.let {
                            datasType3?.addAll(it)
                        }
                        adapterType3?.setDatas(datasType3)
                    }
                    showOrHideNoDataTips()
                    // pageNo advances whenever this callback finishes without an exception, so the
                    // next load-more asks for the page after this one.
                    pageNo++
                } catch (e: Exception) {

                }

            }

            // The list and pageNo are left as they were, so a retry requests the same page again.
            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, rawErrorResponse: String?, errorResponse: All_mag_page?) {
                setReloadViewGone()
                refreshComplete()
            }


        }, mActivity)
    }

    /**
     * Rebuilds yearList from the server's years and keeps the current selection if it is still
     * listed. For example, with years [5, 4] and selectedYear 4, year 4 stays selected. With
     * selectedYear 9, year 5 is selected and selectedYear becomes 5.
     */
    private fun initTop(years: List<Int>?) {
        try {
            // A null or empty list returns early, leaving the previous yearList and the selector's
            // visibility untouched.
            if (years == null || years!!.size == 0)
                return
            yearList = ArrayList()
            var hasSeleted = false
            years!!.forEach {
                val data = Year()
                data.year = it
                if (selectedYear != 0 && it == selectedYear) {
                    data.isSelected = true
                    hasSeleted = true
                } else
                    data.isSelected = false
                yearList?.add(data)
            }

            if (!hasSeleted) {
                yearList?.get(0)?.isSelected = true
                if (yearList?.get(0) != null)
                    selectedYear = yearList?.get(0)!!.year
            }
            mMainView?.findViewById<RecyclerView>(R.id.recyclerView_top)?.visibility = View.VISIBLE
            mMainView?.findViewById<View>(R.id.recyclerView_top_bg)?.visibility = View.VISIBLE
            yearAdapter?.setDatas(yearList)

        } catch (e: Exception) {

        }
    }

    /**
     * Fills the grid from the cached page using the same key rule as the save in onSuccess. For
     * type 3, the key uses whatever selectedYear holds at call time.
     */
    private fun getCacheData() {
        val isGetYears = (magType != 3)
        val data: All_mag_page? = if (isGetYears)
            JSonHelper.LoadFromFile(FileUtil.getCachePagePath(context, magazineCacheFlag + magType + "_typeYear"), All_mag_page::class.java)
        else
            JSonHelper.LoadFromFile(FileUtil.getCachePagePath(context, magazineCacheFlag + magType + "_typeData_" + selectedYear), All_mag_page::class.java)
        if (isGetYears)
            // Restoring the years from the cache can also set selectedYear before the first
            // network request is sent.
            initTop(data?.years)
        if (pageNo == 0)
            datasType3?.clear()
        data?.magList.let {
            if (it != null)
                datasType3?.addAll(it)
        }
        adapterType3?.setDatas(datasType3)

    }

    private fun showOrHideNoDataTips() {
        // A null list counts as not empty, so the no-data view stays hidden in that case.
        val isEmpty = datasType3 != null && datasType3!!.size == 0
        val emptyView = mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)
        if (isEmpty)
            emptyView?.visibility = View.VISIBLE
        else
            emptyView?.visibility = View.GONE
    }


    /**
     * Runs on the main thread. Tags 100032 and 100004 trigger a full reload, and tag 100040
     * updates a magazine's read progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            when {
                data?.tag == 100032 -> {
                    reloadData()
                }
                data?.tag == 100004 -> {
                    reloadData()
                }
                data?.tag == 100040 -> {
                    if (data?.data != null && datasType3 != null) {
                        // The cast assumes that the payload of tag 100040 is an UploadLogBean. Any
                        // exception is swallowed by the surrounding catch.
                        val log = data?.data as UploadLogBean
                        datasType3?.forEach {
                            var need = false
                            if (it != null && it.id == log.magId) {
                                need = true
                            }
                            if (need) {
                                it?.readPercent = log.readPercent
                                // The adapter is notified once for each item whose id matches the
                                // log's magId.
                                adapterType3?.notifyDataSetChanged()
                                getReturnTransition()
                            }
                        }
                    }
                }


            }

        } catch (e: Exception) {

        }

    }

    /**
     * Clears the loading overlay and the adapter's loading flag at once, but collapses the
     * pull-to-refresh header only after 500 ms.
     */
    override fun refreshComplete() {
        try {
            removeLoadingView(false)
            adapterType3?.setLoading(false)
            mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.let {
                it.postDelayed({
                    // The layout is looked up again when the delayed task runs, so nothing happens
                    // if mMainView is gone by then.
                    mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()

                }, 500)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Unregisters before the base class tears down, so no RefreshEvent is delivered to a destroyed
     * fragment.
     */
    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }
}
