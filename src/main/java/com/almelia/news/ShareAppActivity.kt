/*
 * Shows an invite-a-friend page with a poster and shares that poster as an image to WeChat, WeChat
 * Moments or QQ, or saves it to the system album. getData fetches the poster settings. setData
 * then fills in the user's avatar and nickname, loads the cover image, and draws a QR code built
 * from the invite url plus the user's token. The poster is read from the drawing cache of the
 * poster layout, so a share or save captures whatever that layout shows at the moment of the
 * click. A QQ share result returns through onActivityResult, and onDestroy tears down the WebView
 * of the strategy dialog.
 */
package com.almelia.news

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.tencent.tauth.Tencent
import com.almelia.news.common.API
import com.almelia.news.common.GlobleData
import com.almelia.news.customview.skin.SkinImageView
import com.almelia.news.customview.skin.SkinTopBarView
import com.almelia.news.model.Share_poster
import com.almelia.news.sns.ShareContent
import com.almelia.news.sns.WeixinLoginUtil
import com.almelia.news.util.ActUtil
import com.almelia.news.util.BitmapUtils
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.ImageForNetUtils
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.KTDialogUtils
import com.almelia.news.util.MobclickAgentUtils
import com.almelia.news.util.PermissionsUtils
import com.almelia.news.util.QQShareManager
import com.almelia.news.util.RxUtils
import com.almelia.news.util.ToastUtil
import com.almelia.news.util.TwoCodeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.http.Header

class ShareAppActivity : BaseActivity(), RxUtils.OnClickInterf, KTDialogUtils {
    /**
     * Created only when a WeChat or Moments share is first requested; until then toshareWxapi does
     * nothing.
     */
    private var weixinLoginUtil: WeixinLoginUtil? = null

    /**
     * 分享的内容
     */
    private var content: ShareContent? = null

    /**
     * 运营攻略弹窗
     */
    var shareAppDialog: Dialog? = null

    override fun setActivityContentView() {
        setContentView(R.layout.activity_shareapp)
    }

    override fun bindListener() {
        super.bindListener()
        // Every clickable view is registered with this activity, so taps arrive in onViewClick and
        // are told apart by view id.
        RxUtils.rxClick(findViewById<SkinImageView>(R.id.back),this)
        RxUtils.rxClick(findViewById<TextView>(R.id.tv_wx),this)
        RxUtils.rxClick(findViewById<TextView>(R.id.tv_qq),this)
        RxUtils.rxClick(findViewById<TextView>(R.id.tv_circle),this)
        RxUtils.rxClick(findViewById<TextView>(R.id.tv_save),this)
        RxUtils.rxClick(findViewById<TextView>(R.id.tv_content),this)
        RxUtils.rxClick(findViewById<ImageView>(R.id.tv_strategy),this);

        val topBar = findViewById<SkinTopBarView>(R.id.top_bar)
        val title = topBar?.findViewById<TextView>(R.id.title)
        title?.text = "邀请好友"
        // Asks for storage write access up front, because saving the poster writes to the system
        // album.
        PermissionsUtils.writeStoragePermissions(this, 4) // 读写权限

        // Resets the global share-content article ids to 0 each time the listeners are bound.
        GlobleData.setShareContentArticleId(0, 0)
    }

