/*
 * A RatingBar whose height can be set to that of one of two star images, chosen by a style
 * attribute read only in the two-argument constructor.
 */
package com.almelia.news.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.almelia.news.R;

public class CustomRatingBar extends RatingBar {

    private boolean isSmall = true;

    public CustomRatingBar(Context context) {
        super(context);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomRatingBar, 0, 0);

        try {
            // The first CustomRatingBar attribute picks "small" or "big", and any other value
            // keeps the default. When the attribute is absent, the exception raised inside the try
            // is swallowed and isSmall stays true.
            String style = ta.getString(0);
            if (style.equals("small"))
                isSmall = true;
            else if (style.equals("big"))
                isSmall = false;
            Log.v("style", style);
        } catch (Exception e) {

        }
        ta.recycle();
    }

    public CustomRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void resetHeight() {
        Bitmap bm = null;
        if (!isSmall)
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.score);
        else
            bm = BitmapFactory.decodeResource(getResources(), R.drawable.score_small);
        // Layout params must already be assigned; the height becomes the decoded image's pixel
        // height.
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.height = bm.getHeight();
        this.setLayoutParams(lp);
    }
}
