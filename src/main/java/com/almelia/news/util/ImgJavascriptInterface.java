/*
 * A bridge object exposed to WebView JavaScript that opens a photo viewer for the tapped image.
 * openImage uses its own arguments rather than the stored imageUrls. It posts to the UI thread
 * because WebView calls bridge methods off the main thread.
 */
package com.almelia.news.util;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class ImgJavascriptInterface {
    private Activity context;
    private String[] imageUrls;

    public ImgJavascriptInterface(Activity context) {
        this.context = context;
    }
    public ImgJavascriptInterface(Activity context,String[] imgs) {
        this.context = context;
        this.imageUrls=imgs;
    }

    @JavascriptInterface
    public void openImage(final String img,final String[] imgs) {
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActUtil.startPhotoAct(context, img, imgs);
                }
            });

        }
    }
}
