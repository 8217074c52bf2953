/*
 * Keeps one floating music view and moves it between activities, holding only a weak reference to
 * the current content FrameLayout. It registers with the app's music manager once, when it is
 * constructed, and forwards track, progress and play-state updates to the view. attach(Activity)
 * records the container, creates the view if needed and then positions it vertically.
 * detach(Activity) removes and drops the view, so the next attach builds a new one. The view
 * reports its position back through call, and desY carries that position into later attaches.
 */
package com.almelia.news.customview.floatingview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.almelia.news.BaseActivity;
import com.almelia.news.NewsApplication;
import com.almelia.news.model.Music;
import com.almelia.news.music.MusicCallback;
import com.almelia.news.util.Callback;
import com.almelia.news.util.ViewUtils;

import java.lang.ref.WeakReference;

public class FloatingViewManager implements IFloatingView, MusicCallback, Callback<Float> {
    /**
     * Main-thread handler, so remove can be called from any thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile makes the double-checked locking in get publish a fully built instance.
     */
    private static volatile FloatingViewManager mInstance;
    /**
     * Weak, so a finished activity's layout can be collected while the singleton lives on.
     */
    private WeakReference<FrameLayout> mContainer;
    private MusicFloatingView mFloatingView;
    private Music mMusic;

    private FloatingViewManager() {
        // Registered once, so music updates arrive even while no view exists; the setters below
        // then have no effect.
        NewsApplication.instance.getMusicManger().addMusicCallback(this);
    }

