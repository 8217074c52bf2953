/*
 * Hosts the app's bottom-tab screen and acts as a hub for app-wide EventBus RefreshEvent messages,
 * which it answers by switching tabs, updating badges, hiding or showing the tab bar and storing
 * reading logs. Setup runs through setActivityContentView, which also asks the server whether PDF
 * magazines are enabled, and then getViews, which builds the tabs from MainTab, registers for
 * events and handles any link or tab position carried by the launch Intent. Each onResume forwards
 * to the popup, rating and red-point helpers. It also fetches notification, popup, newest-magazine
 * and version data, once per activity instance, but only after the account no longer needs
 * binding. Several request results are written into GlobleData flags and rebroadcast as
 * RefreshEvent tags for other screens to act on. Teardown clears the hasMainAct flag, unregisters
 * events and drops pending Handler work.
 */
package com.almelia.news

import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TabHost
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.loopj.android.http.RequestParams
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.common.util.AppUtil
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.tencent.mmkv.MMKV
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.FragmentTabHost
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.CheckVersion
import com.almelia.news.model.Last_mag
import com.almelia.news.model.Notice
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.ShowPdfBean
import com.almelia.news.model.UploadLogBean
import com.almelia.news.model.VideoBean
import com.almelia.news.service.UpDateAppService
import com.almelia.news.ui.MainTab
import com.almelia.news.util.ActUtil
import com.almelia.news.util.AppMarketScoreUtils
import com.almelia.news.util.CheckAPPVersion
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.DialogUtil
import com.almelia.news.util.DownloadMagUtils
import com.almelia.news.util.HttpRequesInterface
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.IsNewUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.NotificationsUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RedPointManager
import com.almelia.news.util.SPUtils
import com.almelia.news.util.ShowPoppupManager
import com.almelia.news.util.SkinConfig
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import com.almelia.news.util.ViewUtils
import com.almelia.news.util.autofittextview.AutofitTextView
import com.almelia.news.util.downloadmag.PackageDownloadManager
import com.almelia.news.util.pay.PayHelpUtils
import com.almelia.news.util.uploadreadlog.UploadLogManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.http.Header
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), TabHost.OnTabChangeListener {

    /**
     * Created in getViews. This activity's onResume and onPause drive its own onResume and
     * onPause, and getData is called from the one-time fetch in getDatasOnce.
     */
    private var appMarketScoreUtils: AppMarketScoreUtils? = null

    /**
     * Receives onResume and onPause. It is asked for a popup on the first data fetch, after a tag
     * 100004 event (only when logged in) and on every tab change.
     */
    private var mShowPoppupManager: ShowPoppupManager? = null
    /**
     * Set in getViews and nulled in onDestroy, so lifecycle calls made on it after teardown are
     * skipped.
     */
    private var redPointManager: RedPointManager? = null

    /**
     * 1强制更新，其余不强制
     */
    private var isForce = 0

    /**
     * Holds version info only when the last update dialog was forced, so onResume can show the
     * same dialog again.
     */
    private var mCheckVersion: CheckVersion? = null

    /**
     * 0 means the one-time fetch in getDatasOnce is still pending and 1 means it has run. It is
     * reset to 0 while the account still needs binding, so the fetch waits for a later resume.
     */
    private var isOnce = 0

    /**
     * Used only to delay visible reading-log writes by 200 ms. onDestroy removes its pending
     * callbacks and nulls it.
     */
    private var mHandler: Handler? = null

    override fun setActivityContentView() {
        setContentView(R.layout.activity_main)
        // The PDF-switch request goes out right after the layout is inflated. It is sent again
        // after tag 100014 and tag 100004 events.
        isShowPDF()
    }

    /**
     * Both parameters are ignored. The status bar is always made translucent, and its text is dark
     * unless PhoneManager reports the app in dark mode.
     */
    override fun changeStatusBarColor(color: Int, colorStr: Int) {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        ViewUtils.setStatusBarTextColor(this, window, !PhoneManager.isAppDark())
    }

    override fun getViews() {
        super.getViews()

        mShowPoppupManager = ShowPoppupManager()
        appMarketScoreUtils = AppMarketScoreUtils(this)
        // Tabs must exist before fromIntert runs below, because a position carried by the Intent
        // is applied with setCurrentTab on this tab host.
        initTabHost()
        // Pairs with unregisterEventBus in onDestroy. onEventMain below is the subscriber that
        // receives the RefreshEvent posts.
        registerEventBus()
        redPointManager = RedPointManager(this)
        //---获取分享跳转数据--->

        fromIntert(intent)
        //---------

        lifecycleScope.launch(Dispatchers.IO) {
            // Clearing the stored read log runs on the IO dispatcher inside lifecycleScope. This
            // keeps it off the main thread and cancels it if the activity is destroyed first.
            UploadLogManager.clearReadLog()
        }

        PackageDownloadManager.getInstance().refreshDownload()

        mHandler = Handler()

        //---华为补单--->
        PayHelpUtils.huaweiObtainOwnedPurchases(this)
        //---------
    }

    // 初始化底部标签页
    private fun initTabHost() {
        // Any exception while building tabs is caught and ignored, leaving the activity running
        // with whatever tabs were added so far.
        try {

            val mTabHost = findViewById<FragmentTabHost>(R.id.mTabHost)
            mTabHost?.setup(this, getSupportFragmentManager(), R.id.lay_content);
            if (Build.VERSION.SDK_INT > 11) {
                mTabHost?.getTabWidget()?.dividerDrawable = null
            }

            // Tabs are added in MainTab declaration order, so each constant's index is its tab
            // index. Index 0 is the tab that changeHomeTab rewrites, and onTabChanged maps indexes
            // 0 to 4 to analytics events.
            for (temp in MainTab.values()) {
                var tabSpec = mTabHost?.newTabSpec(resources.getString(temp.tabName))
                var tabIndicatorView: View? = null

                // The tab named R.string.main_tab_vip gets the view_tab_indicator_sub layout and
                // every other tab uses view_tab_indicator_order. Both layouts must contain a
                // tab_title SkinTextView.
                tabIndicatorView = View.inflate(
                    this,
                    if (R.string.main_tab_vip == temp.tabName) {
                        R.layout.view_tab_indicator_sub
                    } else {
                        R.layout.view_tab_indicator_order
                    },
                    null
                )

                var tv: SkinTextView? = tabIndicatorView?.findViewById(R.id.tab_title)
                tv!!.mTextStyle = Typeface.BOLD
                tv?.setText(temp.tabName)
                val drawable: Drawable? =
                    ContextCompat.getDrawable(mActivity, temp.icon)
                // setCompoundDrawables draws with the bounds already set on the drawable, so the
                // intrinsic size is applied first. The icon then sits above the title as the top
                // drawable.
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                tv?.setCompoundDrawables(null, drawable, null, null)
                tabSpec?.setIndicator(tabIndicatorView)
                tv?.applySkin()
                // The content factory only returns an empty placeholder view. The page shown for
                // the tab comes from temp.clazz, which is passed to addTab.
                tabSpec?.setContent {
                    View(this@MainActivity)
                }
                tabSpec?.let {
                    mTabHost?.addTab(it, temp.clazz, null)
                }
            }

            // The listener is attached after all tabs are added, so onTabChanged is not called
            // while tabs are being added during setup.
            mTabHost?.setOnTabChangedListener(this@MainActivity)
        } catch (e: Exception) {
        }
    }

    /**
     * 返回首页
     */
    fun changeHomeTab(isScrollToTopStatus: Boolean) {
        try {
            var tabWidget = findViewById<FragmentTabHost>(R.id.mTabHost).tabWidget
            var homeTabIndicatorView: View?
            var homeTab: SkinTextView?
            homeTabIndicatorView = tabWidget.getChildAt(0)
            homeTab = homeTabIndicatorView?.findViewById(R.id.tab_title)
            homeTab?.mTextStyle = Typeface.BOLD
            if (isScrollToTopStatus) {
                homeTab?.setText("返回顶部")
                val drawable0: Drawable? =
                    ContextCompat.getDrawable(mActivity, R.drawable.home_top)
                drawable0?.setBounds(0, 0, drawable0.intrinsicWidth, drawable0.intrinsicHeight)
                homeTab?.setCompoundDrawables(null, drawable0, null, null)
            } else {
                homeTab?.setText(MainTab.values()[0].tabName)
                val drawable0: Drawable? =
                    ContextCompat.getDrawable(mActivity, MainTab.values()[0].icon)
                drawable0?.setBounds(0, 0, drawable0.intrinsicWidth, drawable0.intrinsicHeight)
                homeTab?.setCompoundDrawables(null, drawable0, null, null)
            }
            // The icons were just replaced, so in gray skin mode the filter is applied again. A
            // ColorMatrix with saturation 0 turns the background and each compound drawable
            // grayscale. Otherwise only the background's filter is cleared.
            if (SkinConfig.isGray()) {
                val cm = ColorMatrix()
                cm.setSaturation(0f)
                var filter = ColorMatrixColorFilter(cm);
                homeTab?.getBackground()?.setColorFilter(filter);
                val drawables = homeTab?.compoundDrawables
                if (drawables != null && drawables.isNotEmpty()) {
                    drawables.forEach {
                        it?.setColorFilter(filter)
                    }
                }
            } else {
                homeTab?.getBackground()?.clearColorFilter()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 处理Intent中的跳转链接和标签页位置
     */
    private fun fromIntert(intent: Intent?): Boolean {
        try {

            // A non-empty "url" extra takes priority: the link is opened and true is returned
            // without reading "postion". For example, an Intent with a url and postion 3 opens the
            // link and leaves the current tab alone.
            var url = intent?.getStringExtra("url")
            if (intent != null && !TextUtils.isEmpty(url)) {
                // When KEY_isLoadingClick is true the link is opened with enterFrom
                // "KTX_LOADING_AD"; otherwise enterFrom stays null.
                val isLoadingClick = intent.getBooleanExtra("KEY_isLoadingClick", false)
                var enterFrom: String? = null
                if (isLoadingClick) {
                    enterFrom = "KTX_LOADING_AD"
                }
                // When the KEY_video extra is present, it is cast to VideoBean and passed to
                // startByUrl along with the link.
                if (intent.getSerializableExtra("KEY_video") != null) {
                    ActUtil.startByUrl(
                        this,
                        url,
                        intent.getSerializableExtra("KEY_video") as VideoBean?,
                        enterFrom
                    )
                } else {
                    ActUtil.startByUrl(this, url, null, enterFrom)
                }
                return true
            } else if (intent != null) {
                var other = intent.getStringExtra("other")
                // The default of -1 means a missing extra falls outside 0..4, so the method
                // returns false without changing tabs.
                var postion = intent.getIntExtra("postion", -1)
                if (postion in 0..4) {
                    findViewById<FragmentTabHost>(R.id.mTabHost)?.setCurrentTab(postion)
                    // On the magazine tab, each recognized "other" value sets
                    // GlobleData.isOpenExtraMags and posts tag 100018. An unrecognized value only
                    // switches the tab.
                    if (postion == ActUtil.Main_Mag) {
                        if ("KTX_OpenExtraMags" == other) {
                            GlobleData.isOpenExtraMags = 3 //全部加赠期刊
                            EventBus.getDefault().post(RefreshEvent(100018))
                        } else if ("KTX_OpenMags" == other) {
                            GlobleData.isOpenExtraMags = 1 //免费期刊加赠
                            EventBus.getDefault().post(RefreshEvent(100018))
                        } else if ("KTX_OpenPaidMags" == other) {
                            GlobleData.isOpenExtraMags = 2 //付费期刊加赠
                            EventBus.getDefault().post(RefreshEvent(100018))
                        } else if ("KTX_OpenMagPdfs" == other) {
                            GlobleData.isOpenExtraMags = 5 //Pdf期刊加赠
                            EventBus.getDefault().post(RefreshEvent(100018))
                        }

                    } else if (postion == ActUtil.Main_BookShelf) {
                        // On the bookshelf tab, "OpenPurchased" sets isOpenPurchased to 2, and any
                        // other value, including null, sets it to 1. Both cases post tag 100053.
                        if ("OpenPurchased" == other) {
                            GlobleData.isOpenPurchased = 2
                            EventBus.getDefault().post(RefreshEvent(100053))
                        } else {
                            GlobleData.isOpenPurchased = 1
                            EventBus.getDefault().post(RefreshEvent(100053))
                        }
                    }
                    // true is returned for any in-range position, even when it matches neither
                    // ActUtil.Main_Mag nor ActUtil.Main_BookShelf.
                    return true
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Applies the same link and tab handling to Intents delivered to an already running
        // instance.
        fromIntert(intent)
    }

    /**
     * 查看最新期刊 红点
     *
     */
    private fun getNetwMagzine() {
        // Without a data connection nothing is requested, and the magazine red point keeps its
        // current alpha.
        if (!NetWorkUtils.dataConnected(mActivity)) {
            return
        }
        val mRequestParams = RequestParams()
        HttpUtil.get(API.API_GET_last_mag, mRequestParams, object :
            CustomerJsonHttpResponseHandler<Last_mag>() {
            override fun onFailure(
                statusCode: Int,
                headers: Array<Header>?,
                throwable: Throwable?,
                responseString: String?,
                responseModel: Last_mag?
            ) {
            }

            // Parse errors are caught and give null, which onSuccess treats as no data.
            override fun parseResponse(rawJsonData: String, isFailure: Boolean): Last_mag? {
                var mLastmagazine: Last_mag? = null
                try {
                    mLastmagazine = JSonHelper.DeserializeJsonToObject(
                        Last_mag::class.java,
                        rawJsonData
                    ) as Last_mag
                } catch (e: Exception) {
                }
                return mLastmagazine
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<out Header>,
                rawJsonResponse: String?,
                responseModel: Last_mag?
            ) {
                if (responseModel != null) {
                    try {
                        // Only status 1 responses are used. The ids of mag, haowai and teji are
                        // stored through IsNewUtils under types 1, 2 and 3, skipping any that are
                        // null. For example, a response with mag and teji but no haowai stores
                        // types 1 and 3 only.
                        if (responseModel.status == 1) {
                            if (responseModel.mag != null) {
                                IsNewUtils.putNewMag(1, responseModel.mag.id)
                            }
                            if (responseModel.haowai != null) {
                                IsNewUtils.putNewMag(2, responseModel.haowai.id)
                            }
                            if (responseModel.teji != null) {
                                IsNewUtils.putNewMag(3, responseModel.teji.id)
                            }

                            if (IsNewUtils.isShowRed(applicationContext)) {
                                // Alpha is toggled instead of visibility, so the badge keeps its
                                // place in the layout whether it is shown or not.
                                findViewById<SkinImageView>(R.id.redpoint02)?.alpha = 1f
                            } else {
                                findViewById<SkinImageView>(R.id.redpoint02)?.alpha = 0f
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the flag is already true while the base class runs its
        // creation steps. finish and onDestroy set it back to false.
        GlobleData.hasMainAct = true
        super.onCreate(savedInstanceState)
        // DownloadMagUtils.getDownDatas is also called again after a tag 100004 event.
        DownloadMagUtils.getDownDatas()
    }

    override fun isNeedUpdataToNet(): Boolean {
        return true
    }

    override fun fitSystemWindow() {
    }

    override fun onResume() {
        super.onResume()
        appMarketScoreUtils?.onResume(this)
        mShowPoppupManager?.onResume(this)
        // With isForce 1 the forced update dialog comes back on every resume, so leaving and
        // returning to the screen shows it again.
        if (isForce == 1) {
            mCheckVersion?.let { showUpdataDialog(it) }
        }
        getDatasOnce()
        redPointManager?.onResume()
        //快讯音频
        NewsApplication.instance.bindMusicService()

        // If a tag 100034 event hid the tab bar, divider and red-point row, they are restored on
        // resume. They stay hidden while GlobleData.BookShelfMineFragment_IsEdit is true.
        if (findViewById<FragmentTabHost>(R.id.mTabHost)?.visibility == View.GONE) {
            if (!GlobleData.BookShelfMineFragment_IsEdit) {
                findViewById<FragmentTabHost>(R.id.mTabHost)?.visibility = View.VISIBLE
                findViewById<View>(R.id.view_tabline)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_redpoint)?.visibility = View.VISIBLE
            }
        }

    }

    /**
     * 首次进入时请求一次通知提示、弹窗、红点和版本数据
     */
    private fun getDatasOnce() {
        // While the account still needs binding, hasBindPhone has already opened the registration
        // screen. isOnce is reset to 0 so the one-time fetch runs on the first resume after
        // binding is done.
        if (hasBindPhone()) {
            isOnce = 0
        } else {
            if (isOnce == 0) {
                // isOnce is set before the requests go out, so later resumes of this activity
                // instance never repeat them.
                isOnce = 1
                // 用户没有打开通知 弹出提示框
                if (!NotificationsUtils.isNotificationEnabled(this)) {
                    // The notification prompt appears at most once while the stored
                    // "Notifications" flag stays true. The flag is written before the dialog is
                    // shown, so dismissing the dialog does not bring it back.
                    val hasShowNotify = this@MainActivity.let {
                        SPUtils.get(it, "Notifications", false) as Boolean
                    }
                    if (!hasShowNotify) {
                        this@MainActivity.let {
                            SPUtils.put(it, "Notifications", true)
                        }
                        NotificationsUtils.showDialog(this@MainActivity)
                    }
                }
                appMarketScoreUtils?.getData()
                mShowPoppupManager?.getPopPup(this)
                mShowPoppupManager?.getPopupAd(this)
                getNetwMagzine()
                checkAppVersion()
            }
        }
    }

    /**
     * Returns true when UserUtil reports a binding block. Each true result also starts the
     * registration activity with "login_after_bind_type", which happens on every resume while the
     * block lasts.
     */
    private fun hasBindPhone(): Boolean {
        // 补全信息
        if (UserUtil.isUserBindBlock()) {
            ActUtil.startRegisteAct(mActivity, "login_after_bind_type")
            return true
        }
        return false
    }

    /**
     * Mirrors onResume by pausing the rating, popup and red-point helpers.
     */
    override fun onPause() {
        super.onPause()
        appMarketScoreUtils?.onPause()
        mShowPoppupManager?.onPause()
        redPointManager?.onPause()
    }

    /**
     * Delivered on the main thread. Each RefreshEvent tag selects one branch, and unknown tags or
     * a null event are ignored. Tag 100005 selects the first tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        if (data != null && data.tag == 100005) {
            findViewById<FragmentTabHost>(R.id.mTabHost)?.setCurrentTab(0)
        } else if (data != null && data.tag == 100006) {
            try {
                findViewById<SkinImageView>(R.id.redpoint04)?.alpha = 0f
                findViewById<AutofitTextView>(R.id.tv_red04)?.alpha = 0f
                // For tag 100006, datas must hold a Boolean followed by two Ints. Both badges are
                // hidden first, so a bad cast is caught and leaves them hidden.
                val pushBoolean: Boolean = data.datas[0] as Boolean
                val messageNumber: Int = data.datas[1] as Int
                val systemNumber: Int = data.datas[2] as Int
                if (pushBoolean) {
                    // With push on, a positive total shows the numeric badge. For example, 3
                    // messages and 4 system notices show "7", while 600 and 500 total 1100, above
                    // 999, and show "999+" at 6 dp. A zero total shows only the plain dot.
                    if (messageNumber + systemNumber > 0) {
                        findViewById<AutofitTextView>(R.id.tv_red04)?.alpha = 1f
                        if (messageNumber + systemNumber > 999) {
                            findViewById<AutofitTextView>(R.id.tv_red04)?.setTextSize(
                                TypedValue.COMPLEX_UNIT_DIP,
                                6f,
                            )
                            findViewById<AutofitTextView>(R.id.tv_red04)?.setMinTextSize(
                                TypedValue.COMPLEX_UNIT_DIP,
                                6f
                            )
                            findViewById<AutofitTextView>(R.id.tv_red04)?.setText("999+")
                        } else {
                            findViewById<AutofitTextView>(R.id.tv_red04)?.setText(
                                (messageNumber + systemNumber).toString() + ""
                            )
                        }
                    } else {
                        findViewById<SkinImageView>(R.id.redpoint04)?.alpha = 1f
                        findViewById<AutofitTextView>(R.id.tv_red04)?.alpha = 0f
                    }
                } else {
                    findViewById<SkinImageView>(R.id.redpoint04)?.alpha = 0f
                    findViewById<AutofitTextView>(R.id.tv_red04)?.alpha = 0f
                }
            } catch (e: Exception) {
            }
        } else if ((data != null) && (data.tag == 100008)) {
            // Tag 100008 reloads skin settings and, when data is a Boolean, passes it to
            // changeSkin.
            SkinConfig.refreshSkin()
            if (data.data is Boolean) {
                changeSkin(data.data as Boolean)
            }
        } else if ((data != null) && (data.tag == 100009)) {
            // Tag 100009 needs exactly two Ints in datas, an id then a type. When
            // IsNewUtils.isGone returns true the magazine red point is hidden; this branch never
            // turns it back on.
            if (data.datas != null && data.datas.size == 2) {
                val id: Int = data.datas[0] as Int
                val type: Int = data.datas[1] as Int
                if (IsNewUtils.isGone(this@MainActivity, id, type)) {
                    if (findViewById<SkinImageView>(R.id.redpoint02)?.alpha != 0f) {
                        findViewById<SkinImageView>(R.id.redpoint02)?.alpha = 0f
                    }
                }
            }
        } else if ((data != null) && (data.tag == 100014)) {
            // Tag 100014 builds the logout dialog on first use, with a callback that opens the
            // login screen. Later events show the same instance again, and the PDF switch is
            // re-queried in both cases.
            if (logoutDialog == null) {
                logoutDialog = DialogUtil.logoutDialog(this) {
                    ActUtil.startLoginAct(this)
                }
            } else {
                logoutDialog?.show()
            }
            isShowPDF()
        } else if ((data != null) && (data.tag == 100020)) {
            if (data != null && data.data != null) {
                var readLog = data.data as UploadLogBean
                // A visible read log is written after 200 ms through mHandler and then followed by
                // tag 100029. A log that is not visible is written at once and posts no event.
                if (readLog.isVisibleToUser) {
                    mHandler?.postDelayed({
                        this@MainActivity.applicationContext.let {
                            UploadLogManager.getInstance(it)
                                .addLog(
                                    readLog.magId,
                                    readLog.articleId,
                                    readLog.percent,
                                    readLog.saveTime,
                                    readLog.isCanReadAll,
                                    readLog.magType,
                                    readLog.title,
                                    readLog.articleType
                                )
                            EventBus.getDefault().post(RefreshEvent(100029));
                        }

                    }, 200)
                } else {
                    this@MainActivity.applicationContext.let {
                        UploadLogManager.getInstance(it)
                            .addLog(
                                readLog.magId,
                                readLog.articleId,
                                readLog.percent,
                                readLog.saveTime,
                                readLog.isCanReadAll,
                                readLog.magType,
                                readLog.title,
                                readLog.articleType
                            )
                    }
                }
            }
        } else if ((data != null) && (data.tag == 100004)) {
            // 重置msgnum
            findViewById<AutofitTextView>(R.id.tv_red04).alpha = 0f
            // Tag 100004 hides both message badges, requests popups again when logged in, and
            // reloads download data and the PDF switch.
            findViewById<SkinImageView>(R.id.redpoint04).alpha = 0f
            if (UserUtil.isLogin(false, this)) {
                mShowPoppupManager?.getPopPup(this@MainActivity)
                mShowPoppupManager?.getPopupAd(this@MainActivity)
            }

            DownloadMagUtils.getDownDatas()
            isShowPDF()
        } else if ((data != null) && (data.tag == 100030)) {
            // 文章分享成功
            if (GlobleData.ShareContentTag == 1 && GlobleData.ShareContentArticleId != 0) {
                // Tag 100030 reports a share only when ShareContentTag is 1 and an article id is
                // pending. The tag is cleared first, so a repeated event does not report the same
                // share twice.
                GlobleData.ShareContentTag = 0
                postShareArticle()
            }
        } else if ((data != null) && (data.tag == 100034)) {
            // Tag 100034 hides the tab bar, divider and red-point row when data is true, and shows
            // them when data is null or false. Data of any other type is ignored.
            if (data.data == null || data.data is Boolean) {
                if (data.data == true) {
                    findViewById<FragmentTabHost>(R.id.mTabHost)?.visibility = View.GONE
                    findViewById<View>(R.id.view_tabline)?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_redpoint)?.visibility = View.GONE
                } else {
                    findViewById<FragmentTabHost>(R.id.mTabHost)?.visibility = View.VISIBLE
                    findViewById<View>(R.id.view_tabline)?.visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_redpoint)?.visibility = View.VISIBLE
                }
            }
        } else if ((data != null) && (data.tag == 100046)) {
            // Tag 100046 switches the first tab to back-to-top mode, and tags 100045 and 100047
            // restore its normal label and icon.
            changeHomeTab(true)
        } else if ((data != null) && ((data.tag == 100047)
                    || (data.tag == 100045))
        ) {
            changeHomeTab(false)
        }
    }

    /**
     * Created lazily on the first tag 100014 event and reused after that.
     */
    private var logoutDialog: Dialog? = null

    /**
     * 查看PDF期刊是否开启功能
     */
    private fun isShowPDF() {
        val requestParams = RequestParams()
        HttpUtil.get(
            API.API_GET_mag_pdf_show_pdf,
            requestParams,
            object : CustomerJsonHttpResponseHandler<ShowPdfBean?>() {
                override fun onFailure(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    throwable: Throwable?,
                    responseString: String?,
                    data: ShowPdfBean?
                ) {

                }

                // A parse error gives a default-constructed ShowPdfBean instead of null, so
                // onSuccess always receives an object.
                override fun parseResponse(rawJsonData: String?, isFailure: Boolean): ShowPdfBean {
                    try {
                        return JSonHelper.DeserializeJsonToObject(
                            ShowPdfBean::class.java,
                            rawJsonData
                        ) as ShowPdfBean
                    } catch (e: Exception) {
                        return ShowPdfBean()
                    }
                }

                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<out Header>?,
                    rawJsonData: String?,
                    data: ShowPdfBean?
                ) {

                    // GlobleData.isShowPDF takes the server value. When it is 1 and the MMKV key
                    // "PDF_Gui_1" reads true (the default when never written), isOpenExtraMags is
                    // set to 5 and tag 100018 is posted.
                    GlobleData.isShowPDF = data?.isShow!!

                    if (
                        MMKV.defaultMMKV().getBoolean("PDF_Gui_1", true) && GlobleData.isShowPDF == 1
                    ) {
                        GlobleData.isOpenExtraMags = 5
                        EventBus.getDefault().post(RefreshEvent(100018))
                    }
                }
            },
            this@MainActivity
        )
    }

    /**
     * 分享数据回传
     */
    private fun postShareArticle() {
        // Without a data connection it returns before reading or clearing ShareContentArticleId.
        if (!NetWorkUtils.dataConnected(mActivity)) {
            return
        }
        val mRequestParams = RequestParams()
        mRequestParams.put("articleId", GlobleData.ShareContentArticleId)
        // The pending id is copied into the request and cleared before the call is made. The
        // server's reply is parsed but not acted on.
        GlobleData.ShareContentArticleId = 0
        HttpUtil.post(
            API.API_POST_share_callback,
            mRequestParams,
            object : CustomerJsonHttpResponseHandler<BaseModel>() {

                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>,
                    rawJsonData: String,
                    data: BaseModel?
                ) {

                }

                override fun parseResponse(rawJsonData: String?, isFailure: Boolean): BaseModel? {
                    var base: BaseModel? = null
                    try {
                        base = JSonHelper.DeserializeJsonToObject(
                            BaseModel::class.java,
                            rawJsonData
                        ) as BaseModel
                    } catch (e: Exception) {
                        base = null
                    }
                    return base
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    throwable: Throwable?,
                    responseString: String?,
                    data: BaseModel?
                ) {
                }
            },
            this@MainActivity
        )
    }

    /**
     * Every path, whether offline, success or failure, ends in getDataFinsh on the given
     * RedPointManager. showRedpoint runs only for a parsed Notice with status 1.
     */
    fun getNoticeStatusForNet(redPointManager: RedPointManager) {
        if (!NetWorkUtils.dataConnected(mActivity)) {
            redPointManager.getDataFinsh()
            return
        }
        val mRequestParams = RequestParams()
        HttpUtil.get(API.API_GET_need_read_notice_number, mRequestParams, object :
            CustomerJsonHttpResponseHandler<Notice>() {
            override fun onSuccess(
                statusCode: Int,
                headers: Array<out Header>,
                rawJsonResponse: String,
                notice: Notice?
            ) {
                if (notice != null && notice.status == 1) {
                    redPointManager.showRedpoint(notice)
                }
                redPointManager.getDataFinsh()
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header>?,
                throwable: Throwable?,
                rawJsonData: String?,
                notice: Notice?
            ) {
                redPointManager.getDataFinsh()
            }

            override fun parseResponse(rawJsonData: String, isFailure: Boolean): Notice? {
                var notice: Notice? = null
                try {
                    notice = JSonHelper.DeserializeJsonToObject(
                        Notice::class.java,
                        rawJsonData
                    ) as Notice
                } catch (e: Exception) {
                }
                return notice
            }
        }, this)
    }

    /**
     * 判断APP版本是否需要更新
     */
    private fun checkAppVersion() {

        // The update dialog is shown only when isUpdate is 1, the reported version is not null and
        // it differs from the version saved under "key_ignore_version_type". A server version
        // equal to the ignored one shows nothing.
        CheckAPPVersion.checkVersion(
            this,
            API.checkAPPVersion,
            object : HttpRequesInterface {
                override fun onSuccess(obj: Any?) {
                    if (obj != null) {
                        try {
                            if (obj is CheckVersion) {
                                val mCheckVersion: CheckVersion = obj
                                if (mCheckVersion.isUpdate == 1) {
                                    if (
                                        mCheckVersion.ver.version != null
                                        && mCheckVersion.ver.version != MMKV.defaultMMKV()
                                            .getString("key_ignore_version_type", "")
                                    ) {
                                        showUpdataDialog(mCheckVersion)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }

                }

                override fun onFail() {
                }
            })
    }

    /**
     * Created once, using the isForce value of the first call. Later calls reuse it and only
     * change whether it can be cancelled and what it shows.
     */
    private var updataDialog: DialogUtil.UpDataAppDialog? = null

    /**
     * 版本更新弹出框
     *
     * @param checkVersion
     */
    fun showUpdataDialog(checkVersion: CheckVersion?) {
        // The dialog's forced mode is fixed when it is first built, so the isForce value passed to
        // later calls reaches it only through setCancle below.
        if (updataDialog == null) {
            updataDialog = DialogUtil.createUpdataAppDialog(this, checkVersion?.isForce ?: 0)
        }
        updataDialog?.let {
            // isForce is overwritten on every call, so a non-forced check after a forced one stops
            // onResume from re-showing the dialog. mCheckVersion keeps the last forced info.
            isForce = checkVersion?.isForce ?: 0
            if (isForce == 1) {
                this.mCheckVersion = checkVersion
            }
            // A forced update makes the dialog non-cancelable. Any other isForce value, including
            // a null checkVersion, leaves it cancelable.
            it.setCancle(!(checkVersion?.isForce == 1))
            val ver = checkVersion?.ver
            it.setData(ver?.version, ver?.size, ver?.intro)
            it.setClcikListener {
                // Only the OK button is handled. It dismisses the dialog and starts
                // UpDateAppService with the download link as the "url" extra, and any failure to
                // start the service is ignored.
                if (it.id == R.id.update_id_ok) {
                    updataDialog?.dismiss()
                    try {
                        val updateIntent = Intent(this, UpDateAppService::class.java)
                        updateIntent.putExtra("url", checkVersion?.ver?.url)
                        startService(updateIntent)
                    } catch (e: Exception) {
                    }
                }
            }
            it.setUpdateContent(checkVersion?.ver?.intro)
            it.show()
            it.setOnDismissListener { }
        }
    }

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private var currentTime: Long = 0
    /**
     * Each tab change requests a popup, restores the first tab's label, marks only the current
     * tab's indicator as selected, and sends one analytics event for indexes 0 to 4.
     */
    override fun onTabChanged(tabId: String) {
            if (mShowPoppupManager != null) {
                mShowPoppupManager!!.getPopPup(this)
        }
        findViewById<FragmentTabHost>(R.id.mTabHost)?.let {
            var count = it.getTabWidget().getTabCount()
            if (count > 0) {
                for (i in 0..(count - 1)) {
                    if (i == 0) {
                        // Runs once per change, when the loop reaches index 0. Any tab selection
                        // therefore ends back-to-top mode on the first tab.
                        changeHomeTab(false)
                    }
                    val view: View = it.getTabWidget().getChildAt(i)
                    if (i == it.getCurrentTab()) {
                        view.isSelected = true
                        when (i) {
                            0 -> MobclickAgentUtils.mobclick_tab_selected(applicationContext)
                            1 -> MobclickAgentUtils.mobclick_tab_mag(applicationContext)
                            2 -> MobclickAgentUtils.mobclick_tab_sub(applicationContext)
                            3 -> MobclickAgentUtils.mobclick_tab_bookshelf(applicationContext)
                            4 -> MobclickAgentUtils.mobclick_tab_mine(applicationContext)
                        }
                    } else {
                        view.isSelected = false
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // 第一：先处理调用该Activity的onBackPressed()方法时，全屏播放视频退出全屏事件。
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        // Exiting needs two presses within 2000 ms. A press at 10000 ms shows the hint and a
        // second at 11500 ms (gap 1500) exits, while one at 12500 ms (gap 2500) shows the hint
        // again and restarts the window.
        if (System.currentTimeMillis() - this.currentTime > 2000) {
            this.currentTime = System.currentTimeMillis()
            ToastUtil.showToast("再按一次退出应用")
        } else {
            // HttpUtil.clear runs before leaving. When NewsApplication.isInitOppo is set, exit
            // goes through GameCenterSDK.onExit, whose callback ends the process.
            // super.onBackPressed is used when that flag is not set or the call throws.
            HttpUtil.clear()
            if (NewsApplication.isInitOppo) {
                try {
                    GameCenterSDK.getInstance().onExit(this, {
                        AppUtil.exitGameProcess(this@MainActivity)
                    }, false)
                } catch (e: Exception) {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun finish() {
        // Cleared here as well as in onDestroy, so the flag is false as soon as finishing starts.
        GlobleData.hasMainAct = false
        super.finish()
    }

    override fun onDestroy() {
        GlobleData.hasMainAct = false
        // The read-log manager is destroyed and events are unregistered, so no handler runs after
        // this. The helpers are then released and pending Handler callbacks dropped, including any
        // read-log write still waiting out its 200 ms.
        UploadLogManager.getInstance(this).destroy()
        unregisterEventBus()
        redPointManager?.destroy()
        redPointManager = null
        PackageDownloadManager.getInstance().destroy()
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
        super.onDestroy()
    }


}
