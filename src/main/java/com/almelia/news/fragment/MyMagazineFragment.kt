/*
 * Shows the user's purchased magazines in a two-column grid, paged from the server, with
 * pull-to-refresh and load-more. getData builds the request from magType and pageNo. Its handler
 * either replaces the list (first page) or appends to it, then copies local download state into
 * each item before passing the list to the adapter. Main-thread EventBus events push download
 * progress to the adapter's view holders or update an item's read percentage. pageNo is shared by
 * the request path and its callbacks, so a failed later page is rolled back only if no newer
 * request has moved the counter.
 */
package com.almelia.news.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.loopj.android.http.RequestParams
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.database.DBManager
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.BaseModel
import com.almelia.news.model.Has_buy_magazine
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.UploadLogBean
import com.almelia.news.ui.adapter.HomeMagzineViewAdapter
import com.almelia.news.ui.viewholder.HomeMagzineViewholder
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.DownloadMagUtils
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyMagazineFragment : AddLoadingViewFragment() {
    /**
     * Defaults to 1 and is replaced in onCreate from the arguments; getData turns the value 5 into
     * a PDF request.
     */
    var magType: Int? = 1
    var adapter: HomeMagzineViewAdapter? = null

    var datas: ArrayList<All_mag_page.MagListBean>? = null
    /**
     * Zero-based number of the latest requested page: refresh sets it to 0 and load-more adds one.
     */
    var pageNo = 0
    /**
     * Also used by showDownData to guess whether another page exists when the response has no page
     * info.
     */
    var pageSize = 30
    override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_mymagazine, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getInt falls back to 1 when the key is absent, but magType becomes null when there is no
        // arguments bundle at all.
        magType = getArguments()?.getInt("magType", 1)
    }

    override fun getViews(rootView: View?) {
        adapter = HomeMagzineViewAdapter(getContext(), 2)
        datas = ArrayList<All_mag_page.MagListBean>()
        adapter?.setDatas(datas)
        // Load-more goes to the next page with no loading overlay.
        adapter?.setOnLoadMoreListener { getData(false, false) }
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = GridLayoutManager(getContext(), 2)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Checks the RecyclerView instead of the passed content view, so a pull starts a
                // refresh only when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RecyclerView>(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getData(true, false)
            }
        })
        // Registration lets onEventMain receive RefreshEvent posts; onDestroy undoes it.
        registerEventBus()
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    override fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        // The adapter and loading view are reset at once, while the pull header is closed 500 ms
        // later.
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({ mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete() }, 500)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Refreshes only when the base flag asks for it and the fragment is both marked visible to
        // the user and actually shown.
        if (isNeedRefresh && isVisibleToUser && isVisible()) {
            getData(true, false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isNeedRefresh) {
            getData(true, false)
        }
    }

    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        // Cleared first, so further onResume or visibility calls do not send again until the flag
        // is set once more.
        isNeedRefresh = false
        if (isRefresh) {
            pageNo = 0
            // A refresh stops here when isShowNoNet reports no network; pageNo is already back at
            // 0.
            if (isShowNoNet()) {
                return
            }
        } else {
            // Load-more moves to the next page before the request. A failed page is rolled back,
            // so the next load-more asks for it again.
            pageNo++
        }
        // Captured so the callbacks can check whether this is still the newest request. Example:
        // pageNo 2, load-more makes it 3; if that fails while pageNo is still 3 it returns to 2,
        // but if a refresh has since set it to 0 it stays 0.
        val requestPage = pageNo
        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()
        val params = RequestParams()
        // magType 5 means PDF magazines
        if (magType != 5) {
            params.put("magType", magType)
        } else {
            params.put("magType", 1)
            // Sent as magType 1 plus the isPdf flag.
            params.put("isPdf", 1)
        }
        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        HttpUtil.get(API.API_GET_has_buy_magazine, params, object : CustomerJsonHttpResponseHandler<Has_buy_magazine?>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, rawJsonResponse: String?, response: Has_buy_magazine?) {
                refreshComplete()
                // Only status 1 counts as success; any other status goes to the branches below.
                if (response != null && response!!.status == 1) {
                    // Uses the page that was requested, not the field when the response arrives.
                    if (requestPage == 0) {
                        datas?.clear()
                    }
                    if (response!!.magList != null) {
                        datas?.addAll(response!!.magList)
                        // Download state and the adapter are updated only when the response
                        // carries a list.
                        setDownData(response)
                    }
                    val mag_cursor: RelativeLayout? = mMainView?.findViewById(R.id.tv_nodata)
                    // The empty view depends on the whole accumulated list, not just this page.
                    if (datas != null && datas!!.size == 0) {
                        mag_cursor?.setVisibility(View.VISIBLE)
                    } else {
                        mag_cursor?.setVisibility(View.GONE)
                    }
                } else if (requestPage == 0) {
                    // A first page that fails shows the reload view; a later page only rolls back
                    // its counter.
                    setReloadViewVisible(SHOHWRELOAD)
                } else if (pageNo == requestPage) {
                    pageNo--
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header?>?, throwable: Throwable?, rawJsonData: String?, response: Has_buy_magazine?) {
                refreshComplete()
                if (requestPage == 0) {
                    setReloadViewVisible(SHOHWRELOAD)
                } else if (pageNo == requestPage) {
                    pageNo--
                }
            }

            // Any parse exception is swallowed and a fresh Has_buy_magazine is returned, so
            // onSuccess never receives null from here.
            override fun parseResponse(rawJsonData: String?, isFailure: Boolean): Has_buy_magazine {
                try {
                    return JSonHelper.DeserializeJsonToObject(Has_buy_magazine::class.java, rawJsonData) as Has_buy_magazine
                } catch (e: Exception) {
                }
                return Has_buy_magazine()
            }
        }, getContext())
    }

    override fun bindListener() {
    }

    override fun cache(`object`: Any?, tag: Int) {}

    override fun getCache(): Any? {
        return null
    }

    /**
     * Initial load from the base class: first page with the loading overlay.
     */
    override fun getData() {
        super.getData()
        getData(true, true)
    }

    override fun reloadData() {
        getData(true, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            // A null event throws here and is swallowed by the outer catch, as is any other
            // exception, such as a failed cast, so bad events are dropped.
            when (data!!.tag) {
                100010 -> {
                    val bb = data.data
                    // The bean is passed to every progress view holder; each holder decides for
                    // itself whether it matches.
                    if (bb is All_mag_page.MagListBean) {
                        val s = bb.state
                        callAdapter(adapter, bb)
                    }
                }
                100036 -> {
                    val magId = data.data
                    if (magId is Int) {
                        // The magazine is looked up by id in the download registry; the update
                        // keeps its maxSize and zeroes state, downloaded size, progress and
                        // download time.
                        val mag = DownloadMagUtils.getDownData()?.get(magId)
                        mag?.update(0, mag!!.maxSize, 0, 0, 0)
                        callAdapter(adapter, mag)
                    }
                }
                100040 -> {
                    // This cast throws if the payload is some other type, which the outer catch
                    // absorbs.
                    val bb = data.data as UploadLogBean?
                    if (bb != null) {
                        resetDataPercent(bb, datas, adapter)
                    }
                }
                else -> {
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Linear search by magazine id that stops at the first match, copies the logged read
     * percentage and redraws the whole grid; returns whether an item matched.
     */
    private fun resetDataPercent(log: UploadLogBean?, data: ArrayList<All_mag_page.MagListBean>?, adapter: HomeMagzineViewAdapter?): Boolean {
        if (data != null) {
            for (item in data) {
                if (item != null && item!!.id == log!!.magId) {
                    item!!.readPercent = log!!.readPercent
                    adapter?.notifyDataSetChanged()
                    return true
                }
            }
        }
        return false
    }

    /**
     * Broadcasts to all view holders registered in the adapter's progressCall list, skipping null
     * entries; nothing happens when the list is missing or empty.
     */
    private fun callAdapter(adapter: HomeMagzineViewAdapter?, `val`: All_mag_page.MagListBean?) {
        if (adapter != null && adapter!!.progressCall != null) {
            val progressCall: ArrayList<HomeMagzineViewholder>? = adapter!!.progressCall
            if (progressCall != null && progressCall.size > 0) {
                for (viewholder in progressCall) {
                    if (viewholder == null) {
                        continue
                    }
                    viewholder!!.call(`val`)
                }
            }
        }
    }

    /**
     * 获取下载信息
     */
    private fun forDownData() {
        // For each item, download fields come from the in-memory registry once it is initialised,
        // and from the database before that.
        if (datas != null && datas!!.size > 0) {
            for (item in datas!!) {
                if (item == null) {
                    continue
                }
                var mag: All_mag_page.MagListBean? = null
                if (DownloadMagUtils.isInitFinish) {
                    mag = DownloadMagUtils.getDownData()?.get(item!!.id)
                } else {
                    mag = DBManager.getInstance(NewsApplication.instance).getDownloadMag(item!!.id)
                }
                if (mag != null) {
                    // The arguments follow the order state, maxSize, downloadSize, progress,
                    // downloadTime.
                    item!!.update(mag!!.state, mag!!.maxSize, mag!!.downloadSize, mag!!.progress, mag!!.downloadTime)
                    // Stores the item's read percentage in the database.
                    NewsApplication.dbManager?.updateReadPrecent(item!!.id, item!!.readPercent)
                }
            }
        }
    }

    /**
     * 显示下载数据
     */
    fun showDownData(rep: Has_buy_magazine?) {
        val pageInfo: BaseModel.PageInfoBean? = rep?.pageInfo
        if (pageInfo != null) {
            // The server's nextAble flag decides whether load-more stays on. Without page info, a
            // full page means more may follow: 30 items with pageSize 30 gives true, 29 gives
            // false.
            adapter?.setDatas(datas, pageInfo!!.nextAble)
        } else {
            adapter?.setDatas(datas, rep!!.magList.size >= pageSize)
        }
    }

    private fun setDownData(rep: Has_buy_magazine?) {
        // When the registry is ready, state is merged and shown right away; otherwise the same two
        // steps run in a coroutine tied to the fragment's lifecycle.
        if (DownloadMagUtils.isInitFinish) {
            forDownData()
            showDownData(rep)
        } else {
            // Before the download registry is ready, download state is read from the database on
            // the main thread, where the shared list is also changed.
            lifecycleScope.launch(Dispatchers.Main) {
                forDownData()
                withContext(Dispatchers.Main) {
                    showDownData(rep)
                }
            }
        }
    }
}
