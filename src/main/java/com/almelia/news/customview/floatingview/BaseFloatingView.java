package com.almelia.news.customview.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.almelia.news.util.Callback;
import com.almelia.news.util.PhoneManager;

/**
 * Floating view that the user drags up and down. It stays between the status bar and
 * marginBottom above the bottom of the screen, and reports where it was dropped through
 * floatCallback so the position can be restored.
 */
public class BaseFloatingView extends FrameLayout {
    /**
     * Receives the view's Y position each time a drag ends.
     */
    public Callback<Float> floatCallback;
    protected int mScreenWidth;
    protected int mScreenHeight;
    protected int mStatusBarHeight;
    /**
     * Space in px kept free below the view; subclasses set it.
     */
    protected float marginBottom;
    private float mDownRawY;
    private float mDownY;

    public BaseFloatingView(Context context) {
        this(context, null);
    }

    public BaseFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = getResources().getDisplayMetrics();
        }
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mStatusBarHeight = PhoneManager.getStatusBarHeight(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawY = event.getRawY();
                mDownY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float maxY = mScreenHeight - marginBottom - getHeight();
                float y = mDownY + event.getRawY() - mDownRawY;
                if (y > maxY) {
                    y = maxY;
                }
                if (y < mStatusBarHeight) {
                    y = mStatusBarHeight;
                }
                setY(y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (floatCallback != null) {
                    floatCallback.call(getY());
                }
                break;
        }
        return true;
    }
}
