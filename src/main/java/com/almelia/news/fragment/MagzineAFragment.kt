/*
 * Shows a horizontally paged set of magazine entries for one magType, inside a pull-to-refresh
 * frame, with a "more" panel that appears at the last page. Each load first draws the file cache
 * for this magType, then asks the server for page 0 and caches and shows what it returns. getViews
 * must run before any load, because it creates the adapter that setData fills. Event bus messages
 * can trigger a reload, defer one while the fragment is hidden, or resize the panel. The bus is
 * registered in getViews and unregistered in onDestroy.
 */
package com.almelia.news.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.loopj.android.http.RequestParams
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.MagViewPager
import com.almelia.news.customview.othercustom.ScalePageTransformer
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.HomeMagzinePagerAdapter
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.FileUtil
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ViewUtils
import `in`.srain.cube.views.ptr.PtrClassicFrameLayout
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MagzineAFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf {
    /**
     * Sent as the magType request parameter and part of the cache file name; it stays 1 unless the
     * "KEY_Type" argument is present.
     */
    var magType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getInt("KEY_Type", 1)?.let {
            magType = it
        }
    }

    override fun getRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_homemagzine_a, null)
    }

    var pagerAdapter: HomeMagzinePagerAdapter? = null

    override fun getViews(rootView: View?) {

        val fp = mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.layoutParams as RelativeLayout.LayoutParams

        // The pager is narrower than the screen so neighbouring pages show at the sides, e.g. 1080
        // px / 1.3 = 830.77, truncated to 830 px.
        fp.width = (ViewUtils.getScreenWidth(context) / 1.3f).toInt()

        mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.layoutParams = fp

        // Only a positive stored value resizes the panel, to 80% of it, e.g. 500 becomes 400 px;
        // otherwise the layout height stays.
        if (GlobleData.magzineAFragment_isPagerAdapterCalled > 0) {
            val param1 = mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.layoutParams
            param1?.height = (GlobleData.magzineAFragment_isPagerAdapterCalled * 0.8f).toInt()
            mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.layoutParams = param1
        }

        val mScalePageTransformer = ScalePageTransformer()

        mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.setPageTransformer(false, mScalePageTransformer, 0)
        // Keeps two pages on each side of the current one built, so the scaled neighbours are
        // already drawn while swiping.
        mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.offscreenPageLimit = 2
        mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.overScrollMode = View.OVER_SCROLL_NEVER

        // 把容器上的触摸事件转给 ViewPager
        mMainView?.findViewById<RelativeLayout>(R.id.rl_viewPager)?.setOnTouchListener { _, event -> mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.dispatchTouchEvent(event) ?: false }

        val h = ViewUtils.getScreenRealHeight(context) * 1.0f
        val w = ViewUtils.getScreenWidth(context) * 1.0f

        // The flag is true for tall screens whose long-to-short side ratio is at least 2, e.g.
        // 2340x1080 gives 2.17 (true) and 1920x1080 gives 1.78 (false).
        pagerAdapter = HomeMagzinePagerAdapter(context, Math.max(w, h) / Math.min(w, h) >= 2.0, mScalePageTransformer)
        mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.adapter = pagerAdapter

        mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                // position is the leftmost page in view, so with 5 items the panel is hidden while
                // at or leaving page 3 and shown once page 4 is reached. With no adapter the size
                // counts as 0 and the targets become -2 and -1, which never match.
                if (position == (pagerAdapter?.datas?.size ?: 0) - 2) {
                    val view = mMainView?.findViewById<RelativeLayout>(R.id.tv_more)
                    val b = view?.visibility == View.GONE
                    if (!b) {
                        view?.visibility = View.GONE
                    }
                } else if (position == (pagerAdapter?.datas?.size ?: 0) - 1) {
                    val view = mMainView?.findViewById<RelativeLayout>(R.id.tv_more)
                    if (!(view?.visibility == View.VISIBLE)) {
                        view?.visibility = View.VISIBLE
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        registerEventBus()
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout_viewpager)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // Tests the pager container rather than the supplied content view when deciding
                // whether a pull-down can start a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RelativeLayout>(R.id.rl_viewPager), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getData(true)
            }
        })

        RxUtils.rxClick(mMainView?.findViewById<RelativeLayout>(R.id.tv_more), this)
    }

    override fun getData() {
        super.getData()
        // Every load path, including reloadData and pull-to-refresh, requests page 0.
        getData(true)
    }

    override fun reloadData() {
        getData(true)
    }

    override fun bindListener() {
    }

    override fun cache(data: Any?, pager: Int) {

    }

    override fun getCache(): Any? {
        return null
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            when (data?.tag) {
                // When the fragment is hidden the reload is not run now; isNeedRefresh is set
                // instead.
                100032
                -> if (isVisible) {
                    reloadData()
                } else {
                    isNeedRefresh = true
                }
                100004
            -> if (isVisible) {
                reloadData()
            } else {
                isNeedRefresh = true
            }
                100024 //重新设置高
            -> {
                val param1 = mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.layoutParams
                // The event payload must be an Int height; any other type throws and is swallowed
                // by the surrounding try, leaving the layout unchanged.
                param1?.height = ((data?.data as Int) * 0.8f).toInt()
                mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.layoutParams = param1
            }
            }
        } catch (e: Exception) {
        }

    }


    var pageNo = 0

    fun getData(isreFresh: Boolean) {
        // Cached content is drawn before the connection check, so offline users still see the last
        // saved page.
        setSave()
        if (!NetWorkUtils.dataConnected(context)) {
            // Ends a pull-to-refresh at once when offline, so the spinner does not hang.
            mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout_viewpager)?.refreshComplete()
            return
        }
        setReloadViewGone()
        if (isreFresh)
            // A refresh restarts from page 0; onSuccess applies and caches only page 0.
            pageNo = 0
        else
            pageNo++


        val params = RequestParams()

        params.put("magType", magType)
        params.put("pageNo", pageNo)
        // The page size comes from the adapter's maxCount, so one response fills at most what the
        // adapter shows.
        params.put("pageSize", HomeMagzinePagerAdapter.maxCount)

        HttpUtil.get(API.API_GET_all_mag_page, params, object : CustomerJsonHttpResponseHandler<All_mag_page?>() {

            override fun parseResponse(responseString: String?, flag: Boolean): All_mag_page {
                var entity: Any? = null
                try {
                    val cls = All_mag_page::class.java
                    entity = JSonHelper.DeserializeJsonToObject(cls, responseString) as All_mag_page
                } catch (e: Exception) {
                    // On a parse failure an empty All_mag_page is returned, so onSuccess gets an
                    // object with no magList and changes nothing on screen.
                    entity = All_mag_page()
                }

                return entity as All_mag_page
            }

            override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>?,
                    responseString: String?,
                    response: All_mag_page?
            ) {
                try {
                    setReloadViewGone()
                    refreshComplete()
                    // Status 303 still counts as data below, but it also posts tag 100014 to the
                    // bus.
                    if (response?.status == 303) {
                        EventBus.getDefault().post(RefreshEvent(100014))
                    }

                    if (response != null && (response.status == 1 || response.status == 303) && response.magList != null) {

                        val magList = response.magList
                        val view = mMainView?.findViewById<RelativeLayout>(R.id.tv_more)
                        // The panel is hidden when more than one entry arrives and shown for zero
                        // or one entry.
                        if (magList != null && magList!!.size > 1) {
                            view?.visibility = View.GONE
                        } else {
                            view?.visibility = View.VISIBLE
                        }

                        setReloadViewGone()
                        if (response.magList != null) {
                            if (pageNo == 0) {
                                // Passing true writes this response to the cache file that setSave
                                // reads on the next load.
                                setData(response, true)
                            }
                        }


                    }
                } catch (e: Exception) {
                }

            }

            override fun onFailure(
                    statusCode: Int, headers: Array<Header>?,

                    arg2: Throwable?, arg3: String?, responseJson: All_mag_page?
            ) {
                refreshComplete()
                setReloadViewGone()

            }


        }, context)
    }

    private fun setSave() {
        val response = JSonHelper.LoadFromFile(FileUtil.getCachePagePath(context, "magzineafragment_$magType"), All_mag_page::class.java)
        if (response != null) {
            // false avoids writing the cached data straight back to its own file.
            setData(response, false)
        } else {
                // With no cache file this falls back to isShowNoNet.
                isShowNoNet()
        }
    }

    private fun setData(response: All_mag_page, isCanSave: Boolean) {

        if (isCanSave) {
            JSonHelper.SaveToFile(FileUtil.getCachePagePath(context, "magzineafragment_$magType"), response)
        }
        // Replaces the adapter's entries; nothing happens until getViews has created the adapter.
        pagerAdapter?.setData(response.magList, mMainView?.findViewById<MagViewPager>(R.id.viewpager))
    }

    override fun refreshComplete() {

        removeLoadingView(false)
        // The pull-to-refresh header is closed 500 ms after the loading view is removed, not at
        // once.
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout_viewpager)?.postDelayed({
            // 刷新完成
            mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout_viewpager)?.refreshComplete()
        }, 500)

    }


    override fun onViewClick(v: View?) {
        when (v?.id) {
            // Tapping the panel posts tag 100016 carrying this fragment's magType.
            R.id.tv_more -> EventBus.getDefault().post(RefreshEvent(100016, magType))

        }
    }


}
