/*
 * Shows one home-feed column as a pull-to-refresh list that pages through server results 20 at a
 * time. On setup it fills the list from the cached first page for the column id taken from the
 * arguments, then requests page 0 from the network. Each successful page appends to the shared
 * listData and advances pageNo, while a refresh resets pageNo to 0 and clears the list before
 * appending. Scroll callbacks keep a running offset that switches the host activity's home tab
 * once the user is six list heights down, and on idle they find the banner row to pause or resume
 * its carousel; event-bus tags trigger scroll-to-top with auto refresh, reload, skin change or a
 * redraw of certain visible rows.
 */
package com.almelia.news.fragment

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.loopj.android.http.RequestParams
import com.almelia.news.MainActivity
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.customview.skin.PtrClassicFrameLayout
import com.almelia.news.model.HomeTabResult
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.TabItem
import com.almelia.news.ui.adapter.TabHomeAdapter
import com.almelia.news.ui.viewholder.TabHomeBannerViewHolder
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.FileUtil
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.ViewUtils
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Relies on the base class for mMainView, mActivity and the loading and reload views; mActivity
 * must be a MainActivity because scroll and visibility handling cast it.
 */
class HomeTabFragment : AddLoadingViewFragment() {

    private var adapter: TabHomeAdapter? = null

    private var bannerViewHolder: TabHomeBannerViewHolder? = null

    /**
     * Read from the "columnId" argument, or 0 when there are no arguments; it is also part of the
     * cache key, so each column keeps its own cached first page.
     */
    private var columnId = 0

    /**
     * Zero-based index of the next page to request; reset to 0 on refresh and incremented only
     * after a status-1 response, so a failed request retries the same page.
     */
    private var pageNo = 0

    private var layoutManager: LinearLayoutManager? = null

    /**
     * 当前滑动距离
     */
    private var scrolledDy = 0

    /**
     * Single list handed to the adapter on every update; cache loading, refresh and paging all
     * change this same instance, and the banner and tip lookups index into it by adapter position.
     */
    private var listData = ArrayList<TabItem>()

    /**
     * 屏幕高度，取不到列表高度时使用
     */
    private var scrollHeight = ViewUtils.getScreenHeight(mActivity)

    /**
     * Mirrors the last setUserVisibleHint value; onResume redraws the adapter only when it is
     * true.
     */
    private var isVisibilityToUser = false

    /**
     * True while the activity has been told to switch the home tab to its scrolled-far state; it
     * stops changeHomeTab from being called again on every scroll frame.
     */
    private var isNeedScrollToTopStatus = false

