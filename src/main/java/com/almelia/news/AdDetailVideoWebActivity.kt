/*
 * Shows an ad detail screen with a video player above a WebView, both set up in onCreate from
 * intent extras (KEY_Type, KEY_title, KEY_url, DATA, KEY_cover). The type field chooses between
 * starting playback from DATA and cloning a play state saved earlier through SwitchUtil. When a
 * type 1 screen is closed by a back action, finish saves the player state and posts RefreshEvent
 * 100022 with the play position, URL and state; every other close releases all videos. The back
 * button, onBackPressed, onPause and finish share isClickBack, and orientationUtils stays disabled
 * until the player reports it is prepared.
 */
package com.almelia.news

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.nostra13.universalimageloader.core.ImageLoader
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.almelia.news.customview.SelectDialog
import com.almelia.news.customview.gsyvideoplayer.SwitchUtil
import com.almelia.news.customview.gsyvideoplayer.SwitchVideo
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.RefreshEvent
import com.almelia.news.util.PermissionsUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ShareUtil
import com.almelia.news.util.WebUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AdDetailVideoWebActivity : BaseActivity() {
    private var orientationUtils: OrientationUtils? = null
    private var isPause = false
    private var curUrl: String? = null
    /**
     * Starts as null and is set to false in onCreate. Only the top bar back button and
     * onBackPressed set it to true, and only when the screen is about to close; finish and onPause
     * read it.
     */
    private var isClickBack: Boolean?= null //标志位，是否主动点后退
    private var adTitle: String?= null
    /**
     * Any other value from KEY_Type matches neither branch in setVideo, so the player gets no
     * source, and finish takes the release path.
     */
    private var type:Int  = 0 //0 按传入数据新建播放，1 接续已保存的播放状态
    private var mShareUtil:ShareUtil?=null //分享
    private var shareIntro: String? = null
    /**
     * Default share image; the share click falls back to the same URL when this is empty.
     */
    private var shareImgUrl = "https://assets.example/icon/empty_new.png"
    /**
     * Share title; onPageFinished overwrites it with each non-empty page title, so sharing uses
     * the latest page title.
     */
    private var title = "看天下"

    /**
     * Ignores the argument and always passes true to the base class.
     */
    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        super.changeStatusBarTextColor(true)
    }

    override fun setActivityContentView() {
        setContentView(R.layout.switch_activity_detail_player)
    }

    /**
     * type is read before setVideo because setVideo branches on it. isClickBack is reset to false
     * so that onPause pauses the video until a back action happens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isClickBack = false
        type = intent.getIntExtra("KEY_Type", 0)
        setAdContent()
        setTopbar()
        setVideo()
        setWebView()
        registerEventBus()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMain(data: RefreshEvent?) {
        try{
            // Only tag 100023 is handled; other tags are ignored, and any exception, such as a
            // missing player view, is swallowed inside the subscriber.
            if(data?.tag == 100023){
                val video = findViewById<SwitchVideo>(R.id.detail_player)
                video?.changeNetToPhone()
            }
        }catch (e:Exception){}
    }


    /**
     * The ad title row is hidden when KEY_title is missing or empty, and shown with the text
     * otherwise.
     */
    private fun setAdContent() {
        adTitle = intent?.getStringExtra("KEY_title")
        if(TextUtils.isEmpty(adTitle)){
            findViewById<TextView>(R.id.tv_adtitle)?.visibility=View.GONE
        }else{
            findViewById<TextView>(R.id.tv_adtitle)?.visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_adtitle)?.text=adTitle
        }
    }
    private fun setWebView(){
        // Colour 0 plus background alpha 0 make the WebView transparent, so the layout behind it
        // shows through.
        findViewById<WebView>(R.id.webView)?.setBackgroundColor(0)
        findViewById<WebView>(R.id.webView)?.background?.alpha = 0
        val setting = findViewById<WebView>(R.id.webView)?.settings
        setting?.defaultTextEncodingName = "utf-8"
        setting?.setDisplayZoomControls(false)
        //设置是否支持弹出新页面
        setting?.javaScriptCanOpenWindowsAutomatically = true
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        setting?.javaScriptEnabled = true
        // 设置WebView进行缩放
        setting?.setSupportZoom(true)
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        setting?.setBuiltInZoomControls(true)
        //设置此属性，可任意比例缩放。
        setting?.useWideViewPort = true
        //自适应屏幕
        setting?.loadWithOverviewMode = true
        //关闭应用缓存
        setting?.setAppCacheEnabled(false)
        val cacheDir: String = this@AdDetailVideoWebActivity.applicationContext.getCacheDir().absolutePath
        setting?.setAppCachePath(cacheDir)
        // 设置允许访问文件数据
        setting?.allowFileAccess = true
        setting?.domStorageEnabled = true
        setting?.loadWithOverviewMode = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && setting != null) {
            // 保持当前的混合内容模式
            setting.mixedContentMode = setting.mixedContentMode
        }
        findViewById<WebView>(R.id.webView)?.requestFocus()
        //长按事件监听(可授权时增加)
        findViewById<WebView>(R.id.webView)?.setOnLongClickListener(View.OnLongClickListener {
            // The storage permission request runs on every long press, before the hit type is
            // checked.
            PermissionsUtils.writeStoragePermissions(mActivity, 3)
            val result = findViewById<WebView>(R.id.webView)?.hitTestResult
            if (null == result)
                return@OnLongClickListener false
            val type = result.type
            // Only image hits open a dialog, and it has a single save option. The click ignores
            // its position and loads result.extra, the image URL, through ImageLoader. The
            // listener returns false in every case, so the WebView's default long-press handling
            // still runs.
            if (type == WebView.HitTestResult.IMAGE_TYPE) {
                SelectDialog(this, SelectDialog.SelectDialogListener { parent, view, position, id ->
                    //保存图片
                    ImageLoader.getInstance().loadImage(result.extra, ImageLoadingListenerImpl(this@AdDetailVideoWebActivity))
                }, object : ArrayList<String>() {
                    init {
                        add("保存图片")
                    }
                }).show()
            }
            return@OnLongClickListener false

        })
        findViewById<WebView>(R.id.webView)?.webChromeClient = WebChromeClientImpl()
        // Downloads are not handled in the WebView; the URL is handed to any browsable app through
        // ACTION_VIEW. If no app can open it, the exception is swallowed and nothing happens.
        findViewById<WebView>(R.id.webView)?.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.data = Uri.parse(url)
                startActivity(intent)
            } catch (e: Exception) {
            }
        })
        findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every navigation decision is delegated to WebUtils; this client adds no rules of
                // its own.
                return WebUtils.shouldOverrideUrlLoading(false,
                        this@AdDetailVideoWebActivity, view, url, null, null)
            }

            // This overload is only called by the platform on API 23 and later. Sub-resource
            // failures are ignored, so only a failed main page shows the rl_error overlay, which
            // reloadData hides again.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // 加载出错时显示错误页
                if (request?.isForMainFrame == true) {
                    findViewById<RelativeLayout>(R.id.rl_error).visibility = View.VISIBLE
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                val title = view?.title
                if (!TextUtils.isEmpty(title)) {
                    findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<TextView?>(R.id.title)?.text = title
                    this@AdDetailVideoWebActivity.title = title!!
                }
                // curUrl is updated only for http and https pages. Reload and share therefore use
                // the last web page reached, not any other scheme that passed through.
                if (!TextUtils.isEmpty(url) && (url!!.startsWith("http:") || url.startsWith("https:"))) {
                    curUrl = url
                }
            }
        }
        //加载传入的地址
        curUrl = intent?.getStringExtra("KEY_url")
        // With an empty or missing KEY_url nothing is loaded, and reload stays a no-op until a
        // page finishes.
        if(!TextUtils.isEmpty(curUrl)){
            findViewById<WebView?>(R.id.webView)?.loadUrl(curUrl)
        }
    }

    /**
     * Hides the error overlay and reloads curUrl, which may be a later page than the one first
     * passed in.
     */
    override fun reloadData() {
        super.reloadData()
        findViewById<RelativeLayout?>(R.id.rl_error)?.visibility = View.GONE
        if(!TextUtils.isEmpty(curUrl)){
            findViewById<WebView?>(R.id.webView)?.loadUrl(curUrl)
        }
    }

    /**
     * The ShareUtil is created on the first share click and reused after that.
     */
    private fun getShareUtil():ShareUtil?{
        if(null == mShareUtil){
            mShareUtil = ShareUtil(this)
        }
        return mShareUtil
    }

    private fun setTopbar() {
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back)) {
            // The flag is set before finish so that finish can take the save-state branch when
            // type is 1.
            isClickBack = true
            finish()
        }
        RxUtils.rxClick(findViewById<TextView>(R.id.reload)) {
            reloadData()
        }

        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.rigth_img)?.visibility = View.VISIBLE
        findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.rigth_img)?.setImageResource(R.drawable.webview_more)
        RxUtils.rxClick(findViewById<SkinTopBarView>(R.id.top_bar)?.findViewById<SkinImageView>(R.id.rigth_img)) {
            // Empty fields are replaced before the dialog opens. For example, an empty shareIntro
            // becomes two spaces and an empty title becomes the default title.
            getShareUtil()?.setShareAndImgUrl(curUrl,if(TextUtils.isEmpty(shareImgUrl)) "https://assets.example/icon/empty_new.png" else shareImgUrl)
            getShareUtil()?.setIntro(if(TextUtils.isEmpty(shareIntro)) "  " else shareIntro)
            getShareUtil()?.setTitle(if(TextUtils.isEmpty(title)) "看天下" else title)
            getShareUtil()?.showShareDialog(3, 2, 0, 0)
        }
    }

    private fun setVideo() {
        findViewById<SwitchVideo>(R.id.detail_player)?.titleTextView?.visibility = View.GONE
        findViewById<SwitchVideo>(R.id.detail_player)?.backButton?.visibility = View.GONE
        findViewById<SwitchVideo>(R.id.detail_player)?.isChangeNetToPhone = true
        //外部辅助的旋转，帮助全屏
        orientationUtils = OrientationUtils(this, findViewById<SwitchVideo>(R.id.detail_player) as GSYBaseVideoPlayer)
        //初始化不打开外部的旋转
        orientationUtils?.setEnable(false)

        GSYVideoManager.instance().setNeedMute(false)

        // Type 0 builds a new playback from the DATA URL with KEY_cover as the cover. Type 1
        // restores the state saved in SwitchUtil and attaches this view's surface to the existing
        // playback.
        when(type){
            0->{
                SwitchUtil.optionPlayer(findViewById<SwitchVideo>(R.id.detail_player), intent.getStringExtra("DATA"), false, "", View.GONE, false)
                findViewById<SwitchVideo>(R.id.detail_player)?.loadCoverImage(intent.getStringExtra("KEY_cover"))
            }
            1->{
                SwitchUtil.clonePlayState(findViewById<SwitchVideo>(R.id.detail_player))
                findViewById<SwitchVideo>(R.id.detail_player)?.loadCoverImage()
                findViewById<SwitchVideo>(R.id.detail_player)?.setSurfaceToPlay()

                ViewCompat.setTransitionName(findViewById<SwitchVideo>(R.id.detail_player), "other")

                // 按当前播放状态决定是否在 wifi 下继续播放
                if (findViewById<SwitchVideo>(R.id.detail_player)?.currentState == 0
                        || findViewById<SwitchVideo>(R.id.detail_player)?.currentState == 5
                        || findViewById<SwitchVideo>(R.id.detail_player)?.currentState == 6) {
                    if(CommonUtil.isWifiConnected(applicationContext)){
                        if(findViewById<SwitchVideo>(R.id.detail_player)?.currentState == 5 ){
                            findViewById<SwitchVideo>(R.id.detail_player)?.onClick(findViewById<SwitchVideo>(R.id.detail_player)?.start)
                        }else{
                            findViewById<SwitchVideo>(R.id.detail_player)?.startPlayLogic()
                        }
                    }
                }
            }
        }


        //设置可触摸控制
        findViewById<SwitchVideo>(R.id.detail_player)?.setIsTouchWiget(true)

        findViewById<SwitchVideo>(R.id.detail_player)?.setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onStartPrepared(url: String?, vararg objects: Any?) {
                super.onStartPrepared(url, *objects)
            }

            // Rotation and fullscreen are enabled only here, and mute is turned off again in case
            // the shared manager was muted elsewhere.
            override fun onPrepared(url: String?, vararg objects: Any?) {
                super.onPrepared(url, *objects)

                //开始播放了才能旋转和全屏
                orientationUtils?.setEnable(true)

                GSYVideoManager.instance().setNeedMute(false)
            }

            // Leaving fullscreen returns the screen to portrait through the same orientation
            // helper.
            override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                super.onQuitFullscreen(url, *objects)
                if (orientationUtils != null) {
                    orientationUtils?.backToProtVideo()
                }
            }
        })
        // The click first rotates the screen through orientationUtils, then moves the player into
        // a window fullscreen.
        findViewById<SwitchVideo>(R.id.detail_player)?.fullscreenButton?.setOnClickListener {
            //直接横屏
            orientationUtils?.resolveByClick()

            //第一个参数是否需要隐藏actionbar，第二个参数是否需要隐藏statusbar
            findViewById<SwitchVideo>(R.id.detail_player)?.startWindowFullscreen(this@AdDetailVideoWebActivity, false, true)
        }
    }

    /**
     * A back press is handled in this order: restore portrait, leave player fullscreen if active,
     * go back in WebView history if possible, and only then close.
     */
    override fun onBackPressed() {
        if (orientationUtils != null) {
            orientationUtils?.backToProtVideo()
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        // Set after the history check, so it is true only when the press closes the screen
        // instead of navigating the WebView back.
        if(findViewById<WebView?>(R.id.webView)?.canGoBack() == true) {
            findViewById<WebView?>(R.id.webView)?.goBack()
            return
        }
        isClickBack = true
        finish()
    }

    /**
     * The close animation is applied after super.finish. For type 1 closed by back, the position,
     * URL and state are read first, then the state is saved, the listeners are detached and the
     * view is removed. The event is posted only if the player still reports a URL. Any exception,
     * including a missing player hitting !!, skips the remaining steps.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_close_enter_anim, R.anim.activity_close_exit_anim)
        try
        {
            if (this.type == 1 && isClickBack ==true) {
                val playPosition: Int = findViewById<SwitchVideo>(R.id.detail_player)!!.getPlayPosition()
                val url: String? = findViewById<SwitchVideo>(R.id.detail_player)!!.getUrl()
                val currentPositionWhenPlaying: Int = findViewById<SwitchVideo>(R.id.detail_player)!!.getCurrentPositionWhenPlaying()
                val currentState = findViewById<SwitchVideo>(R.id.detail_player)!!.getCurrentState()
                SwitchUtil.savePlayState(findViewById<SwitchVideo>(R.id.detail_player))
                findViewById<SwitchVideo>(R.id.detail_player)!!.gsyVideoManager.setLastListener(null)
                findViewById<SwitchVideo>(R.id.detail_player)!!.gsyVideoManager.setListener(null)
                findViewById<SwitchVideo>(R.id.detail_player)!!.removerCurrentView()
                if (this.type == 1 && this.findViewById<SwitchVideo>(R.id.detail_player)!!.getUrl() != null) {
                    EventBus.getDefault().post(RefreshEvent(100022, playPosition, url, currentPositionWhenPlaying, currentState))
                }
            } else {
                // Non-resume closes release every video in the shared manager and clear
                // SwitchUtil's saved state.
                GSYVideoManager.releaseAllVideos()
                SwitchUtil.release()
            }
        }catch (e:Exception){}
    }
    override fun onResume() {
        super.onResume()
        // Resumes the player without requesting audio focus, then resumes the WebView. The timers
        // are resumed as a pair with pauseTimers in onPause, which pauses them for all WebViews in
        // the process.
        findViewById<SwitchVideo>(R.id.detail_player)?.onVideoResumeNorequestAudioFocus(false)
        isPause = false
        findViewById<WebView?>(R.id.webView)?.onResume()?.apply {
            findViewById<WebView?>(R.id.webView)?.resumeTimers()
        }
    }

    override fun onPause() {
        super.onPause()
        // The video is paused only while no back action has happened. After a back action the
        // player is left as it is, for finish to save or release.
        if(isClickBack == false){
            findViewById<SwitchVideo>(R.id.detail_player)?.onVideoPause()
        }
        isPause = true
        findViewById<WebView?>(R.id.webView)?.onPause()?.apply {
            findViewById<WebView?>(R.id.webView)?.pauseTimers()
        }
    }
    /**
     * Unregisters from EventBus, releases the orientation listener, and detaches the WebView from
     * its parent before destroying it. Any exception is swallowed so that super.onDestroy still
     * runs.
     */
    override fun onDestroy() {
        try {
            unregisterEventBus()
            orientationUtils?.releaseListener()
            findViewById<WebView?>(R.id.webView)?.apply {
                findViewById<WebView?>(R.id.webView)?.clearCache(true)
                findViewById<WebView?>(R.id.webView)?.clearHistory()
                val tmpParent = findViewById<WebView?>(R.id.webView)?.parent
                if (tmpParent != null && tmpParent is ViewGroup) {
                    tmpParent.removeAllViews()
                }
                findViewById<WebView?>(R.id.webView)?.setVisibility(View.GONE)
                findViewById<WebView?>(R.id.webView)?.removeAllViews()
                findViewById<WebView?>(R.id.webView)?.destroy()
            }
            findViewById<RelativeLayout?>(R.id.activity_detail_player)?.removeAllViews()
        }catch (e: Exception){

        }

        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //未暂停时交给播放器处理配置变化
        if (!isPause) {
            findViewById<SwitchVideo>(R.id.detail_player)?.onConfigurationChanged(this, newConfig, orientationUtils, false, true)
        }
    }
}
