/*
 * Runs the splash screen: it picks up a navigation target from a deep link or a "data" extra, asks
 * for privacy consent and permissions on first run, then shows a loading ad until it forwards to
 * the main screen. getData chooses a dialog path from two stored MMKV flags, and every accepted
 * path ends in playRunnable, which posts a delayed jump through the shared handler and, when no
 * target is pending, fetches the ad through getAd. An image ad keeps that timer, while a cached
 * video ad cancels it and moves on when playback ends. All exits go through gotoMainActivity, and
 * the isStartMain flag makes sure the main screen is started at most once.
 */
package com.almelia.news

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.mob.MobSDK
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.tencent.mmkv.MMKV
import com.almelia.news.common.GlobleData
import com.almelia.news.model.LoadingAdGetResult
import com.almelia.news.model.VideoBean
import com.almelia.news.service.FlashVideoDownLoadService
import com.almelia.news.util.APIHelper
import com.almelia.news.util.ActUtil
import com.almelia.news.util.AdvertisingStatisticsUtils
import com.almelia.news.util.Callback
import com.almelia.news.util.FileUtil
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.PermissionsUtils
import com.almelia.news.util.PhoneManager
import com.almelia.news.util.PushUtils
import com.almelia.news.util.RxUtils
import com.almelia.news.util.SkinConfig
import com.almelia.news.util.SystemBarUtils
import com.almelia.news.util.UserUtil
import com.almelia.news.util.ViewUtils
import com.almelia.news.wxapi.MD5

import kotlinx.android.synthetic.main.activity_flash.*

import java.io.File
import java.util.HashMap

/**
 * 闪屏
 */
class FlashActivity : BaseActivity(), KTDialogUtils {
    /**
     * Carries the delayed jump to the main screen; every manual exit clears its callbacks first,
     * so the pending timer cannot fire a second navigation.
     */
    internal var handler: Handler? = null
    /**
     * Set only after a successful ad response with status 1; showImg and clickAd read it
     * afterwards.
     */
    internal var loadingAdGetResult: LoadingAdGetResult? = null
    /**
     * Navigation target handed to the main screen: a deep-link URI, a "data" extra, or the link of
     * a clicked ad. When it is non-empty, the ad request is skipped.
     */
    private var postString: String? = null
    /**
     * Remote video URL of the current ad; sendDownload needs both this and videoName.
     */
    var mediaUrl: String? = null
    /**
     * MD5 of mediaUrl, used as the cache file name so each video URL maps to one file.
     */
    var videoName: String? = null
    private var runnable: Runnable? = null
    var web: WebView? = null
    /**
     * Guard so that repeated calls from the progress listener, the timer and the buttons start the
     * main screen only once.
     */
    var isStartMain = false

    override fun setActivityContentView() {
        // Inherited flag, cleared before the layout is set.
        isNeedFloadView = false
        setContentView(R.layout.activity_flash)
    }

