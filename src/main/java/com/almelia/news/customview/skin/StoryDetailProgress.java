/*
 * Draws a circular progress indicator: a full background ring, a foreground arc sized to the
 * progress, and the percentage as centred text. Colors, sizes and ring width are read once at
 * construction from the StoryDetailProgress styleable, and the paints are built from them. onDraw
 * recomputes the centre from the current size on every pass. setProgress stores the value and
 * requests a redraw. applySkin does nothing, so skin changes leave the colors as they are.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.almelia.news.R;

import skin.support.widget.SkinCompatSupportable;

public class StoryDetailProgress extends View implements SkinCompatSupportable {

    private Paint mRingPaint;
    private Paint mRingPaintBg;
    private Paint mTextPaint;

    /**
     * Progress out of mTotalProgress. The arc sweep is mProgress / mTotalProgress of a full turn.
     */
    private int mProgress;
    private int mTotalProgress = 100;//总进度

    private float mRadius;//内圆半径
    private float mStrokeWidth;//画笔宽
    private float mRingRadius;
    private int mRingColor; //圆环的颜色
    private int mRingBgColor;

    private float progrestextsize;
    private int progresTextColor; //Text的颜色

    private int mXCenter;//圆心x坐标
    private int mYCenter;//圆心y坐标
    private float mTxtHeight; //Text的高度
    private float mTxtWidth; //Text的宽度

    public StoryDetailProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public StoryDetailProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 加载样式
        initAttrs(context, attrs);
        // 加载变量
        initVariable();
    }


    /**
     * Attributes are read by numeric index, so the indices must match the order of entries in
     * R.styleable.StoryDetailProgress. The dimension fallbacks apply when the layout omits an
     * attribute.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(    //获得属性
                attrs, R.styleable.StoryDetailProgress, 0, 0);
        if (typedArray != null) {
            mRadius = typedArray.getDimension(2, context.getResources().getDimension(R.dimen.dp_10));    //半径
            mStrokeWidth = typedArray.getDimension(5, context.getResources().getDimension(R.dimen.dp_5)); // 圆环的宽度
            mRingColor = typedArray.getColor(4, Color.WHITE); // 圆环的颜色
            mRingBgColor = typedArray.getColor(3, Color.WHITE); // 圆环的背景颜色
            progresTextColor = typedArray.getColor(0, Color.WHITE); // 字体的颜色
            progrestextsize = typedArray.getDimension(1, context.getResources().getDimension(R.dimen.dp_10));   //字体大小
            // A stroke is centred on its path, so placing the path half a stroke outside mRadius
            // puts the ring's inner edge exactly at mRadius. For example, radius 10 and stroke 5
            // give a path radius of 12.5, and the ring spans 10 to 15.
            mRingRadius = mRadius + mStrokeWidth / 2;   //圆环的半径
            typedArray.recycle();
        }
    }

    private void initVariable() {
        mRingPaintBg = new Paint();
        mRingPaintBg.setAntiAlias(true);  //消除锯齿
        mRingPaintBg.setColor(mRingBgColor); //设置背景颜色
        mRingPaintBg.setStyle(Paint.Style.STROKE); //设置空心
        mRingPaintBg.setStrokeWidth(mStrokeWidth); //设置线宽

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);  //消除锯齿
        mRingPaint.setColor(mRingColor); //设置进度的颜色
        mRingPaint.setStyle(Paint.Style.STROKE); //设置空心
        mRingPaint.setStrokeWidth(mStrokeWidth); //设置线宽

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(progresTextColor);
        mTextPaint.setTextSize(progrestextsize);

        // The line height comes from the font metrics and is rounded up. onDraw uses a quarter of
        // it as the baseline offset to roughly centre the text vertically.
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The centre is taken from the laid-out size on each draw, so the ring stays centred after
        // a resize.
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;

        // These are square bounds of side 2 × mRingRadius around the centre. A 360-degree drawArc
        // over them paints the whole background ring.
        RectF oval = new RectF();                     //用于定义的圆弧的形状和大小的界限
        oval.left = (mXCenter - mRingRadius);                         //左上角的x
        oval.top = (mYCenter - mRingRadius);                          //左上角的y
        oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);    //右下角的x
        oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
        //绘制背景
        canvas.drawArc(oval, 0, 360, false, mRingPaintBg);  //画整圆
        //画当前进度
        if (mProgress > 0) {
            RectF ovalCur = new RectF();                     //用于定义的圆弧的形状和大小的界限
            ovalCur.left = (mXCenter - mRingRadius);                         //左上角的x
            ovalCur.top = (mYCenter - mRingRadius);                          //左上角的y
            ovalCur.right = mRingRadius * 2 + (mXCenter - mRingRadius);    //右下角的x
            ovalCur.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
            // The sweep starts at -90 degrees (12 o'clock) and runs clockwise. For example,
            // progress 25 gives 25 / 100 × 360 = 90 degrees, ending at 3 o'clock. The float cast
            // keeps the division from truncating to zero.
            canvas.drawArc(ovalCur, -90, (float) mProgress / mTotalProgress * 360, false, mRingPaint);  //根据进度画圆弧
        }
        //画Progress文本
        if (mProgress != 0) {
            String text = mProgress + "%";
            mTxtWidth = mTextPaint.measureText(text, 0, text.length());
            canvas.drawText(text, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mTextPaint);
        }
    }

    /**
     * postInvalidate allows this to be called from any thread. The value is not clamped, so
     * callers keep it within 0 to 100 to get a sweep of at most one full turn.
     */
    public void setProgress(int mProgress) {
        this.mProgress = mProgress;
        postInvalidate();
    }

    @Override
    public void applySkin() {

    }
}
