/*
 * Draws a reading-page footer: a battery icon whose fill tracks the battery level, the current
 * time beside it, and the page percentage right-aligned at the bottom. updateBattery and
 * updatePagePercent store the values and request a redraw, and onDraw rebuilds everything from
 * that state, reading the clock each time. onSizeChanged supplies the size and margins that all
 * positions depend on, so drawing before the first layout places items from zero sizes. Exceptions
 * thrown while drawing or releasing are caught and ignored.
 */
package com.almelia.news.customview.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.almelia.news.util.DateUtil;
import com.almelia.news.util.PhoneManager;
import com.almelia.news.util.ViewUtils;

public class PageNavigation extends View {

	private int mDisplayHeight;
	private int mDisplayWidth;

	private int mMarginWidth;

	private Paint mBatteryPaint;//画电池轮廓 和 里面的矩形的
	private Paint mTipPaint;

	/**
	 * Read as a percentage and not clamped, so 0 to 100 gives an empty-to-full fill.
	 */
	private int mBatteryLevel;

	//The height between bottom of the View and UpsideText
	private int tipMarginHeight;
	private String pagePercent="";

	private Context context;

	public PageNavigation(Context context) {
		super(context);
		initPaint(context);
	}

	public PageNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public PageNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint(context);
	}


	private void initPaint(Context context){
		this.context=context;
		mBatteryPaint = new Paint();
		mBatteryPaint.setAntiAlias(true);
		mBatteryPaint.setDither(true);
		mBatteryPaint.setStrokeWidth(ViewUtils.dip2px(context, 4));
		mBatteryPaint.setColor(0XFF979797);
		mTipPaint = new Paint();
		resetPaintColor();
		mTipPaint.setTextAlign(Paint.Align.LEFT);
		mTipPaint.setTextSize(ViewUtils.dip2px(context, 12));
		mTipPaint.setAntiAlias(true);
		mTipPaint.setSubpixelText(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		mDisplayHeight = h;
		mDisplayWidth = w;
		// Set only here, so both margins stay 0 until the view is first sized.
		tipMarginHeight = ViewUtils.dip2px(context, 2);
		mMarginWidth = ViewUtils.dip2px(context, 12);
	}

	public void updateBattery(int batteryLevel) {
		this.mBatteryLevel = batteryLevel;
		postInvalidate();
	}

	/**
	 * Only changes the text paint; the new color shows on the next redraw, which this method does
	 * not request.
	 */
	public void resetPaintColor(){
		if(PhoneManager.isAppDark()){
			mTipPaint.setColor(0XFFDDDDDD);
		}else{
			mTipPaint.setColor(0XFF323232);
		}
	}

	/**
	 * The time is read from the system clock during drawing, so only a redraw is needed.
	 */
	public void updateTime() {
		postInvalidate();
	}

	public void updatePagePercent(String percent){
		this.pagePercent=percent;
		postInvalidate();
	}

	private void drawBattery(Canvas canvas) {
		try {
			int marginLeft = mMarginWidth;
			// The battery's reference line sits two tip margins above the view's bottom edge.
			int batteryTop = mDisplayHeight - tipMarginHeight * 2;
			int batteryWidth = ViewUtils.dip2px(context, 24);
			// The icon is half as tall as it is wide.
			int batteryHeight = batteryWidth / 2;
			int batteryHeader = ViewUtils.dip2px(context, 2);
			int batteryColumn = ViewUtils.dip2px(context, 4);
			int batteryStroke = ViewUtils.dip2px(context, 1);
			int batteryMargin = ViewUtils.dip2px(context, 0.5f);

			// 电池轮廓
			int left = marginLeft;
			int right = left + batteryWidth;
			int top = batteryTop - batteryHeight;
			int bottom = batteryTop - ViewUtils.dip2px(context, 2);
			int r = ViewUtils.dip2px(context, 2);
			RectF rectF = new RectF();
			rectF.left = left;
			rectF.right = right;
			rectF.top = top;
			rectF.bottom = bottom;
			if (null != mBatteryPaint) {
				mBatteryPaint.setStyle(Paint.Style.STROKE);
				mBatteryPaint.setStrokeWidth(batteryStroke);
				canvas.drawRoundRect(rectF, r, r, mBatteryPaint);
			}

			// 边长大小 电量剩余百分比
			float width = (rectF.width() - batteryMargin * 2 - batteryStroke * 2) * (mBatteryLevel / 100f);
			int batteryR = ViewUtils.dip2px(context, 1);
			// 填充进电池的矩形 rectColumn
			RectF rectColumn = new RectF();
			rectColumn.left = left + batteryStroke + batteryMargin;
			rectColumn.right = rectColumn.left + width;
			rectColumn.top = top + batteryStroke + batteryMargin;
			rectColumn.bottom = bottom - batteryStroke - batteryMargin;
			if (null != mBatteryPaint) {
				mBatteryPaint.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(rectColumn, batteryR, batteryR, mBatteryPaint);
			}
			// 电池盖子
			left = right;
			// The cap is two header widths wide and inset vertically from the body.
			right = right + batteryHeader * 2;
			top = top + batteryStroke * 2 + batteryMargin;
			bottom = bottom - batteryStroke * 2 - batteryMargin;
			RectF rectf2 = new RectF(left, top, right, bottom);
			if (null != mBatteryPaint) {
				mBatteryPaint.setStyle(Paint.Style.FILL);
				// The sweep runs from -90 to 90 degrees, so only the right half of the oval is
				// filled, giving a rounded terminal.
				canvas.drawArc(rectf2, -90, 180, false, mBatteryPaint);
			}

			// 右侧时间
			String timeText = DateUtil.dateConvert(System.currentTimeMillis(), "HH:mm");
			// The time starts two tip margins past the cap, with its baseline on the outline's
			// bottom edge.
			left = right + tipMarginHeight * 2;
			float bottomTime = rectF.bottom;
			if (null != mTipPaint) {
				canvas.drawText(timeText, left, bottomTime, mTipPaint);
			}
		}catch (Exception e){

		}
	}

	private void drawPagePercent(Canvas canvas){
		try {
			// The baseline is lifted by the font's bottom metric so that descenders stay above the
			// bottom margin.
			float bottomText = mDisplayHeight - mTipPaint.getFontMetrics().bottom - tipMarginHeight * 2;
			// A placeholder is shown while the percentage is null or empty.
			String text=TextUtils.isEmpty(pagePercent)?"数据处理中":pagePercent;
			int left = (int) mTipPaint.measureText(text);
			// Subtracting the measured text width right-aligns the text against the right margin.
			canvas.drawText(text,mDisplayWidth - mMarginWidth - left, bottomText, mTipPaint);
		}catch (Exception e){

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			drawBattery(canvas);
			drawPagePercent(canvas);
		}catch (Exception e){

		}
	}

	public void releasePageNaviSources(){
		try {
			// With the paints null, drawBattery skips its shapes.
			mBatteryPaint=null;
			mTipPaint=null;
			removeCallbacks(null);
		}catch (Exception e){

		}
	}

}
