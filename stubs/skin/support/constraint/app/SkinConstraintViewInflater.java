// Stand-in for Android-skin-support (not served): this stand-in has no skin-aware ConstraintLayout views, so these tags are inflated by AppCompat as usual.
package skin.support.constraint.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import skin.support.app.SkinLayoutInflater;

public class SkinConstraintViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
