// Stand-in for the vivo push SDK (not served; the tree holds some of its classes): hands the answer of an immediate guide-dialog request to its listener.
package com.vivo.push.d;

import com.vivo.push.restructure.request.IPushRequestCallback;

final class d implements IPushRequestCallback<Integer> {

    private final c task;

    d(c task) {
        this.task = task;
    }

    @Override
    public void onSuccess(Integer state) {
        task.b_3.onStateChanged(state);
    }

    @Override
    public void onError(int code) {
        task.b_3.onStateChanged(code);
    }
}
