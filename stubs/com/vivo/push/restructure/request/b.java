// Stand-in for the vivo push SDK (not served; the tree holds some of its classes): a request to the push service with its callback and time limit.
package com.vivo.push.restructure.request;

public final class b<T> {

    final Object params;
    final IPushRequestCallback<T> callback;
    final long timeoutMs;

    public b(Object params, IPushRequestCallback<T> callback, long timeoutMs) {
        this.params = params;
        this.callback = callback;
        this.timeoutMs = timeoutMs;
    }
}
