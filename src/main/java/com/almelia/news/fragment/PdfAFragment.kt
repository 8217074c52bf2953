/*
 * Shows a paged, scaled carousel of magazine PDF entries for one magType, with pull-to-refresh and
 * a "more" button near the last page. Each load first shows the list cached on disk through
 * setSave. If a data connection exists, it then requests page 0 from the server, and a usable
 * response is saved back to that cache and handed to HomePDFPagerAdapter. getViews registers the
 * fragment with EventBus and onDestroy unregisters it. Events received in between either reload
 * the list or resize the more button.
 */
package com.almelia.news.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.tencent.mmkv.MMKV
import com.almelia.news.GuiActivity2
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.MagViewPager
import com.almelia.news.customview.othercustom.ScalePageTransformer
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.RefreshEvent
import com.almelia.news.ui.adapter.HomePDFPagerAdapter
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

class PdfAFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf {
    var pagerAdapter: HomePDFPagerAdapter? = null
    /**
     * Defaults to 1 and is replaced in onCreate by the "KEY_Type" argument. It selects both the
     * server query and the cache file name.
     */
    var magType = 1;
    /**
     * getData resets this to 0 when refreshing and increments it otherwise; onSuccess only applies
     * a response while it is 0.
     */
    var pageNo = 0

    override fun bindListener() {
    }

    override fun cache(value: Any?, type: Int) {
    }

