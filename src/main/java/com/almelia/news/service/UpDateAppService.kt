/*
 * Downloads an update package named in the start intent's "url" extra and hands it to the system
 * installer. onHandleIntent runs on the IntentService worker thread. It posts a progress
 * notification as a foreground service and calls download, which updates the same builder and
 * manager fields as bytes arrive. It then replaces that notification with a result notification
 * under the same NOTIFY_ID, and an exception in that block leads to the failure notification
 * instead.
 */
package com.almelia.news.service

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.almelia.news.R
import com.almelia.news.util.FileUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * 版本更新：下载 "url" 指向的安装包到 apk 缓存目录，通知栏显示下载进度，下载完成后打开安装界面
 */
class UpDateAppService : IntentService("UpDateAppService") {

    private var manager: NotificationManager? = null
    private var builder: NotificationCompat.Builder? = null

    override fun onHandleIntent(intent: Intent?) {
        val strUrl = intent?.getStringExtra("url")
        if (strUrl.isNullOrEmpty()) {
            return
        }
        manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels are required from Android 8.0 on; low importance keeps the
            // repeated progress updates silent.
            manager?.createNotificationChannel(NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW))
        }
        builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText("正在下载新版本 0%")
                .setProgress(100, 0, false)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
        startForeground(NOTIFY_ID, builder!!.build())
        try {
            val apk = download(strUrl)
            // stopForeground(true) removes the progress notification before the result is posted
            // under the same id.
            stopForeground(true)
            showResult("下载完成，点击安装", installIntent(apk))
            // The installer opens right away, and the notification holds a second copy of the
            // intent for a later tap.
            startActivity(installIntent(apk))
        } catch (e: Exception) {
            stopForeground(true)
            showResult("新版本下载失败", null)
        }
    }

    /**
     * Downloads into a ".tmp" file first, so a broken download never passes for a whole package;
     * the notification shows the percentage, refreshed at most every 500 ms.
     */
    private fun download(strUrl: String): File {
        var name = Uri.parse(strUrl).lastPathSegment
        // A path ending in, for example, app-release.apk keeps that name; a missing last segment,
        // or one not ending in .apk, falls back to update.apk.
        if (name.isNullOrEmpty() || !name.endsWith(".apk")) {
            name = "update.apk"
        }
        val apk = File(FileUtil.getCacheDownloadApk(applicationContext), name)
        val tmp = File(apk.path + ".tmp")
        val conn = URL(strUrl).openConnection() as HttpURLConnection
        // Asking for no compression keeps contentLength equal to the bytes read, which both the
        // percentage and the completeness check rely on.
        conn.setRequestProperty("Accept-Encoding", "identity")
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        try {
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                throw IllegalStateException("HTTP " + conn.responseCode)
            }
            // contentLength is -1 when the server sends no length; then no progress is shown and
            // the length check below is skipped.
            val total = conn.contentLength.toLong()
            var done = 0L
            var lastUpdate = 0L
            val input = BufferedInputStream(conn.inputStream)
            val output = FileOutputStream(tmp)
            try {
                val buffer = ByteArray(1024 * 10)
                var len = input.read(buffer)
                while (len != -1) {
                    output.write(buffer, 0, len)
                    done += len
                    // lastUpdate starts at 0, so the first chunk always updates the notification;
                    // after that, it updates at most once every 500 ms.
                    if (total > 0 && System.currentTimeMillis() - lastUpdate > 500) {
                        lastUpdate = System.currentTimeMillis()
                        // 5,000,000 of 20,000,000 bytes gives 25; done is a Long, so done * 100
                        // stays within range.
                        val percent = (done * 100 / total).toInt()
                        builder?.setProgress(100, percent, false)?.setContentText("正在下载新版本 $percent%")
                        manager?.notify(NOTIFY_ID, builder!!.build())
                    }
                    len = input.read(buffer)
                }
            } finally {
                output.close()
                input.close()
            }
            if (total > 0 && done != total) {
                throw IllegalStateException("incomplete download")
            }
        } finally {
            conn.disconnect()
        }
        // An older file with the same name is deleted first, since renameTo can fail when the
        // target exists.
        apk.delete()
        if (!tmp.renameTo(apk)) {
            throw IllegalStateException("rename failed")
        }
        return apk
    }

    private fun installIntent(apk: File): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        // getUriForFile needs a FileProvider declared with this authority whose paths cover the
        // apk cache directory.
        intent.setDataAndType(FileProvider.getUriForFile(this, "com.almelia.news.fileProvider", apk),
                "application/vnd.android.package-archive")
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service, and the read grant
        // lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    private fun showResult(text: String, intent: Intent?) {
        val result = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
        if (intent != null) {
            result.setContentIntent(PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        manager?.notify(NOTIFY_ID, result.build())
    }

    companion object {
        private const val CHANNEL_ID = "com.almelia.news.update"
        private const val NOTIFY_ID = 2
    }
}