    override fun getRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_home_tab_layout, null)
    }

    override fun getViews(rootView: View) {
        super.getViews(rootView)
        // Missing arguments fall back to column 0.
        columnId = if (arguments == null) 0 else arguments!!.getInt("columnId")
        registerEventBus()
        // The scroll listener and RecyclerView must be set up before loadCacheData, which pushes
        // cached rows into the adapter and then starts the network request.
        bindListener()
        initRecyclerView()
        loadCacheData()
    }

    override fun bindListener() {
        super.bindListener()
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Banner state is checked again only when scrolling stops, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updataBannerHolderStatus()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Adds up dy into an approximate offset; it is clamped at 0 because the running
                // sum can go negative.
                scrolledDy += dy
                if (scrolledDy < 0) {
                    scrolledDy = 0
                }
                // The threshold is six RecyclerView heights, or six screen heights if the view is
                // missing; with a 1000 px list the tab switches at 6000 px scrolled and switches
                // back as soon as the offset drops below that.
                if (scrolledDy >= (mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.height ?: scrollHeight) * 6) {
                    if (!isNeedScrollToTopStatus) {
                        isNeedScrollToTopStatus = true

                        (mActivity as MainActivity).changeHomeTab(true)
                    }
                } else {
                    if (isNeedScrollToTopStatus) {
                        isNeedScrollToTopStatus = false

                        (mActivity as MainActivity).changeHomeTab(false)
                    }
                }
            }
        })
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        layoutManager = LinearLayoutManager(context)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        adapter = TabHomeAdapter(context)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.setItemViewCacheSize(15)
        // Caps the recycled pool at five views for each of view types 2 to 5, alongside the cache
        // of 15 offscreen views.
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.recycledViewPool?.setMaxRecycledViews(2, 5)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.recycledViewPool?.setMaxRecycledViews(3, 5)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.recycledViewPool?.setMaxRecycledViews(4, 5)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.recycledViewPool?.setMaxRecycledViews(5, 5)
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout?, content: View?, header: View?): Boolean {
                // Pull-down is allowed only when the RecyclerView itself is at the top; the
                // content view passed in is not used.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RecyclerView>(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout?) {
                // Pull-to-refresh reloads from page 0 without the full-screen loading view.
                loadData(false, true)
            }
        })
        // Load-more keeps pageNo, so the next page is appended.
        adapter?.setOnLoadMoreListener { loadData(false, false) }
    }

    private fun loadCacheData() {
        try {
            // Same key as saveCacheData, so only page-0 responses of this column are read back.
            val key = "home_tab_srot_" + columnId
            val result: HomeTabResult? = JSonHelper.LoadFromFile(FileUtil.getCachePagePath(context, key), HomeTabResult::class.java)
            // Only status-1 results are shown; any read or parse exception is swallowed and the
            // network load still runs.
            if (result != null && result.status == 1) {
                listData?.clear()
                listData?.addAll(result.featuredColumnInfos)
                adapter?.setDatas(listData, result.pageInfo != null && result.pageInfo.nextAble)
            }

        } catch (e: Exception) {
        }
        // Runs after the cache attempt, showing the loading view and starting from page 0.
        loadData(true, true)

    }

    /**
     * Exceptions while writing the cache are ignored, so showing the response goes on either way.
     */
    private fun saveCacheData(userRegResult: HomeTabResult) {
        try {
            val key = "home_tab_srot_" + columnId
            JSonHelper.SaveToFile(FileUtil.getCachePagePath(context, key), userRegResult)
        } catch (e: Exception) {
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibilityToUser = isVisibleToUser
        // When hidden, the tab state is restored and the carousel paused; when shown, the banner's
        // position decides whether it resumes.
        if (!isVisibleToUser) {
            if (isNeedScrollToTopStatus) {
                isNeedScrollToTopStatus = false

                (mActivity as MainActivity).changeHomeTab(false)
            }
            pauseOrStartCycle(true)
        } else {
            updataBannerHolderStatus()
        }
    }

    override fun reloadData() {
        super.reloadData()

        // Retrying from the reload view restarts at page 0 with the loading view.
        loadData(true, true)
    }

    /**
     * 请求首页栏目数据
     *
     * @param isShowLoading 是否显示加载视图
     * @param isRefresh 是否从第一页重新加载
     */
    fun loadData(isShowLoading: Boolean, isRefresh: Boolean) {
        // With no connection the request is skipped; the network reload view appears only if
        // nothing is listed, so cached rows stay on screen.
        if (!NetWorkUtils.dataConnected(context)) {
            ToastUtil.showToast("无法连接到网络")
            refreshComplete()
            if (listData == null || listData!!.size == 0) {
                setReloadViewVisible(SHOHWNETWORK)
            }
            return
        }
        if (isRefresh) {
            // Reset before the params are built, so a refresh always requests page 0.
            pageNo = 0
        }
        if (isShowLoading) {
            addLoadingView()
        }
        setReloadViewGone()
        val params = RequestParams()
        params.add("columnId", columnId.toString())
        params.add("pageNo", "" + pageNo)
        params.add("pageSize", "20")
        HttpUtil.get(API.API_GET_app_home_tab, params, object : CustomerJsonHttpResponseHandler<HomeTabResult>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?, response: HomeTabResult?) {
                setReloadViewGone()
                refreshComplete()
                try {
                    if (response != null && response.status == 1) {
                        // Only the first page is cached, so the next start shows that page before
                        // the network answers.
                        if (pageNo == 0) {
                            saveCacheData(response)
                        }

                        // The list is cleared only after the response arrives, so the old rows
                        // stay visible during a refresh.
                        if (isRefresh) {
                            listData?.clear()
                        }
                        listData?.addAll(response.featuredColumnInfos)
                        // The second argument tells the adapter whether more pages exist; a
                        // missing pageInfo counts as no more pages.
                        adapter?.setDatas(listData, response.pageInfo != null && response.pageInfo.nextAble)

                        // Example: after a refresh, page 0 succeeds and pageNo becomes 1, so the
                        // next load-more requests page 1.
                        pageNo++
                    }

                    // A successful call that still leaves the list empty shows the reload view.
                    if (listData == null || (listData != null && listData!!.size == 0)) {
                        setReloadViewVisible(SHOHWRELOAD)
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, responseString: String?, response: HomeTabResult?) {
                // On failure existing rows are kept; the reload view appears only when the list is
                // empty.
                if (listData != null) {
                    if (listData!!.size == 0) {
                        setReloadViewVisible(SHOHWRELOAD)
                    }
                } else {
                    setReloadViewVisible(SHOHWRELOAD)
                }
                refreshComplete()
            }

            override fun parseResponse(rawJsonData: String?, isFailure: Boolean): HomeTabResult? {
                try {
                    Log.d("TAG", "parseResponse: "+rawJsonData)
                    // A parse exception returns a new empty HomeTabResult instead of throwing, so
                    // the handler still gets an object.
                    return JSonHelper.DeserializeJsonToObject(HomeTabResult::class.java, rawJsonData)
                } catch (e: Exception) {
                    return HomeTabResult()
                }

            }
        }, context)
    }

    override fun refreshComplete() {
        super.refreshComplete()
        // Clears the loading view and the adapter's load-more flag, then finishes the
        // pull-to-refresh header after 500 ms.
        removeLoadingView(false)
        adapter?.setLoading(false)
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.postDelayed({ mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.refreshComplete() }, 500)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            val anInt: Int? = data?.tag
            // Only the fragment whose user-visible hint is set reacts to this tag: it resets the
            // scroll tracking, jumps to the top and starts an automatic refresh 100 ms later,
            // after the jump.
            if (anInt != null && anInt == 100045) {
                if (userVisibleHint) {
                    isNeedScrollToTopStatus = false

                    scrolledDy = 0
                    mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
                    mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.postDelayed({ mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout)?.autoRefresh() }, 100)
                }
            } else if (anInt != null && anInt == 100004) {
                // This tag reloads page 0 whether or not the fragment is visible.
                loadData(false, true)
            } else if (anInt != null && anInt == 100008) {
                // This tag's payload is passed to changeSkin only when it is a Boolean; other
                // payloads are ignored.
                if (data?.data != null && data.data is Boolean) {
                    changeSkin((data?.data as Boolean))
                }
            } else if (anInt != null && anInt == 100048) {
                updataTipsStatus()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * 暂停或开始轮播
     */
    private fun pauseOrStartCycle(isPause: Boolean) {
        // Does nothing until updataBannerHolderStatus has found and stored a banner holder.
        if (isPause) {
            bannerViewHolder?.pauseCycle()
        } else {
            bannerViewHolder?.startCycle()
        }
    }

    /**
     * 更新可见Item提示标记状态
     */
    private fun updataTipsStatus() {
        // Redraws only visible rows whose useType is 5; a position of -1 means nothing is laid
        // out.
        val first = layoutManager?.findFirstVisibleItemPosition() ?: 0
        val last = layoutManager?.findLastVisibleItemPosition() ?: 0
        if (first != -1 && last != -1 && first <= last) {
            for (x in first..last) {
                Log.e("-----", "" + x)
                val entity = listData[x]
                if (entity.useType == 5) {
                    adapter?.notifyItemChanged(x)
                }
            }
        }
    }

    /**
     * 按轮播图是否滑出可见区域暂停或开始轮播
     */
    private fun updataBannerHolderStatus() {
        try {
            val firstVisibleItem = layoutManager?.findFirstVisibleItemPosition() ?: 0
            val lastVisibleItem = layoutManager?.findLastVisibleItemPosition() ?: 0
            // Scans from the top down to the last visible row for the first useType 2 entry; if it
            // lies above the first visible row the carousel pauses, otherwise it runs; for
            // example, a banner at 0 with first visible row 3 pauses.
            if (firstVisibleItem != -1 && lastVisibleItem != -1) {
                var bannerStatus = false
                var bannerPos = -1
                if (lastVisibleItem >= 0) {
                    for (i in 0..lastVisibleItem) {
                        if (listData[i].useType == 2) {
                            bannerStatus = true
                            bannerPos = i
                            break
                        }
                    }
                }
                if (bannerStatus) {
                    if (bannerViewHolder != null) {
                        if (bannerPos < firstVisibleItem) {
                            bannerViewHolder?.let {
                                it.pauseCycle()
                            }
                        } else {
                            bannerViewHolder?.let {
                                it.startCycle()
                            }
                        }
                    } else {
                        // With no stored holder yet, finds the banner's view holder among the
                        // laid-out children, keeps it for later calls and applies the same pause
                        // or start rule.
                        var isFind = false
                        if (lastVisibleItem >= 0) {
                            for (i in 0..lastVisibleItem) {
                                val childView: View? = layoutManager?.findViewByPosition(i)
                                if (childView != null) {
                                    val holder = mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.getChildViewHolder(childView!!)
                                    if (holder != null && holder is TabHomeBannerViewHolder) {
                                        bannerViewHolder = holder
                                        if (i < firstVisibleItem) {
                                            holder.pauseCycle()
                                        } else {
                                            holder.startCycle()
                                        }
                                        isFind = true
                                        break
                                    }
                                }

                                if (isFind) {
                                    break
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }

    }

    override fun onResume() {
        super.onResume()
        // The banner is checked again when the fragment returns to the foreground.
        updataBannerHolderStatus()
        if (isVisibilityToUser) {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onPause() {
        super.onPause()
        // The carousel is paused whenever the fragment pauses.
        pauseOrStartCycle(true)
    }

    /**
     * Returns no cache object; this fragment keeps its data through the file cache instead.
     */
    override fun getCache(): Any? {
        return null
    }

    override fun changeSkin(isDark: Boolean) {
        super.changeSkin(isDark)

        // Rebinds all rows so they take on the new skin.
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        // Stops receiving events and drops the stored banner holder before the base class tears
        // down.
        unregisterEventBus()
        bannerViewHolder = null
        super.onDestroy()
    }
}
