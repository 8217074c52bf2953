/*
 * Builds QQ share requests from a ShareContent and sends them through one Tencent instance, either
 * to QQ or to QZone. shareByWebchat routes by content type to a builder. Each builder fills a
 * Bundle and hands it to toShare, which creates one IUiListener and reuses it for later shares.
 * toShare calls shareToQQ when its second argument is 5 and publishToQzone otherwise. Text,
 * web-page and video shares always pass 5, so for them shareType only changes cflag, while picture
 * shares pass shareType through.
 */
package com.almelia.news.util

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.almelia.news.model.RefreshEvent
import com.almelia.news.sns.ShareContent
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList

/**
 * The constructor is private, so instances come only from getInstance.
 */
class QQShareManager private constructor(activity: Activity) {
    private var mActivity: Activity
    var mTencent: Tencent? = null
    var iUiListener: IUiListener? = null
    val iUi: IUiListener?
        get() = iUiListener

    init {
        mActivity = activity
        // The field initializer has just set mTencent to null, so this branch always runs when the
        // object is built.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
            Tencent.setIsPermissionGranted(true)
        }
    }

    /**
     * Content types other than 1–4 fall through the when and nothing is shared.
     */
    fun shareByWebchat(shareContent: ShareContent, shareType: Int) {
        when (shareContent.shareContentType) {
            1 -> shareText(shareContent, shareType)
            2 -> sharePicture(shareContent, shareType)
            3 -> shareWebPage(shareContent, shareType)
            4 -> shareVideo(shareContent, shareType)
        }
    }

    /**
     * Builds the same fields as shareWebPage except that req_type is 2.
     */
    private fun shareVideo(shareContent: ShareContent, shareType: Int) {
        val params: Bundle
        params = Bundle()
        params.putInt("req_type", 2)
        params.putString("title", shareContent.getTitle())
        if (!TextUtils.isEmpty(shareContent.getContent())) {
            params.putString("summary", shareContent.getContent())
        }
        // A non-empty qqarticleUrl takes priority over webpageUrl as the target.
        if (TextUtils.isEmpty(shareContent.qqarticleUrl)) {
            //非图文分享，都是网页分享
            params.putString("targetUrl", shareContent.webpageUrl)
        } else {
            params.putString("targetUrl", shareContent.qqarticleUrl)
        }
        params.putString("imageUrl", shareContent.getImageUrl())
        // shareType 5 sets cflag 2; any other value sets 1.
        if (shareType == 5) {
            params.putInt("cflag", 2)
        } else {
            params.putInt("cflag", 1)
        }
        // The fixed 5 means this request always goes to shareToQQ, whatever shareType is.
        toShare(params, 5)
    }

    private fun shareWebPage(shareContent: ShareContent, shareType: Int) {
        val params: Bundle
        params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", shareContent.getTitle())
        if (!TextUtils.isEmpty(shareContent.getContent())) {
            params.putString("summary", shareContent.getContent())
        }
        if (TextUtils.isEmpty(shareContent.qqarticleUrl)) {
            //非图文分享，都是网页分享
            params.putString("targetUrl", shareContent.webpageUrl)
        } else {
            params.putString("targetUrl", shareContent.qqarticleUrl)
        }
        params.putString("imageUrl", shareContent.getImageUrl())
        if (shareType == 5) {
            params.putInt("cflag", 2)
        } else {
            params.putInt("cflag", 1)
        }
        toShare(params, 5)
    }

    /**
     * The listener is built on the first share and kept afterwards. A completed share shows a
     * toast and posts RefreshEvent(100030) on the default EventBus. Warnings are ignored.
     */
    fun toShare(params: Bundle, shareType: Int) {
        if (iUiListener == null) {
            iUiListener = object : IUiListener {
                override fun onComplete(value: Any?) {
                    ToastUtil.showToast("分享成功")
                      EventBus.getDefault().post(RefreshEvent(100030))
                }

                override fun onError(error: UiError?) {
                    ToastUtil.showToast("分享失败" + error?.errorMessage)
                }

                override fun onCancel() {
                    ToastUtil.showToast("取消分享")
                }

                override fun onWarning(warning: Int) {}
            }
        }
            // Only shareType 5 goes to shareToQQ. Every other value goes to publishToQzone, using
            // the current mActivity.
            if (shareType == 5) {
                mTencent?.shareToQQ(mActivity, params, iUiListener)
            } else {
                mTencent?.publishToQzone(mActivity, params, iUiListener)
            }
    }

    /**
     * With shareType 5, it sends a local image path with req_type 5 to QQ. Otherwise it sends
     * req_type 3 with a fixed summary and a one-element image list to QZone.
     */
    private fun sharePicture(shareContent: ShareContent, shareType: Int) {
        // QZone分享要支持多图分享,所以要以ArrayList<String>的方式放入参数
        val params = Bundle()
        if (shareType == 5) {
            params.putInt("req_type", 5)
            params.putString("imageLocalUrl", shareContent.getImageUrl())
            params.putInt("cflag", 2)
        } else {
            params.putInt("req_type", 3)
            params.putString("summary", "说说正文")
            val imgs = ArrayList<String>()
            imgs.add(shareContent.getImageUrl())
            params.putStringArrayList("imageUrl", imgs)
        }
        toShare(params, shareType)
    }

    /**
     * Builds the same Bundle as shareWebPage, including req_type 1.
     */
    private fun shareText(shareContent: ShareContent, shareType: Int) {
        val params: Bundle
        params = Bundle()
        params.putInt("req_type", 1)
        params.putString("title", shareContent.getTitle())
        if (!TextUtils.isEmpty(shareContent.getContent())) {
            params.putString("summary", shareContent.getContent())
        }
        if (TextUtils.isEmpty(shareContent.qqarticleUrl)) {
            //非图文分享，都是网页分享
            params.putString("targetUrl", shareContent.webpageUrl)
        } else {
            params.putString("targetUrl", shareContent.qqarticleUrl)
        }
        params.putString("imageUrl", shareContent.getImageUrl())
        if (shareType == 5) {
            params.putInt("cflag", 2)
        } else {
            params.putInt("cflag", 1)
        }
        toShare(params, 5)
    }

    companion object {
        @Volatile
        var instance: QQShareManager? = null
        /**
         * Double-checked locking on the class creates the single instance. mActivity is then
         * replaced on every call, so shares launch from the Activity most recently passed in.
         */
        fun getInstance(c: Activity): QQShareManager {
            if (instance == null) {
                synchronized(QQShareManager::class) {
                    if (instance == null) { // 传入一个Activity
                        instance = QQShareManager(c)
                    }
                }
            }
            if (instance != null) {
                instance!!.mActivity = c
            }
            return instance!!
        }
    }
}
