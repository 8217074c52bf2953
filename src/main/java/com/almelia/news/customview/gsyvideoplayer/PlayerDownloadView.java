package com.almelia.news.customview.gsyvideoplayer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The player's loading indicator: while started, a white arc runs round a faint circle, one turn
 * every 1.2 s; after reset nothing is drawn.
 */
public class PlayerDownloadView extends View {
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    private static final int DURATION = 1200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    private int mCurrentState = STATE_IDLE;
    private float mAngle;
    private ValueAnimator mAnimator;

    public PlayerDownloadView(Context context) {
        this(context, null);
    }

    public PlayerDownloadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerDownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = 2 * context.getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setColor(0xffffffff);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(strokeWidth);
        mBgPaint.setColor(0x4dffffff);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void start() {
        if (mCurrentState == STATE_LOADING) {
            return;
        }
        mCurrentState = STATE_LOADING;
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void reset() {
        mCurrentState = STATE_IDLE;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        reset();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCurrentState != STATE_LOADING) {
            return;
        }
        float inset = mPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - inset * 2;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mRectF.set(left, top, left + size, top + size);
        canvas.drawOval(mRectF, mBgPaint);
        canvas.drawArc(mRectF, mAngle - 90, 90, false, mPaint);
    }
}
