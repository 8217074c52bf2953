package com.almelia.news.util;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Bridge "webMediaJsInterface" of the article page: the page's audio and video players report to
 * the app here. The callback gets "1" while a page audio plays, "3" while a page video plays (the
 * page then keeps its touches, so dragging a player's progress bar does not turn the article), "2"
 * once it pauses or ends, and any other text is the name of a media event to count.
 */
public class WebMediaJsInterface {
    private Activity context;
    private Callback<String> callback;

    public WebMediaJsInterface(Activity context, Callback<String> callback) {
        this.context = context;
        this.callback = callback;
    }

    @JavascriptInterface
    public void onAudioPlay() {
        send("1");
    }

    @JavascriptInterface
    public void onMediaStop() {
        send("2");
    }

    @JavascriptInterface
    public void onVideoPlay() {
        send("3");
    }

    @JavascriptInterface
    public void onMediaEvent(String name) {
        send(name);
    }

    /**
     * Called on the page's JavaScript thread; the callback moves to the UI thread itself. Nothing
     * is sent once the activity is finishing.
     */
    private void send(String info) {
        if (context != null && !context.isFinishing() && callback != null) {
            callback.call(info);
        }
    }
}
