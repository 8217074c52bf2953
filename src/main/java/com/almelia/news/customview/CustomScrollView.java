package com.almelia.news.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to mScrollViewListener, on every API level.
 */
public class CustomScrollView extends ScrollView {
    public OnScrollChangeListener mScrollViewListener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    /**
     * True when the content is taller than the space inside the padding, so it can scroll at all.
     */
    public boolean canScrollVertically() {
        if (getChildCount() == 0) {
            return false;
        }
        return getChildAt(0).getHeight() > getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public interface OnScrollChangeListener {
        void onScrollChange(View scrollView, int x, int y, int oldx, int oldy);
    }
}
