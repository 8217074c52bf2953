/*
 * Shows the user's reading history, grouped by month, as one flat list in which each group title
 * is followed by its entries, with pull-to-refresh and an edit mode for deleting several entries
 * at once. getData fetches the groups, rebuilds datas, restores each row's selection from
 * selectData by entry id and counts the rows in totalsize. The adapter callback and setSelectAll
 * keep selectData in step with the rows' isSelect flags, and setTvdell turns that into the delete
 * button's opacity and the select-all label. dell sends the selected ids to the server, clears
 * each selected magazine's MMKV store and reloads the list on success. getViews creates
 * selectData, datas and adapter, so the other methods only act after it has run.
 */
package com.almelia.news.fragment

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.loopj.android.http.RequestParams
import com.tencent.mmkv.MMKV
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.customview.skin.PtrClassicFrameLayout
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.Get_mag_read_log_by_month
import com.almelia.news.model.Get_mag_read_log_by_month.LogMagReadGroupsBean
import com.almelia.news.model.Get_mag_read_log_by_month.LogMagReadGroupsBean.LogMagReadsBean
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.ReadLogAdapter
import com.almelia.news.util.BookShelfCallBack
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReadLogFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf, BookShelfCallBack {
    var adapter: ReadLogAdapter? = null
    /**
     * Holds group titles and LogMagReadsBean rows in display order. The same list instance is
     * handed to the adapter, so changes here show after a notify.
     */
    var datas: ArrayList<Any>? = null
    /**
     * Counts only entry rows, not titles, so it can be compared with selectData's size. For
     * example, two groups with 3 and 2 entries give datas a size of 7 but a totalsize of 5.
     */
    var totalsize = 0
    /**
     * Keyed by entry id and kept across reloads, so getData can restore which rows were ticked.
     */
    var selectData: SparseArray<LogMagReadGroupsBean.LogMagReadsBean>? = null

    override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.activity_readlog, null)
    }


    override fun getViews(rootView: View?) {
        super.getViews(rootView)
        selectData = SparseArray()
        adapter = ReadLogAdapter(mActivity)
        datas = ArrayList()
        adapter?.setDatas(datas)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(mActivity)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        //局部刷新
        (mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Refresh is allowed only when the RecyclerView is at its top; this checks the
                // RecyclerView rather than the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RecyclerView>(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Passes false because the pull header already shows progress, so no full loading
                // view is needed.
                getData(false)
            }
        })
        registerEventBus()
    }

    override fun onResume() {
        super.onResume()
        // The list is fetched again, with the loading view, every time the fragment resumes.
        getData(true)
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    override fun reloadData() {
        super.reloadData()
        getData(true)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent) {
    }


    override fun bindListener() {
        super.bindListener()
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_dell), this)
        RxUtils.rxClick(mMainView?.findViewById(R.id.tv_all), this)
        // Runs when the adapter toggles a row. It mirrors the row's flag into selectData, where a
        // put for an id already present replaces the earlier entry.
        adapter?.callback = (object : Callback<LogMagReadGroupsBean.LogMagReadsBean> {
            override fun call(data: LogMagReadGroupsBean.LogMagReadsBean?) {
                data?.run {
                    if (isSelect) {
                        selectData?.put(id, this)
                    } else {
                        selectData?.remove(id)
                    }
                    setTvdell()
                }
            }
        })
    }


    /**
     * Toggles edit mode and shows the edit bar only while editing. Entering edit mode always
     * clears every selection.
     */
    override fun changeEdit() {
        adapter?.setEdit()
        mMainView?.findViewById<LinearLayout>(R.id.rl_edit)?.visibility =
                if (adapter?.isEdit == true) View.VISIBLE else View.GONE
        if (adapter?.isEdit == true) {
            setSelectAll(false)
        }
    }


    /**
     * True marks every entry row and adds it to selectData. False unmarks the rows and clears the
     * whole map, including ids not in the current list. With an empty list nothing changes,
     * including the labels.
     */
    private fun setSelectAll(isSelect: Boolean) {
        val datas = this.datas ?: return
        if (datas.size > 0) {
            for (index in 0 until datas.size) {
                (datas[index] as? LogMagReadsBean)?.run {
                    this.isSelect = isSelect
                    if (isSelect) {
                        selectData?.put(id, this)
                    }
                }
            }
            if (!isSelect) {
                selectData?.clear()
            }
            setTvdell()
            adapter?.notifyDataSetChanged()
        }
    }


    /**
     * The delete button is dimmed to 0.5 with no selection. The label reads "取消全选" only when the
     * selection count equals totalsize, such as 5 of 5. The totalsize > 0 guard stops an empty
     * list with an empty selection from showing it.
     */
    private fun setTvdell() {
        if (selectData?.size() == 0) {
            mMainView?.findViewById<SkinTextView>(R.id.tv_dell)?.alpha = 0.5f
        } else {
            mMainView?.findViewById<SkinTextView>(R.id.tv_dell)?.alpha = 1f
        }
        if (totalsize > 0 && selectData?.size() == totalsize) {
            mMainView?.findViewById<TextView>(R.id.tv_all)?.text = "取消全选"
        } else {
            mMainView?.findViewById<TextView>(R.id.tv_all)?.text = "全选"
        }
        mMainView?.findViewById<SkinTextView>(R.id.tv_dell)?.text = "删除"
    }

    private fun dell() {
        val datas = this.datas ?: return
        if (datas.size > 0) {
            // Selected ids are joined with commas. After the trailing comma is removed, ids 12 and
            // 40 become "12,40".
            val ids = StringBuilder()
            for (index in 0 until datas.size) {
                (datas[index] as? LogMagReadsBean)?.run {
                    if (isSelect) {
                        ids.append(id).append(",")
                        try {
                            // Each selected entry's magazine store is wiped. Exceptions are
                            // swallowed so that one failure does not stop the ids from being
                            // collected.
                            val kv = MMKV.mmkvWithID((magId).toString())
                            kv?.clearAll()
                        } catch (_: Exception) {
                        }
                    }
                }
            }
            if (ids.isNotEmpty() && ids.endsWith(",")) {
                ids.deleteCharAt(ids.length - 1)
            }
            // The event is posted before the request is sent, whatever the server answers.
            EventBus.getDefault().post(RefreshEvent(100039))
            if (ids.isNotEmpty()) {
                removeLoadingView(true)
                addLoadingView()
                setReloadViewGone()
                val params = RequestParams()
                params.put("logMagReadIds", ids)
                HttpUtil.delete(API.API_DELETE_delete_article_read, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {
                    override fun parseResponse(response: String?, isSuccess: Boolean): BaseModel? {
                        return try {
                            // If parsing fails, a fresh BaseModel is returned instead, so
                            // onSuccess still runs and shows the failure toast unless its status
                            // is 1.
                            JSonHelper.DeserializeJsonToObject(Get_mag_read_log_by_month::class.java, response) as BaseModel
                        } catch (e: Exception) {
                            BaseModel()
                        }
                    }

                    override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: BaseModel?) {
                        removeLoadingView(false)
                        // Only on status 1 is the selection dropped and the list fetched again, so
                        // the rows that were deleted disappear.
                        if (response != null && response.status == 1) {
                            selectData?.clear()
                            setTvdell()
                            getData(true)
                        } else {
                            ToastUtil.showToast("删除失败")
                        }
                    }

                    override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, response: BaseModel?) {
                        ToastUtil.showToast("删除失败")
                        removeLoadingView(false)
                    }

                }, mActivity)
            }
        }
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.tv_dell -> {
                // Delete does nothing while no rows are selected.
                if (selectData?.size() == 0) {
                    return
                }
                dell()
            }
            R.id.tv_all -> {
                // The current label text decides whether to select or clear all, so the label
                // itself holds this state.
                val text = mMainView?.findViewById<TextView>(R.id.tv_all)?.text
                if ("全选" == text.toString()) {
                    setSelectAll(true)
                    mMainView?.findViewById<TextView>(R.id.tv_all)?.text = "取消全选"
                } else {
                    setSelectAll(false)
                    mMainView?.findViewById<TextView>(R.id.tv_all)?.text = "全选"
                }
            }
            else -> {

            }
        }
    }


    /**
     * Stops the adapter's loading state and removes the loading view. The pull header is finished
     * 500 ms later.
     */
    override fun refreshComplete() {
        adapter?.setLoading(false)
        super.removeLoadingView(false)
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({
            mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
        }, 500)
    }


    /**
     * When isShowDialogTips is true, the full loading view is shown before the network check, and
     * a missing connection returns early. No query parameters are sent.
     */
    fun getData(isShowDialogTips: Boolean) {
        if (isShowDialogTips) {
            super.removeLoadingView(true)
            super.addLoadingView()
        }
        if (super.isShowNoNet()) {
            return
        }
        super.setReloadViewGone()
        val params = RequestParams()

        HttpUtil.get(API.API_GET_get_mag_read_log_by_month, params, object : CustomerJsonHttpResponseHandler<Get_mag_read_log_by_month>() {
            override fun parseResponse(response: String?, isSuccess: Boolean): Get_mag_read_log_by_month? {
                return try {
                    JSonHelper.DeserializeJsonToObject(Get_mag_read_log_by_month::class.java, response) as Get_mag_read_log_by_month
                } catch (e: Exception) {
                    Get_mag_read_log_by_month()
                }
            }

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: Get_mag_read_log_by_month?) {
                refreshComplete()
                if (response != null && response.status == 1) {
                    // The list is rebuilt from scratch, and the select-all label is reset before
                    // the rows are re-added.
                    datas?.clear()
                    totalsize = 0
                    mMainView?.findViewById<TextView>(R.id.tv_all)?.text = "全选"
                    if (response.logMagReadGroups != null && response.logMagReadGroups.size > 0) {
                        for (index in 0 until response.logMagReadGroups.size) {
                            // A group with a null or empty entry list is skipped entirely, title
                            // included.
                            if (response.logMagReadGroups[index]?.logMagReads != null && response.logMagReadGroups[index].logMagReads.size > 0) {
                                datas?.add(response.logMagReadGroups[index].title)
                                for (jndex in 0 until response.logMagReadGroups[index].logMagReads.size) {
                                    response.logMagReadGroups[index]?.logMagReads?.get(jndex)?.run {
                                        // isHasTop is false only for the first entry of each
                                        // group.
                                        isHasTop = jndex != 0
                                        // The selection is restored from the previous flags by id,
                                        // so ticks survive a reload as long as the id is still
                                        // present.
                                        val logMagReadsBean = selectData?.get(id)
                                        if (logMagReadsBean != null) {
                                            isSelect = logMagReadsBean.isSelect
                                        }
                                        totalsize++
                                        datas?.add(this)
                                    }
                                }
                            }
                        }
                    }
                    setTvdell()
                    // Tells the BookShelfCallBack side to refresh now that getDataSize may have
                    // changed.
                    postBookShelfHelpRefrsh()
                    adapter?.setDatas(datas)
                    // The no-data view appears when no group produced any rows.
                    if (datas?.size == 0) {
                        mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
                    } else {
                        mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                    }

                } else {
                    // A non-1 status shows the reload view, while the old rows stay in datas.
                    super@ReadLogFragment.setReloadViewVisible(SHOHWRELOAD)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, response: Get_mag_read_log_by_month?) {
                refreshComplete()
                super@ReadLogFragment.setReloadViewVisible(SHOHWRELOAD)
            }
        }, mActivity)

    }

    override fun getDataSize(): Int {
        return datas?.size ?: 0
    }

    override fun getEditState(): Int {
        // Returns 1 while editing and 2 otherwise.
        return if (adapter?.isEdit == true) 1 else 2
    }

    override fun getCache(): Any? {
        return null
    }
}
