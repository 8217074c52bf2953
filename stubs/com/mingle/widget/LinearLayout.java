// Stand-in for the com.mingle widget library (not served): a LinearLayout that the skin helpers style with LinearLayoutSkinHelper.
package com.mingle.widget;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context) {
        super(context);
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
