/*
 * Relays a JavaScript call from the page to the owning CustomActionWebView's menu listener.
 */
package com.almelia.news.customview.customactionwebview;

import android.webkit.JavascriptInterface;

/**
 * Description：监听回调
 */

public class ActionSelectInterface {

    CustomActionWebView customActionWebView;

    ActionSelectInterface(CustomActionWebView customActionWebView) {
        this.customActionWebView = customActionWebView;
    }

    /**
     * The arguments are swapped when forwarded: text then title come in, title then text go out.
     * Any exception from the listener is swallowed.
     */
    @JavascriptInterface
    public void callback(String qmActionText, String qmActionTitle) {
        try {
            if (customActionWebView != null && customActionWebView.mActionSelectListener != null) {
                customActionWebView.mActionSelectListener.onClick(qmActionTitle, qmActionText);
            }
        } catch (Exception e) {
        }
    }

}
