// Stand-in for MobTech MobSDK (not served): MobTech's servers can't be reached, so the privacy choice is not submitted.
package com.mob;

import java.io.IOException;

public class MobSDK {

    /** Nothing here collects data, so there is nothing for the choice to allow. */
    public static void submitPolicyGrantResult(boolean granted) {
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (callback != null) {
            callback.onFailure(new IOException("MobTech service is not available"));
        }
    }
}
