package com.almelia.news.customview.page;

import android.content.Context;
import android.util.AttributeSet;

import com.almelia.news.customview.customactionwebview.CustomActionWebView;

/**
 * Web view of one paged chapter: the page lays its text out in columns, one screen wide each,
 * side by side. The view itself never scrolls; the reader moves it a whole page at a time with
 * setCanScroll(true), scrollTo(...), setCanScroll(false). Touches reach it through the PageView
 * above it, and the page script reports through the intercept listener whether a tap was taken by
 * the content (an image) or fell on blank space.
 */
public class PageWebView extends CustomActionWebView implements PageWebViewInterface {
    private boolean canScroll = false;
    private PageInterceptListener interceptListener;

    public PageWebView(Context context) {
        super(context);
    }

    public PageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Scrolls requested while scrolling is off (by a drag or by the web engine) are ignored, so the
     * view stays on its page.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (canScroll) {
            super.scrollTo(x, y);
        }
    }

    /**
     * The web engine scrolls a dragged page through here; that too waits for setCanScroll(true).
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (canScroll) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    /**
     * The width of the whole laid-out content, all columns together.
     */
    public int getMaxHorizontalScroll() {
        return computeHorizontalScrollRange();
    }

    @Override
    public void setInterceptListener(PageInterceptListener listener) {
        this.interceptListener = listener;
    }

    @Override
    public PageInterceptListener getInterceptListener() {
        return interceptListener;
    }
}
