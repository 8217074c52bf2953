/*
 * Runs the immediate request on b's executor. run validates the activity through b.access$17600
 * and reports any nonzero code to the listener. Otherwise it builds a request from v.a() and the
 * w.a activity state, with callback d wrapping this task and a 3000L timeout value, and submits
 * it.
 */
package com.vivo.push.d;

import android.app.Activity;

import com.vivo.push.IPushActionListener;
import com.vivo.push.util.v;
import com.vivo.push.util.w;

/** 
 * 立即请求显示引导弹窗的Task
 */
final class c implements Runnable {
    final b c;
    final Activity a;
    final IPushActionListener b_3;

    c(b manager, Activity activity, IPushActionListener listener) {
        this.c = manager;
        this.a = activity;
        this.b_3 = listener;
    }

    @Override
    public final void run() {
        // 参数校验，状态码为0表示校验通过
        int code = b.access$17600(a);

        // 校验未通过，回调状态码并结束任务
        if (code != 0) {
            // Nothing is submitted after a failed check, so the listener receives only this code
            // from the task.
            b_3.onStateChanged(code);
            return;
        }

        // 构建请求
        boolean activityAlive = w.a(a);
        a params = new a(new g(v.a(), activityAlive));
        d callback = new d(this);
        com.vivo.push.restructure.request.b request = new com.vivo.push.restructure.request.b<>(params, callback, 3000L);
        
        // 调用请求
        com.vivo.push.restructure.request.d.a().a(request);
    }

}
