/*
 * Shows a queue of server-supplied popups one at a time inside a single dialog, advancing to the
 * next popup on every close or tap and dismissing once the list runs out. The constructor shows
 * the dialog, sizes its window, sets the content view and then calls getData_2, which starts show
 * at index 0. Each call to show reports the current popup's id to the server, hides every view
 * already stacked in the frame and adds a newly built image or text popup view on top. The
 * builders wire their click handlers back into show with the next index, so the index and the
 * views list carry state from one popup to the next.
 */
package com.almelia.news.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener
import com.almelia.news.NewsApplication
import com.almelia.news.R
import com.almelia.news.common.API
import com.almelia.news.customview.skin.SkinTextView
import com.almelia.news.model.BaseModel
import com.almelia.news.model.Get_popups
import com.almelia.news.util.ActUtil
import com.almelia.news.util.CustomerJsonHttpResponseHandler
import com.almelia.news.util.HttpUtil
import com.almelia.news.util.JSonHelper
import com.almelia.news.util.RxUtils

import org.apache.http.Header

/**
 * The dialog is shown during construction, so callers need only create it; a null data or an empty
 * popup list leaves an empty dialog on screen.
 */
class MainPoppupDialog(var mActivity: Activity, var data: Get_popups?) : Dialog(mActivity, R.style.DeleteDialogStyle) {

    /**
     * Holds every popup view added so far; views are hidden but never removed from the frame, so
     * only the latest one is visible.
     */
    var views: ArrayList<View>? = null

    init {
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // The window attributes and content view are applied after show(), on the already visible
        // dialog.
        show()
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
        setContentView(R.layout.activity_mainpoppup)

        getData_2()
    }


