/*
 * Shows one collect item as HTML in a WebView. getViews reads the item id from the intent extra
 * key_id and sets up the WebView, and getData fetches that item from API.API_GET_collect. A
 * successful response is stored in collect and drawn by setWebContent, which sets the top bar
 * title and wraps the item's content in a fixed HTML page whose styling follows the app's dark
 * mode. changeSkin redraws from the stored collect, so a theme switch needs no new request. The
 * lifecycle overrides pause, resume and tear down the WebView, and the back key walks the WebView
 * history before it leaves the screen.
 */
package com.almelia.news

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.loopj.android.http.RequestParams
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.Get_collect
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.WebUtils

import org.apache.http.Header

/**
 *投稿详情
 */
class CollectDetalisActivity : BaseActivity(), RxUtils.OnClickInterf {
    /**
     * Sent as the id parameter; it stays 0 when the key_id extra is missing, and becomes null only
     * when intent is null.
     */
    var id: Int? = 0
    override fun setActivityContentView() {
        setContentView(R.layout.activity_collectdetalis)
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun getViews() {
        super.getViews()
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back), this)
        id = intent?.getIntExtra("key_id", 0)
        setWebView()
    }

    /**
     * The last item that loaded; while it is null, setWebContent draws nothing.
     */
    var collect: Get_collect.CollectBean? = null
    override fun getData() {
        super.getData()
        // The loading view is shown for every request, including those started by reloadData.
        removeLoadingView(true)
        addLoadingView()
        val params = RequestParams()
        params.put("id", id)
        HttpUtil.get(API.API_GET_collect, params, object :
            CustomerJsonHttpResponseHandler<Get_collect>() {
            override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header>?,
                    rawJsonResponse: String?,
                    response: Get_collect?) {
                refreshComplete()
                // A status other than 1, including the default object from parseResponse, shows
                // the reload view.
                if (response != null && response.status == 1) {
                    collect = response.collect
                    setWebContent()
                } else {
                    setReloadViewVisible(SHOHWRELOAD)
                }
            }

            override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header>?,
                    throwable: Throwable?,
                    rawJsonResponse: String?,
                    errorResponse: Get_collect?) {
                refreshComplete()
                setReloadViewVisible(SHOHWRELOAD)
            }

            // Parse errors are swallowed, and a default Get_collect is returned so the handler
            // always receives an object.
            override fun parseResponse(rawJsonResponse: String?, isFailure: Boolean): Get_collect {
                try {
                    return JSonHelper.DeserializeJsonToObject(
                            Get_collect::class.java,
                            rawJsonResponse
                    )
                } catch (e: Exception) {

                }
                return Get_collect()
            }
        }, this)
    }

    /**
     * This screen has no pull-to-refresh, so finishing a request only removes the loading view.
     */
    private fun refreshComplete() {
        removeLoadingView(false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setWebContent() {
        // Guard for changeSkin calls that arrive before any item has loaded.
        if (collect == null) {
            return
        }
        findViewById<SkinTopBarView?>(R.id.top_bar)?.findViewById<TextView?>(R.id.title)?.visibility =
            View.VISIBLE
        findViewById<SkinTopBarView?>(R.id.top_bar)?.findViewById<TextView?>(R.id.title)?.text =
            collect?.title

        var dataTemp = ""
        // Page shell: images and a centered div of at most 700px are scaled to fit the width,
        // words may break anywhere, and the dark_mode class forces light gray text on a dark
        // background for every element when PhoneManager.isAppDark() is true.
        dataTemp += " <html lang=\"zh-cn\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0,maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\"></meta><style>img{max-width: 100%; width:auto; height:auto;} div{max-width: 700px;margin-left: auto;margin-right: auto;} .dark_mode *{color: #dddddd !important;background: #1d1d1d !important;} body *{word-break: break-all;}</style></head><body><div id='content' class='" + (if (PhoneManager.isAppDark()) "dark_mode" else "") + "'>"
        // The content is inserted as raw HTML; with Kotlin string concatenation, a null content
        // becomes the text null.
        var htmlData = dataTemp + (collect?.content) + "</div></body></html>"

        // With a null base URL the page loads as about:blank, so relative URLs in content do not
        // resolve to the server.
        findViewById<WebView>(R.id.webView)
                ?.loadDataWithBaseURL(
                        null, htmlData, "text/html", "utf-8", null
                )
    }

    override fun reloadData() {
        super.reloadData()
        getData()
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            com.shuyu.gsyvideoplayer.lib.R.id.back -> finish()
        }
    }

    /**
     * Redraws the page so the dark_mode class matches the new skin.
     */
    override fun changeSkin(isDark: Boolean) {
        super.changeSkin(isDark)
        setWebContent()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setWebView() {
        // A transparent background lets the themed activity background show through the light
        // theme's page.
        findViewById<WebView>(R.id.webView)?.setBackgroundColor(Color.TRANSPARENT)//设置背景透明
        findViewById<WebView>(R.id.webView)?.background?.alpha = 0//----> 和上面效果一样的
        val webSettings: WebSettings? = findViewById<WebView>(R.id.webView)?.settings
        webSettings?.defaultTextEncodingName = "utf-8"//设置字体编码
        webSettings?.displayZoomControls = false
        webSettings?.javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口
        webSettings?.javaScriptEnabled = false // 内容来自服务器，不运行其中的脚本
        webSettings?.setSupportZoom(true)//能支持缩放
        webSettings?.builtInZoomControls = true//支持缩放
        webSettings?.useWideViewPort = true//将图片调整到适合webview的大小
        webSettings?.loadWithOverviewMode = true
        webSettings?.setAppCacheEnabled(false) // 关闭缓存机制
        val appCachePath = getApplicationContext().getCacheDir().getAbsolutePath()
        webSettings?.setAppCachePath(appCachePath)
        webSettings?.allowFileAccess = false
        webSettings?.domStorageEnabled = true
        webSettings?.loadWithOverviewMode = true
        findViewById<WebView>(R.id.webView).requestFocus()
        // Link taps go to WebUtils.shouldOverrideUrlLoading; if it returns true, the WebView does
        // not load the URL itself.
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return WebUtils.shouldOverrideUrlLoading(false, this@CollectDetalisActivity, view, url, null, null)
            }
        }
    }

    /**
     * Clears cache and history, detaches the WebView from its parent, hides it and destroys it
     * before super.onDestroy runs; any exception along the way is ignored so that the activity
     * still finishes being destroyed.
     */
    override fun onDestroy() {
        try {
            if (findViewById<WebView?>(R.id.webView) != null) {
                findViewById<WebView?>(R.id.webView)?.clearCache(true)
                findViewById<WebView?>(R.id.webView)?.clearHistory()
                if (findViewById<WebView?>(R.id.webView)?.parent != null) {
                    if (findViewById<WebView?>(R.id.webView)?.parent == null || findViewById<WebView?>(
                                R.id.webView
                            )?.parent is ViewGroup
                    ) {
                        (findViewById<WebView?>(R.id.webView)?.parent as ViewGroup?)?.removeAllViews()
                    }
                }
                findViewById<WebView?>(R.id.webView)?.visibility = View.GONE
                findViewById<WebView?>(R.id.webView)?.removeAllViews()
                findViewById<WebView?>(R.id.webView)?.destroy()
            }
        } catch (e: Exception) {

        }
        super.onDestroy()
    }

    override fun onPause() {
        if (findViewById<WebView>(R.id.webView) != null) {
            findViewById<WebView>(R.id.webView)?.onPause()
            // pauseTimers pauses JavaScript timers for every WebView in the process, not only this
            // one, so onResume must resume them.
            findViewById<WebView>(R.id.webView)?.pauseTimers()
        }
        super.onPause()
    }

    override fun onResume() {
        if (findViewById<WebView>(R.id.webView) != null) {
            findViewById<WebView>(R.id.webView)?.onResume()
            // Mirrors onPause, so the global timers resume whenever this screen returns.
            findViewById<WebView>(R.id.webView)?.resumeTimers()
        }
        super.onResume()
    }

    override fun onBackPressed() {
        back()
    }

    private fun back() {
        // Steps back through pages opened from links first, and leaves the activity only when the
        // WebView has no history left.
        if (findViewById<WebView>(R.id.webView)?.canGoBack() == true) {
            findViewById<WebView>(R.id.webView)?.goBack()
        } else {
            super.onBackPressed()
        }
    }

}
