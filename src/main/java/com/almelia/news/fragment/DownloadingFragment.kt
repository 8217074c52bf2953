/*
 * Shows a grid of magazine download entries, filled from dbManager.getAllDownloadMagNotState(2) on
 * an IO coroutine and then copied into datas on the main thread. Pull-to-refresh, getData and
 * reloadData all lead to that same load. Edit mode lives in the adapter's isEdit flag, and ticked
 * entries reach selectDatas, keyed by magazine id, through adapterCallback. Main-thread EventBus
 * events reload the list, pass progress to the adapter's progressCall listeners, drop entries that
 * reach state 2, or toggle edit mode. Deleting removes database rows, stops the downloads and
 * prunes both collections, and each change ends in setEditTab to sync the bottom bar and empty
 * view.
 */
package com.almelia.news.fragment

import android.app.Activity
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.All_mag_page.MagListBean
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.HomeMagzineViewAdapter
import com.almelia.news.util.BookShelfCallBack
import com.almelia.news.util.Callback
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.downloadmag.PackageDownloadManager
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 下载中
 */
class DownloadingFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf, KTDialogUtils ,BookShelfCallBack{

    /**
     * Created in getViews. Its isEdit flag is the one edit-mode state that getEditState,
     * setEditTab and changeEdit all read.
     */
    var adapter: HomeMagzineViewAdapter? = null
    /**
     * The same list instance is given to the adapter, so loads clear and refill it in place rather
     * than replacing it.
     */
    var datas: ArrayList<MagListBean>? = null
    var adapterCallback : Callback<MagListBean>?=null
    /**
     * Selected entries keyed by magazine id, so selecting one id twice keeps a single entry.
     * Delete only acts while this is non-empty.
     */
    var selectDatas: SparseArray<MagListBean>? =null

    override fun getCache(): Any? {
        return null
    }
    /**
     * Returns 0 before getViews has built the adapter, 1 while editing and 2 otherwise.
     */
    override fun getEditState(): Int {
        if(adapter!=null){
            if(adapter!!.isEdit){
               return 1
            }else{
                return 2
            }
        }
        return 0
    }

    override fun getDataSize(): Int {
        return datas?.size?:0
    }