    fun getData_2() {
        try {
            // The views list is created only here, so show can hide earlier views only after this
            // branch has run.
            if (data != null && data?.popups != null && data!!.popups.size > 0) {
                views = ArrayList()
                // max is fixed to the list size here and passed unchanged through every later show
                // call.
                show(0, data!!.popups.size, data!!.popups[0].id)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * A null id returns without a request; otherwise the id is sent as "popupId", and the parsed
     * response is ignored by both callbacks.
     */
    private fun click_popup(id : Int?){
        if(id == null){
            return
        }
        val params = RequestParams()
        params.put("popupId", id)
        HttpUtil.get(API.API_GET_get_click_popup, params, object : CustomerJsonHttpResponseHandler<BaseModel>() {

            override fun parseResponse(rawJson: String, isFailure: Boolean): BaseModel? {
                var result: BaseModel? = null
                try {
                    // Parse errors are swallowed and leave the result null.
                    result = JSonHelper.DeserializeJsonToObject(BaseModel::class.java, rawJson)
                } catch (e: Exception) {
                }

                return result
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, rawJsonData: String?, errorResponse: BaseModel?) {
            }

            override fun onSuccess(statusCode: Int, headers: Array<Header>?, rawJsonResponse: String?, response: BaseModel?) {
            }


        }, mActivity)
    }

    /**
     * A null or empty url does nothing; otherwise the url is opened with the "KTX_POPUP_AD" tag.
     */
    fun btnclick(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            ActUtil.startByUrl(mActivity, url, null, "KTX_POPUP_AD")
        }
    }

    /**
     * popId is the id of the popup at postion and is reported through click_popup; for example,
     * with 3 popups, closing the last one calls show(3, 3, null), which dismisses the dialog.
     */
    fun show(postion: Int, max: Int, popId: Int?) {
        try {
            if (postion < max) {
                click_popup(popId)
                if (views != null && views!!.size > 0) {
                    val len = views!!.size
                    if (len > 0) {
                        var i = 0
                        do {
                            val view = views?.get(i)
                            view?.visibility = View.GONE
                            i++
                        } while (i < len)
                    }
                }
                // A popupModel of 0 selects the image layout; any other value selects the text
                // layout.
                val pop =  if (data!!.popups[postion].popupModel == 0) {
                    addImageTypePop(postion, max, popId)
                } else {
                    addTxtTypePop(postion, max, popId)
                }
                pop?.visibility = View.VISIBLE
                views?.add(pop)
                findViewById<FrameLayout>(R.id.framelayout).addView(pop)
            } else {
                dismiss()
            }
        } catch (e: Exception) {
        }

    }


    private fun addImageTypePop(postion: Int, max: Int, popId: Int?): View {
        //定义填充器
        val inflater = LayoutInflater.from(mActivity)
        //定义一个布局并设置参数

        val popView = inflater.inflate(R.layout.item_mainpoppup, null)
        // The ratio is set only when both sizes are non-zero; otherwise the image keeps its layout
        // ratio. With imgHeight 400 and imgWidth 600, the string becomes "w,400:600".
        if (data!!.popups[postion].imgHeight != 0 && data!!.popups[postion].imgWidth != 0) {
            val param = popView?.findViewById<ImageView>(R.id.img)?.layoutParams as ConstraintLayout.LayoutParams
            param.dimensionRatio = "w," + data!!.popups[postion].imgHeight + ":" + data!!.popups[postion].imgWidth
            popView?.findViewById<ImageView>(R.id.img)?.layoutParams = param
        }

        //判断是否添加按钮
        if (data!!.popups[postion].isShowBtn != 1) {
            // The image itself is clickable only when no button is shown; when the button is
            // shown, the button handles the redirect.
            RxUtils.rxClick(popView?.findViewById<View>(R.id.img)) {
                val temp = if (postion + 1 < max)
                    data!!.popups[postion + 1].id
                else
                    null

                show(postion + 1, max, temp)
                // The next popup is shown before the redirect is opened, so the queue advances
                // even though a new screen is being started.
                btnclick(data!!.popups[postion].redirectUrl)
            }
        }
        //关闭
        RxUtils.rxClick(popView?.findViewById<View>(R.id.img_close)) {
            val temp = if (postion + 1 < max)
                data!!.popups[postion + 1].id
            else
                null
            show(postion + 1, max, temp)

        }


        //按钮点击
        RxUtils.rxClick(popView?.findViewById<TextView>(R.id.tv_button)) {
            val temp = if (postion + 1 < max)
                data!!.popups[postion + 1].id
            else
                null
            show(postion + 1, max, temp)

            btnclick(data!!.popups[postion].redirectUrl)
        }
        // The button's visibility, position, text and colours are applied only when the image
        // finishes loading; if loading fails or is cancelled, the button keeps its layout
        // defaults.
        ImageLoader.getInstance().displayImage(data!!.popups[postion].imgUrl, popView.findViewById<ImageView>(R.id.img), NewsApplication.unImageOnLoadingOptions, object : ImageLoadingListener {
            override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {

                popView?.findViewById<CardView>(R.id.cardview_button)?.visibility =  if (data!!.popups[postion].isShowBtn == 1){
                    View.VISIBLE
                }else{
                    View.GONE
                }
                popView?.findViewById<TextView>(R.id.tv_button)?.visibility =  if (data!!.popups[postion].isShowBtn == 1){
                    View.VISIBLE
                }else{
                    View.GONE
                }
                //判断是否添加按钮
                if (data!!.popups[postion].isShowBtn == 1) {
                    val layoutParams = popView?.findViewById<CardView>(R.id.cardview_button)?.layoutParams as ConstraintLayout.LayoutParams?
                    layoutParams?.bottomMargin = ((data!!.popups[postion].btnBottom * mActivity.resources.getDimension(R.dimen.main_popup_img_width)) / data!!.popups[postion].imgWidth).toInt()
                    popView?.findViewById<CardView>(R.id.cardview_button)?.layoutParams = layoutParams
                    // 活动内容
                    popView?.findViewById<TextView>(R.id.tv_button)?.text = data!!.popups[postion].btnName
                    if (!TextUtils.isEmpty(data!!.popups[postion].btnTextColor)) {
                        // An unparseable colour string throws IllegalArgumentException, which is
                        // caught, so the text keeps its layout colour.
                        try { popView?.findViewById<TextView>(R.id.tv_button)?.setTextColor(Color.parseColor(data!!.popups[postion].btnTextColor)) } catch (e: IllegalArgumentException) { }
                    }

                    if (!TextUtils.isEmpty(data!!.popups[postion].btnColor)) {
                        // The background colour follows the same rule: only a non-empty, parseable
                        // value replaces the default.
                        try { popView?.findViewById<SkinTextView>(R.id.tv_button)?.setBackgroundColor(Color.parseColor(data!!.popups[postion].btnColor)) } catch (e: IllegalArgumentException) { }
                    }
                }

            }

            override fun onLoadingCancelled(imageUri: String?, view: View?) {
            }

            override fun onLoadingStarted(imageUri: String?, view: View?) {
            }

            override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
            }

        })
        return popView
    }

    private fun addTxtTypePop(postion: Int, max: Int, popId: Int?): View {
        //定义填充器
        val inflater = LayoutInflater.from(mActivity)
        //定义一个布局并设置参数

        val popView = inflater.inflate(R.layout.item_main_txt_poppup, null)

        // Text popups have no button; the content text is shown as is.
        popView?.findViewById<TextView>(R.id.tv_detail)?.text = data!!.popups[postion].content
        //关闭
        RxUtils.rxClick(popView?.findViewById<View>(R.id.iv_close)) {
            val temp = if (postion + 1 < max)
                data!!.popups[postion + 1].id
            else
                null
            show(postion + 1, max, temp)

        }

        // Tapping the text background both advances the queue and opens the popup's redirect url.
        RxUtils.rxClick(popView?.findViewById<View>(R.id.tv_detail_bg)) {
            val temp = if (postion + 1 < max)
                data!!.popups[postion + 1].id
            else
                null
            show(postion + 1, max, temp)
            btnclick(data!!.popups[postion].redirectUrl)


        }

        return popView
    }
}
