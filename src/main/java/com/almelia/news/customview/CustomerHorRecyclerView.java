/*
 * A RecyclerView that decides, one gesture at a time, whether its parent may take over touch
 * events. Each dispatch first forbids the parent from intercepting. On moves it compares the
 * horizontal and vertical travel summed since ACTION_DOWN and allows interception again only while
 * vertical travel is at least as large. A horizontal list nested in a vertical scroller thus keeps
 * sideways swipes.
 */
package com.almelia.news.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class CustomerHorRecyclerView extends RecyclerView {
    /**
     * Per-gesture state holding the summed absolute travel on each axis and the last touch point;
     * every ACTION_DOWN resets it.
     */
    private float xDistance, yDistance, xLast, yLast;
    public CustomerHorRecyclerView(Context context) {
        super(context);

    }

    public CustomerHorRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerHorRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /*
         * Keeps horizontal drags for this view and lets the parent
         * intercept mostly vertical ones.
         */
        getParent().requestDisallowInterceptTouchEvent(true);
        // Events other than DOWN and MOVE just pass through, so the disallow request made above
        // stays in force for them.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Steps are summed as absolute values, so back-and-forth movement still counts.
                // For example, x moves of +10 and -10 with 5 in y give xDistance 20 and yDistance
                // 5, and the gesture stays horizontal.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // Ties go to the parent: when travel on both axes is equal, interception is
                // allowed.
                if(xDistance>yDistance){
                    getParent().requestDisallowInterceptTouchEvent(true);
                }else{
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

}
