// Stand-in for Android-skin-support (not served): gives a text view the current skin's version of its text and hint colour resources.
package skin.support.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import skin.support.content.res.SkinCompatResources;

public class SkinCompatTextHelper {
    private final TextView mView;
    private int mTextColorResId;
    private int mTextColorHintResId;

    public SkinCompatTextHelper(TextView view) {
        mView = view;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = mView.getContext().obtainStyledAttributes(attrs,
                new int[]{android.R.attr.textColor, android.R.attr.textColorHint}, defStyleAttr, 0);
        try {
            mTextColorResId = a.getResourceId(0, 0);
            mTextColorHintResId = a.getResourceId(1, 0);
        } finally {
            a.recycle();
        }
    }

    /** Sets the colours again from their resources, which also undoes colours set in code since. */
    public void applySkin() {
        if (mTextColorResId != 0) {
            mView.setTextColor(SkinCompatResources.getColorStateList(mView.getContext(), mTextColorResId));
        }
        if (mTextColorHintResId != 0) {
            mView.setHintTextColor(SkinCompatResources.getColorStateList(mView.getContext(), mTextColorHintResId));
        }
    }
}