    public static FloatingViewManager get() {
        if (mInstance == null) {
            synchronized (FloatingViewManager.class) {
                if (mInstance == null) {
                    mInstance = new FloatingViewManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 移除悬浮窗口
     */
    public FloatingViewManager remove() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mFloatingView == null) {
                    return;
                }
                // The view is only removed from the layout when attached, but the reference is
                // dropped either way, so the next ensureFloatingView creates a new view.
                if (ViewCompat.isAttachedToWindow(mFloatingView)) {
                    if (getContainer() != null) {
                        getContainer().removeView(mFloatingView);
                    }
                }
                mFloatingView = null;
            }
        });
        return this;
    }

    /**
     * 新建FloatingView
     */
    private void ensureFloatingView() {
        // Expects a container to be recorded already, since its context is used to build the view.
        synchronized (this) {
            if (mFloatingView != null) {
                return;
            }
            mFloatingView = new MusicFloatingView(getContainer().getContext());
            mFloatingView.setLayoutParams(getParams());
            mFloatingView.floatCallback = this;
            // The view is added only if the weakly held container is still alive.
            addViewToWindow(mFloatingView);
        }
    }

    /**
     * 绑定到指定Activity,必须绑定Activity
     */
    @Override
    public FloatingViewManager attach(final Activity activity) {
        // With no view yet, this call only records the container; ensureFloatingView then creates
        // and adds the view.
        attach(getRootView(activity));
        ensureFloatingView();
        setMusicFloatViewData(NewsApplication.instance.getMusicManger().getMusic());
        // Deferred until after layout, so getHeight returns the measured height.
        mFloatingView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // -1 means no position has been saved yet, so the view is placed marginBottom
                    // above the bottom edge of the screen.
                    if (desY == -1) {
                        desY = ViewUtils.getScreenRealHeight(activity) - mFloatingView.marginBottom - mFloatingView.getHeight();
                    }
                    /** [0,statusBarHeight) */
                    if (desY < mFloatingView.mStatusBarHeight) {
                        desY = mFloatingView.mStatusBarHeight;
                    }
                    // Clamped into [statusBarHeight, screenHeight - marginBottom - height]. With a
                    // 2000 px screen, 150 px margin and 100 px height, a saved 1900 becomes 1750.
                    if (desY > (mFloatingView.mScreenHeight - mFloatingView.marginBottom - mFloatingView.getHeight())) {
                        desY = (mFloatingView.mScreenHeight - mFloatingView.marginBottom - mFloatingView.getHeight());
                    }
                    if (mFloatingView != null)
                        mFloatingView.setY(desY);
                } catch (Exception e) {
                }
            }
        });
        return this;
    }

    /**
     * 在指定视图中显示
     */
    @Override
    public FloatingViewManager attach(FrameLayout container) {
        if (container == null || mFloatingView == null) {
            mContainer = new WeakReference<>(container);
            return this;
        }
        if (mFloatingView.getParent() == container) {
            return this;
        }
        // A view can have only one parent, so it is taken out of the recorded container before
        // being added to the new one.
        if (getContainer() == null || mFloatingView.getParent() != getContainer()) {
            mContainer = new WeakReference<>(container);
        } else {
            getContainer().removeView(mFloatingView);
            mContainer = new WeakReference<>(container);
        }
        container.addView(mFloatingView);
        return this;
    }

    /**
     * 从指定Activity移除
     */
    @Override
    public FloatingViewManager detach(Activity activity) {
        detach(getRootView(activity));
        mFloatingView = null;
        return this;
    }

    @Override
    public FloatingViewManager detach(FrameLayout container) {
        if (mFloatingView != null) {
            if (container != null && ViewCompat.isAttachedToWindow(mFloatingView)) {
                container.removeView(mFloatingView);
            }
        }
        // The recorded container is forgotten only if it is the one being detached, so detaching
        // an old layout leaves the current one alone.
        if (getContainer() == container) {
            mContainer = null;
        }
        return this;
    }

    private void addViewToWindow(View view) {
        if (getContainer() == null) {
            return;
        }
        getContainer().addView(view);
    }

    private FrameLayout getContainer() {
        if (mContainer == null) {
            return null;
        }
        return mContainer.get();
    }

    private FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Anchored bottom-left; the vertical position is set afterwards with setY in attach.
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        return params;
    }

    private FrameLayout getRootView(Activity context) {
        if (context == null)
            return null;
        try {
            // Returns the activity's content FrameLayout, or null if lookup or the cast throws.
            return (FrameLayout) context.getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setMusicFloatViewData(Music music) {
        // Also called when no view exists; the resulting exception is swallowed, so such calls do
        // nothing.
        try {
            mFloatingView.setData(music);
            setMusicFloatViewMusicState(NewsApplication.instance.getMusicManger().getStatus());
        } catch (Exception e) {
        }

    }

    public void setMusicFloatViewProgress(int progress) {
        try {
            mFloatingView.setProgress(progress);
        } catch (Exception e) {
        }
    }

    public void setMusicFloatViewMusicState(int musicState) {
        try {
            mFloatingView.setMusicState(musicState);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDuration(int duration) {

    }

    @Override
    public void onCountdown(long countdown) {

    }

    @Override
    public void onBufferingPercent(int percent) {

    }

    @Override
    public void onCurrentProgress(int progress, int duration) {
        // Converted to a whole percentage; 30000 ms of 120000 ms gives 25.
        setMusicFloatViewProgress(progress * 100 / duration);
    }

    @Override
    public void onCurrentMusic(Music music) {
        setMusicFloatViewData(music);
    }

    @Override
    public void onPlayerMode(int mode) {

    }

    @Override
    public void onPlayerStatus(int status, float speed, int state) {
        setMusicFloatViewMusicState(status);
    }


    float desY = -1;

    /**
     * Set as the view's floatCallback. The Float is kept as desY, which the next attach clamps and
     * applies.
     */
    @Override
    public void call(Float y) {
        desY = y;
    }

    public MusicFloatingView getmFloatingView() {
        return mFloatingView;
    }

    public void postShowMiniView(int delay) {
        try {
            if (mFloatingView != null && NewsApplication.instance.getMusicManger().isShowFloatView())
                mFloatingView.postShowMiniView(delay);
        } catch (Exception e) {
        }
    }

    public static void close(Context context) {
        // Resets the player and tells a BaseActivity to hide its floating view; any other context
        // only gets the reset.
        NewsApplication.instance.getMusicManger().resetPlayer();
        try {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).setFloatView(false);
            }
        } catch (Exception e) {

        }
    }

}
