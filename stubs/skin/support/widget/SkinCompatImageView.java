// Stand-in for Android-skin-support (not served): an ImageView that takes its background and image resources from the current skin.
package skin.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import skin.support.content.res.SkinCompatResources;

public class SkinCompatImageView extends AppCompatImageView implements SkinCompatSupportable {
    private SkinCompatBackgroundHelper mBackgroundTintHelper;
    /** The image resource shown, or 0 once an image was set in another way (bitmap, drawable). */
    private int mSrcResId;
    private String mAppliedSkin;

    public SkinCompatImageView(Context context) {
        this(context, null);
    }

    public SkinCompatImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinCompatImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBackgroundTintHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr);
        // Only android:src is read here, while the library's image helper also reads
        // app:srcCompat, so an image given by srcCompat keeps its default version when the skin
        // changes.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src}, defStyleAttr, 0);
        try {
            mSrcResId = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
        mAppliedSkin = "";
        if (!SkinCompatResources.getInstance().isDefaultSkin()) {
            mBackgroundTintHelper.applySkin();
            applyImageSkin();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(SkinCompatResources.getTargetResId(getContext(), resId));
        mSrcResId = resId;
        mAppliedSkin = SkinCompatResources.getInstance().getSkinName();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mSrcResId = 0;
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
        applyImageSkin();
    }

    private void applyImageSkin() {
        if (mSrcResId != 0 && !SkinCompatResources.getInstance().getSkinName().equals(mAppliedSkin)) {
            setImageResource(mSrcResId);
        }
    }
}
