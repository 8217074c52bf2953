/*
 * Shows one article as horizontally paged HTML in a PageWebView and lets a pager move through its
 * pages by scrolling. On view creation the fragment reads its arguments, then gets the article
 * detail: for downloaded issues it first renders a saved copy, and it also fetches a fresh one
 * from the API when there is a connection. The detail is serialized into an HTML template from
 * assets and loaded. When the page finishes, the page count comes from the WebView's maximum
 * horizontal scroll, and the view jumps to the first page, the last page or a saved position
 * depending on currentPageType. Every navigation method does nothing until mPageStatus is
 * STATUS_FINISH. EventBus events and the AndroidJs bridge change fonts, skin and layout, or
 * trigger a reload. onDestroyView reports reading progress, and onDestroy destroys the WebView.
 */
package com.almelia.news.fragment

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tencent.mmkv.MMKV
import com.almelia.news.LineNoteActivity
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.customactionwebview.CustomActionWebView
import com.almelia.news.customview.floatingview.FloatingViewManager
import com.almelia.news.customview.page.PageLoader
import com.almelia.news.customview.page.PageManageInterface
import com.almelia.news.customview.page.PageWebView
import com.almelia.news.customview.page.PageWebViewInterface
import com.almelia.news.model.Article_detail
import com.almelia.news.model.Music
import com.almelia.news.model.RefreshEvent
import com.almelia.news.model.ShareArticlePic
import com.almelia.news.util.APIHelper
import com.almelia.news.util.ActUtil
import com.almelia.news.util.FileUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.NetWorkUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SPUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.UserUtil
import com.almelia.news.util.ViewUtils
import com.almelia.news.util.WebUtils
import com.almelia.news.util.uploadreadlog.UploadLogHelp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import kotlin.math.floor

class ReadFragment : AddLoadingViewFragment(), PageManageInterface {
    /**
     * Number of whole pages, computed by setPageInfo as maxHorizontalScroll divided by the view
     * width, and 0 when nothing scrolls.
     */
    private var totalPageSize = 0
    /**
     * Zero-based page now shown. The navigation methods clamp it to 0..totalPageSize-1 before they
     * use it.
     */
    private var currentPageIndex = 0
    /**
     * Reading position from 0.0 (first page) to 1.0 (last page). It is saved to the upload log on
     * destroy, and in mode 2 it can be restored from MMKV.
     */
    private var currentPagePercent = 0.0f
    /**
     * The getter is exposed to the JVM as getData_2. The field holds the article detail rendered
     * into the page; it is replaced by a fresh API result or by the saved file.
     */
    @get:JvmName("getData_2")
    var data: Article_detail? = null

    /**
     * Every page-jump method checks this status. It only becomes STATUS_FINISH inside the delayed
     * task posted by onPageFinished.
     */
    private var mPageStatus = PageLoader.STATUS_LOADING
    /**
     * Magazine id from the "magid" argument. It selects the local folder for downloaded issues and
     * the MMKV store for saved positions.
     */
    private var magId: Int? = null
    private var isDownload: Boolean? = false
    private var articleId: Int? = 0
    /**
     * Font size index. It is read from the "spkey_size" preference (default 2) and sent to the
     * page as "f" + index, for example "f2".
     */
    private var fontSize = 2
    private var fontType = "fzbyksk"
    /**
     * Chooses where the view lands after layout: 1 jumps to the last page, 2 restores the saved
     * position (only when isNeedLocation), and 3 jumps to the first page. It is set through
     * updatePageType, and also set to 3 after a failed first load.
     */
    private var currentPageType = 1
    /**
     * When true together with mode 2, getDatas reads the saved chapter percent and
     * reUpdataCurrentPage scrolls to it.
     */
    private var isNeedLocation = false
    private var isVisibility = false
    var uploadLogHelp: UploadLogHelp? = null
    /**
     * Total horizontal scroll range of the paged content, in pixels. It is refreshed by
     * setPageInfo before each jump.
     */
    private var maxHorizontalScroll = 0
    /**
     * WebView size captured after its first layout. onConfigurationChanged uses it to estimate the
     * page width in the new orientation.
     */
    private var webViewHeight = 0
    private var webViewWidth = 0
    /**
     * Set after a rotation so that the next updatePages callback from the page re-selects the
     * current page in mode 2.
     */
    private var isChangeScreenOrigin = false
    /**
     * Set when a new font size arrives by event; nothing in this class reads it afterwards.
     */
    private var isChangeFontSize = false

    override fun getRootView(inflater: LayoutInflater?): View? {
        return inflater?.inflate(R.layout.fragment_read_layout, null)
    }

