/*
 * Fetches two kinds of home-screen popups over HTTP, a list of popups and a single ad, and shows
 * each in its own dialog only while the host activity is resumed. Each fetch stores its result
 * plus a pending flag, then tries to show; if the host is paused, the data waits until onResume
 * calls showPop and showAd again. The host must call onResume and onPause so isPause tracks its
 * state. The ad flow also keeps a per-date record in an MMKV store so that an ad whose key is
 * already recorded is skipped.
 */
package com.almelia.news.util

import android.app.Activity
import android.app.Dialog
import com.loopj.android.http.RequestParams
import com.tencent.mmkv.MMKV
import com.almelia.news.common.API
import com.almelia.news.dialog.MainPoppupAdvertDialog
import com.almelia.news.dialog.MainPoppupDialog
import com.almelia.news.model.Get_popup_ad
import com.almelia.news.model.Get_popups
import org.apache.http.Header

class ShowPoppupManager {

    /**
     * Time in milliseconds of the last getPopPup call that got past the debounce check.
     */
    var lastBackTime = 0L
    /**
     * Starts true, so a response that arrives before the first onResume is held until the host
     * resumes.
     */
    private var isPause = true
    /**
     * This flag and canShowAd are set when fetched data is waiting to be shown, and cleared once a
     * show is attempted or the data is dismissed.
     */
    private var canShowPop = false
    private var canShowAd = false
    private var poppupDialog: Dialog? = null
    private var poppupAdDialog: Dialog? = null
    private var popData: Get_popups? = null
    private var adData: Get_popups.PopupsBean? = null

    fun getPopPup(mActivity: Activity) {
        val curTime = System.currentTimeMillis()
        // Calls within one second are dropped: a call at 10000 ms followed by one at 10800 ms
        // sends only the first request, while a call at 11001 ms goes through.
        if (curTime - lastBackTime <= 1000) {
            return
        }
        lastBackTime = curTime

        if (!UserUtil.isLogin(false, mActivity)) {
            return
        }
        if (!NetWorkUtils.dataConnected(mActivity)) {
            return
        }
        val params = RequestParams()
        HttpUtil.get(API.API_GET_get_get_popups, params, object : CustomerJsonHttpResponseHandler<Get_popups>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>, rawJsonName: String, response: Get_popups?) {
                // An empty or missing list counts as "nothing to show" and clears any pending
                // popup.
                if (response?.popups != null && response.popups!!.size > 0) {
                    canShowPop = true
                    popData = response
                    showPop(mActivity)
                } else {
                    dismissDialog(false)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: String?, baseModel: Get_popups?) {
            }

            override fun parseResponse(rawJsonData: String?, isFailure: Boolean): Get_popups? {
                try {
                    return JSonHelper.DeserializeJsonToObject(Get_popups::class.java, rawJsonData)
                } catch (e: Exception) {
                    return null
                }

            }
        }, mActivity)
    }

    fun showPop(mActivity: Activity?) {
        if (canShowPop && !isPause) {
            popData?.let { popData ->
                canShowPop = false
                if (mActivity == null || mActivity.isFinishing) {
                    return
                }
                poppupDialog = MainPoppupDialog(mActivity, popData)
            }

        }
    }

    /**
     * This retries both pending shows, which covers responses that arrived while the host was
     * paused.
     */
    fun onResume(mActivity: Activity) {
        isPause = false
        this.showPop(mActivity)
        this.showAd(mActivity)
    }

    /**
     * Clears the pending flag and data as well as the dialog, so a later onResume cannot bring
     * back stale content.
     */
    fun dismissDialog(isAd: Boolean) {
        try {
            if (isAd) {
                canShowAd = false
                adData = null
                if (poppupAdDialog != null) {
                    poppupAdDialog?.dismiss()
                }
            } else {
                canShowPop = false
                popData = null
                if (poppupDialog != null) {
                    poppupDialog?.dismiss()
                }
            }
        } catch (e: Exception) {
        }
    }

    fun onPause() {
        isPause = true
    }


    private fun showAd(mActivity: Activity?) {
        if (canShowAd && !isPause) {
            adData?.let { adData ->
                canShowAd = false
                // The whole store is cleared before the write, so only the latest date and id key
                // is kept. getPopupAd reads the same key and skips an ad already recorded under
                // the current date string. The key is written before the activity check, so the ad
                // counts as shown even if the activity is finishing.
                MMKV.mmkvWithID("poppupadvert").clearAll()
                MMKV.mmkvWithID("poppupadvert").putBoolean(DateUtil.getCurrentData() + "_" + adData.id, true)
                if (mActivity == null || mActivity.isFinishing) {
                    return
                }
                poppupAdDialog = MainPoppupAdvertDialog(mActivity, adData)
            }
        }
    }

    fun getPopupAd(mActivity: Activity) {
        val params = RequestParams()
        params.put("platform", "ANDROID")
        HttpUtil.get(API.API_GET_get_popup_ad, params, object : CustomerJsonHttpResponseHandler<Get_popup_ad>() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, rawJsonName: String?, baseModel: Get_popup_ad?) {
                if (baseModel != null && baseModel.status == 1 && baseModel.popup != null) {
                    if (MMKV.mmkvWithID("poppupadvert").getBoolean(DateUtil.getCurrentData() + "_" + baseModel.popup.id, false)) {
                        return
                    }
                    adData = baseModel.popup
                    canShowAd = true
                    showAd(mActivity)
                } else {
                    dismissDialog(true)
                }
            }

            override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: String?, baseModel: Get_popup_ad?) {
            }

            override fun parseResponse(rawJsonData: String?, isFailure: Boolean): Get_popup_ad? {
                try {
                    return JSonHelper.DeserializeJsonToObject(Get_popup_ad::class.java, rawJsonData)
                } catch (e: Exception) {
                    // Unlike the popups parser, a parse error here yields an empty Get_popup_ad
                    // instead of null.
                    return Get_popup_ad()
                }

            }
        }, mActivity)
    }

}
