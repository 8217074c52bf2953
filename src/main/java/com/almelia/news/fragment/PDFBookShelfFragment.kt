/*
 * Shows the user's PDF magazine shelf as a two-column grid that pages through a server list,
 * showing the saved first page before the network answer arrives, and lets the user pick magazines
 * to remove from the shelf or to delete only their local files. getData drives loading: it moves
 * pageNo, loads the cache on refresh, and hands each response to setData, which fills datas, saves
 * page 0 to the cache and merges download state through setDownData. Selection lives in
 * selectDatas keyed by magazine id. The adapter callback, select-all and clearSelect keep it
 * current, and collectSelectedIds turns it into ids and a comma list for del and del_only.
 * EventBus events, registered in getViews and dropped in onDestroy, update read percent, reset a
 * download or force a reload.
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
import com.tencent.mmkv.MMKV
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.T
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.database.DBManager
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.BaseModel
import com.almelia.news.model.Bookshelf
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.UploadLogBean
import com.almelia.news.ui.adapter.HomePDFViewAdapter
import com.almelia.news.util.BookShelfCallBack
import com.almelia.news.util.BookShelfPDFCacheUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.DownloadMagUtils
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.RxUtils
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Edit mode is two states kept in step: the adapter's isEdit flag and the bottom bar visibility,
 * which is mirrored into GlobleData.
 */
class PDFBookShelfFragment : AddLoadingViewFragment(), KTDialogUtils, BookShelfCallBack, RxUtils.OnClickInterf {

    /**
     * Used only as the key for the local shelf cache; the request itself sends magType 1
     * literally.
     */
    var magType = 1
    /**
     * Zero-based page counter; while it is 0, the next accepted response replaces the list instead
     * of appending to it.
     */
    var pageNo = 0
    /**
     * Sent as the request page size and also used by showDownData as the full-page threshold for
     * deciding that more pages exist.
     */
    var pageSize = 30
    var isLoadFile = false

    var adapter: HomePDFViewAdapter? = null
    var datas: ArrayList<All_mag_page.MagListBean>? = null

    /**
     * Selected magazines keyed by id, so selecting the same magazine twice overwrites rather than
     * duplicates, and forDownData restores selections from it after a reload.
     */
    var selectDatas: HashMap<Int, All_mag_page.MagListBean>? = null

    /**
     * ids and stringBuilder are rebuilt by collectSelectedIds and read later by the delete confirm
     * callbacks, so they hold whatever the last collection built.
     */
    var ids: ArrayList<Int>? = null
    var stringBuilder: StringBuilder? = null

    var seletIds: Set<Int>? = null

