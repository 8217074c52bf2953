/*
 * Receives the chosen selection-menu title and the text that was selected.
 */
package com.almelia.news.customview.customactionwebview;

/**
 * Description：自定义webview的点击菜单事件回调
 */

public interface ActionSelectListener {
    void onClick(String qmActionTitle, String qmActionText);
}
