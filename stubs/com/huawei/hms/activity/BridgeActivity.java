// Stand-in for Huawei HMS (not served): the screen an HMS sign-in opens; with HMS Core absent it closes at once, cancelled.
package com.huawei.hms.activity;

import android.app.Activity;
import android.os.Bundle;

/** Needs an <activity> entry in the app's manifest, as the HMS SDK's own activities have. */
public class BridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
