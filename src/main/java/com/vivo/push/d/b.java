/*
 * Singleton that runs guide-dialog tasks on the executor from com.vivo.push.util.g, either at once
 * (task c) or with a delay (task e), and reports outcomes through an IPushActionListener. Both
 * entry points return silently on a null listener. The delayed one also reports 1002 and stops
 * when m.a(a_4) returns false. Each task first calls access$17600, and a nonzero code from it ends
 * the request.
 */
package com.vivo.push.d;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

import com.vivo.push.IPushActionListener;
import com.vivo.push.m;
import com.vivo.push.restructure.a_2;
import com.vivo.push.util.t;

/**
 * vivo弹窗引导管理类
 */
public final class b {
    /**
     * elapsedRealtime of the last delayed call that passed the frequency check; 0 until then, and
     * never updated by the immediate overload.
     */
    private long a_4 = 0;

    /**
     * Holder class: the JVM creates the single instance when a() first touches it, and
     * class-initialization locking makes that thread-safe.
     */
    private static final class a {
        private static final b a = new b();
    }

    /**
     * 获取vivo弹窗引导管理类的单例
     * @return vivo弹窗引导管理类的单例
     */
    public static b a() {
        return a.a;
    }

    /**
     * 立即尝试显示引导弹窗
     * @param activity  在调用者的业务场景下存活的Activity对象
     * @param listener  结果回调
     */
    public final void a(Activity activity, IPushActionListener listener) {
        if (listener == null) {
            return;
        }
        
        // 提交异步操作
        com.vivo.push.util.g.a().execute(new c(this, activity, listener));
    }

    /**
     * 尝试在指定的延迟时间后显示引导弹窗
     * @param activity  在调用者的业务场景下存活的Activity对象
     * @param listener  结果回调
     * @param delayTime 延迟时间
     */
    public final void a(Activity activity, IPushActionListener listener, long delayTime) {
        if (listener == null) {
            return;
        }

        // 检测调用频率，调用过快时回调1002并结束
        m.a();
        if (!m.a(a_4)) {
            t.c("NotifyGuideDialogManage", "tryShowGuideDialog: isCallingTooQuick, return");
            listener.onStateChanged(1002);
            return;
        } else {
            // Only accepted calls update a_4, so rejected calls do not change the value the next
            // check compares against.
            a_4 = SystemClock.elapsedRealtime();
        }

        // 提交异步操作
        com.vivo.push.util.g.a().execute(new e(this, activity, listener, delayTime));
    }

    /**
     * 校验Activity状态及配置，返回0表示校验通过，否则返回对应状态码
     */
    static int access$17600(Activity activity) {
        // Checks run in order and the first failure wins; e.g. a finishing activity returns 8105
        // before the a_2 settings are consulted.
        if (activity == null || activity.isFinishing() || activity.getWindow() == null
                || activity.getWindow().getDecorView() == null || activity.getWindow().getDecorView().getVisibility() != View.VISIBLE) {
            return 8105; // Activity不可用
        }
        if (!a_2.a().g().a(16384)) {
            return 8106;
        }
        if (a_2.a().f().b(activity)) {
            return 8107;
        }
        return 0;
    }

    private b() {
        
    }
}
