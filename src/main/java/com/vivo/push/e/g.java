/*
 * Runnable that logs and calls d.access$17600 with operation code 3, passing an empty string
 * because it stores no profile id of its own.
 */
package com.vivo.push.e;

import com.vivo.push.restructure.request.IPushRequestCallback;
import com.vivo.push.util.t;

/** 
 * 内部类：删除所有profileId的Task
 */
final class g implements Runnable {
    
    final d b;
    final IPushRequestCallback a;

    g(d requester, IPushRequestCallback callback) {
        this.b = requester;
        this.a = callback;
    }

    @Override
    public final void run() {
        t.b("delete all profileIds");
        d.access$17600(this.b, "", this.a, 3);
    }
}
