/*
 * Skin-aware TextView that adjusts its text color, background and compound drawables for gray mode
 * and for skin changes, and can center its text together with one side drawable. applyCoverSkin
 * runs at construction, on every applySkin and after setBackgroundColor. In gray mode with
 * isNeedGray set, it desaturates the background and drawables and picks a gray text color.
 * Otherwise it clears the background filter, then either clears the drawable filters under the
 * default skin or tints them with filterColor. onDraw does the centering when isReDrawables is
 * set.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.almelia.news.R;
import com.almelia.news.util.SkinConfig;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatTextView;

public class SkinTextView extends SkinCompatTextView {

    private int filterColor;
    private ColorStateList textColors;
    /**
     * A value of 1 makes gray mode use the main_tab_item_txtcolor_gray color state list instead of
     * a single gray.
     */
    public int mTextStyle = 0;
    public boolean isNeedGray = false;
    public boolean isReDrawables = false;

    public SkinTextView(Context context) {
        super(context);
        init(context, null);
    }

    public SkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SkinTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * 初始化皮肤
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // This reads the SkinImageView styleable: index 0 is filterColor (default 0x50000000),
            // index 1 is isNeedGray and index 2 is isReDrawables. With null attrs the field
            // defaults stay, which leaves filterColor at 0.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SkinImageView);
            if (array != null) {
                isNeedGray = array.getBoolean(1, false);
                isReDrawables = array.getBoolean(2, false);
                filterColor = array.getColor(0, 0x50000000);
                array.recycle();
            }
        }
        applyCoverSkin();
    }

    @Override
    public void applySkin() {
        super.applySkin();
        applyCoverSkin();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The skin pass is reapplied so that the gray filter, or its clearing, also covers the
        // background set here.
        applyCoverSkin();
    }

    /**
     * 应用封面皮肤
     */
    public void applyCoverSkin() {
        try {
            if (SkinConfig.isGray() && isNeedGray) {
                //处理灰色模式
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorFilter ft = new ColorMatrixColorFilter(cm);
                if (this.getBackground() != null) {
                    this.getBackground().setColorFilter(ft);
                }
                if (this.getCompoundDrawables() != null && this.getCompoundDrawables().length > 0) {
                    for (Drawable drawable : this.getCompoundDrawables()) {
                        if (drawable != null) {
                            drawable.setColorFilter(ft);
                        }
                    }
                }
                // Text that currently shows either highlight color, day or night, becomes
                // SkinConfig.getGrayTextColor(), and any other text becomes Color.GRAY.
                if (mTextStyle == 1) {
                    this.setTextColor(this.getResources().getColorStateList(R.color.main_tab_item_txtcolor_gray));
                } else if (this.getCurrentTextColor() == this.getResources().getColor(R.color._hightlightToNight) ||
                        this.getCurrentTextColor() == this.getResources().getColor(R.color._hightlightToNight_night)) {
                    this.setTextColor(SkinConfig.getGrayTextColor());
                } else {
                    this.setTextColor(Color.GRAY);
                }
            } else {
                // This reapplies the current color list and keeps its per-state colors.
                textColors = this.getTextColors();
                if (textColors != null) {
                    this.setTextColor(textColors);
                }
                if (this.getBackground() != null) {
                    this.getBackground().clearColorFilter();
                }
                if (SkinCompatResources.getInstance().isDefaultSkin()) {
                    if (this.getCompoundDrawables() != null && this.getCompoundDrawables().length > 0) {
                        for (Drawable drawable : this.getCompoundDrawables()) {
                            if (drawable != null) {
                                drawable.clearColorFilter();
                            }
                        }
                    }
                } else {
                    if (this.getCompoundDrawables() != null && this.getCompoundDrawables().length > 0) {
                        for (Drawable drawable : this.getCompoundDrawables()) {
                            if (drawable != null) {
                                // SRC_ATOP keeps each drawable's shape and paints filterColor over
                                // its opaque pixels, and a new filter object is made for each
                                // drawable.
                                drawable.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isReDrawables) {
            Drawable[] drawables = getCompoundDrawables();
            if (drawables != null) {
                // getCompoundDrawables returns left, top, right and bottom, so indexes 0 and 2 are
                // the left and right drawables.
                Drawable drawableLeft = drawables[0];
                Drawable drawableRight = drawables[2];
                if (drawableLeft != null || drawableRight != null) {
                    float textWidth = getPaint().measureText(getText().toString());
                    float drawablePadding = getCompoundDrawablePadding();
                    float drawableWidth = 0;
                    // The left drawable's width is used when both exist, so only one drawable is
                    // counted.
                    drawableWidth = drawableLeft != null ? drawableLeft.getIntrinsicWidth() : drawableRight.getIntrinsicWidth();
                    float bodyWidth = textWidth + drawablePadding + drawableWidth;
                    // For example, a width of 200, text of 100, padding of 10 and a drawable of 30
                    // give a body of 140. The right padding then becomes 60 and the canvas shifts
                    // 30 to the right, which centers the body.
                    setPadding(0, 0, (int) (getWidth() - bodyWidth), 0);
                    canvas.translate((getWidth() - bodyWidth) / 2, 0);
                }
            }
        }
        super.onDraw(canvas);
    }
}
