package com.almelia.news.util.autofittextview;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line TextView that shrinks its text until it fits its width. The size set with
 * setTextSize is the largest used and setMinTextSize the smallest (8 sp unless set); text that
 * does not fit even then is drawn at the smallest size.
 */
public class AutofitTextView extends TextView {
    private float mMaxTextSize;
    private float mMinTextSize;
    private boolean mFitting;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutofitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!mFitting) {
            mMaxTextSize = getTextSize();
            refitText();
        }
    }

    public void setMinTextSize(int unit, float minSize) {
        mMinTextSize = TypedValue.applyDimension(unit, minSize, getResources().getDisplayMetrics());
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText();
        }
    }

    /**
     * Finds the largest size between the minimum and the maximum at which the text fits the width
     * inside the padding, to within half a pixel.
     */
    private void refitText() {
        // The constructor of TextView sets the text before this class's fields exist.
        if (mMaxTextSize <= 0) {
            return;
        }
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        CharSequence text = getText();
        float size = mMaxTextSize;
        if (available > 0 && text != null && text.length() > 0) {
            TextPaint paint = new TextPaint(getPaint());
            paint.setTextSize(size);
            if (paint.measureText(text, 0, text.length()) > available) {
                float low = Math.min(mMinTextSize, mMaxTextSize);
                float high = mMaxTextSize;
                while (high - low > 0.5f) {
                    float mid = (low + high) / 2;
                    paint.setTextSize(mid);
                    if (paint.measureText(text, 0, text.length()) > available) {
                        high = mid;
                    } else {
                        low = mid;
                    }
                }
                size = low;
            }
        }
        if (size != getTextSize()) {
            mFitting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mFitting = false;
        }
    }
}