    /**
     * Label texts of the select-all toggle; checkall compares the current label with check_str1 to
     * decide which way to switch.
     */
    val check_str1 = "全选"
    val check_str2 = "取消全选"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_pdfbookshelfmineitem, null)
    }

    override fun getViews(rootView: View) {
        super.getViews(rootView)
        selectDatas = HashMap()
        adapter = HomePDFViewAdapter(mActivity, 2)

        datas = ArrayList()
        // The adapter shares this same list object, so setData's clear and addAll change what the
        // adapter shows without reassigning it.
        adapter?.datas = datas
        adapter?.setOnLoadMoreListener { getData(false, false) }
        // Mirrors the adapter's per-item select flag into selectDatas: select 1 adds the item by
        // id, select 0 removes it, and any other value or a null item leaves the map unchanged.
        adapter?.callback = object : com.almelia.news.util.Callback<All_mag_page.MagListBean> {
            override fun call(type: All_mag_page.MagListBean?) {
                val isSelect = (type != null && 1 == type.select)
                if (isSelect) {
                    selectDatas?.put(type!!.id, type)
                } else {
                    if (type != null && 0 == type!!.select) {
                        selectDatas?.remove(type!!.id)
                    }
                }
            }
        }
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = GridLayoutManager(mActivity, 2)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        // Pull-to-refresh reloads page 0 without the loading overlay; pulling is allowed only when
        // the grid is scrolled to its top.
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getData(true, false)
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RecyclerView>(R.id.recyclerView), header)
            }
        })
        registerEventBus()
        // Brings a new view into the edit state recorded in GlobleData; changeEdit flips both the
        // adapter flag and the bottom bar, so it runs only on a mismatch.
        val isedit = GlobleData.BookShelfMineFragment_IsEdit
        if (isedit != adapter?.isEdit) {
            changeEdit()
        }
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * Called from both response callbacks. It stops the load-more state and the loading view at
     * once but finishes the pull header 500 ms later, looking the layout up again inside the
     * delayed task because the view may be gone by then.
     */
    override fun refreshComplete() {
        adapter?.setLoading(false)
        removeLoadingView(false)
        if (mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout) != null) {
            mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({
                if (mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout) != null) {
                    mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
                }
            }, 500)
        }
    }

    /**
     * Shows the saved shelf for magType; setData runs with isNetData false, so the cache is not
     * written back.
     */
    private fun loadFromFile() {
        val cacheMag = BookShelfPDFCacheUtil.loadCache(mActivity, magType)
        if (cacheMag != null) {
            setData(false, cacheMag)
        }
    }

    /**
     * Only a response with status 1 changes the list. At pageNo 0 the list is cleared first and a
     * network page is saved as the new cache; later pages append. Example: the cache shows 30
     * items and network page 0 arrives with 25, so the list ends with 25. Any other status,
     * including the empty Bookshelf from a failed parse, keeps the list and, at page 0, runs the
     * connectivity check. postBookShelfHelpRefrsh runs in every branch.
     */
    private fun setData(isNetData: Boolean, cache: Bookshelf?) {
        if (cache != null && cache.status == 1) {
            if (pageNo == 0) {
                datas?.let { synchronized(it) { it.clear() } }
                if (isNetData) {
                    BookShelfPDFCacheUtil.saveCache(mActivity, magType, cache)
                }
            }
            if (cache.magList != null) {
                datas?.let { synchronized(it) { it.addAll(cache.magList) } }
                //设置状态
                setDownData(cache)
            }
            // The empty view shows only when the whole list is empty after this page, not when a
            // later page alone comes back empty.
            if (datas != null && datas!!.size == 0) {
                mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                postBookShelfHelpRefrsh()
            } else {
                mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                postBookShelfHelpRefrsh()
            }
        } else {
            if (pageNo == 0) {
                NetWorkUtils.dataConnected(mActivity)
            }
            postBookShelfHelpRefrsh()
        }
    }

    /**
     * isRefresh true restarts at page 0 and first shows the cache; false asks for the next page.
     * isShowDialogTips adds the loading overlay. Clearing isNeedRefresh here stops onResume and
     * setUserVisibleHint from reloading again until the flag is set anew.
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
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
        val param = RequestParams()
        param.put("magType", 1)
        // Captured so the callbacks can tell whether pageNo changed while the request was in
        // flight.
        val requestPageNo = pageNo
        param.put("pageNo", pageNo)
        param.put("isPdf", 1)
        param.put("pageSize", pageSize)
        HttpUtil.get(API.API_GET_bookshelf, param, object : CustomerJsonHttpResponseHandler<Bookshelf>() {

            // A body that fails to parse becomes an empty Bookshelf, which setData then treats as
            // a failed page instead of throwing.
            override fun parseResponse(content: String?, isFromCache: Boolean): Bookshelf {
                try {
                    return JSonHelper.DeserializeJsonToObject(Bookshelf::class.java, content) as Bookshelf
                } catch (e: Exception) {
                    return Bookshelf()
                }

            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, rawJsonResponse: String?, response: Bookshelf?) {
                refreshComplete()
                setData(true, response)
                // Rolls back a failed load-more so the same page is asked for next time. Example:
                // pageNo goes from 2 to 3 and page 3 fails, so pageNo returns to 2 and the next
                // scroll asks for 3 again. If a refresh reset pageNo to 0 meanwhile, 0 differs
                // from 3 and nothing is rolled back.
                if (!isRefresh && pageNo == requestPageNo && (response == null || response.status != 1)) {
                    pageNo--
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, rawJsonData: String?, errorResponse: Bookshelf?) {
                refreshComplete()
                if (pageNo == 0) {
                    NetWorkUtils.dataConnected(mActivity)
                }
                // Same rollback as in onSuccess, applied to any transport or HTTP failure.
                if (!isRefresh && pageNo == requestPageNo) {
                    pageNo--
                }
            }
        }, mActivity)
    }

    /**
     * Initial load is a page 0 refresh with the loading overlay; reloadData below does the same
     * from the reload view.
     */
    override fun getData() {
        super.getData()
        getData(true, true)
    }

    override fun reloadData() {
        getData(true, true)
    }

    override fun onResume() {
        super.onResume()
        if (isNeedRefresh) {
            getData(true, false)
        }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isNeedRefresh && isVisibleToUser && this.isVisible) {
            getData(true, false)
        }
    }

    /**
     * Runs on the main thread because the handlers touch the adapter and views; any exception in a
     * handler is swallowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            val tag = data?.tag
            when (tag) {
                // 100040 carries an UploadLogBean whose read percent is copied onto the matching
                // magazine.
                100040 ->
                    if (data?.data != null) {
                        val log = data?.data as UploadLogBean
                        //更新下载的阅读百分比
                        resetDataPercent(data?.data as UploadLogBean, datas, adapter)
                    }
                // 100036 carries a magazine id. Its entry in the download map is reset to state 0
                // with zero progress while keeping maxSize, and the adapter's progress holders are
                // told.
                100036 -> {
                    if (data?.data != null && data?.data is Int) {
                        val mag = DownloadMagUtils.getDownData()?.get(data.data as Int)
                        mag?.update(0, mag.maxSize, 0, 0, 0)
                        callAdapter(adapter, mag)
                    }
                }
                // 100055 forces a page 0 reload; del and del_only post it too, so this fragment
                // reloads itself after a removal.
                100055 -> getData(true, false)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Updates only the first magazine with the log's id and redraws the whole grid; returns
     * whether a match was found.
     */
    private fun resetDataPercent(log: UploadLogBean,
                                 data: ArrayList<All_mag_page.MagListBean>?, adapter: HomePDFViewAdapter?): Boolean {
        if (data == null) {
            return false
        }
        for (mag in data) {
            if (mag == null) continue
            if (mag.id == log.magId) {
                mag.readPercent = log.readPercent
                adapter?.notifyDataSetChanged()
                return true
            }
        }
        return false
    }

    /**
     * Passes bean to each registered progress holder; changeEdit passes null to make them redraw.
     */
    private fun callAdapter(adapter: HomePDFViewAdapter?, bean: All_mag_page.MagListBean?) {
        if (adapter == null) return
        if (adapter.progressCall == null) return
        if (adapter.progressCall!!.size > 0) {
            for (viewholder in adapter.progressCall!!) {
                if (viewholder == null) continue
                viewholder.call(bean)
            }
        }
    }

    /**
     * Merges stored download state into every item while holding the list's lock, so setData
     * cannot clear or append meanwhile. Once DownloadMagUtils has finished init, state comes from
     * the in-memory download map; otherwise it comes from the database, which is why setDownData
     * may run this on an IO thread. It also writes each downloaded item's read percent back to the
     * database and restores select flags from selectDatas by id.
     */
    private fun forDownData() {
        if (datas != null && datas!!.size > 0) synchronized(datas!!) {
            for (mag in datas!!) {
                if (mag == null) continue
                val downData =
                    if (DownloadMagUtils.isInitFinish) {
                        DownloadMagUtils.getDownData()?.get(mag.id)
                    } else {
                        DBManager.getInstance(NewsApplication.instance).getDownloadMag(
                            mag.id
                        )
                    }
                if (downData != null) {
                    mag.update(
                        downData.state, downData.maxSize,
                        downData.downloadSize, downData.progress, downData.downloadTime
                    )
                    NewsApplication.dbManager?.updateReadPrecent(mag.id, mag.readPercent)
                }
                //根据id，更新选中状态
                val data = selectDatas?.get(mag.id)
                if (data != null) {
                    mag.select = data.select
                }
            }
        }
    }

    /**
     * Tells the adapter whether more pages exist. With pageInfo present, nextAble decides, and if
     * nextAble is null setDatas is not called. Without pageInfo, a full page means more: with
     * pageSize 30, 30 items give true and 12 give false.
     */
    internal fun showDownData(mags: Bookshelf?) {
        if (mags?.pageInfo != null) {
            mags.pageInfo?.nextAble?.let { adapter?.setDatas(datas, it) }
        } else {
            adapter?.setDatas(datas, mags?.magList?.size!! >= pageSize)
        }
    }

    /**
     * 设置缓存的 下载数据
     */
    private fun setDownData(mags: Bookshelf) {
        // When the download map is ready, the merge runs inline; otherwise the database read moves
        // to IO and the adapter update returns to Main.
        if (DownloadMagUtils.isInitFinish) {
            forDownData()
            showDownData(mags)
        } else {
            lifecycleScope.launch(Dispatchers.IO) {
                forDownData()
                withContext(Dispatchers.Main) {
                    showDownData(mags)
                }
            }
        }
    }

    override fun getCache(): Any? {
        return null
    }

    override fun bindListener() {
        super.bindListener()
        RxUtils.rxClick(mMainView?.findViewById<SkinImageView>(R.id.img_checkall), this)
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_checkall), this)
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_del_only), this)
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_del), this)
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.img_checkall, R.id.tv_checkall -> checkall()
            R.id.tv_del -> del()
            R.id.tv_del_only -> del_only()
        }
    }

    /**
     * 全选
     */
    private fun checkall() {
        // The label text is the toggle state: while it reads check_str1, a tap selects everything
        // and switches the label and icon; otherwise it clears everything.
        if (check_str1 == mMainView?.findViewById<SkinTextView>(R.id.tv_checkall)?.text) {
            mMainView?.findViewById<SkinTextView>(R.id.tv_checkall)?.text = check_str2
            mMainView?.findViewById<SkinImageView>(R.id.img_checkall)?.setImageResource(R.drawable.down_button_selected)
            checkALL(true)
        } else {
            mMainView?.findViewById<SkinTextView>(R.id.tv_checkall)?.text = check_str1
            mMainView?.findViewById<SkinImageView>(R.id.img_checkall)?.setImageResource(R.drawable.checkall_normal)
            checkALL(false)
        }
    }

    /**
     * After confirmation, deletes only the local PDF files and stored keys of the selected
     * magazines; the shelf entries stay on the server.
     */
    private fun del_only() {
        collectSelectedIds()
        // collectSelectedIds always leaves a builder, so an empty one means nothing is selected.
        if (stringBuilder != null && stringBuilder!!.length == 0) {
            T.showBlackMessage(mActivity, "未选中任何杂志哦！")
            return
        }
        //删除确认提示
        confirmDialog(mActivity, "确定删除下载内容？删除后仍保留在书架，可重新下载", "取消", "删除", com.almelia.news.util.Callback<Int> {
            clearPDF(ids!!)
            //刷新
            EventBus.getDefault().post(RefreshEvent(100039))
            //刷新BookShelf_列表
            EventBus.getDefault().post(RefreshEvent(100055))
        })
    }


    /**
     * Removes the selected magazines from the server shelf, sending ids as a comma list with isPdf
     * 1. Local files are cleared only after a response with status 1, on an IO thread behind a
     * loading view; a failed call or any other status only shows a message.
     */
    private fun del() {
        collectSelectedIds()
        if (stringBuilder != null && stringBuilder!!.length == 0) {
            T.showBlackMessage(mActivity, "未选中任何杂志哦！")
            return
        }
        //删除确认提示
        confirmDialog(mActivity, "确定要移出书架吗?", "取消", "移出", com.almelia.news.util.Callback<Int> {
            val params = RequestParams()
            params.put("ids", stringBuilder.toString())
            params.put("isPdf", 1)
            addLoadingView()
            HttpUtil.delete(API.API_DEL_remove_bookshelf, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {

                override fun parseResponse(content: String?, isFromCache: Boolean): BaseModel {
                    try {
                        return JSonHelper.DeserializeJsonToObject(BaseModel::class.java, content) as BaseModel
                    } catch (e: Exception) {
                        return BaseModel()
                    }

                }

                override fun onSuccess(statusCode: Int, headers: Array<Header>?, rawJsonResponse: String?, response: BaseModel?) {
                    removeLoadingView(false)
                    if (response != null && response?.status == 1) {
                        EventBus.getDefault().post(RefreshEvent(100039))
                        //刷新BookShelf_列表
                        EventBus.getDefault().post(RefreshEvent(100055))
                        addLoadingView()
                        lifecycleScope.launch(Dispatchers.IO) {
                            clearPDF(ids!!)
                            withContext(Dispatchers.Main) {
                                removeLoadingView(false)
                            }
                        }
                    } else {
                        T.showBlackMessage(mActivity, "移出失败")
                    }
                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, rawJsonData: String?, errorResponse: BaseModel?) {
                    removeLoadingView(false)
                    T.showBlackMessage(mActivity, "移出失败")
                }
            }, mActivity)
            // Logged as soon as the request is sent, whatever its outcome.
            MobclickAgentUtils.mobclick_bookshelf_remove(context)
        })

    }

    /**
     * For each id, removes two files in filesDir and the MMKV keys of the same names: for id 42
     * these are PDF42Preview and PDF42. Runs on the main thread from del_only and on IO from del.
     */
    internal fun clearPDF(ids: ArrayList<Int>) {
        for (i in ids) {
            /**清除当前PDF缓存*/
            val file = File(context?.filesDir, "PDF" + i + "Preview")
            file.delete()
            MMKV.defaultMMKV().remove("PDF" + i + "Preview")
            val file2 = File(context?.filesDir, "PDF" + i)
            file2.delete()
            MMKV.defaultMMKV().remove("PDF" + i)
        }
    }

    /**
     * 获取选择数据的id
     * @return
     */
    private fun collectSelectedIds(): StringBuilder? {
        // Rebuilds ids and the comma list from the selectDatas keys and returns the builder. Keys
        // 3, 7 and 9 give "3,7,9", in the map's iteration order. An empty selection leaves an
        // empty builder, and an exception is swallowed, keeping whatever was built so far.
        try {
            ids = ArrayList<Int>()
            if (stringBuilder == null) {
                stringBuilder = StringBuilder()
            } else {
                stringBuilder?.setLength(0)
            }
            if (selectDatas != null && selectDatas!!.size > 0) {
                seletIds = getSelectIds()
                if (seletIds != null && seletIds!!.size > 0) {
                    for (integer in seletIds!!) {
                        val id = integer
                        ids?.add(id)
                        if (stringBuilder != null && stringBuilder?.length == 0) {
                            stringBuilder?.append(id)
                        } else {
                            stringBuilder?.append(",")
                            stringBuilder?.append(id)
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }

        return stringBuilder
    }

    override fun getDataSize(): Int {
        return if (datas != null) datas!!.size else 0
    }

    override fun getEditState(): Int {
        // Reports edit mode as 1 or 0 from the adapter flag.
        return if (adapter?.isEdit == true) 1 else 0
    }

    /**
     * Toggles edit mode: setBottomBt flips the bottom bar and the GlobleData flag, and the adapter
     * flag flips here. Entering edit mode starts with no selection.
     */
    override fun changeEdit() {
        setBottomBt()
        if (adapter != null && adapter!!.isEdit) {
            adapter?.isEdit = false
        } else {
            adapter?.isEdit = true
            clearSelect()
        }
        callAdapter(adapter, null)
    }

    private fun setBottomBt() {
        val bottom_two = mMainView?.findViewById<RelativeLayout>(R.id.rl_bottom)
        // Current bar visibility decides the new state; GlobleData records it so a later getViews
        // opens in the same mode.
        if (bottom_two != null && bottom_two.visibility == View.GONE) {
            bottom_two.visibility = View.VISIBLE
            GlobleData.BookShelfMineFragment_IsEdit = true
        } else {
            bottom_two?.visibility = View.GONE
            GlobleData.BookShelfMineFragment_IsEdit = false
        }
    }

    private fun clearSelect() {
        if (selectDatas != null) {
            selectDatas!!.clear()
        }
        if (datas != null && datas!!.size > 0) {
            for (mag in datas!!) {
                if (mag == null) continue
                mag.select = 0
            }
        }
    }

    /**
     * Marks every item selected and puts each into selectDatas by id.
     */
    private fun addAllSelect() {
        if (datas != null && datas!!.size > 0) {
            for (mag in datas!!) {
                if (mag != null) {
                    mag.select = 1
                }
                selectDatas?.put(mag.id, mag)
            }
        }
    }

    fun checkALL(isCheck: Boolean) {
        if (isCheck) {
            addAllSelect()
        } else {
            clearSelect()
        }
        // Redraws the whole grid after the select flags change.
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Returns the map's live key set, not a copy, so later selection changes show through it.
     */
    fun getSelectIds(): Set<Int>? {
        return if (selectDatas != null) {
            selectDatas!!.keys
        } else null
    }
}
