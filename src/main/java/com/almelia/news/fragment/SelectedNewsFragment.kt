/*
 * Shows a recommendation feed: a header with a banner carousel and a "last read" line sits above a
 * RecyclerView of rows built from an App_index_4 response. Around the list it handles
 * pull-to-refresh, autoplay of inline videos, and a subscription tip bar that slides in and out.
 * getViews must run first, because it creates datas, the adapter, heardView and the EventBus
 * registration that every later call relies on. getData() first shows the cached response through
 * setSave and then requests a fresh one, and setData flattens each response into the single datas
 * list the adapter shares. EventBus events, lifecycle callbacks and scrolling then reload data,
 * update reading progress, or pause, resume and mute the visible players.
 */
package com.almelia.news.fragment

import android.animation.ValueAnimator
import android.app.Activity
import android.content.res.Configuration
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.prirorio.storyship.utils.imagecycle.ShipImageCycleViewNew
import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.tencent.mmkv.MMKV
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.base.baseadapter.BaseRecyclerViewAdapter
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.gsyvideoplayer.ScrollCalculatorHelper
import com.almelia.news.customview.gsyvideoplayer.SwitchUtil
import com.almelia.news.customview.gsyvideoplayer.SwitchVideo
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.customview.skin.VerticalTextview
import com.almelia.news.model.Ad
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.App_index_4
import com.almelia.news.model.LastNew
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.Subscription_tips
import com.almelia.news.model.UploadLogBean
import com.almelia.news.ui.adapter.SelectedNewsAdapter
import com.almelia.news.util.APIHelper
import com.almelia.news.util.ActUtil
import com.almelia.news.util.AdvertisingStatisticsUtils
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.DateUtil
import com.almelia.news.util.FileUtil
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SkinConfig
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import com.almelia.news.util.ViewUtils

import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler

import java.util.ArrayList
import java.util.HashMap

import kotlin.math.abs

import kotlinx.android.synthetic.main.view_selecternews.view.*

import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @desc 推荐页面
 */
@Deprecated("旧版")
class SelectedNewsFragment : AddLoadingViewFragment(), RxUtils.OnClickInterf, VerticalTextview.OnItemClickListener {

    /**
     * Shared by the scroll listener, the event handler and setVideoState to find which adapter
     * positions are on screen.
     */
    internal var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Created in getViews with 0 and the screen height as its bounds, and fed by the scroll
     * listener to decide which player autoplays.
     */
    internal var scrollCalculatorHelper: ScrollCalculatorHelper? = null
    var adapter: SelectedNewsAdapter? = null
    //选刊正在显示的Ad
    var mAdList: List<Ad>? = null
    /**
     * Flat list of mixed row objects. The same instance is handed to the adapter, so adding or
     * removing items and then calling notifyDataSetChanged updates the list; setData clears and
     * refills it in place.
     */
    var datas: ArrayList<Any>? = null
    /**
     * Inflated once; the header ItemView returns this same view every time, so banner and
     * last-read state survive rebinds.
     */
    var heardView: View? = null

    /**
     * Marker row placed right after the daily selected articles. dailySelectedLoadMore inserts new
     * articles before it and removes it when the server returns none.
     */
    private val loadmoreFlag: String = "loadmore"

    /**
     * Cleared just before a playing list video opens its detail screen, so the onPause that
     * follows does not pause that player; onResume sets it back to true.
     */
    internal var isNeedOnPause: Boolean = true

    var isInitHeard = false
    var lastNewData: LastNew? = null
    /**
     * Cleared by tapping img_lastNews; after that setLastNew returns at once, so the last-read
     * line is no longer updated for this fragment instance.
     */
    private var isShowLastNew = true
    /**
     * Makes showGui run at most once, on the first getData call made while the fragment is
     * visible.
     */
    private var isNoFirst = false

    /**
     * Last banner page reported by the carousel, passed back to setImageResource so a refresh
     * keeps the current page.
     */
    var selectPosition = 0
    /**
     * Date string taken once and then reused; together with the user id it forms the MMKV key, so
     * a tip dismissal applies per date and per user.
     */
    var currentTiem: String? = null

    /**
     * Both animators are built lazily by initAnimator the first time the tip bar has to open or
     * close.
     */
    private var openAnim: ValueAnimator? = null
    private var closeAnim: ValueAnimator? = null
    private var checkInStatus = 0   //签到状态

    //onPause时是否暂停了视频
    internal var isGSYVideoPause: Boolean = false

    override fun getCache(): Any? {
        return null
    }

