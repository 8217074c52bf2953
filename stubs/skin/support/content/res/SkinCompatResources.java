// Stand-in for Android-skin-support (not served): the current skin, and the app's own resource that stands for a resource in that skin.
package skin.support.content.res;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Skins are built into the app: in the skin named N, a resource X is replaced by the app's
 * resource X_N of the same type when there is one. The default skin has no name.
 */
public class SkinCompatResources {
    private static final SkinCompatResources sInstance = new SkinCompatResources();
    private String mSkinName = "";

    public static SkinCompatResources getInstance() {
        return sInstance;
    }

    public boolean isDefaultSkin() {
        return mSkinName.isEmpty();
    }

    public String getSkinName() {
        return mSkinName;
    }

    public void setSkinName(String skinName) {
        mSkinName = skinName == null ? "" : skinName;
    }

    public static int getTargetResId(Context context, int resId) {
        String skinName = sInstance.mSkinName;
        if (skinName.isEmpty() || resId == 0) {
            return resId;
        }
        Resources resources = context.getResources();
        try {
            int skinResId = resources.getIdentifier(resources.getResourceEntryName(resId) + "_" + skinName,
                    resources.getResourceTypeName(resId), resources.getResourcePackageName(resId));
            return skinResId != 0 ? skinResId : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, getTargetResId(context, resId));
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        return AppCompatResources.getColorStateList(context, getTargetResId(context, resId));
    }
}
