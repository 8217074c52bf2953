// Stand-in for the vivo push SDK (not served; the tree holds some of its classes): told the answer to a request to the push service.
package com.vivo.push.restructure.request;

public interface IPushRequestCallback<T> {
    void onSuccess(T result);

    void onError(int code);
}
