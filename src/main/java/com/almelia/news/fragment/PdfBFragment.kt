/*
 * Shows a paged two-column grid of magazine PDF entries loaded from a list endpoint, with a
 * horizontal year bar above it unless magType is 3. getViews builds the grid, the year adapter and
 * pull-to-refresh, fills the grid from a cached first page and then requests page 0. A refresh
 * resets pageNo and bumps requestSeq, so any response still in flight is dropped; load-more
 * requests the current pageNo instead. An accepted response rebuilds the year list, caches page 0,
 * replaces or extends datasType3 and advances pageNo. EventBus events can trigger a reload or
 * update one entry's readPercent.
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
import com.almelia.news.ui.adapter.HomePDFViewAdapter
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

class PdfBFragment : AddLoadingViewFragment() {
    private var datasType3: ArrayList<All_mag_page.MagListBean>? = null
    private var adapterType3: HomePDFViewAdapter? = null
    private var yearAdapter: YearAdapter? = null
    /**
     * Read only when getViews creates the adapter: 1 gives adapter mode 1, and any other value
     * gives mode 7.
     */
    var showType = 1
    /**
     * Sent with every request; the value 3 hides the year bar, omits the year parameter and
     * switches the cache key from the year key to the per-year data key.
     */
    private var magType = 1//3: no year selection
    /**
     * Zero-based page for the next request; reset to 0 on refresh and incremented after each
     * accepted response.
     */
    private var pageNo//起始页0
            = 0
    private var pageSize = 50
    /**
     * 0 means no year chosen yet; initTop then picks the first returned year and stores it here.
     */
    private var selectedYear = 0
    private var yearList: ArrayList<Year>? = null
    /**
     * Cache file prefix; with magType 1 and a year bar, the key becomes
     * "magazineCacheFlag_1_typeYear".
     */
    private var magazineCacheFlag = "magazineCacheFlag_"
    /**
     * Generation counter bumped by each refresh; the callback ignores any response whose captured
     * id no longer matches.
     */
    private var requestSeq = 0
    /**
     * Returns this for chaining; magType is read on every request, so later changes affect the
     * next fetch.
     */
    fun setMag(mag: Int): PdfBFragment {
        magType = mag
        return this
    }

    /**
     * Only takes effect if called before getViews builds the adapter.
     */
    fun setShow(show: Int): PdfBFragment {
        showType = show
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_homemagzine_b, null)
    }

    override fun reloadData() {
        // Forces page 0 and allows the result to be cached.
        getMagData(true, true)
    }

    override fun getViews(rootView: View?) {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView_top)?.layoutManager = linearLayoutManager
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.visibility = View.VISIBLE
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = GridLayoutManager(context, 2)
        datasType3 = java.util.ArrayList<All_mag_page.MagListBean>()
        adapterType3 = HomePDFViewAdapter(context, if (showType == 1) 1 else 7)
        // Load-more fetches the current pageNo without resetting it and without writing the cache.
        adapterType3?.setOnLoadMoreListener { getMagData(false, false) }
        adapterType3?.setDatas(datasType3)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapterType3


        //年度选择栏
        if (magType != 3) {
            // On a year tap, only the matching entry is marked selected, the list is pushed back
            // to the bar and page 0 is reloaded with the new year.
            yearAdapter = YearAdapter(context) { year ->
                if (null != year) {
                    selectedYear = year.year
                    if (null != yearList && yearList!!.size > 0) {
                        val len = yearList!!.size
                        var i = 0
                        while (i < len) {
                            if (null != yearList!![i]) {
                                yearList!![i].isSelected = yearList!![i].year == year.year
                            }
                            i++
                        }
                    }
                    if (null != yearAdapter) {
                        yearAdapter?.setDatas(yearList)
                    }
                    getMagData(true, true)
                }
            }
            mMainView?.findViewById<RecyclerView>(R.id.recyclerView_top)?.adapter = yearAdapter
        }
        // Runs after the adapter is attached, so cached entries appear while the network request
        // is pending.
        getCacheData() //读取缓存
        getMagData(true, true)
        val ptFrameLayout = mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)
        ptFrameLayout?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Pulling down starts a refresh only when the grid itself is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RecyclerView>(R.id.recyclerView), header);
            }
            //刷新数据
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getMagData(true, true)
            }
        })

        // Paired with unregisterEventBus in onDestroy.
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            val tag = data?.tag
            // Tags 100032 and 100004 both cause a full reload.
            if (null != tag && tag == 100032) {
                reloadData()
            } else if (null != tag && tag == 100004) {
                reloadData()
            } else if (null != tag && tag == 100040) {
                // For tag 100040 the payload is cast to UploadLogBean; only the first entry whose
                // id matches magId is updated, and the loop then returns. A failed cast is
                // swallowed by the catch.
                val uploadLogBean = data?.data
                if (null != uploadLogBean && null != datasType3) {
                    val uploadLogBean1 = uploadLogBean as UploadLogBean
                    val len: Int = datasType3!!.size
                    for (i in 0 until len) {
                        if (null != datasType3!![i] && datasType3!![i].id == uploadLogBean1.magId) {
                            datasType3!![i].readPercent = uploadLogBean1.readPercent
                            adapterType3?.notifyDataSetChanged()
                            return
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }

    //获取数据
    private fun getMagData(isRefresh: Boolean, isNeedCache: Boolean) {
        val isGetYears = magType != 3

        // When offline, no request is made and pageNo stays as it was.
        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net)
            refreshComplete()
            return
        }
        setReloadViewGone()
        val params = RequestParams()

        // A refresh invalidates earlier requests. Example: page 2 is in flight with requestSeq 1,
        // and a pull sets requestSeq to 2 and pageNo to 0, so the page-2 reply is discarded.
        if (isRefresh) {
            pageNo = 0
            requestSeq++
        }
        // Captured so that the callback compares against the state as it was when this request was
        // sent.
        val requestPage = pageNo
        val requestId = requestSeq
        params.put("magType", magType)
        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        if (magType != 3) {
            params.put("year", selectedYear)
        }
        addLoadingView()
        HttpUtil.get(API.API_GET_mag_pdf_get_mag_pdf_list, params, object : CustomerJsonHttpResponseHandler<All_mag_page?>() {

            // Bad JSON yields a default-constructed All_mag_page instead of throwing.
            override fun parseResponse(responseString: String?, isFailure: Boolean): All_mag_page {
                try {
                    return JSonHelper.DeserializeJsonToObject(All_mag_page::class.java, responseString) as All_mag_page
                } catch (e: java.lang.Exception) {
                    return All_mag_page()
                }
            }

            // Only the loading indicators are cleared; pageNo and the data stay unchanged, so the
            // next load-more asks for the same page.
            override fun onFailure(statusCode: Int, headers: Array<Header?>?, throwable: Throwable?, errorResponse: String?, forumBeanContent: All_mag_page?) {
                setReloadViewGone()
                refreshComplete()
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header?>?, responseString: String?, t: All_mag_page?) {
                try {
                    if (requestId != requestSeq || requestPage != pageNo) {
                        return
                    }
                    setReloadViewGone()
                    refreshComplete()
                    // Years are rebuilt on every accepted response, load-more pages included.
                    if (isGetYears) {
                        initTop(t?.years)
                    }
                    // Status 303 only posts RefreshEvent 100014; the list is not touched.
                    if (null != t && t.status == 303) {
                        EventBus.getDefault().post(RefreshEvent(100014))
                    }
                    if (null != t && t.status == 1 && null != t.magList) {
                        // Only the first page is written, and only when isNeedCache is set; the
                        // key matches the one getCacheData reads.
                        if (pageNo == 0 && isNeedCache) {
                            if (isGetYears) {
                                JSonHelper.SaveToFile(FileUtil.getCachePagePath(context, magazineCacheFlag + magType + "_typeYear"), t)
                            } else {
                                JSonHelper.SaveToFile(FileUtil.getCachePagePath(context, magazineCacheFlag + magType + "_typeData_" + selectedYear), t)
                            }

                        }
                        // Page 0 replaces the list, and later pages append to it.
                        if (pageNo == 0 && datasType3 != null) {
                            datasType3!!.clear()
                        }
                        if (t.magList != null) {
                            datasType3?.addAll(t.magList)
                        }
                        adapterType3?.setDatas(datasType3)
                    }
                    showOrHideNoDataTips()
                    // Advances even when the status is not 1 or magList is null.
                    pageNo++
                } catch (e: java.lang.Exception) {
                }
            }

        }, mActivity)
    }

    /**
     * 初始化年度选择
     */
    private fun initTop(list: List<Int>?) {
        try {
            // A null or empty list leaves yearList and the bar unchanged.
            if (null != list && !list!!.isEmpty()) {
                yearList = ArrayList()
                var isSelected = false
                for (i in list) {
                    val year = Year()
                    year.year = i.toInt()
                    // A previous selection is kept if it is still in the list; if the list is [x,
                    // y] and selectedYear is neither, x is marked and stored as selectedYear.
                    if (selectedYear != 0 && i == selectedYear) {
                        year.isSelected = true
                        isSelected = true
                    } else {
                        year.isSelected = false
                    }
                    yearList?.add(year)
                }
                if (!isSelected) {
                    yearList?.get(0)?.isSelected = true
                    selectedYear = yearList!![0].year
                }
                mMainView?.findViewById<RecyclerView>(R.id.recyclerView_top)?.visibility = View.VISIBLE
                mMainView?.findViewById<View>(R.id.recyclerView_top_bg)?.visibility = View.VISIBLE
                if (null != yearAdapter) {
                    yearAdapter!!.setDatas(yearList)
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * 读取缓存
     */
    private fun getCacheData() {
        // Builds the same key that onSuccess writes for this magType.
        val isGetYears = magType != 3
        var magazine: All_mag_page?
        if (isGetYears) {
            magazine = JSonHelper.LoadFromFile(FileUtil.getCachePagePath(context, magazineCacheFlag + magType + "_typeYear"), All_mag_page::class.java)
        } else {
            magazine = JSonHelper.LoadFromFile(FileUtil.getCachePagePath(context, magazineCacheFlag + magType + "_typeData_" + selectedYear), All_mag_page::class.java)
        }
        if (isGetYears) {
            initTop(magazine?.years)
        }
        // Cached entries replace the list only while on page 0; otherwise they are appended.
        if (pageNo == 0) {
            datasType3?.clear()
        }

        magazine?.magList?.let { datasType3?.addAll(it) }
        adapterType3?.setDatas(datasType3)
    }

    //空白数据提示，*******************
    private fun showOrHideNoDataTips() {
        // A null list counts as non-empty, so the tip stays hidden.
        val isEmtpty: Boolean = datasType3 != null && datasType3!!.size == 0
        val rl_nodata = mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)
        if (isEmtpty) {
            rl_nodata?.visibility = View.VISIBLE
        } else {
            rl_nodata?.visibility = View.GONE
        }
    }

    override fun refreshComplete() {
        try {
            removeLoadingView(false)
            adapterType3?.setLoading(false)
            // The loading view and the adapter flag are cleared at once, while the pull header
            // finishes 500 ms later.
            mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed(
                    java.lang.Runnable { mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete() },
                    500)
        } catch (e: java.lang.Exception) {
        }
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    override fun getCache(): Any? {
        // No cached object is provided to the base class.
        return null
    }

}
