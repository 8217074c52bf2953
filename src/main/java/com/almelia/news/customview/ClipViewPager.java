/*
 * A ViewPager that turns taps on page covers into actions. Every touch event goes through a
 * GestureDetector first; on a single tap it finds the child under the finger by screen coordinates
 * and checks the tap lies on that child's cover image. A tap on a page other than the current one
 * pages to it, and a tap on the current one opens the detail screen for the Mag stored on it.
 * Children are expected to hold their position as the plain tag.
 */
package com.almelia.news.customView;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.almelia.news.MagzineDetailActivity;
import com.almelia.news.Model.MagsGetResult;
import com.almelia.news.R;
import com.almelia.news.util.ToastUtil;

public class ClipViewPager extends ViewPager {

    GestureDetector gestureDetector;

    public ClipViewPager(Context context) {
        super(context);
        init();
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View view = viewOfClickOnScreen(e);
                if (view != null) {
                    int position = (int) view.getTag();
                    ImageView imageView = ((ImageView) view.findViewById(R.id.cover));
                    int[] location = new int[2];
                    imageView.getLocationOnScreen(location);
                    // The cover's bounds are multiplied by the page's scale, so a shrunk page has
                    // a matching smaller tap area.
                    RectF imgRect = new RectF(location[0], location[1], location[0] + imageView.getMeasuredWidth() * view.getScaleX(), location[1] + imageView.getMeasuredHeight() * view.getScaleY());
                    if (imgRect.contains(e.getRawX(), e.getRawY())) {
                        if (getCurrentItem() != position) {
                            setCurrentItem(position);
                        } else {
                            MagsGetResult.Mag mag = (MagsGetResult.Mag) view.getTag(R.id.about);
                            if (mag != null) {
                                Intent intent = new Intent(getContext(), MagzineDetailActivity.class);
                                intent.putExtra("id", mag.getId());
                                getContext().startActivity(intent);
                            } else {
                                ToastUtil.showToast("抱歉，杂志不存在");
                            }
                        }
                    }
                }
                // Returning false leaves the tap unconsumed, so the pager still gets the event.
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events the detector reports as handled never reach the pager's own handling.
        boolean b = gestureDetector.onTouchEvent(ev);
        if (b) {
            return true;
        } else return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns the first child, in child order, whose scaled on-screen box strictly contains the
     * raw touch point, or null. Example: a child at screen x 100 with width 400 and scaleX 0.8
     * spans 100 to 420, so a tap at raw x 410 hits and one at exactly 100 misses.
     */
    private View viewOfClickOnScreen(MotionEvent ev) {
        int childCount = getChildCount();
        int[] location = new int[2];
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = (int) (location[0] + child.getMeasuredWidth() * child.getScaleX());
            int bottom = (int) (location[1] + child.getMeasuredHeight() * child.getScaleY());
            float rawX = ev.getRawX();
            float rawY = ev.getRawY();
            if (rawX > left &&
                    rawX < right
                    && rawY > top
                    && rawY < bottom) {
                return child;
            }
        }
        return null;
    }

}
