/*
 * Tracks reading time and uploads it. onResume stamps the start and onPause stamps the end, then
 * adds the difference to a long in an MMKV store (id from GlobleData.getReadDurationFlag, key
 * readDurFlag), capped at one day. updateReadDuration sends the capped total and, on success,
 * subtracts exactly the amount sent. Its callback receives 1 on every path.
 */
package com.almelia.news.util

import android.app.Activity
import com.tencent.mmkv.MMKV
import com.almelia.news.common.GlobleData

open class ReadDurStatisticalUtil {
    companion object{
        @Volatile
        private var instance: ReadDurStatisticalUtil? = null
        @JvmStatic
        fun getInstance(): ReadDurStatisticalUtil {
            if (instance == null) {
                synchronized(ReadDurStatisticalUtil::class.java) {
                    if (instance == null) {
                        instance = ReadDurStatisticalUtil()
                    }
                }
            }
            // Falls back to a new object if destroyInstance cleared the field between the check
            // and this read.
            val util = instance
            return if (util != null) {
                util
            } else {
                ReadDurStatisticalUtil()
            }
        }
        fun destroyInstance(){
            instance = null
        }
    }
    /**
     * Both start at construction time, so an onPause without an earlier onResume counts from when
     * the object was built.
     */
    var startTime: Long = System.currentTimeMillis()
    var endTime: Long = System.currentTimeMillis()
    var maxDuration: Long = (1000 * 60 * 60 * 24 //一天
            ).toLong()
    var readDurFlag: String = "user_read_duration_flag"

    @Synchronized
    open fun onResume() {
        startTime = System.currentTimeMillis()
    }

    @Synchronized
    fun onPause() {
        endTime = System.currentTimeMillis()
        satistical()
    }

    @Synchronized
    fun satistical() {
        // A non-positive interval adds nothing, and nothing is stored while no user is set.
        if ((endTime - startTime) <= 0) return
        if (GlobleData.user == null) return
        var current = MMKV.mmkvWithID(GlobleData.getReadDurationFlag()).getLong(readDurFlag,
            0
        ) + (endTime - startTime)
        // Example: a stored 86,000,000 ms plus 1,000,000 ms gives 87,000,000, which is capped to
        // 86,400,000.
        if (current > maxDuration) current = maxDuration
        MMKV.mmkvWithID(GlobleData.getReadDurationFlag()).putLong(readDurFlag, current)
    }

    @Synchronized
    fun updateReadDuration(call: Callback<Int?>, context: Activity) {
        if (GlobleData.user == null || !NetWorkUtils.dataConnected(
                context
            )
        ) {
            call.call(1)
            return
        }
        // Skips the upload when there is no user, no connection, or no stored time.
        var cacheDuration = MMKV.mmkvWithID(GlobleData.getReadDurationFlag()).getLong(readDurFlag, 0)
        if (cacheDuration <= 0) {
            call.call(1)
            return
        }
        if (cacheDuration > maxDuration) cacheDuration = maxDuration
        APIHelper.postReadDuration(context, cacheDuration, object :APIHelper.APIResultListener{
            override fun onSuccess(value: Any?) {
                // Subtracting only the amount sent keeps time added during the request. For
                // example, if 5,000 was sent and the store has grown to 7,000, then 2,000 remains.
                var current = MMKV.mmkvWithID(GlobleData.getReadDurationFlag()).getLong(readDurFlag,
                    0
                ) - cacheDuration

                if (current < 0) current = 0
                MMKV.mmkvWithID(GlobleData.getReadDurationFlag()).putLong(readDurFlag, current)
                call.call(1)
                // The singleton is dropped, so the next getInstance builds one with fresh
                // timestamps.
                destroyInstance()
            }

            override fun onSuccess(value: Any?, pageNumber: Int) {

            }

            // On failure, the stored total is left untouched for a later upload.
            override fun onFailure(throwable: Throwable?) {
                call.call(1)
            }
        })
    }
}
