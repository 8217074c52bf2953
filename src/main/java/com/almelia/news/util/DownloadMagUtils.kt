/*
 * Process-wide holder for the magazine list to download and the single DownloadMagTask that loads
 * it; getDownDatas replaces any running task with a fresh one.
 */
package com.almelia.news.util

import android.os.AsyncTask
import android.util.Log
import android.util.SparseArray
import com.almelia.news.model.All_mag_page
import com.almelia.news.util.task.DownloadMagTask

object DownloadMagUtils {
    private var downDatas: SparseArray<All_mag_page.MagListBean>? = null
    private var task: AsyncTask<Int, Int, Int>? = null
    var isInitFinish: Boolean = false;
    fun setDownData(isCancel: Boolean, data: SparseArray<All_mag_page.MagListBean>?) {
        // A cancelled result leaves the previous list in place.
        if (!isCancel) {
            Log.e("sssss", "download" + data?.size());
            downDatas = data
        }
    }

    fun getDownData(): SparseArray<All_mag_page.MagListBean> {
        if (downDatas == null)
            downDatas = SparseArray()
        return downDatas!!
    }

    fun getDownDatas() {
        try {
            // Only a running task that is not already cancelled gets cancelled; failures while
            // cancelling are ignored, and a new task always starts.
            if (task != null && !task!!.isCancelled) {
                if (task?.status == AsyncTask.Status.RUNNING)
                    task!!.cancel(true)
            }
        } catch (e: Exception) {
        }
        task = DownloadMagTask()
        task!!.execute(0)

    }
}
