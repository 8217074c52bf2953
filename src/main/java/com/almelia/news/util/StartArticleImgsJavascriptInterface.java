/*
 * Exposes startAct to page JavaScript and, when it is called, hands the value 1 to the callback
 * given at construction.
 */
package com.almelia.news.util;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * 供网页调用的JS接口，startAct被调用时在主线程触发回调
 */
public class StartArticleImgsJavascriptInterface {
    private Activity context;
    private int id;
    private boolean isDownload;
    private int magId;
    private com.almelia.news.util.Callback<Integer> callback;

    public StartArticleImgsJavascriptInterface(Activity c, int id, boolean isDownload, int magId, com.almelia.news.util.Callback<Integer> callback) {
        this.context = c;
        this.id = id;
        this.isDownload = isDownload;
        this.magId = magId;
        this.callback = callback;
    }


    @JavascriptInterface
    public void startAct() {
        if (context != null) {
            // JavaScript bridge calls arrive on a WebView thread rather than the main thread, so
            // the callback is posted to the activity's UI thread.
            context.runOnUiThread(new Runnable() {
                public void run() {
                    if (callback != null) {
                        callback.call(1);
                    }
                }
            });
        }
    }
}