    override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_downloading, null)
    }

    override fun getViews(rootView: View) {
        datas = ArrayList()
        adapter = HomeMagzineViewAdapter(context,4)
        selectDatas = SparseArray()
        // The adapter calls this when an entry's select flag changes. select 1 adds the entry
        // under its id and select 0 removes it. A null bean or any other value leaves the map
        // unchanged, but the bar is still refreshed.
        adapterCallback = object : Callback<All_mag_page.MagListBean> {
            override fun call(type: MagListBean?) {
                if(type!=null&&type.select==1){
                    selectDatas?.put(type.id,type)
                }else if(type!=null&&type.select==0){
                    selectDatas?.remove(type.id)
                }
                setEditTab()
            }
        }
        adapter?.callback = adapterCallback
        adapter?.datas = datas
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = GridLayoutManager(context, 2)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        (mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler{
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Pull-down is allowed only when the RecyclerView is at its top. The check uses
                // the list itself rather than the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RecyclerView>(R.id.recyclerView), header);
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getDataForSql()
            }
        })
        // Paired with unregisterEventBus in onDestroy.
        registerEventBus()
        RxUtils.rxClick(mMainView?.findViewById<TextView>(R.id.tv_all), this)
        RxUtils.rxClick(mMainView?.findViewById<TextView>(R.id.tv_del), this)
    }

    override fun getData() {
        super.getData()
        getDataForSql()
    }
    /**
     * Shows the empty placeholder when datas is null or empty and hides it otherwise.
     */
    fun isNoData() {
        if (datas==null||datas!!.size==0){
            mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility= View.VISIBLE
        }else{
            mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility= View.GONE
        }
    }

    override fun reloadData() {
        super.reloadData()
        getData()
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            when(data?.tag){
                100004->{
                    // While hidden, the fragment only sets isNeedRefresh instead of reloading now.
                    if(isVisible){ //可见，刷新
                        reloadData()
                    }else{
                        isNeedRefresh = true
                    }
                }
                100010->{ //下载进度
                    val any = data?.data
                    if(isVisible&&any is MagListBean){
                        // An entry reaching state 2 is taken out of this list and no listener gets
                        // its progress. ArrayList.remove matches by equals, so a different bean
                        // instance is removed only if MagListBean equality says it matches.
                        if(any.state==2){ //下载完成
                            datas?.remove(any)
                            adapter?.notifyDataSetChanged()
                            isNoData()
                            setEditTab()
                            postBookShelfHelpRefrsh()
                            return
                        }
                        val t = adapter?.progressCall
                        // For any other state, the bean is passed to every non-null listener in
                        // progressCall.
                        if(t!=null&&t.size>0){
                            t.forEach {
                                it?.call(any)
                            }
                        }
                    }
                }
                100011->{ //切换编辑状态
                    val any = data?.data
                    // Edit mode toggles only for an Int payload of exactly 1, and only while
                    // visible.
                    if(isVisible&&any!=null&&any is Int&&any==1){
                        changeEdit()
                    }
                }
            }
        }catch (e:Exception){}
    }

    /**
     * Leaving edit mode resets every select flag and clears selectDatas, so the next edit starts
     * with nothing chosen; entering edit mode keeps the flags as they are. In both cases each
     * progressCall listener is then called with null.
     */
    override fun changeEdit(){
        adapter?.let {
            if(it.isEdit){
                it.isEdit = false
                datas?.let {
                   if(it.size>0){
                       it.forEach {
                           it?.select = 0
                       }
                   }
                }
                selectDatas?.clear()
            }else{
               it.isEdit = true
            }
        }
        setEditTab()
        adapter?.progressCall?.let {
            if(it.size>0){
                it.forEach {
                    it?.call(null)
                }
            }
        }
    }
    /**
     * 设置底部编辑状态
     */
    fun setEditTab(){
        // The bar appears only when editing with at least one entry, and the delete label is
        // dimmed to 0.5 alpha when nothing is selected. Every path ends in isNoData.
        var needHidden = true
        if(adapter!=null&&adapter!!.isEdit){
            if(datas!=null&&datas!!.size>0){
                needHidden = false
                mMainView?.findViewById<LinearLayout>(R.id.linearLayout)?.visibility=View.VISIBLE
                mMainView?.findViewById<View>(R.id.view_linearLayout)?.visibility=View.VISIBLE
                if(selectDatas!=null&&selectDatas!!.size()>0){
                    //至少选中一项
                    mMainView?.findViewById<TextView>(R.id.tv_del)?.alpha = 1f
                    isNoData()
                }else{
                    //未选中任何项
                    mMainView?.findViewById<TextView>(R.id.tv_del)?.alpha = 0.5f
                    isNoData()
                }
            }
        }
        if(needHidden){
            mMainView?.findViewById<LinearLayout>(R.id.linearLayout)?.visibility=View.GONE
            mMainView?.findViewById<View>(R.id.view_linearLayout)?.visibility=View.GONE
            isNoData()
        }
    }
    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }
    private fun getDataForSql() {
            removeLoadingView(true)
            addLoadingView()
            lifecycleScope.launch(Dispatchers.IO) {
                 // On the IO thread, each entry whose id is still in selectDatas gets select 1, so
                 // a refresh during edit mode keeps its ticks.
                 val list = NewsApplication.dbManager.getAllDownloadMagNotState(2)
                if(list!=null&&list.size>0){
                    list.forEach {
                        it?.let {
                            if(selectDatas?.get(it.id)!=null){
                                it.select = 1
                            }
                        }
                    }
                }
                 withContext(Dispatchers.Main){
                     // datas is cleared even when the query gives null or an empty list, which
                     // makes the empty view appear.
                     datas?.clear()
                     if(list!=null&&list.size>0){
                         datas?.addAll(list)
                     }
                     removeLoadingView(false)
                     adapter?.datas = datas
                     isNoData()
                     setEditTab()
                     refreshComplete()
                     postBookShelfHelpRefrsh()
                 }
            }

    }
    override fun refreshComplete() {
        super.refreshComplete()
        removeLoadingView(false)
        // The loading view goes at once, but the pull header is closed 500 ms later.
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed(Runnable {
            mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
        }, 500)
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Hiding the fragment while editing calls changeEdit, which leaves edit mode and drops the
        // selection.
        if(!isVisibleToUser){
            if(adapter!=null&&adapter!!.isEdit){
                changeEdit()
            }
        }
    }
    override fun onViewClick(view: View?) {
        when(view?.id){
            R.id.tv_all->{
                if(datas!=null&&datas!!.size>0){
                    // Select-all rebuilds the map from datas, so ids no longer listed are dropped.
                    // For example, a stale id 7 plus listed ids 3 and 5 leaves just 3 and 5.
                    selectDatas?.clear()
                    datas!!.forEach {
                        it?.select=1
                        it?.let { m -> selectDatas?.put(m.id, m) }
                    }
                    adapter?.notifyDataSetChanged()
                    setEditTab()
                }
            }
            R.id.tv_del->{
                selectDatas?.let {
                    if(it!=null&&it.size()>0){
                        // With an empty selection nothing happens; otherwise del runs only after
                        // the dialog is confirmed.
                        confirmDialog(activity as Activity, "确定删除已选杂志") {
                            del()
                        }
                    }
                }
            }
        }
    }

    private fun del() {
        try {
            removeLoadingView(true)
            addLoadingView()
            lifecycleScope.launch(Dispatchers.IO) {
                // Collects the beans actually handled, so the main-thread step prunes just those.
                // If the loop stops on an exception partway, the entries finished before it are
                // still removed from the screen.
                val removed = ArrayList<MagListBean>()
                try {
                    selectDatas?.let {
                        if(it!=null&&it.size()>0){
                            // Each selected magazine has its database row deleted, its download
                            // stopped with true passed to stop, and its entry removed from the
                            // list afterwards on the main thread.
                            for (position in 0 until it.size()) {
                                // Null values in the map are skipped.
                                val mag = it.valueAt(position) ?: continue
                                val id = mag.id
                                NewsApplication.dbManager.deleteDownloadMag(id)
                                PackageDownloadManager.getInstance().stop(id, true)
                                removed.add(mag)
                            }
                        }
                    }
                }catch (e:Exception){}
                // Both collections change only here on Main. The grid is redrawn as a whole, and
                // setEditTab hides the bar once datas is empty.
                withContext(Dispatchers.Main){
                    removed.forEach { mag ->
                        datas?.remove(mag)
                        selectDatas?.remove(mag.id)
                    }
                    removeLoadingView(false)
                    adapter?.notifyDataSetChanged()
                    setEditTab()
                    postBookShelfHelpRefrsh()
                }
            }
        }catch (e:Exception){}
    }
}
