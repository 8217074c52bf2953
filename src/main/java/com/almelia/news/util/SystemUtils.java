/*
 * Finds a running task whose top or base activity belongs to a given package.
 */
package com.almelia.news.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {


    /*
     * 在 getRunningTasks() 列出的任务中查找属于指定包名的任务，找到则返回该任务信息，否则返回 null
     */
    public static ActivityManager.RunningTaskInfo appIsRunning(Context context, String packageName) {
        ActivityManager mManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 100 tasks; on newer Android versions this list is limited to the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = mManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : tasks) {
            // 任务的栈顶或栈底Activity属于该应用程序
            if (info.topActivity.getPackageName().equals(packageName)
                    || info.baseActivity.getPackageName().equals(packageName)) {
                return info;
            }
        }
        return null;
    }

}
