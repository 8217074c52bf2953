// Stand-in for Huawei HMS (not served): the status of an HMS call; without HMS Core there is no screen to resolve it with.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.IntentSender;

public class Status {

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution: HMS Core is not available");
    }
}
