/*
 * Delayed counterpart of task c, run on b's executor. It validates the activity through
 * b.access$17600 and reports any nonzero code to the listener. Otherwise it builds a request that
 * also carries the stored delay, with callback f wrapping this task and a 3000L timeout value, and
 * submits it.
 */
package com.vivo.push.d;

import android.app.Activity;

import com.vivo.push.IPushActionListener;
import com.vivo.push.util.v;
import com.vivo.push.util.w;

/** 
 * 延迟指定的时间后请求显示引导弹窗的Task
 */
final class e implements Runnable {
    final b d_3;
    final Activity a;
    final IPushActionListener b_3;

    /**
     * 延迟时间
     */
    final long c;

    e(b manager, Activity activity, IPushActionListener listener, long delayTime) {
        this.d_3 = manager;
        this.a = activity;
        this.b_3 = listener;
        this.c = delayTime;
    }

    @Override
    public final void run() {
        // 参数校验，状态码为0表示校验通过
        int code = b.access$17600(a);

        // 校验未通过，回调状态码并结束任务
        if (code != 0) {
            b_3.onStateChanged(code);
            return;
        }

        // 构建请求
        boolean activityAlive = w.a(a);
        // The delay c goes in as the first argument to g; this is the only difference from the
        // immediate task's request.
        a params = new a(new g(c, v.a(), activityAlive));
        f callback = new f(this);
        com.vivo.push.restructure.request.b request = new com.vivo.push.restructure.request.b<>(params, callback, 3000L);
        
        // 调用请求
        com.vivo.push.restructure.request.d.a().a(request);
    }
}
