/*
 * Polls the notice status through MainActivity while the screen is resumed, and turns each result
 * into stored counts and a red-point event. onResume fetches at once. Each getDataFinsh call while
 * resumed schedules the next fetch three minutes later. onPause and destroy drop pending
 * callbacks.
 */
package com.almelia.news.util

import android.os.Handler

import com.tencent.mmkv.MMKV
import com.almelia.news.MainActivity
import com.almelia.news.model.Notice
import com.almelia.news.model.RefreshEvent

import org.greenrobot.eventbus.EventBus

class RedPointManager(activity: MainActivity) {

    var handler: Handler? = Handler()
    /**
     * 60 * 3 * 1000 = 180000 ms, which is three minutes between polls.
     */
    val delayMillis: Long = (60 * 3 * 1000).toLong()

    @Volatile
    var isResume = false
    var mActivity: MainActivity? = activity

    private fun getPointsStatus() {
        if (mActivity != null) {
            mActivity!!.getNoticeStatusForNet(this)
        }
    }

    fun setMineRedpoint(isShow: Boolean, needReadNumber: Int, needReadNumberFeedback: Int, needReadCouponUser: Int) {
        try {
            // The counts are stored in MMKV under these keys and then posted as RefreshEvent
            // 100006.
            MMKV.defaultMMKV().encode("counpons_count", needReadCouponUser)
            MMKV.defaultMMKV().encode("message_count", needReadNumber)
            MMKV.defaultMMKV().encode("feadback_count", needReadNumberFeedback)
            EventBus.getDefault().post(
                    RefreshEvent(100006, isShow, needReadNumber, needReadNumberFeedback, needReadCouponUser)
            )
        } catch (e: Exception) {
        }
    }

    fun showRedpoint(data: Notice?) {
        // The point is shown when any of the three counts is above zero. A null Notice counts as
        // all zeros, so nothing is shown.
        val showRedpoint = (if (data?.needReadNumber ?: 0 > 0) true else if (data?.needReadNumberFeedback ?: 0 > 0) true else data?.needReadCouponUser ?: 0 > 0)
        setMineRedpoint(
                showRedpoint,
                data?.needReadNumber ?: 0, data?.needReadNumberFeedback ?: 0, data?.needReadCouponUser ?: 0
        )
    }

    fun getDataFinsh() {
        if (isResume && handler != null) {
            handler!!.postDelayed(Runnable {
                // isResume is checked again when the delayed task runs, so no fetch happens if the
                // screen has paused meanwhile.
                if (isResume)
                    getPointsStatus()
            }, delayMillis)
        }

    }

    fun onResume() {
        // Pending posts are cleared first, so an older delayed fetch cannot run alongside the one
        // started here.
        handler?.removeCallbacksAndMessages(null)
        isResume = true
        getPointsStatus()
    }

    fun onPause() {
        isResume = false
        handler?.removeCallbacksAndMessages(null)
    }

    fun destroy() {
        handler?.removeCallbacksAndMessages(null)
        // Once handler is null, getDataFinsh schedules nothing, and onResume only does its single
        // immediate fetch.
        handler = null
    }

}
