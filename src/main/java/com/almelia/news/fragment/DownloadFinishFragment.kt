/*
 * Shows magazines whose download state is 2 in a two-column grid. They are loaded from
 * NewsApplication.dbManager on the IO dispatcher and split into a section for the last week and a
 * section for older items, each preceded by a header string in datas. getDataForSql rebuilds
 * datas, list1, list2 and totalsize; first load, pull-to-refresh, deletion and some RefreshEvent
 * tags call it. In edit mode, selectDatas tracks the selection by magazine id, the adapter
 * callback and the two bottom buttons keep it in step, and setEditTab redraws the bottom bar from
 * it and totalsize. Deleting removes database rows, files and download tasks off the main thread,
 * then reloads.
 */
package com.almelia.news.fragment

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.UploadLogBean
import com.almelia.news.ui.adapter.DownloadFinishAdapter
import com.almelia.news.util.BookShelfCallBack
import com.almelia.news.util.Callback
import com.almelia.news.util.FileUtil
import com.almelia.news.util.RxUtils
import com.almelia.news.util.downloadmag.PackageDownloadManager

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DownloadFinishFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf, BookShelfCallBack {
    override fun cache(value: Any?, type: Int) {
    }

    override fun getCache(): Any? {
        return null
    }

    /**
     * Returns 1 while the adapter is in edit mode, 2 when it exists but is not editing, and 0
     * before getViews has created it.
     */
    override fun getEditState(): Int {
        if (adapter != null) {
            return if (adapter!!.isEdit) {
                1
            } else {
                2
            }
        }
        return 0
    }

    /**
     * Header strings are counted too. With three recent items and no older ones, datas holds four
     * entries and this returns 4. It returns -1 only before getViews has run.
     */
    override fun getDataSize(): Int {
        return if (datas != null) datas!!.size else -1
    }

    override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_downloadfinish, null)
    }

    /**
     * Flat list given to the adapter that mixes String headers (str1, str2) with MagListBean
     * items; getDataForSql puts each header directly before its section.
     */
    var datas: ArrayList<Any>? = null
    var adapter: DownloadFinishAdapter? = null
    /**
     * Keyed by bean id, so toggling the same magazine on twice still leaves one entry; its size is
     * compared with totalsize by setEditTab.
     */
    var selectDatas: SparseArray<All_mag_page.MagListBean>? = null
    var adapterCallback: Callback<All_mag_page.MagListBean>? = null

    val str1 = "一周内下载"
    val str2 = "更早下载"
    val long = 7 * 24 * 60 * 60 * 1000 // one week in milliseconds

    /**
     * list1 gets items downloaded within the last week and list2 the older ones; both are cleared
     * and refilled on every load.
     */
    var list1: ArrayList<All_mag_page.MagListBean>? = null
    var list2: ArrayList<All_mag_page.MagListBean>? = null

    /**
     * Number of loaded beans, headers excluded; setEditTab compares it with the selection count to
     * pick the select-all label.
     */
    var totalsize = 0
    override fun getViews(rootView: View) {
        super.getViews(rootView)
        datas = ArrayList()
        selectDatas = SparseArray()

        // The adapter reports each toggled bean here: select 1 adds it by id, select 0 removes it,
        // and any other value or a null bean only redraws the bottom bar.
        adapterCallback = object : Callback<All_mag_page.MagListBean> {
            override fun call(bean: All_mag_page.MagListBean?) {
                if (bean != null && bean.select == 1) {
                    selectDatas?.put(bean.id, bean)
                } else if (bean != null && bean.select == 0) {
                    selectDatas?.remove(bean.id)
                }
                setEditTab()
            }

        }

        adapter = DownloadFinishAdapter(context)
        adapter?.callback = adapterCallback
        list1 = ArrayList()
        list2 = ArrayList()
        adapter?.setDatas(datas)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)
                ?.layoutManager = GridLayoutManager(context, 2)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)
                ?.adapter = adapter
        (mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.itemAnimator as SimpleItemAnimator?)
                ?.supportsChangeAnimations = false
        (mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout))?.setPtrHandler(object : PtrHandler {
            // Pull-down is allowed only when the RecyclerView itself, not the passed content view,
            // is scrolled to its top.
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RecyclerView>(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getDataForSql()
            }

        })

        // Paired with unregisterEventBus in onDestroy, so onEventMain stops receiving events once
        // the fragment is destroyed.
        registerEventBus()
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_del), this)
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_all), this)
    }

    override fun getData() {
        super.getData()
        isNeedRefresh = true
        getDataForSql()
    }

    override fun reloadData() {
        getData()
    }

    override fun refreshComplete() {
        super.refreshComplete()
        removeLoadingView(false)
        // The pull-to-refresh header closes 500 ms after the loading view is removed.
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({
            mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
        }, 500)
    }

    fun isNoData() {
        if (datas == null || datas!!.size == 0) {
            mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.VISIBLE
        } else {
            mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // changeEdit toggles the mode, so it is called only when editing is on; hiding the page
        // therefore always leaves edit mode off.
        if (!isVisibleToUser) {
            if (adapter != null && adapter!!.isEdit) {
                changeEdit()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            when (data?.tag) {
                100013 -> {
                    getDataForSql()
                }

                100010 -> {
                    // A bean that has just finished (state 2) goes in unselected at index 1, under
                    // the recent-week header. If datas is empty or does not start with str1 (for
                    // example, only older items exist), the header is inserted first, giving str1,
                    // bean, str2 and the older items. totalsize grows by one so the select-all
                    // check stays correct.
                    if (isVisible() && data?.data is All_mag_page.MagListBean) {
                        val bean = (data?.data as All_mag_page.MagListBean)
                        if (bean.state == 2) {
                            bean.select = 0
                            if (datas?.size == 0) {
                                datas?.add(0, str1)
                                datas?.add(1, bean)
                            } else if (datas != null && datas!!.size > 0 && str1 != datas!![0]) {
                                datas?.add(0, str1)
                                datas?.add(1, bean)
                            } else {
                                datas?.add(1, bean)
                            }
                            totalsize++
                            setEditTab()
                            adapter?.notifyDataSetChanged()
                            isNoData()
                            postBookShelfHelpRefrsh()
                        }
                    }

                }
                100011 -> {
                    if (isVisible() && data?.data != null) {
                        // Only a payload of 0 toggles edit mode; other values do nothing here.
                        if (data?.data as Int == 0) {
                            changeEdit()
                        }
                    }
                }
                100004 -> {
                    // While hidden, it only sets isNeedRefresh instead of reloading.
                    if (isVisible()) {
                        reloadData()
                    } else {
                        isNeedRefresh = true
                    }
                }
                100040 -> {
                    // Copies readPercent from the upload log onto every matching item in memory
                    // and stores it through dbManager; the adapter is notified once per match.
                    if (data?.data != null && datas != null) {
                        val logbean = (data?.data as UploadLogBean)
                        datas?.forEach {
                            if (it is All_mag_page.MagListBean && it.id == logbean.magId) {
                                it.readPercent = logbean.readPercent
                                adapter?.notifyDataSetChanged()
                                NewsApplication.dbManager.updateReadPrecent(it.id, it.readPercent)
                            }
                        }

                    }
                }
            }
        } catch (e: Exception) {
        }

    }

    private fun setEditTab() {
        // With totalsize 5, the label switches to the second text once selectDatas holds 5
        // entries; 4 of 5 keeps the first text, which setSelectAll reads as select-all.
        if (selectDatas != null && selectDatas!!.size() == totalsize) {
            mMainView?.findViewById<SkinTextView>(R.id.tv_all)?.text = "取消全选"
        } else {
            mMainView?.findViewById<SkinTextView>(R.id.tv_all)?.text = "全选"
        }
        // The bottom bar shows only while editing a non-empty list; the delete button is dimmed to
        // alpha 0.5 while nothing is selected.
        if (adapter != null && adapter!!.isEdit && datas != null && datas!!.size > 0) {
            mMainView?.findViewById<LinearLayout>(R.id.linearLayout)?.visibility = View.VISIBLE
            mMainView?.findViewById<View>(R.id.view_linearLayout)?.visibility = View.VISIBLE

            if (selectDatas != null && selectDatas!!.size() > 0) {
                mMainView?.findViewById<SkinTextView>(R.id.tv_del)?.alpha = 1f
            } else {
                mMainView?.findViewById<SkinTextView>(R.id.tv_del)?.alpha = 0.5f
            }
        } else {
            mMainView?.findViewById<LinearLayout>(R.id.linearLayout)?.visibility = View.GONE
            mMainView?.findViewById<View>(R.id.view_linearLayout)?.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * The lock covers only the launch call. The coroutine body runs later in lifecycleScope,
     * outside it.
     */
    @Synchronized
    fun getDataForSql() {
        removeLoadingView(true)
        addLoadingView()
        lifecycleScope.launch {
            totalsize = 0
            val list = withContext(Dispatchers.IO) { NewsApplication.dbManager.getAllDownloadMagByState(2) }
            list?.let {
                totalsize = list.size
            } ?: let {
                totalsize = 0
            }

            // Clearing waits until the IO query has returned, so the adapter keeps its old rows
            // until the new list is ready.
            datas?.clear()
            list1?.clear()
            list2?.clear()
            val currentTime = System.currentTimeMillis()

            if (list != null && list.size > 0) {
                list.forEach { mb ->
                    if (mb != null) {
                        // Keeps the selection across reloads: a bean whose id is still in
                        // selectDatas is marked selected again.
                        if (selectDatas?.get(mb.id) != null) {
                            mb.select = 1
                        }
                        // Because the test is >=, an item downloaded exactly seven days before
                        // currentTime still counts as recent.
                        if (mb.downloadTime >= currentTime - long) {
                            list1?.add(mb)
                        } else {
                            list2?.add(mb)
                        }
                    }
                }
                // A header is added only for a non-empty section, so one older item and no recent
                // ones gives datas of str2 and that item.
                if (list1 != null && list1!!.size > 0) {
                    datas?.add(str1)
                    datas?.addAll(list1!!)
                }
                if (list2 != null && list2!!.size > 0) {
                    datas?.add(str2)
                    datas?.addAll(list2!!)
                }
            }
            // These UI updates run on the main thread after the query has finished and datas has
            // been rebuilt.
            run {

                removeLoadingView(false)
                adapter?.setDatas(datas)
                isNoData()
                refreshComplete()
                postBookShelfHelpRefrsh()
            }
        }


    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.tv_all -> {
                setSelectAll()
            }
            R.id.tv_del -> {
                if (selectDatas != null && selectDatas!!.size() > 0) {
                    del()
                }
            }
        }
    }

    /**
     * The label text decides the action. When it is the select-all text, every item is marked and
     * put in selectDatas; otherwise selectDatas is cleared and every item unmarked.
     */
    private fun setSelectAll() {
        val flag = "全选" == mMainView?.findViewById<SkinTextView>(R.id.tv_all)?.text?.toString()
        if (!flag) {
            selectDatas?.clear()
        }
        if (datas != null && datas!!.size > 0) {
            datas!!.forEach { da ->
                if (da is All_mag_page.MagListBean) {
                    if (flag) {
                        da.select = 1
                        selectDatas?.put(da.id, da)
                    } else {
                        da.select = 0
                    }
                }
            }
            setEditTab()
            adapter?.notifyDataSetChanged()
        }
    }

    private fun del() {
        try {
            // Event 100039 is posted before any deletion work starts.
            EventBus.getDefault().post(RefreshEvent(100039))
            removeLoadingView(true)
            addLoadingView()
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    // For each selected id: the download row is removed, and the extracted folder
                    // is deleted only if dbManager.hasMag is false after that removal. The zip
                    // file is always deleted and the task is dropped from PackageDownloadManager.
                    if (selectDatas != null && selectDatas!!.size() > 0) {
                        for (i in 0..selectDatas!!.size() - 1) {
                            val bean = selectDatas?.valueAt(i)
                            if (bean != null) {
                                val magid = bean.id
                                NewsApplication.dbManager.deleteDownloadMag(magid)
                                if (!NewsApplication.dbManager.hasMag(magid)) {
                                    FileUtil.deleteFile(File(FileUtil.getMagPathById(magid)))
                                }
                                FileUtil.deleteFile(File(FileUtil.getMagZipPathById(magid)))
                                PackageDownloadManager.getInstance().downloadTasks.remove(magid)
                            }
                        }
                        selectDatas?.clear()
                    }
                } catch (e: Exception) {
                }
                // Goes back to the main thread to reload from the database. Because selectDatas
                // was cleared, nothing is marked selected again.
                withContext(Dispatchers.Main) {
                    removeLoadingView(false)
                    getDataForSql()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Toggles edit mode. Entering it clears every item's select flag and selectDatas, while
     * leaving it keeps them. Afterwards each non-null progressCall entry is called with null.
     */
    override fun changeEdit() {
        try {
            if (adapter != null && adapter!!.isEdit) {
                adapter?.isEdit = false
            } else {
                adapter?.isEdit = true
                if (datas != null && datas!!.size > 0) {
                    datas?.forEach { da ->
                        if (da is All_mag_page.MagListBean) {
                            da.select = 0
                        }
                    }
                }
                selectDatas?.clear()
            }
            setEditTab()
            if (adapter != null && adapter!!.progressCall != null) {
                adapter!!.progressCall?.let {
                    if (it != null && it.size > 0) {
                        it.forEach {
                            it?.call(null)
                        }
                    }
                }
            }

        } catch (e: Exception) {
        }
    }

}
