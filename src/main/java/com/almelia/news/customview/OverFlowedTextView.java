/*
 * A text view that reports whether its text is wider than the space inside its padding, and that
 * switches its text color with the active skin. init loads background attributes into a
 * SkinCompatBackgroundHelper and reads a night color and a day color from the Skin styleable, then
 * calls applySkin to pick between them. applySkin is also the SkinCompatSupportable callback.
 * setBackgroundResource keeps the helper told about new backgrounds.
 */
package com.almelia.news.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.almelia.news.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

public class OverFlowedTextView extends AppCompatTextView implements SkinCompatSupportable {

  private int textColor;
  private int nightTextColor;

  private SkinCompatBackgroundHelper mBackgroundTintHelper;

  public OverFlowedTextView(Context context) {
    super(context);
    init(context, null, 0);
  }

  public OverFlowedTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public OverFlowedTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs, defStyle);
  }

  /**
   * Before the first layout getWidth() is 0, so this is zero or negative, and any non-empty text
   * then counts as overflowing.
   */
  private int getAvailableWidth() {
    return getWidth() - getPaddingLeft() - getPaddingRight();
  }

  /**
   * Measures the whole text as one unbroken line with the view's paint, so line wrapping and
   * maxLines play no part. Any exception gives false.
   */
  public boolean isOverFlowed() {
    try{
      Paint textViewPaint = getPaint();
      if (textViewPaint.measureText(getText().toString()) > getAvailableWidth()) {
        return true;
      }
    }catch(Exception e){

    }
    return false;
  }

  private void init(Context context, AttributeSet attrs, int defStyle) {
    // Load attributes
    mBackgroundTintHelper = new SkinCompatBackgroundHelper(this);
    mBackgroundTintHelper.loadFromAttributes(attrs, defStyle);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Skin);
    if(a != null){
      // 2 and 3 are index positions within the Skin styleable array, and 0 is the fallback when an
      // attribute is absent.
      nightTextColor = a.getColor(2, 0);
      textColor = a.getColor(3, 0);
      a.recycle();
    }
    applySkin();
  }

  @Override
  public void applySkin() {
    if (mBackgroundTintHelper != null) {
      mBackgroundTintHelper.applySkin();
    }
    try{
      // 0 stands for "not set" here, so both colors must be given before the skin changes the text
      // color. A color value of 0 is therefore treated as missing.
      if(textColor != 0 && nightTextColor != 0) {
        // The default skin uses textColor and any other skin uses nightTextColor.
        boolean isDefault = SkinCompatResources.getInstance().isDefaultSkin();
        if (isDefault) {
          setTextColor(textColor);
        } else {
          setTextColor(nightTextColor);
        }
      }
    }catch(Exception e){

    }

  }

  @Override
  public void setBackgroundResource(int resId) {
    super.setBackgroundResource(resId);
    if (mBackgroundTintHelper != null) {
      mBackgroundTintHelper.onSetBackgroundResource(resId);
    }

  }
}
