/*
 * A ViewPagerFixed subclass that claims a drag as soon as the finger moves past the system touch
 * slop, in either direction, from where it went down. onInterceptTouchEvent records the down point
 * and compares later moves against it. Once it returns true, onTouchEvent receives the rest of the
 * gesture. Both touch methods wrap the superclass logic and return false rather than let an
 * exception escape.
 */
package com.almelia.news.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class MagViewPager extends ViewPagerFixed {
    /**
     * The down position, truncated to int pixels and read by the ACTION_MOVE branch.
     */
    private int mStartX=0;

    private int mStartY=0;

    public MagViewPager(Context context) {
        super(context);
    }

    public MagViewPager(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try{
            return super.onTouchEvent(ev);
        }catch(Exception e){
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try{
            int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = (int) ev.getX();
                    mStartY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    ViewConfiguration configuration = ViewConfiguration.get(getContext());
                    int touchSlop = configuration.getScaledTouchSlop();
                    float xOffset = Math.abs(mStartX-ev.getX());
                    float yOffset = Math.abs(mStartY-ev.getY());
                    // Either axis counts, so vertical drags are claimed too. For example, with a
                    // slop of 16 px, a 20 px downward move returns true even with no sideways
                    // travel.
                    if (xOffset > touchSlop ||yOffset > touchSlop ) {
                        return true;
                    }
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }catch (Exception e){
            return false;
        }
    }
}
