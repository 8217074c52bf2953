/*
 * Activity that receives a notification-click message through the UmengNotifyClickActivity base
 * class. It reads body.custom out of the JSON in the message's "body" extra, passes that value to
 * PushUtils.pushActivityStartApp on the UI thread, and then finishes.
 */
package com.almelia.news;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.message.UmengNotifyClickActivity;
import com.almelia.news.util.PushUtils;

import org.json.JSONObject;

public class PushActivity extends UmengNotifyClickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the extra is missing or is not the expected JSON, this stays empty and
                // pushActivityStartApp still runs with an empty string.
                String url = "";
                try {
                    String body = intent.getStringExtra("body");
                    JSONObject myJsonObject = new JSONObject(body);
                    body = myJsonObject.optJSONObject("body").optString("custom");
                    url = body;
                } catch (Exception er) {

                }
                PushUtils.pushActivityStartApp(PushActivity.this, url);
                finish();
            }
        });
    }
}
