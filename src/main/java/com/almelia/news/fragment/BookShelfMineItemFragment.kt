/*
 * Shows one category of the bookshelf as a two-column paged grid with pull-to-refresh, edit mode
 * and multi-select. A refresh first paints the cached shelf for this magType, then requests page
 * zero from the server. Load-more requests the next page, and a failed or rejected page rolls
 * pageNo back. Each page is merged with download state from DownloadMagUtils or the database
 * before the adapter gets it. EventBus events update progress and read percentage in place, while
 * the host drives edit mode and selection through the BookShelfCallBack overrides, checkALL and
 * getSelectIds.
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
import com.almelia.news.common.GlobleData
import com.almelia.news.database.DBManager
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.Bookshelf
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.UploadLogBean
import com.almelia.news.ui.adapter.HomeMagzineViewAdapter
import com.almelia.news.util.BookShelfCacheUtil
import com.almelia.news.util.BookShelfCallBack
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.DownloadMagUtils
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.NetWorkUtils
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

/**
 * 书架分类Fagment
 *
 */
class BookShelfMineItemFragment : AddLoadingViewFragment(), KTDialogUtils, BookShelfCallBack {
    var isLoadFile: Boolean = false
    /**
     * Zero-based index of the last requested page: getData resets it to 0 on refresh and
     * increments it for load-more.
     */
    var pageNo = 0
    /**
     * Sent as pageSize, and also used to guess whether another page exists when a response has no
     * pageInfo.
     */
    var pageSize = 30
    /**
     * The list handed to the adapter on each setDatas call; pages are appended to it, and it is
     * cleared when a page-0 response with status 1 arrives.
     */
    var datas: ArrayList<All_mag_page.MagListBean>? = null
    /**
     * Category sent to the server and key of the shelf cache; set through initOptions.
     */
    var magType: Int = 0;
    var adapter: HomeMagzineViewAdapter? = null;
    /**
     * Selected items keyed by id, kept apart from datas so that forDownData can copy the select
     * flag back onto freshly loaded beans after a reload.
     */
    var selectDatas: HashMap<Int, All_mag_page.MagListBean>? = null