    override fun getCache(): Any? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the safe call yields null, so the elvis keeps the current value of 1.
        magType = arguments?.getInt("KEY_Type", 1) ?: magType
    }

    override fun getRootView(inflater: LayoutInflater): View? {
        val view = inflater.inflate(R.layout.fragment_pdf_a, null)

        return view
    }

    override fun getViews(rootView: View?) {

        if(true){
            // Narrows the pager to screen width / 1.3, e.g. 1080 px gives 830. The cast requires
            // the pager to exist inside a RelativeLayout, otherwise it throws.
            var params=mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.layoutParams as RelativeLayout.LayoutParams
            params.width=(ViewUtils.getScreenWidth(context)/1.3f).toInt()
            mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.layoutParams=params
        }

        // When the shared value is positive, tv_more gets 80% of it as height, e.g. 500 gives 400;
        // event 100024 applies the same scaling later.
        if (GlobleData.magzineAFragment_isPagerAdapterCalled > 0) {
            val layoutParams = mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.layoutParams
            layoutParams?.apply {
                this.height=(GlobleData.magzineAFragment_isPagerAdapterCalled.toFloat()*0.8f).toInt()
            }
            mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.layoutParams= layoutParams
        }

        val pageTransformer = ScalePageTransformer()
        mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.setPageTransformer(false, pageTransformer, 0)

        // The flag defaults to true and is cleared before the guide activity starts, so the guide
        // opens at most once per install, and only while isShowPDF is nonzero.
        if (MMKV.defaultMMKV().getBoolean("PDF_Gui_1", true) && GlobleData.isShowPDF != 0) {
            MMKV.defaultMMKV().putBoolean("PDF_Gui_1", false)

            startActivity(Intent(getContext(), GuiActivity2::class.java).putExtra("gui", 1))

        }

        mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.offscreenPageLimit = 2
        mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.overScrollMode = ViewPager.OVER_SCROLL_NEVER
        // Forwards touches on the wider container to the narrowed pager, so swipes in the side
        // margins still turn pages.
        mMainView?.findViewById<RelativeLayout>(R.id.rl_viewPager)?.setOnTouchListener { view, motionEvent -> mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.dispatchTouchEvent(motionEvent) ?: false }
        val yScale = ViewUtils.getScreenRealHeight(context) * 1.0f
        val xScale = ViewUtils.getScreenWidth(context) * 1.0f
        // The flag passed to the adapter is whether the longer screen side is at least twice the
        // shorter. For example, 2340x1080 gives 2.17, which is true, and 1920x1080 gives 1.78,
        // which is false.
        pagerAdapter = HomePDFPagerAdapter(context, Math.max(xScale, yScale) / Math.min(xScale, yScale) >= 2.0, pageTransformer)
        mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.adapter = pagerAdapter

        mMainView?.findViewById<MagViewPager>(R.id.viewpager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            //显示/隐藏查看更多按钮
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                // With 10 items, scrolling at position 8 hides the more button and position 9
                // shows it. The visibility checks skip redundant updates on every scroll frame.
                if (position == (pagerAdapter?.datas?.size ?: 0) - 2) {


                    if (mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.visibility == View.GONE)
                        return
                    mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.visibility = View.GONE


                } else if (position == (pagerAdapter?.datas?.size ?: 0) - 1) {

                    if (mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.visibility == View.VISIBLE)
                        return
                    mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.visibility = View.VISIBLE

                }
            }

            override fun onPageSelected(position: Int) {

            }
        })
        registerEventBus()
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout_viewpager)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {


                // Refresh may start only when rl_viewPager cannot scroll further up, measured on
                // that layout rather than the passed content view.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RelativeLayout>(R.id.rl_viewPager), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getData(true)
            }
        })

        RxUtils.rxClick(mMainView?.findViewById<RelativeLayout>(R.id.tv_more), this)
    }

    /**
     * Both this and reloadData always restart from page 0.
     */
    override fun getData() {
        super.getData()
        getData(true)
    }

    override fun reloadData() {
        getData(true)
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * For tags 100004 and 100032 it reloads now if visible, otherwise it sets isNeedRefresh for
     * later. Tag 100024 carries an Int height. Any exception, such as a non-Int payload, is
     * swallowed.
     */
    public @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            when (data?.tag) {
                100004 -> {
                    if (isVisible) {
                        reloadData()
                    } else {
                        isNeedRefresh = true
                    }
                }
                100032 -> {
                    if (isVisible) {
                        reloadData()
                    } else {
                        isNeedRefresh = true
                    }
                }
                100024 -> {

                    val layoutParams = mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.layoutParams
                    layoutParams?.apply {
                        this.height=((data?.data as Int).toFloat()*0.8f).toInt()
                    }
                    mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.layoutParams= layoutParams

                }
            }

        } catch (e: Exception) {
        }
    }

    /**
     * Cached data is shown first. When offline it only stops the refresh header and returns,
     * leaving the cache (or the no-network view) in place.
     */
    fun getData(isreFresh: Boolean) {
        setSave()
        if (!NetWorkUtils.dataConnected(context)) {
            mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout_viewpager)?.refreshComplete()
            return
        }
        setReloadViewGone()
        if (isreFresh) {
            pageNo = 0
        } else {
            pageNo += 1
        }
        val params = RequestParams()
        params.put("magType", magType)
        params.put("pageNo", pageNo)
        // The page size comes from the adapter's maxCount, so one request fills at most what the
        // adapter holds.
        params.put("pageSize", HomePDFPagerAdapter.maxCount)
        HttpUtil.get(API.API_GET_mag_pdf_get_mag_pdf_list, params,
                object : CustomerJsonHttpResponseHandler<All_mag_page>() {
                    // A failed request only ends the refresh UI; the cached list shown by setSave
                    // stays.
                    override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, response: All_mag_page?) {
                        refreshComplete()
                        setReloadViewGone()
                        if (pageNo == 0) {

                        } else {

                        }
                    }

                    // Unparseable JSON becomes an empty All_mag_page instead of an exception, so
                    // onSuccess then sees no magList.
                    override fun parseResponse(response: String?, isSuccess: Boolean): All_mag_page {
                        try {
                            // 解析json返回的数据；
                            return JSonHelper.DeserializeJsonToObject(All_mag_page::class.java, response)
                        } catch (e: Exception) {
                            return All_mag_page()
                        }

                    }

                    override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: All_mag_page?) {
                        try {

                            setReloadViewGone()
                            refreshComplete()


                            // Status 303 posts event 100014 but is still treated as a success
                            // below.
                            if (response?.status == 303) {
                                EventBus.getDefault().post(RefreshEvent(100014))
                            }
                            if (response != null && (response.status == 1 || response.status == 303) && response.magList != null) {
                                // The more button is hidden when there are two or more items and
                                // shown for zero or one.
                                if (response.magList != null && response.magList.size > 1) {
                                    mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.visibility = View.GONE
                                } else {
                                    mMainView?.findViewById<RelativeLayout>(R.id.tv_more)?.visibility = View.VISIBLE
                                }
                                setReloadViewGone()
                                // Only first-page responses are saved and displayed; results for
                                // later pages are discarded.
                                if (response.magList != null && pageNo == 0) {
                                    setData(response, true)
                                }

                            } else {
                                if (pageNo == 0) {

                                } else {

                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }, context)
    }

    /**
     * Reads the cache for the current magType, e.g. magType 1 reads "magzineafragment_1", and
     * displays it without re-saving. If there is no cache, the no-network view is shown.
     */
    private fun setSave() {
        var allNews = JSonHelper.LoadFromFile(FileUtil.getCachePagePath(context, "magzineafragment_${magType.toString()}"), All_mag_page::class.java)
        if (allNews != null) {
            setData(allNews, false);
        } else {
            isShowNoNet()
        }
    }

    /**
     * isCanSave is false for data that just came from the cache, so the same file is not rewritten
     * with its own contents.
     */
    private fun setData(data: All_mag_page, isCanSave: Boolean = true) {
        if (isCanSave) {
            JSonHelper.SaveToFile(FileUtil.getCachePagePath(context, "magzineafragment_${magType.toString()}"), data)
        }
        pagerAdapter?.setData(data.magList, mMainView?.findViewById(R.id.viewpager))
    }

    override fun refreshComplete() {
        removeLoadingView(false)
        // The pull-to-refresh header is closed 500 ms later instead of at once, while the loading
        // view is removed immediately.
        mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout_viewpager)?.postDelayed({ mMainView?.findViewById<PtrClassicFrameLayout>(R.id.ptframelayout_viewpager)?.refreshComplete() }, 500)
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.tv_more -> {
                // Posts tag 100016 with payload 5 to whatever subscriber handles it; this fragment
                // does not handle that tag itself.
                EventBus.getDefault().post(RefreshEvent(100016, 5))
            }
        }
    }
}
