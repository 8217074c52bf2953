/*
 * Shows a paged reader over one magazine's article list, which arrives in the starting intent.
 * getViews reads the intent extras and may restore a saved chapter position from MMKV. It then
 * hands the list to a PageLoader taken from the page container and registers a battery/time
 * receiver, the event bus and a music callback. Event-bus messages, action-mode and configuration
 * changes are passed on to the loader or the container. On finish, unless the book menu consumes
 * the back step, the position is saved, registrations are undone and container resources are
 * released.
 */
package com.almelia.news.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.ActionMode
import com.loopj.android.http.RequestParams
import com.tencent.mmkv.MMKV
import com.almelia.news.BaseActivity
import com.almelia.news.MagzineDetailsActivity
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.customview.T
import com.almelia.news.customview.page.PageCotainer
import com.almelia.news.customview.page.PageLoader
import com.almelia.news.model.All_mag_page
import com.almelia.news.model.Mag_column_detail
import com.almelia.news.model.Music
import com.almelia.news.model.RefreshEvent
import com.almelia.news.music.MusicCallback
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.SystemBarUtils
import com.almelia.news.util.ToastUtil
import org.apache.http.Header
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReadActivity : BaseActivity(), MusicCallback {

    override fun setActivityContentView() {
        setContentView(R.layout.activity_read_layout)
    }

    /**
     * Index of the article to open first; comes from the "postion" extra and may be replaced by
     * getReadLog when location restoring is requested.
     */
    private var postion: Int = 0
    /**
     * Stays null when the "data" extra is missing or cannot be cast, because getPreData swallows
     * the exception; loadChaptersData then receives null.
     */
    private var data: ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean>? = null
    private var mPagerLoader: PageLoader? = null
    /**
     * True while an action mode is active; onBackPressed uses it to end that mode instead of
     * leaving the page.
     */
    private var isShowMenu: Boolean = false
    private var mActionMode: ActionMode? = null
    private var magDate: All_mag_page.MagListBean? = null
    /**
     * Set from the "location" extra; gates getReadLog and is also passed to loadChaptersData.
     */
    private var isNeedLocation = false
    /**
     * Computed once in getViews; changeTopBarViewVisibilityStatus does nothing while it is false.
     */
    private var hasNotchInScreen = false
    private var isDownload: Boolean? = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving here stores the reading position even if the activity is later destroyed without
        // passing through finish.
        recordReadLog()
    }

    override fun isNeedStatistical(): Boolean {
        return true
    }


    /**
     * Also reached from the event handler, but only when the event payload is a Boolean.
     */
    override fun changeSkin(isDark: Boolean) {
        super.changeSkin(isDark)
        findViewById<PageCotainer>(R.id.pagecontainer)?.updateDarkMode()
        findViewById<PageCotainer>(R.id.pagecontainer).getmBookMenu().notifyDate()
    }

    override fun systemChangeSkin(isDark: Boolean) {
        super.systemChangeSkin(isDark)
        // Forwards the system skin change only when both the container and its book menu exist.
        if (null != findViewById<PageCotainer>(R.id.pagecontainer) && null != findViewById<PageCotainer>(R.id.pagecontainer).getmBookMenu())
            findViewById<PageCotainer>(R.id.pagecontainer).getmBookMenu().systemChangeSkin(isDark)
    }


    /**
     * Empty body replaces the inherited behaviour.
     */
    override fun fitSystemWindow() {

    }

    override fun getViews() {
        super.getViews()
        // Order matters: getPreData sets magDate and isNeedLocation, getReadLog may then overwrite
        // postion, and only after both does the loader get the final values. An exception at any
        // step skips all later ones, including registrations, and is swallowed.
        try {
            hasNotchInScreen = PhoneManager.hasNotchInScreen(mActivity)
            changeTopBarViewVisibilityStatus()
            mPagerLoader = findViewById<PageCotainer>(R.id.pagecontainer).getPageLoader(mActivity as BaseActivity)
            // Below Lollipop the page mode is forced to 2 before any content loads.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                findViewById<PageCotainer>(R.id.pagecontainer)?.getmPageView()?.changePageMode(2)
            }
            getPreData()
            getReadLog()
            mPagerLoader?.loadChaptersData(data, postion, isDownload ?: false, magDate, isNeedLocation)
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_BATTERY_CHANGED)
            filter.addAction(Intent.ACTION_TIME_TICK)
            // Battery and clock changes are pushed into the container by mReceiver.
            registerReceiver(mReceiver, filter)
            registerEventBus()
           NewsApplication.instance?.musicManger?.addMusicCallback(this)
        } catch (e: Exception) {
        }

    }


    //修改加载页面背景透明度
    fun setPageViewAlpha(alpha: Float) {
        // Has no effect until getViews has created the loader.
        mPagerLoader?.mPageContainer?.mPageView?.alpha = alpha

    }

    fun getMagId(): Int {
        // Returns 0 when no magazine data was passed in.
        return magDate?.id ?: 0
    }


    private fun getPreData() {
        try {
            isDownload = intent.getBooleanExtra("isDownload", false)
            // Downloaded content clears the inherited shouldRegisterConnectivetyActition flag.
            if (isDownload == true) shouldRegisterConnectivetyActition = false
            magDate = intent.getSerializableExtra("magData") as All_mag_page.MagListBean?

            data = intent.getSerializableExtra("data") as ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean>
            postion = intent.getIntExtra("postion", 0)
            isNeedLocation = intent.getBooleanExtra("location", false)
        } catch (e: Exception) {
        }

    }

    override fun onActionModeStarted(mode: ActionMode?) {
        super.onActionModeStarted(mode)
        try {
            isShowMenu = true
            mActionMode = mode
            mPagerLoader?.updateMeunStatus(true)
        } catch (e: Exception) {
        }

    }

    fun getArticleId(): Int {
        return try {
            // Id of the article at the loader's current chapter; a null list, a missing loader or
            // an out-of-range index all yield 0.
            data!![mPagerLoader!!.currentChapterPosition].id
        } catch (e: Exception) {
            0
        }
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        super.onActionModeFinished(mode)
        isShowMenu = false
        mPagerLoader?.updateMeunStatus(false)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            // Routes by tag; a null event matches no branch.
            when (data?.tag) {
                100007, 100026 -> {
                    mPagerLoader?.updatePercentAndCurScreenStatus()
                }
                100028 -> {
                    // A null payload falls back to page mode 1; the loader is told about the mode
                    // change before the page view switches.
                    val type = data.data as Int?
                    mPagerLoader?.setHaveCutFirstVisiScreen()
                    findViewById<PageCotainer>(R.id.pagecontainer)?.getmPageView()?.changePageMode(type
                            ?: 1)
                    T.showBlackMessage(this@ReadActivity, "已切换翻页模式")
                }
                100008 -> {
                    val isNight = data.data
                    isNight?.let {
                        if (isNight is Boolean)
                            changeSkin(isNight)
                    }
                }

                100032 -> {
                    getArticleDataFromNet()
                }

                100004 -> {
                    getArticleDataFromNet()
                }
                100027 -> {
                    mPagerLoader?.updateMeunComment()
                }
                100051 -> {
                    // datas[0] is a magazine id and datas[1] an article id. Events for another
                    // magazine are ignored. Example: datas = [5, 42], magDate.id = 5 and the
                    // article at index 3 has id 42, so call(3) runs; duplicate ids would call once
                    // per match.
                    val datas = data.datas
                    val magid = datas[0] as Int
                    if (magDate == null || magid != magDate?.id) {
                        return
                    }
                    val postionId = datas[1] as Int
                    this.data?.forEachIndexed { index, readdata ->
                        if (readdata?.id == postionId) {
                            mPagerLoader?.call(index)
                        }
                    }
                }

            }
        } catch (e: Exception) {
        }

    }

    private fun getArticleDataFromNet() {
        // Clears any existing loading view before adding a new one.
        removeLoadingView(true)
        addLoadingView()
        val params = RequestParams()
        params.put("magId", magDate?.id)
        HttpUtil.get(API.API_GET_mag_column_detail, params, object : CustomerJsonHttpResponseHandler<Mag_column_detail>() {
            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseString: String?, response: Mag_column_detail?) {
                removeLoadingView(true)
                if (null != response && response.status == 1) {
                    upDateData(response)
                } else ToastUtil.showToast("获取数据失败～")
            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, responseString: String?, errorResponse: Mag_column_detail?) {
                removeLoadingView(true)
                ToastUtil.showToast("获取数据失败～")
            }

            // Parse failures return an empty Mag_column_detail instead of throwing, so onSuccess
            // receives that object and its status decides the outcome.
            override fun parseResponse(responseString: String?, isFromCache: Boolean): Mag_column_detail {
                try {
                    return JSonHelper.DeserializeJsonToObject(Mag_column_detail::class.java, responseString) as Mag_column_detail
                } catch (e: Exception) {
                    return Mag_column_detail()
                }
            }

        }, this)

    }

    /**
     * The parameter shadows the magDate field. Every article copies isBuyMag into isBuyArticle and
     * is marked free when the magazine is free; isFree is never reset. The menu flag is true only
     * when the magazine is neither free nor bought: isFree 0 and isBuyMag 0 give true, while
     * isFree 1 gives false.
     */
    private fun upDateData(magDate: Mag_column_detail?) {
        var size = data?.size ?: 0
        if (size > 0) {
            for (i in 0 until size) {
                data?.get(i)?.isBuyArticle = magDate?.isBuyMag
                if (magDate?.isFree == 1) {
                    data?.get(i)?.isFree = 1
                }
            }
        }

        mPagerLoader?.updateBookMenuData(!(magDate?.isFree == 1 || magDate?.isBuyMag == 1))
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            // Orientation may have changed, so the top bar, percent display and any running page
            // animation are brought up to date.
            changeTopBarViewVisibilityStatus()
            mPagerLoader?.updatePercentAndCurScreenStatus()
            mPagerLoader?.pageAnimFinish()
        } catch (e: Exception) {
        }
    }

    private fun changeTopBarViewVisibilityStatus() {
        try {
            if (!hasNotchInScreen) return
            // Shows the top bar according to whether the screen is currently portrait.
            findViewById<PageCotainer>(R.id.pagecontainer)?.showOrHideTopBarView(PhoneManager.isPostrait(mActivity))
        } catch (e: Exception) {
        }
    }


    private fun releaseAction() {
        mActionMode?.let {
            // Finishing the mode leads to onActionModeFinished, which resets isShowMenu and the
            // loader's menu status.
            it.finish()
            mActionMode = null
        }
    }


    /**
     * Uses two MMKV stores: "vbookreadlog" holds a per-magazine read flag, and a store named per
     * magazine holds its position. For magazine 12, the flag key is "vbookreadlog_12" and the
     * position is read from "chapterPosition_12". Only the position is restored; the saved percent
     * is not read here.
     */
    private fun getReadLog() {
        try {
            if (!isNeedLocation) return
            val mkv = MMKV.mmkvWithID("vbookreadlog")
            val isHaveRead = mkv?.getBoolean("vbookreadlog_${magDate?.id}", false)
            if (isHaveRead == true) {
                val mkvTemp = MMKV.mmkvWithID("vbookreadlog_" + magDate?.id)
                postion = mkvTemp.getInt("chapterPosition_" + magDate?.id, 0)
            }

        } catch (e: Exception) {
        }

    }

    /**
     * Writes the read flag, then the chapter position and page percent, defaulting both to 0 when
     * there is no loader. A null magDate puts "null" into the keys.
     */
    private fun recordReadLog() {
        try {
            val mkv = MMKV.mmkvWithID("vbookreadlog")
            mkv.putBoolean("vbookreadlog_${magDate?.id}", true)
            val mkvTemp = MMKV.mmkvWithID("vbookreadlog_" + magDate?.id)
            mkvTemp.putInt("chapterPosition_" + magDate?.id, mPagerLoader?.currentChapterPosition
                    ?: 0)
            mkvTemp.putFloat("chapterPercent_" + magDate?.id, mPagerLoader?.currentPageReadPercent
                    ?: 0f)
        } catch (e: Exception) {
        }

    }


    override fun onResume() {
        super.onResume()
        try {
            // Hides the status bar only when the book menu exists and is not showing.
            if (findViewById<PageCotainer>(R.id.pagecontainer)?.getmBookMenu()?.isShowing == false) {
                SystemBarUtils.hideUnStableStatusBar(mActivity)
            }
        } catch (e: Exception) {
        }
    }

    override fun finish() {
        try {
            when {
                // When the menu handles the back step, this returns before super.finish, so the
                // page stays open.
                findViewById<PageCotainer>(R.id.pagecontainer)?.getmBookMenu()?.onBookMenuBackProgress() == true -> {
                    return
                } //菜单已处理返回操作，不关闭页面
                else -> {
                    NewsApplication.instance?.musicManger?.removeMusicCallback(this)
                    unregisterReceiver(mReceiver)
                    recordReadLog()
                    unregisterEventBus()
                    // getCallingActivity is non-null only when this page was started for a result,
                    // so otherwise no details page is opened.
                    checkCallingAct()
                    releaseReadSources()
                }
            }
        } catch (e: Exception) {
        }
        // Outside the try, so an exception during cleanup still closes the page.
        super.finish()
    }

    private fun releaseReadSources() {
        try {
            findViewById<PageCotainer>(R.id.pagecontainer)?.releasePageContainerSources()
        } catch (e: Exception) {
        }

    }

    /**
     * 若不是从详情页打开本页面，退出时打开详情页
     */
    private fun checkCallingAct() {
        try {
            val comp = getCallingActivity() ?: return
            val sourceAct = comp.className
            val destAct = MagzineDetailsActivity::class.java.name
            if (TextUtils.isEmpty(sourceAct) || TextUtils.isEmpty(destAct)) return
            if (sourceAct!!.equals(destAct)) return
            ActUtil.startMagzineDetailsAct(mActivity, magDate, null, false, null, false)
        } catch (e: Exception) {
        }

    }

    override fun onBackPressed() {
        try {
            // While an action mode is shown, back only ends that mode.
            if (isShowMenu) {
                releaseAction()
                return
            }
        } catch (e: Exception) {
        }

        super.onBackPressed()
    }


    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                when {
                    intent?.action.equals(Intent.ACTION_BATTERY_CHANGED) -> {
                        // A missing level extra is treated as 0.
                        val level = intent?.getIntExtra("level", 0)
                        findViewById<PageCotainer>(R.id.pagecontainer)?.updateBattery(level
                                ?: 0)
                    }
                    intent?.action.equals(Intent.ACTION_TIME_TICK) -> {
                        findViewById<PageCotainer>(R.id.pagecontainer)?.updateTime()
                    }
                }
            } catch (e: Exception) {
            }


        }
    }

    override fun onDestroy() {
        // Runs before the try, so a failing unregister cannot skip it. The unregistration repeats
        // what finish did; the catch absorbs the exception a second unregisterReceiver throws.
        mPagerLoader?.release()
        try {
            NewsApplication.instance?.musicManger?.removeMusicCallback(this)
            unregisterEventBus()
            unregisterReceiver(mReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Any player status change refreshes the loader's music display; the other music callbacks are
     * ignored.
     */
    override fun onPlayerStatus(status: Int, speed: Float, index: Int) {
        setMusic()
    }

    override fun onDuration(duration: Int) {

    }

    override fun onCurrentProgress(currentProgress: Int, duration: Int) {

    }

    override fun onBufferingPercent(percent: Int) {

    }

    override fun onPlayerMode(mode: Int) {

    }

    override fun onCountdown(time: Long) {
    }

    override fun onCurrentMusic(music: Music) {
    }

    private fun setMusic() {
        mPagerLoader?.setMusic()
    }

    /**
     * Empty body: the status bar color is never changed on this page.
     */
    override fun changeStatusBarColor(color: Int, colorStr: Int) {
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Always passes true, whatever the caller asked for.
        super.changeStatusBarTextColor(true)
    }
}
