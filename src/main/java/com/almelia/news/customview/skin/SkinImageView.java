/*
 * Skin-aware ImageView that either loads a per-skin image URL or tints its image for the current
 * skin, and can draw a badge bitmap near its lower-right corner. When both URLs are set,
 * applyCoverSkin loads the matching URL through Universal Image Loader and skips all filtering.
 * Otherwise it applies grayscale in gray mode, no filter under the default skin, or filterColor
 * under any other skin. onDraw draws the badge after the normal image once addUserV(true) has been
 * called.
 */
package com.almelia.news.customview.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;
import com.almelia.news.util.BitmapUtils;
import com.almelia.news.util.SkinConfig;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatImageView;

public class SkinImageView extends SkinCompatImageView {

    private int filterColor;
    public boolean isNeedGray = false;
    private boolean isAddV = false;
    /**
     * This is the cached badge bitmap, and drawUserV replaces it with the scaled result on each
     * draw.
     */
    private Bitmap vBitmap;
    private Matrix mMatrix;
    private int shipWidth;
    private int shipHeight;
    private String defaultUrl;
    private String nightUrl;

    public SkinImageView(Context context) {
        super(context);
        init(context, null);
    }

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SkinImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Both URLs must be non-empty for the URL path to be used, and the image loads at once for the
     * current skin.
     */
    public void setImageUrl(String defaultUrl, String nightUrl) {
        this.defaultUrl = defaultUrl;
        this.nightUrl = nightUrl;
        loadImage();
    }

    private boolean loadImage() {
        if (!TextUtils.isEmpty(defaultUrl) && !TextUtils.isEmpty(nightUrl)) {
            String loadUrl = SkinCompatResources.getInstance().isDefaultSkin() ? defaultUrl : nightUrl;
            // Filters are cleared so a grayscale or tint from an earlier pass does not stay on the
            // loaded image.
            this.clearColorFilter();
            if (this.getBackground() != null) {
                this.getBackground().clearColorFilter();
            }
            ImageLoader.getInstance().displayImage(loadUrl, this, NewsApplication.unImageOnLoadingNoDisplayerOptions);
            return true;
        }
        return false;
    }

    /**
     * 初始化皮肤
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        mMatrix = new Matrix();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SkinImageView);
        if (array != null) {
            isNeedGray = array.getBoolean(1, false);
            // filterColor defaults to 0x50000000 when attribute index 0 is absent, and isNeedGray
            // comes from index 1.
            filterColor = array.getColor(0, 0x50000000);
            array.recycle();
        } else {
            filterColor = 0x50000000;
        }
        applyCoverSkin();
    }

    @Override
    public void applySkin() {
        super.applySkin();
        applyCoverSkin();
    }

    /**
     * 应用封面皮肤
     */
    public void applyCoverSkin() {
        try {
            // A successful URL load bypasses every filter below, including grayscale mode.
            if (loadImage()) {
                return;
            }

            if (SkinConfig.isGray() && isNeedGray) {
                //处理灰色模式
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorFilter ft = new ColorMatrixColorFilter(cm);
                this.setColorFilter(ft);
                if (this.getBackground() != null) {
                    this.getBackground().setColorFilter(ft);
                }
            } else {
                if (this.getBackground() != null) {
                    this.getBackground().clearColorFilter();
                }

                if (SkinCompatResources.getInstance().isDefaultSkin()) {
                    this.clearColorFilter();
                } else {
                    // ImageView applies an int color filter in SRC_ATOP mode, so the translucent
                    // filterColor shades the image's opaque pixels.
                    this.setColorFilter(filterColor);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置filter color
     *
     * @param filterColor
     */
    public void setFilterColor(int filterColor) {
        // This reapplies at once but has no visible effect while URL loading is active or under
        // the default skin.
        this.filterColor = filterColor;
        applyCoverSkin();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawUserV(canvas);
    }

    public void addUserV(boolean isAddV) {
        this.isAddV = isAddV;
        //强制重绘View
        this.postInvalidate();
    }

    /**
     * 画V(头像外的一个V)
     *
     * @param canvas
     */
    private void drawUserV(Canvas canvas) {
        try {
            if (!isAddV) {
                return;
            }
            getvBitmap();
            mMatrix.reset();

            int width = getWidth();
            // Integer division happens before the float conversion. For example, a width of 70
            // gives 70*5/7 = 50, and the same offset is used on both axes because only the width
            // is read.
            float target = width * 5 / 7;
            mMatrix.setTranslate(target, target);
            // The badge side is width/4, which is 17 for a width of 70, and the result replaces
            // the cached bitmap.
            vBitmap = BitmapUtils.scaleBitmap(vBitmap, width / 4, width / 4);
            if (vBitmap == null || vBitmap.isRecycled()) {
                return;
            }
            canvas.drawBitmap(vBitmap, mMatrix, null);
        } catch (Exception e) {
        }
    }

    private Bitmap getvBitmap() {
        try {
            // The user_v drawable is decoded only when nothing usable is cached, and its original
            // size is recorded in shipWidth and shipHeight.
            if (vBitmap == null || vBitmap.isRecycled()) {
                vBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_v);
                if (vBitmap != null && !vBitmap.isRecycled()) {

                    shipWidth = vBitmap.getWidth();
                    shipHeight = vBitmap.getHeight();
                }
            }
        } catch (Exception e) {
        }
        return vBitmap;
    }
}