    override fun reloadData() {
        super.reloadData()
        // A reload reruns the poster request from scratch.
        getData()
    }

    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //qq分享
        if (QQShareManager.getInstance(this).iUiListener != null) {
            // The QQ SDK reports share results through onActivityResult, so they are passed on
            // only while the QQ manager holds a listener.
            Tencent.onActivityResultData(
                requestCode, resultCode, data,
                QQShareManager.getInstance(this).iUiListener
            )
        }
    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.tv_strategy -> {
                /* 运营攻略 */
                MobclickAgentUtils.click_shareapp_strategy(this)
                // Each tap builds a new dialog and replaces the field, so changeSkin and onDestroy
                // always act on the latest one.
                shareAppDialog = webDialog(this)
                shareAppDialog?.show()
            }
            R.id.tv_save -> {
                /* 保存海报 */
                MobclickAgentUtils.click_shareapp_save(this)
                // The poster is captured on the main thread because reading it touches views; only
                // the file write runs on the IO dispatcher.
                val bit = cacheBit
                lifecycleScope.launch(Dispatchers.IO) {
                    BitmapUtils.SaveImageToSysAlbum(
                        bit,
                        System.currentTimeMillis().toString(),
                        this@ShareAppActivity, true, false
                    )
                }
            }
            R.id.tv_wx -> {
                /* 微信 */
                MobclickAgentUtils.click_shareapp_weixin(this)
                // Share codes follow shareWx: 0 is WeChat, 1 is Moments and 5 is QQ.
                shareWx(0)
            }
            R.id.tv_qq -> {
                /* QQ */
                MobclickAgentUtils.click_shareapp_qq(this)
                shareWx(5)
            }
            R.id.tv_circle -> {
                /* 朋友圈 */
                MobclickAgentUtils.click_shareapp_circle(this)
                shareWx(1)
            }
            R.id.back -> {
                finish()
            }
            R.id.tv_content -> {
                /* 邀请记录 */
                ActUtil.startFriendsListsAct(mActivity)
                MobclickAgentUtils.click_shareapp_invitedfriends(this)
            }
            else -> {
            }
        }
    }

    override fun changeStatusBarTextColor(isNeedChange: Boolean) {
        // Ignores the argument and always asks the base class to change the status bar text
        // colour.
        super.changeStatusBarTextColor(true)
    }

    override fun changeSkin(isDark: Boolean) {
        super.changeSkin(isDark)
        // Acts only once the strategy dialog has been opened, and reloads its page with black=1
        // for the dark skin or black=0 for the light one so the page follows the theme.
        if (shareAppDialog != null && shareAppDialog!!.window != null) {
            val myWebView =
                shareAppDialog?.window?.findViewById<WebView>(R.id.webView)
            if (isDark) {
                myWebView?.loadUrl(API.Host + "v3/api/index/ad_web?id=9&black=1")
            } else {
                myWebView?.loadUrl(API.Host + "v3/api/index/ad_web?id=9&black=0")
            }
        }
    }

    override fun onDestroy() {
        // The whole WebView teardown is wrapped so that any exception is swallowed and dismiss and
        // super.onDestroy still run.
        try {
            if (shareAppDialog != null && shareAppDialog?.getWindow() != null) {
                val myWebView =
                    shareAppDialog?.getWindow()?.findViewById<WebView>(R.id.webView)
                if (myWebView != null) {
                    myWebView.clearCache(true)
                    myWebView.clearHistory()
                    if (myWebView.getParent() != null) {
                        val parent: Any? = myWebView.getParent()
                        if (parent is ViewGroup) {
                            // Clears the parent's children, detaching the WebView from its parent
                            // before it is destroyed.
                            parent.removeAllViews()
                        }
                    }
                    myWebView.setVisibility(View.GONE)
                    myWebView.removeAllViews()
                    myWebView.destroy()
                }
            }
        } catch (e: java.lang.Exception) {
        }
        shareAppDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * 微信QQ分支
     *
     * @param shareType 0 微信, 1 朋友圈, 5 QQ
     */
    private fun shareWx(shareType:Int) {
        // Only the WeChat paths need the helper; QQ goes through the QQShareManager singleton.
        if ((shareType == 0 || shareType == 1) && weixinLoginUtil == null) {
            weixinLoginUtil = WeixinLoginUtil(this)
        }
        // Fast path: an earlier share already stored an image path, so that file is reused and the
        // poster is not captured again.
        if (content != null && !TextUtils.isEmpty(content!!.imageUrl)) {
            if (shareType == 0 || shareType == 1) {
                toshareWxapi(shareType == 1)
            } else if (shareType == 5) {
                // qq的分享
                if (content != null) {
                    QQShareManager.getInstance(this@ShareAppActivity)
                        .shareByWebchat(
                            content!!,
                            shareType
                        )
                }
            }
        } else {
            // First share, or the earlier attempt left imageUrl empty: build new content of type 2
            // and capture the poster now.
            content = ShareContent()
            content!!.shareContentType = 2
            val bit = cacheBit
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    if (content != null) {
                        // Writes the bitmap to the internal file ".shareapp.jpg" and keeps the
                        // returned path. A failure is swallowed, which leaves imageUrl empty so
                        // the toast below shows.
                        content!!.imageUrl =
                            BitmapUtils.FileSaveToInside(
                                this@ShareAppActivity,
                                ".shareapp.jpg",
                                bit
                            )
                    }
                } catch (e: Exception) {
                }
                // Switches back to the main thread before showing a toast or starting the share
                // SDK.
                withContext(Dispatchers.Main){
                    if (TextUtils.isEmpty(content?.imageUrl)) {
                        ToastUtil.showToast("获取分享图片失败！")
                    } else {
                        if (shareType == 0 || shareType == 1) {
                            toshareWxapi(shareType == 1)
                        } else if (shareType == 5) {
                            // qq的分享
                            if (content != null) {
                                QQShareManager.getInstance(this@ShareAppActivity)
                                    .shareByWebchat(
                                        content!!,
                                        shareType
                                    )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 分享到微信的api
     */
    private fun toshareWxapi(shareToTimeLine:Boolean) {
        if (weixinLoginUtil != null) {
            // Passes the current content; true sends it to Moments and false to a WeChat chat.
            weixinLoginUtil?.shareContent(content, shareToTimeLine)
        }
    }

    override fun getData() {
        super.getData()
        // With no network the method returns before any loading view is added or any request is
        // sent.
        if (isShowNoNet()) {
            return
        }
        // Clears any old loading view, adds a fresh one and hides the reload view before the
        // request starts.
        removeLoadingView(true)
        addLoadingView()
        setReloadViewGone()
        val pp = RequestParams()
        HttpUtil.get(
            API.API_GET_share_poster,
            pp,
            object : CustomerJsonHttpResponseHandler<Share_poster?>() {
                override fun onSuccess(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    responseString: String?,
                    response: Share_poster?
                ) {
                    removeLoadingView(false)
                    // Status 1 means success. The cover comes from the first poster entry: with
                    // two posters, entry 0's imgUrl is used, and a null or empty list gives "".
                    if (response != null && response.status == 1) {
                        /* 正常获取 */
                        findViewById<TextView>(R.id.tv_content)?.setText("邀请记录>>")
                        val posterList = response.posterList
                        setData(
                            response.inviteUrl, if ((posterList != null && posterList.size > 0)) posterList
                                .get(0).imgUrl else ""
                        )
                    } else {
                        // Any other status shows the reload view so the user can retry through
                        // reloadData.
                        setReloadViewVisible(SHOHWRELOAD) // 请求失败以此

                    }
                }

                override fun onFailure(
                    statusCode: Int,
                    headers: Array<Header?>?,
                    throwable: Throwable?,
                    responseString: String?,
                    errorResponse: Share_poster?
                ) {
                    // On a network or parse failure the reload view is shown and the loading view
                    // is removed.
                    setReloadViewVisible(SHOHWRELOAD) // 请求失败以此
                    removeLoadingView(false)
                }

                // A body that fails to parse turns into an empty Share_poster instead of an
                // exception, and onSuccess then decides by its status.
                override fun parseResponse(
                    responseString: String?,
                    isFailure: Boolean
                ): Share_poster {
                    try {
                        return JSonHelper.DeserializeJsonToObject(
                            Share_poster::class.java,
                            responseString
                        ) as Share_poster
                    } catch (e: Exception) {
                        return Share_poster()
                    }
                }
            },
            this
        )
    }

    private fun setData(qrstr:String?, imgurl:String?) {
        // The avatar and the greeting texts are set only when the global user and the matching
        // field are present.
        if (GlobleData.user != null) {
            if (GlobleData.user?.image != null) {
                ImageForNetUtils.showHeadImageView(
                    GlobleData.user.image,
                    GlobleData.user?.isOffical,
                    findViewById<SkinImageView>(R.id.img_avar),
                    false
                )
            }
            if (GlobleData.user?.nick != null) {
                if (findViewById<TextView>(R.id.tv_name) != null) {
                    findViewById<TextView>(R.id.tv_name)?.text = "我是" + GlobleData.user?.nick
                }
                if (findViewById<TextView>(R.id.tv) != null) {
                    findViewById<TextView>(R.id.tv)?.setText("你好")
                }
            }
        }
        // The cover is loaded asynchronously by ImageLoader; an empty url leaves the view to the
        // loading options.
        ImageLoader.getInstance().displayImage(
            imgurl, findViewById<ImageView>(
                R.id.img_cover
            ), NewsApplication.unImageOnLoadingOptions
        )

        lifecycleScope.launch(Dispatchers.IO) {
            val bit =
                TwoCodeUtils.createQRImage(
                    mActivity,
                    if (qrstr?.contains("?")?:false) qrstr + "&ktxtoken=" + GlobleData.user.token else qrstr + "?ktxtoken=" + GlobleData.user.token,
                    400,
                    400
                )
            withContext(Dispatchers.Main){
                // A null bitmap leaves the QR view unchanged.
                if (bit != null) findViewById<SkinImageView>(R.id.img_qr)?.setImageBitmap(bit)
            }
        }
    }

    /**
     * 海报区域的绘制缓存
     */
    private val cacheBit:Bitmap?
        get() {
            // Turns on and rebuilds the poster layout's drawing cache on every read, then returns
            // the cached bitmap. The bitmap belongs to the view's cache, and the result is null if
            // the layout is not found.
            findViewById<ConstraintLayout>(R.id.img)?.isDrawingCacheEnabled = true
            findViewById<ConstraintLayout>(R.id.img)?.buildDrawingCache()
            return findViewById<ConstraintLayout>(R.id.img)?.drawingCache
        }
}