    /**
     * Inflated with a null parent, so the root's XML layout attributes are not resolved against a
     * container.
     */
    override fun getRootView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.fragment_selectednews, null)
    }

    override fun getViews(rootView: View) {
        super.getViews(rootView)
        // Sizes the status bar spacer to the device status bar height, so content starts below it.
        val tempLayoutParams = mMainView?.findViewById<View>(R.id.view_statusbar)?.layoutParams
        tempLayoutParams?.height = PhoneManager.getStatusBarHeight(context)
        mMainView?.findViewById<View>(R.id.view_statusbar)?.layoutParams = tempLayoutParams
        linearLayoutManager = LinearLayoutManager(context)
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = linearLayoutManager
        datas = ArrayList()
        // A non-zero tag marks the load-more row and is passed to dailySelectedLoadMore as its
        // position; any other click must carry a SwitchVideo. A failed cast is swallowed by the
        // catch, and then no navigation or click count happens.
        adapter = SelectedNewsAdapter(context) {
            try {
                if (it.tag != 0) {
                    dailySelectedLoadMore(it.tag)
                    return@SelectedNewsAdapter
                }
                var videoItem = (it.data as SwitchVideo)
                if (videoItem.isTemplate == 1) {
                    //列表内视频的跳转
                    if (videoItem.currentPlayer.currentState != 0 && videoItem.currentPlayer.currentState != 7) {
                        isNeedOnPause = false
                    } else {
                        GSYVideoManager.releaseAllVideos()
                    }
                    // The play state is saved and the shared manager's listeners are detached, so
                    // this list player stops receiving playback callbacks once the detail screen
                    // takes over.
                    SwitchUtil.savePlayState(videoItem)
                    videoItem?.gsyVideoManager?.setLastListener(null)
                    videoItem?.gsyVideoManager?.setListener(null)
                    if (activity != null) {
                        ActUtil.startVideoDetailAct(activity as Activity, videoItem, it.tag, videoItem.adLink, videoItem.adcontent)
                    }
                } else {
                    //非视频类的跳转
                    ActUtil.startByUrl(context, (it.data as SwitchVideo).adLink, null, null)
                }
                //更改引用量统计
                AdvertisingStatisticsUtils.admClick(context, videoItem.rid)
            } catch (e: Exception) {
            }

        }
        heardView = View.inflate(context, R.layout.view_selecternews, null)
        adapter?.addHeader(object : BaseRecyclerViewAdapter.ItemView {
            public override fun onCreateView(parent: ViewGroup): View? {
                return heardView
            }

            override fun onBindView(headerView: View) {

            }
        })
        // Runs before the adapter is attached, so the banner sizes and listeners are in place
        // before the header is first bound.
        initHeardView()
        adapter?.datas = datas
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)
        (mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Load-more at the list end sends the same index request as a refresh, so its response
        // replaces datas through setData.
        adapter?.setOnLoadMoreListener { getData(false, false) }
        mMainView?.findViewById<com.almelia.news.customview.skin.PtrClassicFrameLayout>(R.id.ptframelayout)?.setPtrHandler(object : PtrHandler {
            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // Pull-to-refresh starts only when the RecyclerView cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mMainView?.findViewById<RecyclerView>(R.id.recyclerView), header)
            }

            override fun onRefreshBegin(frame: PtrFrameLayout) {
                getData(true, false)
            }
        })

        val screenHeight = CommonUtil.getScreenHeight(context)
        scrollCalculatorHelper = ScrollCalculatorHelper(R.id.videoplayer, 0, screenHeight, GlobleData.TAG_SelectedNewsFragment)

        // Posting defers the first autoplay check until the RecyclerView has laid out its
        // children.
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.post {
            scrollCalculatorHelper?.playVideo(mMainView?.findViewById<RecyclerView>(R.id.recyclerView))
        }

        //滚动监听
        mMainView?.findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var firstVisibleItem: Int? = 0
            private var lastVisibleItem: Int? = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollCalculatorHelper?.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                firstVisibleItem = linearLayoutManager?.findFirstVisibleItemPosition()
                lastVisibleItem = linearLayoutManager?.findLastVisibleItemPosition()

                // The banner cycles only while the header at adapter position 0 is the first
                // visible item. It is paused as soon as the header scrolls away, or when no
                // position is reported.
                if (firstVisibleItem == null || firstVisibleItem != 0) {
                    heardView?.imagecycleview?.pushImageCycle()
                } else {
                    heardView?.imagecycleview?.startImageCycle()
                }

                // Autoplay is not recalculated in landscape (mFull). The !! assumes the layout
                // manager has reported both positions.
                if (!mFull) {
                    scrollCalculatorHelper?.onScroll(firstVisibleItem!!.toInt(), lastVisibleItem!!.toInt(), adapter)
                }

            }
        })
        //关闭订阅提示
        RxUtils.rxClick(mMainView?.findViewById<ImageView>(R.id.iv_subscription_close)) { view ->
            changeTipsStatus()
            closeAnim?.start()
        }
        //立即订阅
        RxUtils.rxClick(mMainView?.findViewById<SkinTextView>(R.id.tv_goto_sub)) {
            // Only a logged-in user is taken to the subscription screen.
            if (UserUtil.isLogin(true, mActivity)) {
                ActUtil.startSubscriptionHomeAct(mActivity)
            }
        }
        // Pairs with unregisterEventBus in onDestroy; onEventMain receives events only between
        // those two calls.
        registerEventBus()
    }

    /**
     * After the view is inflated again, the last-read line is refreshed after a one-second delay
     * and the skin is reapplied in the current dark or light mode.
     */
    override fun reInflaterView() {
        super.reInflaterView()

        mMainView?.postDelayed({ setLastNew() }, 1000)

        changeSkin(PhoneManager.isAppDark())
    }

    private fun initHeardView() {
        // Posting waits for the header layout, so the banner width copied into the pager scroller
        // is its measured width.
        heardView?.post {
            heardView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.viewPager?.getmScroller()?.mX = heardView?.findViewById<ShipImageCycleViewNew>(R.id.imagecycleview)?.width
        }
        heardView
                ?.setOnTouchListener { v, event ->
                    heardView?.imagecycleview?.mBannerPager?.dispatchTouchEvent(event) ?: false
                }
        heardView?.imagecycleview?.viewPager?.overScrollMode = View.OVER_SCROLL_NEVER

        val layoutParams = heardView?.imagecycleview?.viewPager?.layoutParams as RelativeLayout.LayoutParams

        val screenWidth = ViewUtils.getScreenWidth(context)
        //轮播图宽度
        var bannerHeight = (screenWidth * 686f / 750f).toInt()
        val bannerViewHeight = (bannerHeight * 288f / 686f).toInt()
        //左右padding的费率
        val bannerPadding = (screenWidth * 60f / 750f).toInt()

        // Reassigning the same params object makes the view request a layout with the new height.
        heardView?.imagecycleview?.layoutParams?.height = bannerViewHeight
        heardView?.imagecycleview?.layoutParams = heardView?.imagecycleview?.layoutParams

        // Left and right margins are equal, which centres the pager inside the carousel.
        layoutParams.rightMargin = (screenWidth - bannerHeight - bannerPadding) / 2
        layoutParams.leftMargin = layoutParams.rightMargin

        heardView?.imagecycleview?.viewPager?.layoutParams = layoutParams
        heardView?.imagecycleview?.setImageCycleViewListener(object : ShipImageCycleViewNew.ImageCycleViewListener {
            override fun displayImage(info: Ad?, imageView: ImageView) {
                ImageLoader.getInstance().displayImage(info?.bannerUrl, imageView, NewsApplication.bannerOptions)

            }

            override fun onImageClick(info: Ad?, postion: Int) {
                // A banner with no link is ignored entirely. Title and link go into the analytics
                // map only when non-empty.
                if (TextUtils.isEmpty(info?.link)) {
                    return
                }
                val map = HashMap<String, String>()
                if (!info?.title.isNullOrEmpty()) {
                    map["title"] = info?.title!!
                }
                if (!info?.link.isNullOrEmpty()) {
                    map["link"] = info?.link!!
                }
                MobclickAgentUtils.mobclick_selected_banner(context, map)

                if (info?.link!!.startsWith("vistaktx://")) {
                    ActUtil.startUri(activity, info.link, null, "KTX_BANNER_AD")
                } else if (info.link!!.startsWith("http")) {
                    MobclickAgentUtils.mobclick_selected_banner_advertisement(context, map)
                    if (info != null && info.isTemplate == 1) {
                        ActUtil.startVideoDetailAct(activity, info.mediaUrl, info.link, info.intro, info.title)
                    } else {
                        ActUtil.startWeb(context, info?.link, info?.bannerUrl, info?.intro, info?.title, true, false, "KTX_BANNER_AD")
                    }
                }
                //更改引用量统计
                AdvertisingStatisticsUtils.admClick(context, info?.id)
            }

            override fun onPageScrolledListener(position: Int) {
                selectPosition = position
            }

        })
    }

    internal var mFull: Boolean = false
    /**
     * mFull is true only in landscape; the scroll listener reads it to skip autoplay while the
     * video is full screen.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mFull = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Both animators map 0..255 onto 0..maxHeight (60 dp). At density 3, maxHeight is 180 px, and
     * an animated value of 128 gives 180*128/255 = 90 px. The list's top margin is set to the same
     * value, so the list moves down by exactly the bar height.
     */
    private fun initAnimator() {
        val topContentParams = mMainView?.findViewById<LinearLayout>(R.id.ll_top_content)?.layoutParams
        val mainParams = mMainView?.findViewById<com.almelia.news.customview.skin.PtrClassicFrameLayout>(R.id.ptframelayout)?.layoutParams as RelativeLayout.LayoutParams
        val maxHeight = ViewUtils.dip2px(mActivity, 60f)
        openAnim = ValueAnimator.ofInt(0, 255)
        openAnim?.addUpdateListener {
            val changeHeight = maxHeight * (it.animatedValue as Int) / 255
            topContentParams?.height = changeHeight
            mMainView?.findViewById<LinearLayout>(R.id.ll_top_content)?.setLayoutParams(topContentParams)
            mainParams.setMargins(0, changeHeight, 0, 0)
        }
        openAnim?.interpolator = AccelerateInterpolator()
        openAnim?.duration = 300
        closeAnim = ValueAnimator.ofInt(255, 0)
        closeAnim?.addUpdateListener {

            val changeHeight = maxHeight * (it.animatedValue as Int) / 255

            topContentParams?.height = changeHeight
            mMainView?.findViewById<LinearLayout>(R.id.ll_top_content)?.setLayoutParams(topContentParams)
            mainParams.setMargins(0, changeHeight, 0, 0)
        }
        closeAnim?.interpolator = AccelerateInterpolator()
        closeAnim?.duration = 300
    }

    //获取订阅情况
    private fun getSubscriptionTips() {
        // A logged-out user gets the bar hidden and the margin reset. With no connection the
        // method returns and leaves the bar as it is.
        if (!UserUtil.isLogin(false, context)) {
            resetAnim()
            return
        }
        if (!NetWorkUtils.dataConnected(mActivity)) return
        var id = GlobleData.user.id
        if (TextUtils.isEmpty(currentTiem)) {
            currentTiem = DateUtil.getCurrentData()
        }
        //点了关闭的不再显示
        if (MMKV.defaultMMKV().decodeBool("subscriptionTips${currentTiem}_${id}", false))
            return
        APIHelper.subscriptionTips(mActivity, object : APIHelper.APIResultListener {
            override fun onSuccess(t: Any?, pagerNumber: Int) {}
            override fun onFailure(error: Throwable?) {
                resetAnim()
            }

            override fun onSuccess(value: Any?) {
                val subscription_tips = value as Subscription_tips?
                val mainParams = mMainView?.findViewById<com.almelia.news.customview.skin.PtrClassicFrameLayout>(R.id.ptframelayout)?.layoutParams as RelativeLayout.LayoutParams
                // overStatus 0 closes an open bar. status 1 with overStatus 1 shows the days left
                // using abs(days), and with overStatus 2 shows the expired text. Every other
                // response hides the bar. A top margin above zero is the marker that the bar is
                // already open, so it is never animated open twice.
                if (subscription_tips != null && subscription_tips.overStatus == 0) { //在有效期内
                    if (mainParams.topMargin > 0) {
                        if (closeAnim == null) {
                            initAnimator()
                        }
                        closeAnim?.start()
                    }
                } else if (subscription_tips != null && subscription_tips.status == 1 && subscription_tips.overStatus == 1) {
                    mMainView?.findViewById<TextView>(R.id.tv_subscription_tip)?.text = "阅读权益还有${abs(subscription_tips.days)}天过期"
                    mMainView?.findViewById<CardView>(R.id.cardView_top_content)?.visibility = View.VISIBLE
                    if (mainParams.topMargin > 0) { //已经下来了
                        return
                    } else {//还没呢
                        if (openAnim == null) {
                            initAnimator()
                        }
                        openAnim?.start()
                    }
                } else if (subscription_tips != null && subscription_tips.status == 1 && subscription_tips.overStatus == 2) {
                    mMainView?.findViewById<TextView>(R.id.tv_subscription_tip)?.text = "阅读权益已过期"
                    mMainView?.findViewById<CardView>(R.id.cardView_top_content)?.visibility = View.VISIBLE
                    if (mainParams.topMargin > 0) {
                        return
                    } else {
                        if (openAnim == null) {
                            initAnimator()
                        }
                        openAnim?.start()
                    }
                } else {
                    resetAnim()
                }

            }
        })
    }

    /**
     * Cancels any running animation first, so no later animation frame can restore a non-zero
     * margin after the reset. The catch swallows any exception from cancelling.
     */
    private fun resetAnim() {
        try {
            openAnim?.cancel()
            closeAnim?.cancel()
        } catch (e: Exception) {
        }

        mMainView?.findViewById<CardView>(R.id.cardView_top_content)?.visibility = View.GONE
        val mainParams = mMainView?.findViewById<com.almelia.news.customview.skin.PtrClassicFrameLayout>(R.id.ptframelayout)?.layoutParams as RelativeLayout.LayoutParams
        mainParams.setMargins(0, 0, 0, 0)
        // Reassigning the params makes the zero margin take effect in the next layout pass.
        mMainView?.findViewById<com.almelia.news.customview.skin.PtrClassicFrameLayout>(R.id.ptframelayout)?.layoutParams = mainParams
    }

    /**
     * Shows the cached response right away through setSave, then requests fresh data, then checks
     * the subscription tip.
     */
    override fun getData() {
        super.getData()
        isNeedRefresh = false
        setSave()
        getData(true, true)
        getSubscriptionTips()
        if (isVisible && !isNoFirst) {
            isNoFirst = true
            showGui()
        }
    }

    private fun setSave() {
        // Reads from the same cache path that setData writes to when called with isCanSave true.
        // If there is no cache, the no-network view is shown until the request succeeds.
        val maga = JSonHelper.LoadFromFile<App_index_4?>(FileUtil.getCachePagePath(context, "selectednewsfragments"), App_index_4::class.java)
        if (maga != null) {
            setData(maga, false)
        } else {
            isShowNoNet()
        }
    }

    /**
     * Writes the flag that getSubscriptionTips checks before requesting tips.
     */
    private fun changeTipsStatus() {
        var id = GlobleData.user.id
        if (TextUtils.isEmpty(currentTiem)) {
            currentTiem = DateUtil.getCurrentData()
        }
        MMKV.defaultMMKV().encode("subscriptionTips${currentTiem}_${id}", true)
    }

    /**
     * Stops the banner and unregisters from EventBus, then releases every video managed by
     * GSYVideoManager, not only this list's players.
     */
    override fun onDestroy() {
        heardView?.imagecycleview?.ondestory()
        unregisterEventBus()
        GSYVideoManager.releaseAllVideos();
        SwitchUtil.release()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            // Each branch is chosen by the event tag, and any exception, such as a cast of the
            // event payload, is swallowed.
            when (data?.tag) {
                //签到
                100042 -> {
                    checkInStatus = 1
                }
                //换肤
                100008 -> {
                    if (data!!.data != null && data.data is Boolean) {
                        changeSkin(data.data as Boolean)
                    }
                }
                100004, 100001 -> {
                    reloadData()
                    getSubscriptionTips()
                }
                //刊物阅读进度更新
                100040 -> {
                    // Only the first IndexMags row is examined. magList, haowaiList and vbookList
                    // are searched in that order, and the search stops at the first id match.
                    if (data!!.data != null && datas != null) {
                        for (obj in datas!!) {
                            if (obj is App_index_4.IndexMags) {
                                if (resetDataPercent(data.data as UploadLogBean, obj.magList)) {

                                } else if (resetDataPercent(data.data as UploadLogBean, obj.haowaiList)) {

                                } else if (resetDataPercent(data.data as UploadLogBean, obj.vbookList)) {

                                }
                                break
                            }
                        }
                    }
                }
                // Reloads the index the same way as the first getData call.
                100038 -> {
                    getData(true, true)
                }
                //网络切换
                100023 -> {
                    setVideoState(2)
                }
                // datas[0] must be an Int adapter position and datas[1] the video url. The player
                // is muted only when that position is on screen and its player still plays the
                // same url, so a recycled row is left alone. Here firstPosition holds the last
                // visible index and lastPosition holds the first.
                100022 -> { //主动触发需要静音
                    var firstPosition = linearLayoutManager?.findLastVisibleItemPosition()
                    var lastPosition = linearLayoutManager?.findFirstVisibleItemPosition()
                    val position = data!!.datas[0] as Int
                    val url = data.datas[1] as String?
                    if (firstPosition != null && lastPosition != null && position >= lastPosition && position <= firstPosition) {
                        if (linearLayoutManager?.findViewByPosition(position) != null && linearLayoutManager?.findViewByPosition(position)?.findViewById<SwitchVideo?>(R.id.videoplayer) != null && linearLayoutManager?.findViewByPosition(position)?.findViewById<SwitchVideo?>(R.id.videoplayer)?.url == url) {
                            var skuItemVideo = linearLayoutManager?.findViewByPosition(position)?.findViewById<SwitchVideo?>(R.id.videoplayer)
                            skuItemVideo?.addTexture(skuItemVideo)
                            skuItemVideo?.setNeedMute(true)
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }


    /**
     * Returns true on the first magazine whose id matches magId, after setting its readPercent and
     * redrawing the whole list. It returns false for a null or non-matching list.
     */
    private fun resetDataPercent(get: UploadLogBean, data: List<All_mag_page.MagListBean>?): Boolean {
        data?.forEach { sub ->
            if (sub != null && sub.id == get.magId) {
                sub.readPercent = get.readPercent
                adapter?.notifyDataSetChanged()
                return true
            }
        }
        return false
    }

    /**
     * Offline, only the refresh state is closed. Otherwise the loading view is shown and the index
     * is requested with empty params.
     */
    private fun getData(isRefresh: Boolean, isShowTips: Boolean) {
        if (!NetWorkUtils.dataConnected(context)) {
            refreshComplete()
            return
        }
        addLoadingView()
        setReloadViewGone()
        val params = RequestParams()
        HttpUtil.get(API.API_GET_app_index, params, object : CustomerJsonHttpResponseHandler<App_index_4>() {
            public override fun onSuccess(i: Int, headers: Array<Header>?, s: String?, userRegResult: App_index_4?) {
                // The gray skin flag is rewritten on every successful response and becomes false
                // when the body is null.
                SkinConfig.setIsGray(userRegResult != null && userRegResult.isGrey == 1)
                setReloadViewGone()
                refreshComplete()
                setLastNew()
                try {
                    // Status 303 posts event 100014 and the data is still rendered. Only statuses
                    // 1 and 303 reach setData, and only those are cached.
                    if (userRegResult != null && userRegResult.status == 303) {
                        EventBus.getDefault().post(RefreshEvent(100014))
                    }
                    if (userRegResult != null && (userRegResult.status == 1 || userRegResult.status == 303)) {
                        setData(userRegResult, true)
                    }
                } catch (e: Exception) {

                }

            }

            public override fun onFailure(i: Int, headers: Array<Header>?, throwable: Throwable?, s: String?, userRegResult: App_index_4?) {
                setReloadViewGone()
                refreshComplete()
            }

            // A parse failure yields an empty App_index_4 instead of an exception, so onSuccess
            // runs with an object whose fields keep their default values.
            override fun parseResponse(s: String?, b: Boolean): App_index_4? {
                return try {
                    JSonHelper.DeserializeJsonToObject(App_index_4::class.java, s)
                } catch (e: Exception) {
                    App_index_4()
                }
            }
        }, context)
    }


    /**
     * The order of the checks below is the row order on screen. Only network responses are cached,
     * so setSave never writes back the data it just loaded.
     */
    private fun setData(userRegResult: App_index_4?, isCanSave: Boolean) {
        if (isCanSave) {
            JSonHelper.SaveToFile(FileUtil.getCachePagePath(context, "selectednewsfragments"), userRegResult)
        }
        if (datas != null) {
            datas!!.clear()
        } else {
            datas = ArrayList()
        }
        checkInStatus = userRegResult?.checkInStatus ?: 0
        if (userRegResult?.indexMags != null) {  //顶部导航栏的书籍期刊等
            datas!!.add(userRegResult.indexMags!!)
        }
        //每日精选视频
        if (userRegResult?.selectArticles != null && userRegResult.selectArticles.size > 0) {
            // Only the first article of each block is marked isTop.
            userRegResult.selectArticles?.get(0)?.isTop = 1
            datas!!.addAll(userRegResult.selectArticles!!)
            datas!!.add(loadmoreFlag)
            // Stores the last article id as the load-more cursor. A null id gives 0, and
            // dailySelectedLoadMore then reports that there is nothing more.
            lastSelectArtId = userRegResult.selectArticles!![userRegResult.selectArticles!!.size - 1]?.id ?: 0
        }
        //头条新闻
        if (userRegResult?.hotArticles != null && userRegResult.hotArticles!!.size > 0) {
            userRegResult.hotArticles?.get(0)?.isTop = 1
            var tag = 0
            // Numbers the headline articles 0, 1, 2 and so on, in list order.
            userRegResult.hotArticles?.forEach { it.tagPosition = tag++ }
            datas!!.addAll(userRegResult.hotArticles!!)

        }
        //话题&编辑部提问
        if (userRegResult?.topicAndAskEditor != null) {
            datas!!.add(userRegResult.topicAndAskEditor!!)
        }
        //推荐期刊
        if (userRegResult?.recommendMags != null) {
            datas!!.add(userRegResult.recommendMags!!)
        }

        if (userRegResult?.indexArticles != null) { //顶部无用的视频等
            datas!!.add(userRegResult.indexArticles!!)
        }

        //精选专栏
        if (userRegResult?.articleFeatureds != null) {
            datas!!.addAll(userRegResult.articleFeatureds!!)
        }
        if (userRegResult?.magRecommend != null) {
            datas!!.add(userRegResult.magRecommend!!)
        }
        // The magRecommend block is added as one row, followed by each of its magazines as
        // separate rows.
        if (userRegResult?.magRecommend?.magList != null) {
            datas!!.addAll(userRegResult.magRecommend!!.magList!!)
        }
        adapter?.datas = datas
        var isSetHeard = false
        // The carousel is rebuilt only on the first load or when the new adList differs from the
        // current one by List equality, so identical refreshes keep the current page and timer.
        if (mAdList != null) {
            if (mAdList != userRegResult?.adList) {
                isSetHeard = true
            }
        } else {
            isSetHeard = true
        }
        if (userRegResult?.adList != null && isSetHeard) {
            mAdList = userRegResult.adList
            this.isInitHeard = true

            // The cycle is paused while the images are replaced, restarted at selectPosition, and
            // then resumed.
            heardView?.imagecycleview?.pushImageCycle()
            heardView?.imagecycleview?.setImageResource(userRegResult.adList!!, selectPosition, heardView?.magic_indicator)
            heardView?.imagecycleview?.startImageCycle()
        }

    }

    /**
     * Id of the last daily article loaded; 0 means no cursor is available.
     */
    private var lastSelectArtId = 0

    /**
     * Reads the last-read record from the "lastnews_all" MMKV store, under key_last. Any
     * deserialization error is swallowed and leaves the line unchanged.
     */
    private fun setLastNew() {
        try {
            if (!isShowLastNew) {
                return
            }
            lastNewData = null
            lastNewData = JSonHelper.DeserializeJsonToObject(LastNew::class.java, MMKV.mmkvWithID("lastnews_all").getString("key_last", ""))

            if (lastNewData != null && !TextUtils.isEmpty(lastNewData!!.title)) {
                // Click handlers are bound only when the text is rewritten, with this fragment as
                // the receiver of onViewClick.
                if (lastNewData != null && lastNewData!!.title != null && lastNewData!!.title != heardView?.findViewById<TextView?>(R.id.tv_lastNews)?.text?.toString()) {
                    heardView?.findViewById<TextView?>(R.id.tv_lastNews)?.text = "上次读到：" + lastNewData?.title
                    RxUtils.rxClick(heardView?.findViewById<TextView?>(R.id.tv_lastNews), this)
                    RxUtils.rxClick(heardView?.findViewById<SkinImageView?>(R.id.img_lastNews), this)
                }
            }
        } catch (e: Exception) {
        }

    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.tv_lastNews -> {

                // magType 1, 2 and 3 all open the article inside its magazine. Any other type
                // opens the article by articleType.
                if (lastNewData != null && lastNewData?.magType == 1) {
                    ActUtil.startArticleWithMag(context, lastNewData!!.articleId, lastNewData!!.magId, true, true, null)
                } else if (lastNewData != null && lastNewData?.magType == 2) {
                    ActUtil.startArticleWithMag(context, lastNewData!!.articleId, lastNewData!!.magId, true, true, null)
                } else if (lastNewData != null && lastNewData?.magType == 3) {
                    ActUtil.startArticleWithMag(context, lastNewData!!.articleId, lastNewData!!.magId, true, true, null)
                } else if (lastNewData != null) {
                    ActUtil.getNewsDetailsDataForStart(context, lastNewData!!.articleId, lastNewData!!.articleType, null)
                }
            }
            R.id.img_lastNews -> {
                isShowLastNew = false
            }
        }

    }

    /**
     * The pull-to-refresh header retracts 500 ms later, while the loading view and the adapter's
     * loading flag are cleared at once.
     */
    override fun refreshComplete() {
        removeLoadingView(false)

        mMainView?.let { it1 ->
            it1.findViewById<com.almelia.news.customview.skin.PtrClassicFrameLayout?>(R.id.ptframelayout)?.postDelayed({
                mMainView?.findViewById<com.almelia.news.customview.skin.PtrClassicFrameLayout?>(R.id.ptframelayout)?.refreshComplete()

            }, 500)

        }

        adapter?.setLoading(false)
    }


    override fun reloadData() {
        getData(true, false)
    }

    /**
     * The banner cycles only while the fragment is visible to the user.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            heardView?.imagecycleview?.startImageCycle()
        } else {
            heardView?.imagecycleview?.pushImageCycle()
        }
    }

    /**
     * Visible videos are paused only when no detail screen has taken over the playback
     * (isNeedOnPause). isGSYVideoPause records that they were paused here.
     */
    override fun onPause() {
        super.onPause()
        heardView?.imagecycleview?.pushImageCycle()
        if (isNeedOnPause) {
            isNeedOnPause = false
            isGSYVideoPause = true

            //暂停
            setVideoState(1)
        }

    }

    /**
     * The last-read line is refreshed after one second, and the videos are resumed only if onPause
     * paused them.
     */
    override fun onResume() {
        super.onResume()
        mMainView?.postDelayed({ setLastNew() }, 1000)
        heardView?.imagecycleview?.startImageCycle()
        getSubscriptionTips()
        isNeedOnPause = true
        if (isGSYVideoPause) {
            isGSYVideoPause = false
            setVideoState(0)
        }
    }

    /**
     * 设置视频的状态
     * type 0 NorequestAudioFocus 1 暂停 2 切换到移动网络
     */
    private fun setVideoState(type: Int) {
        // firstPosition holds the last visible index and lastPosition holds the first, so the loop
        // covers every visible position. With nothing on screen both are -1, findViewByPosition
        // returns null, and nothing happens.
        try {
            var firstPosition = linearLayoutManager?.findLastVisibleItemPosition()
            var lastPosition = linearLayoutManager?.findFirstVisibleItemPosition()
            if (firstPosition != null && lastPosition != null) {
                for (position in lastPosition..firstPosition) {
                    if (linearLayoutManager?.findViewByPosition(position) != null && linearLayoutManager?.findViewByPosition(position)?.findViewById<SwitchVideo?>(R.id.videoplayer) != null) {

                        if (type == 0) {
                            linearLayoutManager?.findViewByPosition(position)?.findViewById<SwitchVideo?>(R.id.videoplayer)?.onVideoResumeNorequestAudioFocus(false)
                        } else if (type == 1) { //暂停
                            linearLayoutManager?.findViewByPosition(position)?.findViewById<SwitchVideo?>(R.id.videoplayer)?.onVideoPause()
                        } else if (type == 2) {//wifi切换到4g
                            linearLayoutManager?.findViewByPosition(position)?.findViewById<SwitchVideo?>(R.id.videoplayer)?.changeNetToPhone()

                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }


    /**
     * A tapped vertical-ticker title opens search with that title as the query.
     */
    override fun onItemClick(title: String) {
        ActUtil.startSearchAct(context, title)
    }

    /**
     * The position comes from the adapter callback's tag, and new articles are inserted at datas
     * index position - 1. For example, a tag of 7 inserts at index 6. The cursor then moves to the
     * last new article.
     */
    private fun dailySelectedLoadMore(position: Int) {
        if (!NetWorkUtils.dataConnected(mActivity)) {
            ToastUtil.showToast(R.string.no_net)
            return
        }
        if (lastSelectArtId == 0) {
            ToastUtil.showToast("没有更多了～")
            return
        }
        addLoadingView()
        APIHelper.dailyLoadmore(mActivity, "" + lastSelectArtId, object : APIHelper.APIResultListener {
            override fun onSuccess(value: Any?) {
                removeLoadingView(false)
                if (value != null) {
                    var newDatas = value as App_index_4
                    if (newDatas.selectArticles != null && newDatas.selectArticles!!.size > 0) {
                        lastSelectArtId = newDatas.selectArticles!![newDatas.selectArticles!!.size - 1]?.id ?: 0

                        datas?.addAll(position - 1, newDatas.selectArticles!!)

                        adapter?.notifyDataSetChanged()
                    } else {
                        // An empty page removes the load-more marker, so its row disappears and no
                        // further requests are offered.
                        datas?.remove(loadmoreFlag)
                        adapter?.notifyDataSetChanged()
                        ToastUtil.showToast("休息一下吧～")
                    }
                }
            }

            // The paged callback only clears the loading view.
            override fun onSuccess(value: Any?, pageNumber: Int) {
                removeLoadingView(false)

            }

            override fun onFailure(throwable: Throwable?) {
                removeLoadingView(false)
                ToastUtil.showToast("技术小哥哥跑小差了～")
            }
        })
    }

    fun showGui() {
    }
}