    /**
     * The order matters. The WebView client and JS bridge must exist before any HTML is loaded,
     * and getDatas must read isDownload, magId and articleId before getDateByType uses them.
     */
    override fun getViews(rootView: View) {
        super.getViews(rootView)
        try {
            registerEventBus()
            initWebSetting()
            getDatas()
            getDateByType(true)
        } catch (e: Exception) {
        }
    }

    /**
     * Applies the base skin change, then tells the already loaded page to switch its dark mode
     * through JavaScript.
     */
    override fun changeSkin(isDark: Boolean) {
        super.changeSkin(isDark)
        changeDarkMode(isDark)
    }

    override fun bindListener() {
        super.bindListener()
        RxUtils.rxClick(mMainView?.findViewById<PageWebView>(R.id.pagewebview)) {

        }
    }

    /**
     * Plays or pauses the article audio. It runs only when the article is bought (isBuyArticle ==
     * 1); otherwise it shows a toast and returns.
     */
    fun clickTrumpet() {
        if (data?.article?.isBuyArticle != 1) {
            ToastUtil.showToast("仅付费用户可收听")
            return
        }
        if (data?.articleAudioVoice != null) {
            // The voice type is stored per user in an MMKV instance keyed by the user id, and
            // defaults to 0.
            val mmkv = MMKV.mmkvWithID(GlobleData.user.id.toString())
            val voiceType = mmkv.getInt("voice_type", 0)
            val music: Music
            music = Music.ofData(data?.articleAudioVoice, voiceType)
            if (magId != null) {
                music.magId = magId!!
            }
            // A true result from playOrPause opens the music activity. The floating player is
            // attached and given the track on every call, whatever the result.
            val res = NewsApplication.instance.musicManger?.playOrPause(music)

            FloatingViewManager.get().attach(activity)
            FloatingViewManager.get().setMusicFloatViewData(music)
            if (res == true) {
                ActUtil.startMusicAct(mActivity)
            }
            MobclickAgentUtils.mobclick_articledetails_music(mActivity, music.articleTitle)
        }
    }

    /**
     * Reads the arguments and the font preferences. The saved percent comes from MMKV
     * "vbookreadlog_<magId>" under key "chapterPercent_<magId>", but only if updateLocationStatus
     * and updatePageType were already called with true and 2.
     */
    private fun getDatas() {
        isDownload = (arguments?.getBoolean("isDownload", false))
        magId = (arguments?.getInt("magid", 0))
        articleId = (arguments?.getInt("articleId", 0))
        fontSize = SPUtils.get(context, "spkey_size", 2) as Int
        fontType = SPUtils.get(mActivity, "spkey_typeface", "default") as String
        if (isNeedLocation && currentPageType == 2) {
            val mmkv = MMKV.mmkvWithID("vbookreadlog_$magId")
            currentPagePercent = mmkv.getFloat("chapterPercent_$magId", 0.0f)
        }
    }

    /**
     * Creates the upload helper lazily, so visibility changes and destroy both report to the same
     * instance.
     */
    private fun getUpload(): UploadLogHelp? {
        if (uploadLogHelp == null) {
            uploadLogHelp = UploadLogHelp()
        }
        return uploadLogHelp
    }

