// Stand-in for Android-skin-support (not served): gives a view the current skin's version of its background resource.
package skin.support.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import skin.support.content.res.SkinCompatResources;

public class SkinCompatBackgroundHelper {
    private final View mView;
    private int mBackgroundResId;
    /** The skin the background was last taken from; the view is inflated in the default skin. */
    private String mAppliedSkin = "";

    public SkinCompatBackgroundHelper(View view) {
        mView = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = mView.getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.background}, defStyleAttr, 0);
        try {
            mBackgroundResId = a.getResourceId(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** Call after the view's own setBackgroundResource, which showed the default version. */
    public void onSetBackgroundResource(int resId) {
        mBackgroundResId = resId;
        mAppliedSkin = "";
        applySkin();
    }

    public void applySkin() {
        String skinName = SkinCompatResources.getInstance().getSkinName();
        if (mBackgroundResId == 0 || skinName.equals(mAppliedSkin)) {
            return;
        }
        mAppliedSkin = skinName;
        int left = mView.getPaddingLeft();
        int top = mView.getPaddingTop();
        int right = mView.getPaddingRight();
        int bottom = mView.getPaddingBottom();
        mView.setBackground(SkinCompatResources.getDrawable(mView.getContext(), mBackgroundResId));
        mView.setPadding(left, top, right, bottom);
    }
}
