/*
 * A ConstraintLayout with a skinnable background that also records, on each touch release, whether
 * the finger stayed near the point where it went down. Other code can read the public canClick
 * flag to tell a tap from a drag. The tolerance max starts from the dp_30 dimension, and callers
 * can replace it.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.almelia.news.R;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

public class SkinTouchConstraintLayout extends ConstraintLayout implements SkinCompatSupportable
{

    public float max;
    private float y0;
    private float x0;
    public boolean canClick=false;
    private SkinCompatBackgroundHelper mBackgroundTintHelper;

    public SkinTouchConstraintLayout(Context context)
    {
        this(context, null);
    }

    public SkinTouchConstraintLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SkinTouchConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mBackgroundTintHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);
        // max is in pixels, resolved from the dimension resource for the current display density.
        max=getResources().getDimension(R.dimen.dp_30);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: //按下
                y0 = event.getY();//获取按下的时候的y轴的位置
                x0=event.getX();
                break;
            case MotionEvent.ACTION_MOVE: //移动
                break;
            // A release counts as a tap only if both axes moved strictly less than max. For
            // example, with max 60, a down at (100, 100) and an up at (140, 130) set canClick
            // true, while an up at (100, 170) sets it false.
            case MotionEvent.ACTION_UP://起来
                float y1 = event.getY();
                float x1=event.getX();
                if(Math.abs(y1 - y0)<max&&Math.abs(x1 - x0)<max){
                    canClick=true;
                }else {
                    canClick=false;
                }
                break;
        }
        // The event is always passed on, so normal click and long-press handling still run.
        // canClick is already updated when the superclass processes the release.
        return super.onTouchEvent(event);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public void applySkin() {
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper.applySkin();
        }
    }
}