    //修改颜色
    override fun changeStatusBarColor(color: Int, colorStr: Int) {
        // Both arguments are ignored; the status bar is hidden and given its text colour whatever
        // colour is requested.
        SystemBarUtils.hideUnStableStatusBar(this@FlashActivity)
        ViewUtils.setStatusBarTextColor(this, window, true)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent replaces the target only when it carries a non-empty "data" extra;
        // otherwise the earlier target is kept.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("data"))) {
            postString = intent.getStringExtra("data")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // True until the user has answered the first consent dialog; the lifecycle methods below
        // skip their video and flag work while it is set.
        noInitOther = !MMKV.defaultMMKV().getBoolean("flash_getpermissions", false)
        GlobleData.isOnFlash = true
        // These fields are assigned before super.onCreate, so they already hold their values when
        // the base class's creation step runs.
        handler = Handler()
        useTranslucentStatusBar = false
        shouldRegisterConnectivetyActition = false
        super.onCreate(savedInstanceState)
        //从url打开
        if (!dealURLStartApp()) {
            if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("data"))) {
                postString = intent.getStringExtra("data")
            }
        }
        // On a first run the vendor push setup is deferred to the consent callback in getData
        // instead.
        if (PhoneManager.checkIsHuaWeiMarket() && !noInitOther) {
            PushUtils.huaweiInit(this)
        }
    }

    fun sendDownload() {
        // Both values are set only in getAd's uncached-video branch; a failure to start the
        // service is ignored.
        if (!TextUtils.isEmpty(mediaUrl) && !TextUtils.isEmpty(videoName)) {
            try {
                startService(Intent(this, FlashVideoDownLoadService::class.java).putExtra("KEY_url", mediaUrl).putExtra("KEY_name", videoName))
            } catch (e: Exception) {
            }

        }
    }

    private fun dealURLStartApp(): Boolean {
        try {
            // Returns true only for an ACTION_VIEW intent whose URI has a non-empty "method" query
            // parameter; the whole URI string then becomes the target. Any exception is treated as
            // no match.
            if (Intent.ACTION_VIEW == intent?.action) {
                val uri = intent?.data
                if (!TextUtils.isEmpty(uri?.getQueryParameter("method"))) {
                    MobclickAgentUtils.sendWebopenapp_subscriptionlogin(applicationContext)
                    postString = uri.toString()
                    return true
                }
            }
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * Ad types: 1 shows the banner image, and 2 plays a video if it is already cached. A type-2 ad
     * with an empty mediaUrl falls back to the image, and an uncached video shows the image while
     * the file downloads for a later launch.
     */
    private fun getAd() {
        APIHelper.adsLoadingGet(this, object : APIHelper.APIResultListener {
            override fun onSuccess(result: Any?) {
                try {
                    result as LoadingAdGetResult
                    // Responses with another status are ignored, so the 5-second timer from
                    // playRunnable alone ends the splash.
                    if (result.status == 1) {
                        SkinConfig.setIsGray(result.isGrey == 1)
                        loadingAdGetResult = result
                        setOnclick()
                        if (result.ad != null) {
                            if (result.ad.adType == 1) {
                                showImg()
                            } else if (result.ad.adType == 2) {
                                if (TextUtils.isEmpty(result.ad.mediaUrl)) {
                                    showImg()
                                } else {
                                    mediaUrl = result.ad.mediaUrl
                                    videoName = MD5.md5(result.ad.mediaUrl)
                                    val file = File(FileUtil.getFlashVideo(applicationContext), videoName)
                                    // Cache hit: the view starts fully transparent with the banner
                                    // as its cover, and the onStartPrepared callback fades it in
                                    // over 500 ms.
                                    if (file.exists()) {
                                        videoView?.alpha = 0f
                                        videoView?.visibility = View.VISIBLE
                                        videoView?.loadCoverImage(result.ad.bannerUrl)
                                        videoView?.isAutoFullWithSize = false
                                        videoView?.isReleaseWhenLossAudio = false
                                        videoView?.isShowFullAnimation = false
                                        videoView?.setIsTouchWiget(false)
                                        videoView?.setUp("file://" + file.absolutePath, false, null, "")
                                        // Playback is always muted through the shared player
                                        // manager.
                                        GSYVideoManager.instance().setNeedMute(true)
                                        videoView?.setVideoAllCallBack(object : GSYSampleCallBack() {
                                            override fun onStartPrepared(url: String, vararg objects: Any) {
                                                super.onStartPrepared(url, *objects)
                                                val animator = ObjectAnimator.ofFloat(videoView, "alpha", 0f, 1f)
                                                animator?.duration = 500
                                                animator?.start()
                                            }

                                            override fun onAutoComplete(url: String, vararg objects: Any) {
                                                videoView?.mCoverImage?.visibility = View.GONE
                                                handler?.removeCallbacksAndMessages(null)
                                                // Passes true, as an ad click does, so playback
                                                // ending is reported to the main screen the same way
                                                // as a click.
                                                gotoMainActivity(true)
                                                super.onAutoComplete(url, *objects)
                                            }
                                        })
                                        videoView?.setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                                            if (currentPosition.toFloat() / duration > 0.915) {
                                                videoView?.mCoverImage?.visibility = View.GONE
                                                handler?.removeCallbacksAndMessages(null)
                                                gotoMainActivity(true)
                                            }
                                        }
                                        // Cancels the 5-second fallback, so afterwards only the
                                        // video's end, the progress check, the skip button or an
                                        // ad click leave the screen.
                                        handler?.removeCallbacksAndMessages(null)
                                        videoView?.startPlayLogic()
                                    } else {
                                        showImg()
                                        sendDownload()
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }

            }

            override fun onFailure(error: Throwable?) {

            }

            override fun onSuccess(result: Any?, pageNumber: Int) {

            }
        })
    }

    /**
     * Called only after loadingAdGetResult has been assigned in getAd. The clickable overlay is
     * revealed only once the bitmap has actually loaded and the activity is not finishing; a
     * failed load leaves it as it was.
     */
    private fun showImg() {
        ImageLoader.getInstance().displayImage(loadingAdGetResult!!.ad.bannerUrl, ad_image, NewsApplication.unImageOnLoadingNoDisplayerOptions,
                object : ImageLoadingListener {
                    override fun onLoadingStarted(imageUri: String, view: View) {

                    }

                    override fun onLoadingFailed(imageUri: String, view: View, failReason: FailReason) {
                    }

                    override fun onLoadingComplete(imageUri: String, view: View, loadedImage: Bitmap) {
                        try {
                            if (!isFinishing) {
                                findViewById<ConstraintLayout>(R.id.clickbtn)?.visibility = View.VISIBLE
                                findViewById<ConstraintLayout>(R.id.tmp)?.visibility = View.VISIBLE
                            }
                        } catch (e: Exception) {

                        }

                    }

                    override fun onLoadingCancelled(imageUri: String, view: View) {

                    }
                })
    }

    override fun bindListener() {
        // Skip cancels the pending timer and leaves with false, the same value the timer uses.
        RxUtils.rxClick(pass_btn) { view->
            MobclickAgentUtils.mobclick_splash_skip(this@FlashActivity)
            handler?.removeCallbacksAndMessages(null)
            gotoMainActivity(false)
        }

        try {
            // A WebView is built and kept until onDestroy clears it; construction failures are
            // ignored.
            web = WebView(this)
        } catch (e: Exception) {
        }

    }

    override fun getData() {
        // No stored answer yet. Result 1 (accept) stores both flags as true, requests permissions
        // and, in that callback, starts the timer and initialises the push, statistics and config
        // SDKs. Result 2 stores a denied privacy flag and shows a second dialog; either answer
        // there starts the timer, and 1 also records consent.
        if (!MMKV.defaultMMKV().getBoolean("flash_getpermissions", false)) {
            privacyDialog(this, object : Callback<Int> {
                override fun call(`object`: Int?) {
                    if (`object` != null && `object` == 1) {
                        MMKV.defaultMMKV().putBoolean("flash_getpermissions", true)
                        MMKV.defaultMMKV().putBoolean("flash_privacy", true)
                        PermissionsUtils.checkPermissionsWithType(R.string.permissions_flash, this@FlashActivity, object : Callback<Int> {
                            override fun call(`object`: Int?) {
                                playRunnable()
                                PushUtils.initOther(NewsApplication.instance)
                                PushUtils.initUmeng(NewsApplication.instance)
                                PushUtils.initPush(NewsApplication.instance)
                                NewsApplication.getAppConfig()
                                MobSDK.submitPolicyGrantResult(true)
                                if (PhoneManager.checkIsHuaWeiMarket()) {
                                    PushUtils.huaweiInit(this@FlashActivity)
                                }
                                // Cleared only after the SDKs are initialised, so onPause and
                                // onResume begin their work from here on.
                                noInitOther = false
                            }
                        })
                    } else if (`object` != null && `object` == 2) {
                        MMKV.defaultMMKV().putBoolean("flash_getpermissions", true)
                        MMKV.defaultMMKV().putBoolean("flash_privacy", false)
                        noInitOther = false
                        jumpPrivacyDialog(this@FlashActivity, object : Callback<Int> {
                            override fun call(`object`: Int?) {
                                if (`object` != null && `object` == 1) {
                                    MMKV.defaultMMKV().putBoolean("flash_privacy", true)
                                    playRunnable()
                                } else if (`object` != null && `object` == 2) {
                                    playRunnable()
                                }
                            }
                        })
                    }
                }
            })
        } else {
            // The dialog was answered before but privacy was refused, so it is asked again on
            // every launch until it is accepted.
            if (!MMKV.defaultMMKV().getBoolean("flash_privacy", false)) {
                privacyDialog(this, object : Callback<Int> {
                    override fun call(`object`: Int?) {
                        if (`object` != null && `object` == 1) {
                            MMKV.defaultMMKV().putBoolean("flash_privacy", true)
                            playRunnable()
                        } else if (`object` != null && `object` == 2) {
                            jumpPrivacyDialog(this@FlashActivity, object : Callback<Int> {
                                override fun call(`object`: Int?) {
                                    if (`object` != null && `object` == 1) {
                                        MMKV.defaultMMKV().putBoolean("flash_privacy", true)
                                        playRunnable()
                                    } else if (`object` != null && `object` == 2) {
                                        playRunnable()
                                    }
                                }
                            })
                        }
                    }
                })
            } else {
                playRunnable()
            }
        }
    }

    /**
     * With a pending target, the screen waits 500 ms and makes no ad request. Otherwise it waits
     * 5000 ms while getAd runs, and a video ad may cancel that wait.
     */
    fun playRunnable() {
        runnable = Runnable { gotoMainActivity(false) }
        if (!TextUtils.isEmpty(postString)) {
            handler?.postDelayed(runnable, 500)
            findViewById<ImageView>(R.id.pass_btn)?.visibility = View.VISIBLE
            //有东西，不调接口
        } else {
            handler?.postDelayed(runnable, 5000)
            findViewById<ImageView>(R.id.pass_btn)?.visibility = View.VISIBLE
            getAd()
        }
    }

    private fun setOnclick() {
        RxUtils.rxClick(findViewById<ConstraintLayout>(R.id.clickbtn), object : RxUtils.OnClickInterf{
            override fun onViewClick(view: View) {
                clickAd()
            }

        })
    }

    /**
     * Does nothing when there is no ad, the link is empty or UserUtil reports a bind block. A
     * template ad with a video URL opens the main screen directly with a VideoBean. Any other ad
     * stores its link as the target and goes through gotoMainActivity. Both branches then log the
     * click with its title and link and finish.
     */
    private fun clickAd() {
        try {
            if (loadingAdGetResult != null) {
                if (loadingAdGetResult!!.ad != null) {
                    if (TextUtils.isEmpty(loadingAdGetResult!!.ad.link)) {
                        return
                    }
                    if (UserUtil.isUserBindBlock()) {
                        return
                    }
                    handler?.removeCallbacksAndMessages(null)
                    // The ad is known to be non-null here, so only the template flag and a
                    // non-empty mediaUrl decide the branch.
                    var isVideo = loadingAdGetResult!!.ad != null && loadingAdGetResult!!.ad.isTemplate == 1 && !TextUtils.isEmpty(loadingAdGetResult!!.ad.mediaUrl)
                    if (isVideo) {
                        val videoBean = VideoBean()
                        videoBean.mediaUrl = loadingAdGetResult!!.ad.mediaUrl
                        ActUtil.startMainWithUrl(this@FlashActivity, loadingAdGetResult!!.ad.link, videoBean, true)
                    } else {
                        postString = loadingAdGetResult!!.ad.link
                        gotoMainActivity(true)
                    }
                    val map = HashMap<String, String>()
                    if (!TextUtils.isEmpty(loadingAdGetResult!!.ad.title))
                        map.put("title", loadingAdGetResult!!.ad.title)
                    if (!TextUtils.isEmpty(loadingAdGetResult!!.ad.link))
                        map.put("link", loadingAdGetResult!!.ad.link)
                    MobclickAgentUtils.mobclick_splash_advertisement(applicationContext, map)
                    AdvertisingStatisticsUtils.admClick(applicationContext, loadingAdGetResult!!.ad.id)
                    this@FlashActivity.finish()
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Safe to call repeatedly: startMain ignores calls after the first, though finish is still
     * called each time.
     */
    internal fun gotoMainActivity(isLoadingClick: Boolean) {
        startMain(isLoadingClick)
        finish()
    }

    private fun startMain(isLoadingClick: Boolean) {
        if (!isStartMain) {//是否跳转过
            isStartMain = true
            ActUtil.startMainWithUrl(this@FlashActivity, postString, null, isLoadingClick)
        }
    }

    override fun onPause() {
        super.onPause()
        // Skipped while consent is still pending; otherwise it clears the splash flag and pauses
        // the video, ignoring player errors.
        if (!noInitOther) {
            GlobleData.isOnFlash = false
            try {
                videoView?.onVideoPause()
            } catch (e: Exception) {
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Mirrors onPause: it restores the splash flag and resumes the video without asking for
        // audio focus.
        if (!noInitOther) {
            GlobleData.isOnFlash = true
            try {
                videoView?.onVideoResumeNorequestAudioFocus(false)
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Back presses are swallowed, so the splash can only be left through its own exits.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        try {
            web = null
            videoView?.release()
            // Clearing pending callbacks here stops the delayed jump from starting the main screen
            // after the activity is gone.
            handler?.removeCallbacksAndMessages(null)
            handler = null
            // Cancels any banner load still running, so its listener no longer reaches the
            // clickable views.
            ImageLoader.getInstance().cancelDisplayTask(ad_image)
        } catch (e: Exception) {
        }

        super.onDestroy()
    }

    override fun finish() {
        // Only delegates to the base class.
        super.finish()
    }

    /**
     * Left empty, so this screen applies no window fitting of its own.
     */
    override fun fitSystemWindow() {

    }
}
