// Stand-in for Android-skin-support (not served): this stand-in has no skin-aware CardView views, so these tags are inflated by AppCompat as usual.
package skin.support.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SkinCardViewInflater implements SkinLayoutInflater {
    @Override
    public View createView(Context context, String name, AttributeSet attrs) {
        return null;
    }
}
