/*
 * Centered popup advert dialog. Init shows it, sizes the window and sets a container layout, then
 * showView inflates the advert item into that container's frame. The item's image is loaded from
 * the popup data and sized to its stored dimensions. Tapping the image opens the redirect, while a
 * separate close icon dismisses the dialog.
 */
package com.almelia.news.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.model.Get_popups
import com.almelia.news.util.ActUtil
import com.almelia.news.util.AdvertisingStatisticsUtils
import com.almelia.news.util.RxUtils

class MainPoppupAdvertDialog(var mActivity: Activity, var data: Get_popups.PopupsBean?) : Dialog(mActivity, R.style.DeleteDialogStyle) {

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
        setContentView(R.layout.activity_mainpoppup)

        showView()
    }

    /**
     * Only a non-empty URL records an ad click for the popup id and opens the URL tagged
     * KTX_POPUP_AD; the dialog is dismissed either way.
     */
    fun btnclick(redirectUrl: String?) {
        if (!TextUtils.isEmpty(redirectUrl)) {
            data?.let { AdvertisingStatisticsUtils.admClick(this.mActivity, data!!.id) }
            ActUtil.startByUrl(this.mActivity, redirectUrl, null , "KTX_POPUP_AD")

        }
        dismiss()
    }

    fun showView() {
        // The whole build sits in one try block: any exception, such as one from data being null,
        // is caught silently and leaves the frame without the item.
        try {
            val inflater = LayoutInflater.from(mActivity)
            val view = inflater.inflate(R.layout.item_mainpoppup, null)
            // A ratio is set only when both sizes are non-zero; with imgHeight 400 and imgWidth
            // 300, the string is w,400:300.
            if (data!!.imgHeight != 0 && data!!.imgWidth != 0) {
                var layoutParams = view?.findViewById<ImageView>(R.id.image_poopup)?.layoutParams
                    as ConstraintLayout.LayoutParams
                layoutParams.dimensionRatio = "w," + data!!.imgHeight + ":" + data!!.imgWidth


                view?.findViewById<ImageView>(R.id.image_poopup)?.layoutParams = layoutParams
            }

            RxUtils.rxClick(view?.findViewById(R.id.image_poopup)) {
                btnclick(data!!.redirectUrl)
            }
            RxUtils.rxClick(view?.findViewById(R.id.img_off)) {
                dismiss()
            }
            // The card button in the item is always hidden in this popup.
            view?.findViewById<View>(R.id.cardview_button)?.visibility = View.GONE

            // 加载弹窗图片
            ImageLoader.getInstance().displayImage(data!!.imgUrl, view?.findViewById<ImageView>(R.id.image_poopup), NewsApplication.unImageOnLoadingOptions, object : ImageLoadingListener {
                // None of the loading callbacks act, so a failed or cancelled load is not reported
                // anywhere.
                override fun onLoadingStarted(imageUri: String?, view: View?) {

                }

                override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                }

                override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {


                }

                override fun onLoadingCancelled(imageUri: String?, view: View?) {

                }
            })
            view?.visibility = View.VISIBLE
            // The frame comes from the container layout set in init, so setContentView must run
            // before showView.
            findViewById<FrameLayout>(R.id.framelayout).addView(view)

        } catch (e: Exception) {
        }
    }
}
