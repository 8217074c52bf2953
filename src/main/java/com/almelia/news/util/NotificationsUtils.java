/*
 * Reads the app-level notification switch through NotificationManagerCompat and, through a confirm
 * dialog, sends the user to the system page where that switch is changed.
 */
package com.almelia.news.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * Whether the user lets the app post notifications, and a prompt that leads to the setting.
 */
public class NotificationsUtils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Asks the user to allow notifications; confirming opens the app's notification settings.
     */
    public static void showDialog(final Activity activity) {
        // The Integer passed to the callback is not read, so any call of it opens settings.
        KTDialogUtils.Companion.confirmDialog(activity, "打开通知，及时获取最新内容", "取消", "去设置", new Callback<Integer>() {
            @Override
            public void call(Integer result) {
                Intent intent;
                // From Android 8.0 the per-app notification page is opened through the package
                // extra. Earlier versions get the app details page, addressed by a package: Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                } else {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                }
                // On a device with no screen for that intent this throws, and the exception is
                // swallowed, so nothing opens.
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }
}
