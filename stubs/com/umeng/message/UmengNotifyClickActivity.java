// Stand-in for Umeng push (replaces the served 6.0.1): the screen a vendor push notification opens; it hands its intent to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    /** The message arrives in the intent's "body" extra. */
    public void onMessage(Intent intent) {
    }
}
