// Stand-in for Android-skin-support (not served): switches between the default skin and the app's built-in skins, remembers the choice and re-skins every open activity.
package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import skin.support.app.SkinLayoutInflater;
import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

public class SkinCompatManager {
    private static final String PREFS_NAME = "skin_support";
    private static final String KEY_SKIN_NAME = "skin_name";
    private static SkinCompatManager sInstance;
    private final SharedPreferences mPreferences;
    private final List<SkinLayoutInflater> mInflaters = new ArrayList<>();
    private final Set<Activity> mActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private boolean mSkinStatusBarColorEnable = true;
    private boolean mSkinWindowBackgroundEnable = true;

    private SkinCompatManager(Application application) {
        mPreferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Unlike the library, which installs a skin-aware layout inflater factory on each new
        // activity, these callbacks only record the activity and skin its window, and no factory
        // is installed here.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
                applyWindowSkin(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }
        });
    }

    /** Sets skinning up for the whole app; activities are followed as they are created. */
    public static SkinCompatManager withoutActivity(Application application) {
        if (sInstance == null) {
            sInstance = new SkinCompatManager(application);
        }
        return sInstance;
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    public SkinCompatManager addInflater(SkinLayoutInflater inflater) {
        mInflaters.add(inflater);
        return this;
    }

    public List<SkinLayoutInflater> getInflaters() {
        return mInflaters;
    }

    public SkinCompatManager setSkinStatusBarColorEnable(boolean enable) {
        mSkinStatusBarColorEnable = enable;
        return this;
    }

    public SkinCompatManager setSkinWindowBackgroundEnable(boolean enable) {
        mSkinWindowBackgroundEnable = enable;
        return this;
    }

    /** Loads the skin chosen last time. */
    public void loadSkin() {
        loadSkin(mPreferences.getString(KEY_SKIN_NAME, ""), 0);
    }

    /**
     * Makes skinName the current skin and re-skins every open activity, also when the skin is
     * unchanged. Skins are built into the app (see SkinCompatResources), which is the only loading
     * strategy here, so strategy is not consulted.
     */
    public void loadSkin(String skinName, int strategy) {
        // The skin is applied at once on the calling thread, unlike the library, which loads it in
        // a background task and can report through a listener.
        SkinCompatResources.getInstance().setSkinName(skinName);
        mPreferences.edit().putString(KEY_SKIN_NAME, SkinCompatResources.getInstance().getSkinName()).apply();
        // Views are re-skinned by walking each window's view tree, where the library instead
        // notifies its registered skin observers.
        for (Activity activity : new ArrayList<>(mActivities)) {
            applyWindowSkin(activity);
            applySkin(activity.getWindow().getDecorView());
        }
    }

    public void restoreDefaultTheme() {
        loadSkin("", 0);
    }

    private void applyWindowSkin(Activity activity) {
        Window window = activity.getWindow();
        if (mSkinWindowBackgroundEnable) {
            int resId = themeResourceId(activity, android.R.attr.windowBackground);
            if (resId != 0) {
                window.setBackgroundDrawable(SkinCompatResources.getDrawable(activity, resId));
            }
        }
        if (mSkinStatusBarColorEnable) {
            int resId = themeResourceId(activity, android.R.attr.statusBarColor);
            if (resId != 0) {
                window.setStatusBarColor(SkinCompatResources.getColorStateList(activity, resId).getDefaultColor());
            }
        }
    }

    private static int themeResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    private static void applySkin(View view) {
        if (view instanceof SkinCompatSupportable) {
            ((SkinCompatSupportable) view).applySkin();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i));
            }
        }
    }
}
