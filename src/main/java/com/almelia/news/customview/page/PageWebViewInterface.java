package com.almelia.news.customview.page;

import android.view.MotionEvent;

/**
 * Exposes touch handling and a get/set slot for a page intercept listener.
 */
public interface PageWebViewInterface {
	boolean onTouchEvent(MotionEvent event);
	void setInterceptListener(PageInterceptListener listener);
	PageInterceptListener getInterceptListener();
}