    /**
     * When the fragment becomes visible it resumes the WebView. Every visibility change is
     * forwarded to the reading-log helper.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        try {
            isVisibility = isVisibleToUser
            if (isVisibleToUser) {
                mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.onResume()
            }
            getUpload()?.setUserVisibleHint(isVisibleToUser)
        } catch (e: Exception) {
        }
    }

    /**
     * Configures the WebView, the selection-share action, the JS bridge and the URL and
     * page-finished handling. It must run before loadWebData.
     */
    private fun initWebSetting() {
        // The selection callback opens the share-picture screen with the article title, the value
        // passed back by the WebView, the cover URL and the article id (0 if missing), only after
        // the login check passes.
        mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.setWebAction(activity, {
            if (UserUtil.isLogin(true, activity)) {
                ActUtil.startShareArticlePicAct(
                    activity,
                    ShareArticlePic(
                        data?.article?.title,
                        it,
                        data?.article?.firstCoverUrl,
                        data?.article?.id ?: 0
                    )
                )
            }
        }, null)


        // Posted so the size is read after layout. If the view is missing, the screen width and
        // real height are used instead.
        mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.post {
            webViewWidth =
                mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.width ?: ViewUtils.getScreenWidth(
                    mActivity
                )
            webViewHeight = mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.height
                ?: ViewUtils.getScreenRealHeight(mActivity)
        }
        val settings: WebSettings? =
            mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.settings
        settings?.javaScriptEnabled = true
        settings?.pluginState = WebSettings.PluginState.ON
        settings?.javaScriptCanOpenWindowsAutomatically = true
        settings?.setSupportZoom(false)
        settings?.displayZoomControls = false
        settings?.builtInZoomControls = false
        settings?.useWideViewPort = false
        settings?.loadWithOverviewMode = true
        settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.isHorizontalScrollBarEnabled = false
        mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.isVerticalScrollBarEnabled = false

        settings?.allowUniversalAccessFromFileURLs = false//file域JS不可跨域访问
        settings?.allowFileAccess = true // 是否可访问本地文件
        settings?.allowFileAccessFromFileURLs = false
        settings?.defaultTextEncodingName = "utf-8"
        settings?.domStorageEnabled = true
        mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.requestFocus()
        mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.scrollBarStyle =
            WebView.SCROLLBARS_OUTSIDE_OVERLAY
        mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.linkJSInterface()
        // Page scripts reach the AndroidJs methods (updatePages, imageViewClick, blankViewClick)
        // under the global name "AndroidJs".
        mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.addJavascriptInterface(
            AndroidJs(),
            "AndroidJs"
        )
        mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.setWebViewClient(object :
            WebViewClient() {
            override fun shouldOverrideUrlLoading(
                webView: WebView,
                url: String?
            ): Boolean {
                // Web links are only logged for analytics and then fall through to WebUtils for
                // handling.
                if (!TextUtils.isEmpty(url) && (url!!.startsWith("http:") || url.startsWith("https:"))) {
                    MobclickAgentUtils.mobclickWeb(
                        activity,
                        "link",
                        data?.article?.title,
                        data?.article?.id ?: 0
                    )
                } else if (!TextUtils.isEmpty(url) && url!!.startsWith("vistaktx://")) {
                    // Custom-scheme links carry the action in the "method" query parameter. The
                    // purchase and open methods only log analytics with the article title, then
                    // fall through to WebUtils.
                    val uri = Uri.parse(url)
                    val method = uri.getQueryParameter("method")
                    val maps = HashMap<String, String>()
                    maps["title"] = "${data?.article?.title}"
                    if (method == "KTX_OpenPaidSubject") {
                        MobclickAgentUtils.mobclick_web_article(
                            context,
                            "open_paid",
                            maps
                        )
                    } else if (method == "KTX_OpenBuyMag") {
                        MobclickAgentUtils.mobclick_web_article(
                            context,
                            "buy_mag",
                            maps
                        )
                    } else if (method == "KTX_OpenBuyVIP") {
                        MobclickAgentUtils.mobclick_web_article(
                            context,
                            "buy_vip",
                            maps
                        )
                    } else if (method == "KTX_OpenBuyArticle") {
                        MobclickAgentUtils.mobclick_web_article(
                            context,
                            "buy_article",
                            maps
                        )
                    } else if (method == "KTX_OpenMag") {
                        MobclickAgentUtils.mobclick_web_article(
                            context,
                            "open_mag",
                            maps
                        )
                    } else if (method == "Toast") {
                        Log.d(
                            "Toast",
                            url + noteString
                        )
                        ToastUtil.showToast(uri.getQueryParameter("toastTip"))
                        // Toast, line_click and line_range return true and never reach WebUtils.
                        return true
                    } else if (method == "line_click") {
                        Log.d(
                            "line_click",
                            url
                        )
                        // Tapping an existing line note opens LineNoteActivity in edit mode with
                        // its line_id, after the login check.
                        if (UserUtil.isLogin(true, context)) {
                            val intent = Intent(context, LineNoteActivity::class.java)
                            intent.putExtra("newNote", false)
                            intent.putExtra("lineId", uri.getQueryParameter("line_id"))
                            context?.startActivity(intent)
                        }
                        return true
                    } else if (method == "line_range") {
                        Log.d(
                            "line_range",
                            url + noteString
                        )
                        // A selected range opens LineNoteActivity for a new note with the begin,
                        // end and range parameters, the article id and noteString as the selected
                        // text.
                        if (UserUtil.isLogin(true, context)) {
                            val intent = Intent(context, LineNoteActivity::class.java)
                            intent.putExtra("newNote", true)
                            intent.putExtra("begin", uri.getQueryParameter("begin"))
                            intent.putExtra("end", uri.getQueryParameter("end"))
                            intent.putExtra("range", uri.getQueryParameter("range"))
                            intent.putExtra("articleId", data?.article?.id)
                            intent.putExtra("articleRange", noteString)
                            context?.startActivity(intent)
                            mMainView?.findViewById<CustomActionWebView>(R.id.webview)?.releaseAction()
                        }
                        return true
                    }
                }

                // Every URL that none of the branches above consumed, including logged web links,
                // is handled by WebUtils.
                return WebUtils.shouldOverrideUrlLoading(
                    true,
                    activity,
                    webView,
                    url,
                    {},
                    null
                )
            }

            // Computes the page count, then marks the load finished after a delay and positions
            // the view. The status must be set before initPageShowStatus, or its jump would be
            // ignored.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                try {
                    setPageInfo()
                    // If the content is already wider than the view and has more than one page,
                    // the status is set at once. Otherwise the code waits 800 ms before setting
                    // it.
                    var delayTime = 800L
                    if (maxHorizontalScroll > mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.width ?: ViewUtils.getScreenWidth(
                            mActivity
                        ) && totalPageSize > 1) delayTime = 0L
                    mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.postDelayed({
                        mPageStatus = PageLoader.STATUS_FINISH
                        initPageShowStatus()
                        refreshComplete()
                        mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.visibility = View.VISIBLE
                    }, delayTime)
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Example: a scroll range of 3240 px in a view 1080 px wide gives 3 pages. A range of 0 gives
     * 0 pages, so later jumps do nothing.
     */
    private fun setPageInfo() {
        maxHorizontalScroll = mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.getMaxHorizontalScroll() ?: 0
        if (maxHorizontalScroll == 0) {
            totalPageSize = 0
        } else {
            totalPageSize =
                maxHorizontalScroll / (mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.width
                    ?: ViewUtils.getScreenWidth(mActivity))
        }
    }

    /**
     * Recomputes the page count, then lands on the page chosen by currentPageType. Mode 2 moves
     * only when a saved location was requested.
     */
    private fun initPageShowStatus() {
        try {
            setPageInfo()
            when (currentPageType) {
                1 -> {
                    gotoLastPage()
                }
                2 -> if (isNeedLocation) reUpdataCurrentPage()
                3 -> {
                    gotoFirstPage()
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Renders data into the WebView. When isNeedUpdate is set for a downloaded issue, it first
     * saves the detail to the same file that getDateByType reads on later opens.
     */
    private fun loadWebData(isNeedUpdate: Boolean) {
        try {
            if (isNeedUpdate && isDownload == true) {
                JSonHelper.SaveToFile(
                    FileUtil.getMagPathById(data?.article?.magId ?: 0) + File.separatorChar + GlobleData.FILENAME_article_detail + data?.article?.id + ".txt",
                    data
                )
            }
            data?.isDownLoad = isDownload
            // Once a page has finished loading, later calls only save and flag the data; they do
            // not re-render. So a fresh API result does not replace a downloaded page that is
            // already showing.
            if (mPageStatus == PageLoader.STATUS_FINISH) return
            fontSize = SPUtils.get(mActivity, "spkey_size", 2) as Int
            fontType = SPUtils.get(mActivity, "spkey_typeface", "default") as String
            // The template from assets is filled with the article JSON, the font size tag, the
            // typeface, "1" or "0" for app dark mode and fixed literal values.
            var webViewData = WebUtils.getFromAssets(
                context,
                "detail_template_read.html"
            )
            val isAppDark = if (PhoneManager.isAppDark()) "1" else "0"
            webViewData = WebUtils.replaceMag(WebUtils.replaceFirst(
                webViewData,
                JSonHelper.SerializeToJson(data?.article),
                "1",
                "f" + fontSize,
                fontType,
                isAppDark,
                "false"
            ), "null")
            if (isDownload == true) {
                // Downloaded issues: point remote resource hosts at the local magazine folder
                webViewData = webViewData.replace(
                    "https://media-cdn.example",
                    "file://" + FileUtil.getMagPathById(magId!!)
                )
                    .replace(
                        "https://static-files.example",
                        "file://" + FileUtil.getMagPathById(magId!!)
                    )
                    .replace(
                        "https://staging-host.example",
                        "file://" + FileUtil.getMagPathById(magId!!)
                    ).replace(
                        "vistastorybasepath",
                        "file://" + FileUtil.getMagPathById(magId!!) + "/"
                    )
            }
            // The loading view is shown here and removed by refreshComplete once onPageFinished
            // runs its delayed task.
            addLoadingView()
            mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.loadDataWithBaseURL(
                null,
                webViewData,
                "text/html",
                "utf-8",
                null
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Loads the article. A downloaded issue first renders its saved copy if "<articleId>.html"
     * exists in the magazine folder, and stops there when there is no connection. Otherwise the
     * detail is fetched from the API. isFirst picks which offline check and loading view are used.
     */
    private fun getDateByType(isFirst: Boolean) {
        if (isDownload == true && magId != null) {
            try {
                val filepath3 = File(
                    FileUtil.getMagPathById(magId!!),
                    "${articleId}.html"
                )
                if (filepath3.exists()) {
                    data = JSonHelper.LoadFromFile(
                        FileUtil.getMagPathById(magId!!) + File.separatorChar + GlobleData.FILENAME_article_detail + articleId + ".txt",
                        Article_detail::class.java
                    )
                    loadWebData(false)
                }
            } catch (e: Exception) {
            }
            // The offline return applies only to downloaded issues, so they never reach the
            // no-network toast or error status below.
            if (!NetWorkUtils.dataConnected(mActivity)) return
        }
        if (isDownload == false) {
            mPageStatus = PageLoader.STATUS_LOADING
        }
        // First loads use the base class no-network check. Reloads from events use a direct
        // connectivity check. Both set STATUS_ERROR and return.
        if (isFirst) {
            if (isShowNoNet()) {
                ToastUtil.showToast(R.string.no_net)
                mPageStatus = PageLoader.STATUS_ERROR
                return
            }
        } else {
            if (!NetWorkUtils.dataConnected(mActivity)) {
                ToastUtil.showToast(R.string.no_net)
                mPageStatus = PageLoader.STATUS_ERROR
                return
            }
        }
        // Clears any reload prompt and old loading view. A new loading view is shown only for
        // online-only articles: the top variant on the first load and the plain one on reloads.
        setReloadViewGone()
        removeLoadingView(true)
        if (isDownload == false) {
            if (isFirst) {
                addLoadingViewWithTop()
            } else {
                addLoadingView()
            }
        }
        APIHelper.getArticleDetail(
            mActivity,
            articleId ?: 0,
            object : APIHelper.APIResultListener {
                override fun onSuccess(articleDetailObj: Any?) {
                    try {
                        val articleDetail = articleDetailObj as Article_detail
                        refreshComplete()
                        // Only status 1 counts as a valid article. It replaces data and is
                        // rendered with saving enabled.
                        if (articleDetail.status == 1) {
                            data = articleDetail
                            loadWebData(true)
                            // On a refresh in mode 2, RefreshEvent 100027 is posted so other
                            // listeners can react to the reloaded content.
                            if (!isFirst && currentPageType == 2) {
                                EventBus.getDefault().post(RefreshEvent(100027))
                            }
                        } else {
                            // A bad status shows the reload prompt only on the first load of an
                            // article that is not downloaded. Downloaded articles keep their local
                            // copy.
                            if (isFirst && isDownload == false) {
                                mPageStatus = PageLoader.STATUS_ERROR
                                setReloadViewVisible(SHOHWRELOAD)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onSuccess(obj: Any?, pageNumber: Int) {
                }

                // On a failed first load of an online-only article, the mode is set to 3 so any
                // later layout lands on the first page, and the reload prompt appears.
                override fun onFailure(t: Throwable?) {
                    refreshComplete()
                    if (isFirst && isDownload == false) {
                        currentPageType = 3
                        setReloadViewVisible(SHOHWRELOAD)
                    }
                }
            })
    }

    /**
     * Sets the landing mode read by getDatas, initPageShowStatus and updatePages. Callers set it
     * before the page finishes loading for it to affect the first landing.
     */
    @Synchronized
    fun updatePageType(type: Int) {
        try {
            currentPageType = type
        } catch (e: Exception) {
        }
    }

    @Synchronized
    fun updateLocationStatus(location: Boolean) {
        try {
            isNeedLocation = location
        } catch (e: Exception) {
        }
    }

    /**
     * Clamps a negative index up to 0, then reports whether the first page is showing.
     */
    @Synchronized
    fun checkIsArriveFirstPage(): Boolean {
        if (currentPageIndex < 0) currentPageIndex = 0
        return currentPageIndex == 0
    }

    /**
     * Clamps the index down to the last page, then reports whether the last page is showing.
     */
    @Synchronized
    fun checkIsArriveLastPage(): Boolean {
        if (currentPageIndex >= totalPageSize) currentPageIndex = totalPageSize - 1
        return currentPageIndex == totalPageSize - 1
    }

    /**
     * Moves back one page, never below 0, and updates the percent. Example: going from page 2 to
     * page 1 of 3 gives a percent of 1 / (3 - 1) = 0.5.
     */
    @Synchronized
    override fun gotoPrePage() {
        try {
            if (mPageStatus != PageLoader.STATUS_FINISH) return
            // Clamping first keeps a stale index from a longer layout, for example after a font
            // change, from skipping pages.
            if (currentPageIndex >= totalPageSize) currentPageIndex = totalPageSize - 1
            var dstPage = currentPageIndex - 1
            if (dstPage < 0) dstPage = 0
            gotoSelectPage(dstPage)
            currentPageIndex = dstPage
            if (dstPage == 0 || totalPageSize == 1 || totalPageSize == 0) {
                currentPagePercent = 0.0f
            } else {
                currentPagePercent = dstPage * 1.0f / (totalPageSize - 1) * 1.0f
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Moves forward one page, capped at the last page. Reaching the last page, or having 0 or 1
     * pages, sets the percent to 1.0.
     */
    @Synchronized
    override fun gotoNextPage() {
        try {
            if (mPageStatus != PageLoader.STATUS_FINISH) return
            var dstPage = currentPageIndex + 1
            if (dstPage > totalPageSize - 1) dstPage = totalPageSize - 1
            gotoSelectPage(dstPage)
            currentPageIndex = dstPage
            if (dstPage == totalPageSize - 1 || totalPageSize == 1 || totalPageSize == 0) {
                currentPagePercent = 1.0f
            } else {
                currentPagePercent = 1.0f * (dstPage * 1.0f / (totalPageSize - 1))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Jumps to index totalPageSize - 1 and sets the percent to 1.0.
     */
    @Synchronized
    override fun gotoLastPage() {
        try {
            if (mPageStatus != PageLoader.STATUS_FINISH) return
            currentPageIndex = totalPageSize - 1
            gotoSelectPage(currentPageIndex)
            currentPagePercent = 1.0f
        } catch (e: Exception) {
        }
    }

    /**
     * Jumps to index 0 and sets the percent to 0.0.
     */
    @Synchronized
    override fun gotoFirstPage() {
        try {
            if (mPageStatus != PageLoader.STATUS_FINISH) return
            currentPageIndex = 0
            gotoSelectPage(0)
            currentPagePercent = 0.0f
        } catch (e: Exception) {
        }
    }

    /**
     * Scrolls to a page on the UI thread. The page count is refreshed first, and scrolling is
     * enabled only for the programmatic scroll, then disabled again. Nothing happens when there
     * are no pages.
     */
    @Synchronized
    fun gotoSelectPage(pageIndex: Int) {
        try {
            if (mPageStatus != PageLoader.STATUS_FINISH) return
            if (totalPageSize > 0) {
                mActivity?.runOnUiThread {
                    setPageInfo()
                    mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.setCanScroll(true)
                    Log.e(
                        "Tag",
                        "$articleId" + "readfragment selec pageNo = " + pageIndex + "totalPageSize = " + totalPageSize + " maxHorizontalScroll = " + maxHorizontalScroll + "  scrollTo = " + maxHorizontalScroll * pageIndex / totalPageSize
                    )
                    // The offset is the scroll range divided evenly by the page count. Example: a
                    // range of 3240 px with 3 pages puts page 2 at 3240 * 2 / 3 = 2160 px.
                    mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.scrollTo(
                        maxHorizontalScroll * pageIndex / totalPageSize,
                        0
                    )
                    Log.e(
                        "Tag",
                        "$articleId" + "readfragment selec2 scrollX = " + mMainView?.findViewById<PageWebView>(
                            R.id.pagewebview
                        )?.scrollX
                    )
                    mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.setCanScroll(false)
                    mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.postInvalidate()
                }
            }
        } catch (e: Exception) {
        }
    }

    @Synchronized
    fun getCurrentPageIndex(): Int {
        return currentPageIndex
    }

    @Synchronized
    fun getCurrentPagePercent(): Float {
        return currentPagePercent
    }

    @Synchronized
    fun getTotalPageCount(): Int {
        return totalPageSize
    }

    @Synchronized
    fun getPageWebViewInterface(): PageWebViewInterface? {
        return mMainView?.findViewById<PageWebView>(R.id.pagewebview)
    }

    /**
     * A visible error view always reports STATUS_ERROR, whatever the load status says.
     */
    @Synchronized
    fun getPageStatus(): Int {
        return if (isShowingErrorStstusView() == true) PageLoader.STATUS_ERROR else mPageStatus
    }

    /**
     * Turns the saved percent into a page index, rounding up. Example: 0.6 with 5 pages gives 0.6
     * * 4 = 2.4, so index 3, scrolled to range * 3 / 5. A percent of 0.5 gives exactly 2.0 and
     * stays on index 2.
     */
    private fun reUpdataCurrentPage() {
        try {
            if (maxHorizontalScroll == 0) return
            val percentDelataPage = currentPagePercent * (totalPageSize - 1) * 1.0f
            currentPageIndex = floor(percentDelataPage).toInt()
            // Any fractional remainder rounds up to the next page.
            if (percentDelataPage - currentPageIndex * 1.0f > 0) currentPageIndex++
            if (currentPageIndex >= totalPageSize) currentPageIndex = totalPageSize - 1
            if (currentPageIndex < 0) currentPageIndex = 0
            mActivity?.runOnUiThread {
                Log.e(
                    "Tag",
                    "$articleId" + "readfragment reUpdataCurrentPage maxHorizontalScroll = " + maxHorizontalScroll + "  scrollTo = " + maxHorizontalScroll * currentPageIndex / totalPageSize
                )
                mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.setCanScroll(true)
                mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.scrollTo(
                    maxHorizontalScroll * currentPageIndex / totalPageSize,
                    0
                )
                mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.setCanScroll(false)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * In mode 2, the view is kept on the current page after rotation by estimating the new page
     * width, then switching the page to column mode and flagging the rotation for updatePages.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            if (mPageStatus != PageLoader.STATUS_FINISH) return
            if (currentPageType == 2) {
                // The size was captured in the starting orientation. If it does not match the new
                // orientation, the width is taken as the old height plus 40 dp, or 60 dp when the
                // screen has a notch. Example: portrait 1080 x 2200 rotated to landscape gives
                // 2200 px plus 40 dp.
                var pageViewWidth = webViewWidth
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (pageViewWidth <= webViewHeight) {
                        pageViewWidth =
                            webViewHeight + ViewUtils.dip2px(
                                mActivity,
                                if (PhoneManager.hasNotchInScreen(mActivity) == true) 60.0f else 40f
                            )
                    }
                } else {
                    if (pageViewWidth >= webViewHeight) {
                        pageViewWidth = webViewHeight + ViewUtils.dip2px(
                            mActivity,
                            if (PhoneManager.hasNotchInScreen(mActivity) == true) 60.0f else 40f
                        )
                    }
                }
                mActivity?.runOnUiThread {
                    mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.setCanScroll(true)
                    Log.e(
                        "Tag",
                        "$articleId" + "readfragment onConfigurationChanged pageViewWidth = " + pageViewWidth + "  scrollTo = " + pageViewWidth * currentPageIndex
                    )
                    // This scroll uses width times index directly, not the range-fraction formula
                    // that gotoSelectPage uses.
                    mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.scrollTo(
                        pageViewWidth * currentPageIndex,
                        0
                    )
                    mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.setCanScroll(false)
                }
            }
            changePageMode()
            // updatePages reads this flag after the page reflows, re-selects currentPageIndex and
            // clears it.
            isChangeScreenOrigin = true
        } catch (e: Exception) {
        }
    }

    override fun refreshComplete() {
        super.refreshComplete()
        removeLoadingView(false)
    }

    /**
     * Handles app-wide refresh events on the main thread, keyed by tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try {
            when (data?.tag) {
                // Tag 100007 carries the new font size as an Int. It is applied only when it
                // differs from the current size.
                100007 -> {
                    val fontSize1: Int? =
                        data?.data as Int?
                    if (fontSize1 != null && fontSize1 != fontSize) {
                        isChangeFontSize = true
                        fontSize = fontSize1
                        changeFontSize()
                    }
                }
                // Tag 100026 re-reads the typeface from preferences and pushes it to the page.
                100026 -> changeFontType()
                // Tag 100008 carries a Boolean dark flag. Any other payload type is ignored.
                100008 -> {
                    if (data.data is Boolean) {
                        val isDark: Boolean = data.data as Boolean
                        changeSkin(isDark)
                    }
                }
                // Tags 100032 and 100004 reload the article as a non-first load, which uses the
                // direct connectivity check.
                100032, 100004 -> getDateByType(
                    false
                )
            }
        } catch (e: Exception) {
        }
    }

    override fun reloadData() {
        super.reloadData()
        try {
            reloadPageData()
        } catch (e: Exception) {
        }
    }

    fun reloadPageData() {
        try {
            getDateByType(true)
        } catch (e: Exception) {
        }
    }

    /**
     * Sends the size tag to the page script. Example: fontSize 3 runs changeFontSize('f3').
     */
    @Synchronized
    private fun changeFontSize() {
        try {
            mMainView?.findViewById<PageWebView>(R.id.pagewebview)
                ?.loadUrl("javascript:changeFontSize('f" + fontSize + "')")
        } catch (e: Exception) {
        }
    }

    @Synchronized
    private fun changeFontType() {
        try {
            fontType = SPUtils.get(activity, "spkey_typeface", "default") as String
            mMainView?.findViewById<PageWebView>(R.id.pagewebview)
                ?.loadUrl("javascript:setFont('" + fontType + "')")
        } catch (e: Exception) {
        }
    }

    @Synchronized
    private fun changeDarkMode(isDark: Boolean) {
        val darkMode: Int = if (isDark) 1 else 0
        try {
            mMainView?.findViewById<PageWebView>(R.id.pagewebview)
                ?.loadUrl("javascript:setDarkMode('" + darkMode + "')")
        } catch (e: Exception) {
        }
    }

    /**
     * Switches the page script into column mode with argument 1. It is called after every
     * configuration change that reaches this point.
     */
    @Synchronized
    private fun changePageMode() {
        try {
            mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.loadUrl("javascript:setColumnMode(1)");
        } catch (e: Exception) {
        }
    }

    /**
     * Bridge object the page scripts call through the name "AndroidJs". Its methods run on a
     * WebView binder thread, so each one posts its work to the UI.
     */
    inner class AndroidJs {
        /**
         * Time of the last accepted blank-area tap, used to ignore repeats within 200 ms.
         */
        var lastBackTime: Long = 0

        /**
         * The page calls this after it reflows. 500 ms later, if loading has finished, the page
         * count is recomputed and the view lands again by mode. Mode 2 moves only after a
         * rotation.
         */
        @JavascriptInterface
        fun updatePages(pageCount: Int) {
            try {
                mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.postDelayed({
                    if (mPageStatus == PageLoader.STATUS_FINISH) {
                        setPageInfo()
                        when (currentPageType) {
                            3 -> {
                                gotoFirstPage()
                            }
                            2 -> if (isChangeScreenOrigin) {
                                isChangeScreenOrigin = false
                                gotoSelectPage(currentPageIndex)
                            }
                            1 -> {
                                gotoLastPage()
                            }
                        }
                    }
                }, 500)
            } catch (e: Exception) {
            }
        }

        /**
         * Opens the photo viewer with the tapped image as its only entry, after marking the
         * WebView's intercept listener as intercepting.
         */
        @JavascriptInterface
        fun imageViewClick(imgSrc: String) {
            try {
                mActivity.runOnUiThread {
                    mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.interceptListener?.isIntercept(true)
                    val po: Array<String?> = arrayOf(imgSrc)
                    ActUtil.startPhotoAct(context, imgSrc, po as Array<out String>)
                }
            } catch (e: Exception) {
            }
        }

        /**
         * 空白区域点击事件
         */
        @JavascriptInterface
        fun blankViewClick() {
            try {
                mActivity?.runOnUiThread(Runnable {
                    val currentTime = System.currentTimeMillis()
                    // A tap within 200 ms of the previous accepted one is dropped.
                    if (currentTime - lastBackTime <= 200) return@Runnable
                    lastBackTime = currentTime
                    mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.interceptListener?.isIntercept(false)
                })
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Resumes the WebView together with the fragment.
     */
    override fun onResume() {
        super.onResume()
        try {
            mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.onResume()
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Selected text used for line_range notes and Toast logging. This class never assigns it, so
     * it stays null unless set from outside.
     */
    var noteString: String? = null

    /**
     * 释放WebView资源。
     */
    fun release() {
        // Pauses the WebView and clears its cache and history. It detaches everything from the
        // WebView's parent, hides the view and destroys it. The WebView cannot be used after this.
        try {
            mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.onPause()
            mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.clearCache(true)
            mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.clearHistory()
            // When a parent exists, it is cast to ViewGroup and all of its children are removed,
            // not just the WebView.
            if (mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.parent != null && (mMainView?.findViewById<PageWebView>(
                    R.id.pagewebview
                )?.parent is ViewGroup || mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.parent == null)
            ) {
                (mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.getParent() as ViewGroup?)?.removeAllViews()
            }
            mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.visibility = View.GONE
            mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.removeAllViews()
            mMainView?.findViewById<PageWebView>(R.id.pagewebview)?.destroy()
        } catch (e: java.lang.Exception) {
        }
    }


    /**
     * Reports the end of the reading session before the view is torn down, while data and
     * currentPagePercent are still set.
     */
    override fun onDestroyView() {
        try {
            // Mag type falls back to 1 for downloaded issues with no type. The access flag is true
            // when the article is downloaded, or when isfree or isBuyArticle is anything other
            // than 0, null included.
            getUpload()?.end(
                userVisibleHint,
                if (isDownload == true && data?.article?.mag?.magType == null) {
                    1
                } else {
                    data?.article?.mag?.magType
                },
                isDownload == true || data?.article?.mag?.isfree != 0 || data?.article?.isBuyArticle != 0,
                magId,
                articleId,
                currentPagePercent,
                500,
                data?.article?.title ?: "",
                data?.article?.articleType
            )
        } catch (e: java.lang.Exception) {
        }
        super.onDestroyView()
    }

    /**
     * The EventBus subscription is removed before the WebView is released, so no event can reach a
     * destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus()
        release()
    }

    /**
     * Returns no cached object to the base fragment.
     */
    override fun getCache(): Any? {
        return null
    }
}