    override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_bookshelfmineitem, null)
    }

    /**
     * Returns this so the call can be chained where the fragment is created.
     */
    fun initOptions(magType: Int): BookShelfMineItemFragment {
        this.magType = magType
        return this
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    /**
     * Builds the adapter, grid and pull handler, registers for EventBus, then brings the adapter's
     * edit flag into line with the shared GlobleData flag.
     */
    override fun getViews(rootView: View?) {
        super.getViews(rootView)
        selectDatas = HashMap()
        adapter = HomeMagzineViewAdapter(mActivity, 2)
        datas = ArrayList()
        adapter?.setDatas(datas)
        adapter?.setOnLoadMoreListener {
            getData(false, false)
        }
        // Item taps report the toggled select value: 1 adds the item to selectDatas by id, 0
        // removes it, and any other value is ignored.
        adapter?.callback = object : Callback<All_mag_page.MagListBean> {
            override fun call(mag_list: All_mag_page.MagListBean?) {
                if (mag_list != null && mag_list.select == 1) {
                    selectDatas?.put(mag_list.id, mag_list)
                }else if (mag_list != null && mag_list.select == 0) {
                    selectDatas?.remove(mag_list.id)
                }
            }

        }
        mMainView?.findViewById<RecyclerView?>(R.id.recyclerView)
            ?.setLayoutManager(GridLayoutManager(mActivity, 2))
        mMainView?.findViewById<RecyclerView?>(R.id.recyclerView)?.setAdapter(adapter)
        mMainView?.findViewById<PtrClassicFrameLayout?>(R.id.ptframelayout)
            ?.setPtrHandler(object : PtrHandler {
                override fun checkCanDoRefresh(
                    frame: PtrFrameLayout?,
                    content: View?,
                    header: View?
                ): Boolean {
                    // A pull-down only starts when the RecyclerView is scrolled to its top.
                    return PtrDefaultHandler.checkContentCanBePulledDown(
                        frame,
                        mMainView?.findViewById<RecyclerView>(
                            R.id.recyclerView
                        ), header
                    )
                }

                override fun onRefreshBegin(view: PtrFrameLayout?) {
                    getData(true, false)
                }
            })
        // Balanced by unregisterEventBus in onDestroy.
        registerEventBus()
        val bookShelfMineFragment_IsEdit = GlobleData.BookShelfMineFragment_IsEdit
        // changeEdit toggles, so it is called only when the adapter's flag differs from
        // GlobleData.BookShelfMineFragment_IsEdit; after this the two agree.
        if (adapter == null || bookShelfMineFragment_IsEdit != adapter!!.isEdit) {
            changeEdit()
        }
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * Clears the adapter's loading flag and hides the loading view; the pull header is closed 500
     * ms later.
     */
    override fun refreshComplete() {
        adapter?.isLoading = false
        removeLoadingView(false)
        mMainView?.findViewById<PtrClassicFrameLayout?>(R.id.ptframelayout)
            ?.postDelayed({
                mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
            }, 500L)
    }


    /**
     * Shows the cached shelf for magType, if there is one, as non-network data so it is not
     * written back to the cache.
     */
    private fun loadFromFile() {
        val obj = BookShelfCacheUtil.loadCache(mActivity, magType)
        if (obj != null) {
            setData(false, obj)
        }
    }

    /**
     * Applies a response only when its status is 1: on page 0 the list is cleared first and
     * network data is cached. Otherwise NetWorkUtils.dataConnected is called for page 0 only.
     * postBookShelfHelpRefrsh runs in both cases.
     */
    private fun setData(isNetData: Boolean, response: Bookshelf?) {
        if (response != null && response.status == 1) {
            if (pageNo == 0) {
                datas?.clear()
                if (isNetData) {
                    BookShelfCacheUtil.saveCache(mActivity, magType, response)
                }
            }
            if (response.magList != null) {
                datas?.addAll(response.magList)
                setDownData(response)
            }
            // The empty tip shows only when the list is still empty after appending, for example
            // page 0 with an empty magList.
            val isEmptyTip = datas?.isEmpty() == true
            (mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata))?.setVisibility(if (isEmptyTip) View.VISIBLE else View.GONE)
            postBookShelfHelpRefrsh()
        } else {
            if (pageNo == 0) {
                NetWorkUtils.dataConnected(mActivity)
            }
            postBookShelfHelpRefrsh()
        }

    }


    /**
     * 执行网络访问
     *
     * @param isRefresh
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        // Cleared at once so that onResume and setUserVisibleHint do not start a second load.
        isNeedRefresh = false
        if (isRefresh) {
            // pageNo is reset before the cached shelf is shown, so setData applies the cache as
            // the first page.
            pageNo = 0
            loadFromFile()
        } else {
            pageNo++
        }
        if (isShowDialogTips) {
            removeLoadingView(true)
            addLoadingView()
        }
        setReloadViewGone()
        val params = RequestParams()
        params.put("magType", magType)
        // Captured so that a callback rolls pageNo back only if no other request has changed it in
        // the meantime.
        val requestPageNo = pageNo
        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        HttpUtil.get(API.API_GET_bookshelf, params,
            object : CustomerJsonHttpResponseHandler<Bookshelf?>() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>,
                    responseString: String,
                    response: Bookshelf?
                ) {

                    refreshComplete()
                    setData(true, response)
                    // Example: load-more raised pageNo from 2 to 3. If page 3 comes back with a
                    // status other than 1 and pageNo is still 3, it returns to 2, so the next
                    // load-more asks for page 3 again. Refreshes are never rolled back.
                    if (!isRefresh && pageNo == requestPageNo && (response == null || response.status != 1)) {
                        pageNo--
                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    throwable: Throwable?,
                    responseString: String?,
                    errorResponse: Bookshelf?
                ) {
                    refreshComplete()
                    // The connection check runs only when the first page fails.
                    if (pageNo == 0) {
                        NetWorkUtils.dataConnected(mActivity)
                    }
                    // Same rollback rule as in onSuccess: only for load-more, and only if pageNo
                    // is unchanged since the request.
                    if (!isRefresh && pageNo == requestPageNo) {
                        pageNo--
                    }
                }

                @SuppressWarnings("unchecked")
                override fun parseResponse(responseString: String, isFailure: Boolean): Bookshelf {
                    try {
                        return JSonHelper.DeserializeJsonToObject(
                            Bookshelf::class.java, responseString
                        )
                    } catch (e: Exception) {
                        return Bookshelf()
                    }
                }

            }, mActivity
        )
    }

    /**
     * The reload view retries with a fresh first page and the loading overlay.
     */
    override fun reloadData() {
        getData(true, true)
    }

    override fun onResume() {
        super.onResume()
        // Reloads only if a refresh was flagged and getData has not cleared the flag yet.
        if (isNeedRefresh) {
            getData(true, false)
        }
    }
    override fun getData() {
        super.getData()
        getData(true, true);
    }
    /**
     * No cache object is offered to the base class; BookShelfCacheUtil handles the shelf cache
     * instead.
     */
    override fun getCache(): Any? {
        return null
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Loads on becoming visible only if a refresh is pending and the fragment is actually
        // visible.
        if (isNeedRefresh && isVisibleToUser && isVisible) {
            getData(true, false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            // 100036 treats data as a download id and zeroes that item's progress fields, keeping
            // maxSize. 100010 forwards an updated bean, and 100040 applies a read percentage. Any
            // exception from a cast or lookup is caught and dropped.
            when (data?.tag) {
                100036 -> if (data.data is Int) {
                    var bean: All_mag_page.MagListBean? = null
                    val downData = DownloadMagUtils.getDownData()
                    if (downData != null) {
                        bean = downData[data.data as Int]
                    }
                    if (bean != null) {
                        bean.update(0, bean.maxSize, 0L, 0, 0L)
                    }
                    callAdapter(adapter, bean)
                }
                100010 -> if (data.data is All_mag_page.MagListBean) {
                    val bean = data.data as All_mag_page.MagListBean
                    val state = bean.state
                    callAdapter(adapter, bean)
                }
                100040 -> if (data.data != null) {
                    val get = data.data as UploadLogBean
                    resetDataPercent(get, datas, adapter);
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Finds the first item whose id equals get.magId, copies its readPercent and redraws the whole
     * grid; returns whether a match was found.
     */
    private fun resetDataPercent(get: UploadLogBean, data: ArrayList<All_mag_page.MagListBean>?, adapter: HomeMagzineViewAdapter?): Boolean {
        if (data != null) {
            for (bean in data) {
                if (bean != null && bean.id == get.magId) {
                    bean.readPercent = get.readPercent
                    adapter?.notifyDataSetChanged()
                    return true
                }
            }
        }
        return false
    }

    /**
     * Sends the bean, which may be null, to every registered progress view holder.
     */
    private fun callAdapter(adapter: HomeMagzineViewAdapter?, bean: All_mag_page.MagListBean?) {
        if (adapter != null && adapter.progressCall != null) {
            val call = adapter.progressCall!!
            if (call.size > 0) {
                for (viewholder in call) {
                    viewholder?.call(bean)
                }
            }
        }
    }

    /**
     * For each item, copies download state from the in-memory map once DownloadMagUtils is
     * initialised, or from the database before that, and writes the item's read percentage to the
     * database. It also restores select from selectDatas, so items ticked before a reload stay
     * ticked.
     */
    private fun forDownData() {
        if (datas != null && datas!!.size > 0) {

            for (bean in datas!!) {
                if (bean != null) {
                    val bean1: All_mag_page.MagListBean? =
                        if (DownloadMagUtils.isInitFinish) DownloadMagUtils.getDownData()
                            ?.get(bean.id) else DBManager.getInstance(
                            NewsApplication.instance
                        ).getDownloadMag(bean.id)
                    if (bean1 != null) {
                        bean.update(
                            bean1.state,
                            bean1.maxSize,
                            bean1.downloadSize,
                            bean1.progress,
                            bean1.downloadTime
                        )
                        NewsApplication.dbManager?.updateReadPrecent(bean.id, bean.readPercent)
                    }
                    val select = selectDatas?.get(bean.id)
                    if (select != null) {
                        bean.select = select.select
                    }
                }
            }
        }
    }


    /**
     * pageInfo.nextAble decides whether the adapter offers another page. Without pageInfo, a full
     * page (for example 30 items of a pageSize of 30) is taken to mean more may follow.
     */
    fun showDownData(response: Bookshelf?) {
        val pageInfo = response?.pageInfo
        if (pageInfo != null) {
                adapter?.setDatas(datas, pageInfo.nextAble)
        }else{
            adapter?.setDatas(datas, response!!.magList.size>=pageSize)
        }
    }

    /**
     * Once DownloadMagUtils has finished initialising, download state comes from its in-memory map
     * on this thread. Until then each item is looked up in the database on the main thread, where
     * the shared list is also changed, and the list is then handed to the adapter.
     */
    private fun setDownData(response: Bookshelf) {
        if (DownloadMagUtils.isInitFinish) {
            forDownData()
            showDownData(response)
        } else {
            lifecycleScope.launch(Dispatchers.Main) {
                forDownData()
                withContext(Dispatchers.Main) {
                    showDownData(response)
                }
            }
        }
    }

    override fun getDataSize(): Int {
        return datas?.size ?: 0;
    }
    /**
     * Returns 1 while the adapter is in edit mode, otherwise 0, including when there is no
     * adapter.
     */
    override fun getEditState(): Int {
        return if (adapter != null&&adapter!!.isEdit) 1 else 0
    }

    /**
     * Toggles edit mode, and entering it clears all selections. Each progress view holder is then
     * called with null.
     */
    override fun changeEdit() {
        if (adapter != null &&adapter!!.isEdit) {
            adapter?.isEdit = false
        } else {
            adapter?.isEdit = true
            clearSelect();
        }
        val call = adapter?.progressCall
        if (call != null && call.size > 0) {
            for (viewholder in call) {
                viewholder?.call(null)
            }
        }
    }

    private fun clearSelect() {
        selectDatas?.clear()
        if (datas != null && datas!!.size > 0) {
            for (bean in datas!!) {
                if (bean != null) {
                    bean.select = 0
                }
            }
        }

    }
    /**
     * Marks every item selected and records it in selectDatas by id.
     */
    private fun addAllSelect() {
        if (datas != null && datas!!.size > 0) {
            for (bean in datas!!) {
                if (bean != null) {
                    bean.select = 1
                }
                selectDatas?.put(bean.id,bean)
            }
        }
    }

    /**
     * Selects or clears all items, then redraws the grid.
     */
    fun checkALL(isCheck: Boolean) {
        if (isCheck) {
            addAllSelect()
        }else{
            clearSelect()
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Returns the live key view of selectDatas, so later selection changes show through it.
     */
    fun getSelectIds(): MutableSet<Int>? {
        return selectDatas?.keys
    }
}
