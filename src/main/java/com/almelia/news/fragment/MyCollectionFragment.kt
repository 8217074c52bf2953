/*
 * Shows a paged, pull-to-refresh list of favorite articles loaded from the server, filtered by a
 * magazine type or by a search title, with an edit mode in which items can be selected. Most loads
 * go through getData(isRefresh, isShowDialogTips). It resets or advances pageNo, cancels any
 * pending request, sends the query and merges the response into datas. Each incoming bean is
 * marked selected when its article id is a key in the selectDatas SparseArray. That map and the
 * changeData callback come from outside through setDataState, and adapter taps update both.
 */
package com.almelia.news.fragment

import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.loopj.android.http.RequestHandle
import com.loopj.android.http.RequestParams
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.model.Favorite_article_page
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.MyCollectionAdapter
import com.almelia.news.util.BookShelfCallBack
import com.almelia.news.util.Callback
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils

import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的收藏
 */
class MyCollectionFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf, BookShelfCallBack {
    override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_mycollection, null)
    }

    var isEdit:Boolean = false
    var changeData: Callback<Favorite_article_page.FavoritesBean>? = null
    var position:Int=0
    /**
     * Selects the query mode: -1 sends no magType and also refreshes on events while hidden, -2 is
     * search mode and sends title, and values of 0 or more are sent as magType.
     */
    var magType:Int=-1
    /**
     * Returns this so the call can be chained after construction.
     */
    fun initData(magType:Int,position:Int):MyCollectionFragment{
        this.magType =magType
        this.position = position
        return this
    }
    var searchStr:String? = null
    var datas: ArrayList<Favorite_article_page.FavoritesBean>? = null
    var adapter: MyCollectionAdapter? = null
    var selectDatas: SparseArray<Favorite_article_page.FavoritesBean>? = null
    /**
     * isEdit must be set here before getViews runs, because getViews copies it into the adapter
     * only once.
     */
    fun setDataState(data: SparseArray<Favorite_article_page.FavoritesBean>?, call: Callback<Favorite_article_page.FavoritesBean>?, isEdit:Boolean):MyCollectionFragment{
        this.selectDatas = data
        changeData = call
        this.isEdit= isEdit
        return this
    }
    /**
     * 初始化控件
     */
    override fun getViews(view: View?) {
        super.getViews(view)
        datas = ArrayList()
        // When a bean with a non-null article id is toggled, a selected bean is stored in
        // selectDatas under its article id and an unselected one is removed. changeData is then
        // told about the bean.
        adapter = MyCollectionAdapter(context, Callback{
            var newBean =it
            var position:Int? = it?.article?.id
            if(position!=null){
                if (it?.isSelected==1){
                    selectDatas?.put(it.article?.id!!, it)
                }else{
                    selectDatas?.remove(it.article?.id!!)
                }
                changeData?.call(newBean)

            }
        })
        adapter?.isEdit = isEdit
        adapter?.setDatas(datas)
        // Load-more asks for the next page without the loading view.
        adapter?.setOnLoadMoreListener({
            getData(false, false)
        })
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter

        (mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // The RecyclerView is tested instead of the content view, so a pull starts a
                // refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RecyclerView>(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                getData(true, false)
            }
        })
        // The event bus is registered here and released in onDestroy, so onEventMain receives
        // events for the view's lifetime.
        registerEventBus()
    }
    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()

    }
    /**
     * Clears the adapter's loading flag and the loading view at once. The pull header is closed
     * 500 ms later.
     */
    override fun refreshComplete() {
        super.refreshComplete()
        adapter?.setLoading(false)
        removeLoadingView(false)
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({
            mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete()
        }, 500)
    }
    /**
     * pageNo is zero-based. A refresh sets it to 0, load-more adds 1, and a failed load-more
     * subtracts it again, so the same page is retried.
     */
    var pageNo = 0
    var pageSize = 30

    /**
     * Returns 1 while editing and 2 otherwise.
     */
    override fun getEditState():Int{
            if(isEdit){
                return 1
            }else{
                return 2

            }
    }

    override fun getDataSize(): Int {
        return  datas?.size?:0
    }

    /**
     * Entering edit mode clears the isSelected flag on every loaded bean. selectDatas itself is
     * left unchanged.
     */
    override fun changeEdit() {

        isEdit = !isEdit
        if (isEdit){
            setDataUnSelect()
        }
        adapter?.setEditStatus(isEdit)

    }

    override fun getCache(): Any? {
        return null
    }


    /**
     * Set when a refresh event arrives while the fragment is not visible. onResume consumes it.
     */
    var isNeedRefrsh = false
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            // Only tag 100054 is handled. A visible fragment reloads at once, and one that is
            // shown but not visible defers the reload to onResume. Exceptions are swallowed.
            if(data?.tag!=null&&data.tag==100054){
                if ((!isHidden)||magType==-1) {
                    if (isVisible) {
                        getData()
                    } else {
                        isNeedRefrsh = true
                    }
                }
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Runs the deferred refresh once, without the loading view.
     */
    override fun onResume() {
        super.onResume()
        if (isNeedRefrsh){
            isNeedRefrsh = false
            getData(true,false)
        }
    }
    /**
     * Copies the selection state onto the first loaded bean with the same article id whose state
     * differs, redraws the whole list and stops.
     */
    fun changeData(it: Favorite_article_page.FavoritesBean?){
        if (datas?.size?:0>0&&it!=null) {
            for (bean in datas!!) {
                if (bean?.article?.id == it.article?.id && bean?.isSelected != it.isSelected) {
                    bean?.isSelected = it.isSelected
                    adapter?.notifyDataSetChanged()
                    return
                }
            }
        }
    }
    /**
     * Hiding cancels the pending request. Showing again reloads from page 0 with the loading view.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden){
            cancelHttp()
        }else{
            getData()
        }
    }
    override fun getData() {
        super.getData()
        getData(true,true)
    }
    /**
     * The adapter gets the search text too, and the list reloads from page 0.
     */
    fun search(string: String?) {
        searchStr = string
        adapter?.searchStr = searchStr
        getData(true,true)
    }
    var requestHandle:RequestHandle? = null

     /**
      * Cancels the last request handle if there is one. Any exception from cancelling is ignored.
      */
     fun cancelHttp() {
        try {
            if (requestHandle!=null){
                requestHandle?.cancel(true)
            }
        }catch (e:Exception){}
    }
    /**
     * In search mode with empty text, the refresh ends without a request. Example: the first load
     * asks for page 0 and load-more asks for page 1; if page 1 fails, pageNo returns to 0, so the
     * next load-more asks for page 1 again. When isShowNoNet() returns true, a refresh stops
     * before building a request.
     */
    fun getData(isRefresh: Boolean, isShowDialogTips: Boolean) {
        if (magType==-2&& TextUtils.isEmpty(searchStr)){
            refreshComplete()
            return
        }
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
        val params = RequestParams()
        params.put("pageNo", pageNo)
        params.put("pageSize", pageSize)
        if (magType>=0){
            params.put("magType",magType )
        }
        if (magType==-2){
            params.put("title",searchStr )
        }
        // Cancelling first leaves only the newest request pending.
        cancelHttp()
        requestHandle =  HttpUtil.get(API.API_GET_favorite_article_page, params, object : CustomerJsonHttpResponseHandler<Favorite_article_page>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: Favorite_article_page?) {
                try {
                    refreshComplete()
                    if (response != null && response.status == 1) {
                        // Page 0 replaces the list, and later pages append to it.
                        if (pageNo == 0) {
                            datas?.clear()
                        }
                        if (response.favorites!=null){
                            if (response.favorites!!.size>0){
                                for(bean in response.favorites!!){
                                    // Selection is restored from selectDatas, so items chosen
                                    // before a refresh or on another page stay checked.
                                    if (selectDatas?.get(bean.article.id)!=null){
                                        bean.isSelected=1
                                    }else{
                                        bean.isSelected=0
                                    }
                                    datas?.add(bean)
                                }

                            }
                            // Whether more pages exist comes from pageInfo.nextAble when present.
                            // Otherwise it depends on whether the page was full: with pageSize 30,
                            // 30 results allow load-more and 29 do not.
                            if (response.pageInfo!=null){
                                adapter?.setDatas(datas, response.pageInfo.nextAble)
                            }else{
                                adapter?.setDatas(datas, response.favorites!!.size >= pageSize)
                            }
                        }
                        // The no-data view appears only when nothing is loaded after merging.
                        if (datas?.isEmpty() == true) {
                            mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility =View.VISIBLE
                        } else {
                            mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
                        }
                        postBookShelfHelpRefrsh()
                    } else {
                        // A status other than 1 on page 0 shows the reload view. On a later page
                        // it rolls pageNo back.
                        if (pageNo == 0) {
                            setReloadViewVisible(SHOHWRELOAD)
                        } else {
                            pageNo--
                        }
                    }
                } catch (e: Exception) {

                }

            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, errorResponse: Favorite_article_page?) {
                try {
                    refreshComplete()
                    if (pageNo == 0) {
                        setReloadViewVisible(SHOHWRELOAD)
                    } else {
                        pageNo--
                    }
                } catch (e: Exception) {

                }

            }

            // A parse failure yields a fresh Favorite_article_page, so onSuccess receives an
            // object instead of an exception.
            override fun parseResponse(responseString: String?, fromCache: Boolean): Favorite_article_page {
                try {
                    return JSonHelper.DeserializeJsonToObject(Favorite_article_page::class.java, responseString) as Favorite_article_page
                } catch (e: Exception) {
                    return Favorite_article_page()
                }

            }

        }, context)
    }

    override fun onViewClick(v: View?) {
        when(v?.id){
        }
    }



    /**
     * The reload view retries from page 0 with the loading view.
     */
    override fun reloadData() {
        getData()
    }


    /**
     * Removes every loaded bean whose article id is a key in the given map, updates the no-data
     * view and redraws. It does nothing when the list is empty or the map is null.
     */
    fun delComplete(it: SparseArray<Favorite_article_page.FavoritesBean>?) {
        if (datas?.size?:0>0 &&it!=null) {
            var i = 0
            while (i < (datas?.size ?: 0)) {
                if (datas?.get(i)?.article?.id!=null&&it.get(datas?.get(i)?.article?.id!!) !=null) {
                    // the next item moves into index i, so it is checked without advancing
                    datas?.removeAt(i)
                    continue
                }
                i++
            }
            if (datas?.isEmpty() == true) {
                mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility =View.VISIBLE
            } else {
                mMainView?.findViewById<RelativeLayout>(R.id.tv_nodata)?.visibility = View.GONE
            }
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only the flags change here. The caller must redraw the adapter, as changeEdit does through
     * setEditStatus.
     */
    fun setDataUnSelect() {
        if (datas?.size?:0>0){
            var size = datas?.size?:0
            if (size>0){
                for(i in 0..size-1){
                    datas?.get(i)?.isSelected=0
                }
            }
        }
    }
}
