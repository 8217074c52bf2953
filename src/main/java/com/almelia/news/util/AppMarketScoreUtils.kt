/*
 * Decides when to show an app-market rating prompt and keeps the user's answers in the default
 * MMKV store. getData first skips if the current version was already declined or a prompt was
 * shown within PAUSETIME. Otherwise it fetches a server threshold and counts calls until that
 * threshold is reached, then sets canOpen and tries to show the dialog. onPause and onResume
 * follow the activity lifecycle, so a prompt that becomes ready while paused stays pending in
 * canOpen and is shown on the next onResume.
 */
package com.almelia.news.util

import android.app.Activity
import com.loopj.android.http.RequestParams
import com.tencent.mmkv.MMKV
import com.almelia.news.common.API
import com.almelia.news.model.Application_score
import org.apache.http.Header

class AppMarketScoreUtils(private val mActivity: Activity) {
    /**
     * Sixty days in milliseconds (1000·60·60·24·2·30 = 5,184,000,000), which needs Long
     * arithmetic; used to reset the counter after a past rating.
     */
    val CLEARLOGTIME = 1000L * 60 * 60 * 24 * 2 * 30
    /**
     * Two days in milliseconds, 172,800,000, small enough to compute as Int before widening.
     */
    val PAUSETIME = (1000 * 60 * 60 * 24 * 2).toLong()

    private var canOpen: Boolean = false
    private var isPause: Boolean = false

    fun onResume(mActivity: Activity) {
        isPause = false
        openMarket(mActivity)
    }

    private fun openMarket(mActivity: Activity) {
        if (!canOpen || isPause) {
            return
        } else {
            // canOpen is cleared before showing, so one threshold hit yields at most one dialog,
            // and the pause time written here blocks getData for the next two days.
            canOpen = false
            MMKV.defaultMMKV().putLong("key_openappmarketscorecore_pause_time", System.currentTimeMillis())
            KTDialogUtils.openMarketDialog(mActivity) {
                // Result 1 records the rating time and opens the market; -1 stores the current
                // version so getData skips this version entirely, and resets the count; 2
                // refreshes the pause time.
                if (it != null && it == 1) {
                    MMKV.defaultMMKV().putLong("key_openappmarketscorecore_time", System.currentTimeMillis())
                    ActUtil.startAppMarketWithChannelName(mActivity)
                } else if (it != null && it == -1) {
                    val currentVersion = AppUtil.getVersion(mActivity)
                    MMKV.defaultMMKV().putString("key_openapp_verson", currentVersion)
                    MMKV.defaultMMKV().putInt("key_openapp_times", 1)
                } else if (it != null && it == 2) {
                    MMKV.defaultMMKV().putLong("key_openappmarketscorecore_pause_time", System.currentTimeMillis())

                }
            }
        }
    }

    fun onPause() {
        isPause = true
    }

    fun getData() {
        try {
            var currentVersion = AppUtil.getVersion(mActivity)
            var currentTime = System.currentTimeMillis()
            if (currentVersion != null && currentVersion == MMKV.defaultMMKV().getString("key_openapp_verson", "")) {
                return
            }
            if (MMKV.defaultMMKV().getLong("key_openappmarketscorecore_pause_time", 0)+PAUSETIME>currentTime){

                return
            }

            HttpUtil.get(API.API_GET_application_score, RequestParams(), object : CustomerJsonHttpResponseHandler<Application_score>() {
                override fun parseResponse(s: String?, b: Boolean): Application_score {
                    return try {
                        JSonHelper.DeserializeJsonToObject(Application_score::class.java, s)
                    } catch (e: Exception) {
                        Application_score()
                    }

                }

                override fun onFailure(i: Int, headers: Array<Header>?, throwable: Throwable?, s: String?, baseModel: Application_score?) {

                }

                override fun onSuccess(i: Int, headers: Array<Header>?, s: String, baseModel: Application_score?) {
                    try {
                        if (baseModel != null && baseModel.status == 1) {

                            val supportlowest = baseModel.configKtx?.`val`
                            if (supportlowest != null) {
                                if (MMKV.defaultMMKV().getLong("key_openappmarketscorecore_time", -1L) == -1L) {
                                    var appcontimes = MMKV.defaultMMKV().getInt("key_openapp_times", 1)
                                    // With threshold 3 and a stored count of 1, successive calls
                                    // store 2, then 3, and the third call opens the prompt. A
                                    // non-numeric value throws into the empty catch and changes
                                    // nothing.
                                    if (appcontimes < baseModel.configKtx?.`val`.toString().toInt()) {

                                        MMKV.defaultMMKV().putInt("key_openapp_times", appcontimes + 1)

                                    } else {

                                        canOpen = true
                                        openMarket(mActivity)
                                    }
                                } else {

                                    //距上次评分超过两个月后重置计数
                                    if (Math.abs(currentTime - MMKV.defaultMMKV().getLong("key_openappmarketscorecore_time", -1)) > CLEARLOGTIME) {
                                        MMKV.defaultMMKV().putLong("key_openappmarketscorecore_time", -1)
                                        MMKV.defaultMMKV().putInt("key_openapp_times", 1)
                                    }

                                }
                            }

                        }
                    } catch (e: Exception) {

                    }
                }

            }, mActivity)
        } catch (e: Exception) {

        }
    }
}
