/*
 * Centered dialog offering to share a coupon. Its share button closes it and opens a ShareDialog
 * whose callbacks send one prepared ShareContent to the chosen channel. That content, type 3 with
 * the coupon's share title and link, is built once in init and captured by every callback.
 */
package com.almelia.news.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import com.almelia.news.R
import com.almelia.news.model.CouponGiftInfoBean
import com.almelia.news.sns.ShareContent
import com.almelia.news.sns.SinaLoginUtil
import com.almelia.news.sns.WeixinLoginUtil
import com.almelia.news.util.QQShareManager
import com.almelia.news.util.RxUtils

/**
 * 优惠券分享
 */
class CouponsShareDialog(var activity: Activity, var data: CouponGiftInfoBean) : Dialog(activity, R.style.DeleteDialogStyle) {

    /**
     * show() comes before the window attributes are changed and before the content view is set.
     */
    init {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        show()
        val window = window
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp?.gravity = Gravity.CENTER
        getWindow()?.setAttributes(lp)
        setContentView(R.layout.dialog_coupons_share)
        val shareContent = ShareContent()
        shareContent.shareContentType = 3
        shareContent.setTitle(data.couponGiftInfo.shareTitle)
        shareContent.setWebpageUrl(data.couponGiftInfo.shareLink)
        RxUtils.rxClick(findViewById<View>(R.id.bt_shareCoupon)) {
            dismiss()

            // Each channel builds or fetches its sharing helper with the activity passed to this
            // dialog. The two WeChat entries differ only in the boolean passed, and the two QQ
            // entries only in the number 5 or 6.
            ShareDialog(this.activity, object : ShareDialog.ShareCallBack {
                override fun wechatShare() {
                    WeixinLoginUtil(this@CouponsShareDialog.activity).shareContent(shareContent,false)
                }

                override fun wxcircleShare() {
                    WeixinLoginUtil(this@CouponsShareDialog.activity).shareContent(shareContent,true)
                }

                override fun weiboShare() {
                    SinaLoginUtil.getInstance(this@CouponsShareDialog.activity).shareContent(shareContent, this@CouponsShareDialog.activity)
                }

                override fun qqShare() {
                    QQShareManager.getInstance(this@CouponsShareDialog.activity).shareByWebchat(shareContent, 5)
                }

                override fun qzoneShare() {
                    QQShareManager.getInstance(this@CouponsShareDialog.activity).shareByWebchat(shareContent, 6)
                }

                override fun copyurl() {

                }
            }).show()
        }
        // Cancel only closes the dialog.
        RxUtils.rxClick(findViewById<View>(R.id.bt_cancle)) {
            dismiss()
        }
    }


}
