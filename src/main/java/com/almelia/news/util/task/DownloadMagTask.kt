/*
 * Loads the stored download records from DBManager into DownloadMagUtils on a background thread,
 * keeping DownloadMagUtils.isInitFinish false until the load returns.
 */
package com.almelia.news.util.task

import android.content.Context
import android.os.AsyncTask
import com.almelia.news.NewsApplication
import com.almelia.news.database.DBManager
import com.almelia.news.util.DownloadMagUtils

class DownloadMagTask:AsyncTask<Int, Int, Int>() {
    override fun doInBackground(vararg params: Int?): Int {
        DownloadMagUtils.isInitFinish=false
        // isCancelled is read once as a value at this call, so a cancel requested afterwards is
        // not passed along.
        DownloadMagUtils.setDownData(isCancelled ,DBManager.getInstance(NewsApplication.instance as Context).allDownloadMag)
        DownloadMagUtils.isInitFinish=true

        return 1
    }

    override fun onPostExecute(result: Int?) {
        super.onPostExecute(result)
    }
}
