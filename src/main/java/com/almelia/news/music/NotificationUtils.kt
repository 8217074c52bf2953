/*
 * Builds a single "now playing" notification and uses it to put the owning service into the
 * foreground. showNotification builds the notification once and reuses the cached instance on
 * later calls. On API 26 and above it uses a silent channel, below that the compat builder, and in
 * both cases a tap opens MusicActivity. hideNotification takes the service out of the foreground
 * and removes the notification.
 */
package com.almelia.news.music

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.almelia.news.MusicActivity

class NotificationUtils(private val mService: Service) {

    var notification: Notification? = null

    fun showNotification() {
        // Built only once; repeat calls just pass the same instance to startForeground again.
        if (notification == null) {
            val manager =
                mService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val activity = PendingIntent.getActivity(
                mService, 0, Intent(
                    mService,
                    MusicActivity::class.java
                ), 0
            )
            notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                creatNewNotification(manager, activity)
            } else {
                NotificationCompat.Builder(mService)
                    .setContentTitle(mService.resources.getString(com.almelia.news.R.string.app_name))
                    .setContentText("正在播放")
                    .setContentIntent(activity).setPriority(0).setAutoCancel(true).setOngoing(true)
                    .setSmallIcon(com.almelia.news.R.drawable.ic_launcher).build()
            }
        }
        // The fixed id 1 means repeat calls replace the shown notification instead of adding
        // another.
        mService.startForeground(1, notification)
    }

    private fun creatNewNotification(
        notificationManager: NotificationManager,
        pendingIntent: PendingIntent
    ): Notification {
        // The channel id here must match setChannelId below, or the notification has no valid
        // channel.
        val channel = NotificationChannel(
            "Vistacom.almelia.news.music",
            "音频播放通知",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        // The sound has to be set before createNotificationChannel, because the app cannot change
        // a channel's sound after the channel is created.
        channel.setSound(null, null)
        notificationManager.createNotificationChannel(channel)
        return Notification.Builder(mService)
            .setChannelId("Vistacom.almelia.news.music")
            .setContentTitle(mService.resources.getString(com.almelia.news.R.string.app_name))
            .setContentText("正在播放")
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setOngoing(true)
            .setSmallIcon(com.almelia.news.R.drawable.ic_launcher)
            .build()
    }

    fun hideNotification() {
        // Passing true also removes the notification. The cached instance stays, so the next
        // showNotification reuses it.
        mService.stopForeground(true)
    }
}
