/*
 * Base activity for the app's screens: it sets up the window, status and navigation bar colours, a
 * reload panel and an optional loading overlay, then calls subclass hooks in a fixed order. On
 * resume and pause it registers and unregisters a connectivity receiver, starts and ends analytics
 * tracking, and shows or hides the floating view. The receiver records the current network kind in
 * GlobleData and shows a toast when it changes. Subclasses tune behaviour through flags such as
 * noInitOther, shouldRegisterConnectivetyActition, isNeedFloadView and noCancelRequest, and
 * through overridable hooks such as isNeedStatistical and isNeedUpdataToNet.
 */
package com.almelia.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.almelia.news.common.GlobleData;
import com.almelia.news.customview.ReloadView;
import com.almelia.news.customview.floatingview.FloatingViewManager;
import com.almelia.news.model.RefreshEvent;
import com.almelia.news.util.Callback;
import com.almelia.news.util.NetWorkUtils;
import com.almelia.news.util.PhoneManager;
import com.almelia.news.util.ReadDurStatisticalUtil;
import com.almelia.news.util.ReadLogStatisticalUtil;
import com.almelia.news.util.RxUtils;
import com.almelia.news.util.SPUtils;
import com.almelia.news.util.SkinConfig;
import com.almelia.news.util.ToastUtil;
import com.almelia.news.util.ViewUtils;
import com.almelia.news.util.task.FinishActivityTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity统一管理的基类
 */

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Unique per instance: the class's toString (which starts with "class ") plus "_" and the
     * creation time in milliseconds. finish passes it to FinishActivityTask.
     */
    private String activityFlag;
    /**
     * Holds the simple class name; onResume and onPause pass it as the analytics page name.
     */
    protected StringBuilder activityNameuilder;
    protected Activity mActivity;
    /**
     * Top offset for the reload panel, computed in addReloadView as the top bar height plus the
     * status bar height.
     */
    protected int topMargin;
    /** Set by ImageDestinationActivity (older version's screen); nothing here reads it. */
    protected boolean showNightView;
    /**
     * 网络不可用
     */
    public static final int SHOHWNETWORK = 2;
    /**
     * 错误
     */
    public static final int SHOHWRELOAD = 1;
    /**
     * The loading overlay container; non-null only while it is attached to the decor view.
     */
    private FrameLayout loadingLayoutBase;
    private boolean isFirstLoading = true;
    /**
     * While true, dispatchTouchEvent consumes every touch, so the screen underneath can't be used
     * while loading.
     */
    private boolean isLoading = false;
    /**
     * 是否使用沉浸式状态栏
     * true: 可使用
     * false:不使用
     */
    public boolean useTranslucentStatusBar = true;
    /**
     * Subclasses can set this false to skip registering the network receiver; onPause checks the
     * same flag, so registration and unregistration stay paired.
     */
    protected boolean shouldRegisterConnectivetyActition = true;
    /**
     * Bottom offset passed with topMargin whenever the reload panel is shown.
     */
    protected int bottomMargin = 0;
    private ReloadView reloadView;
    OrientationEventListener mOrientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: the content view must exist before fitSystemWindow reads its
        // first child and before getViews, bindListener and getData run.
        super.onCreate(savedInstanceState);
        mActivity = this;
        activityFlag = getClass().toString() + "_" + System.currentTimeMillis();
        activityNameuilder = new StringBuilder().append(getClass().getSimpleName());
        boolean direction = (boolean) SPUtils.get(mActivity, "LockDirection", false);
        // Portrait is forced on anything smaller than a large screen, and on large screens when
        // the LockDirection preference is true. For example, a phone always gets portrait, and a
        // tablet with LockDirection false keeps free rotation.
        if (!isPad() || direction) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ViewUtils.setNotchInScreenIsUsed(this);
        changeStatusBarTextColor(false);
        setActivityContentView();
        changeStatusBarColor();
        // The reload panel is added to the decor view after the content view, so it sits above the
        // content.
        addReloadView();
        fitSystemWindow();
        getViews();
        bindListener();
        getData();
        if (!noInitOther) {
            PushAgent mPushAgent = PushAgent.getInstance(this);
            mPushAgent.onAppStart();
        }
        // Seeds the night mode so that onConfigurationChanged only reacts to a real change.
        mCurrentNightMode = PhoneManager.getSystemDarkModeStatusCode(this);
    }

    public Boolean isPad() {
        // True when the screen size class is large or extra large.
        Boolean isPad = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        Log.e("isPad", "isPad: " + isPad);
        return isPad;
    }

    public void setFloatView(boolean isVisible) {
        try {
            // A failure in the floating-view manager is swallowed so that lifecycle calls go on.
            if (isNeedFloadView) {
                // The view is attached only when asked to be visible and the music manager says
                // the float view should show; in every other case it is detached.
                if (isVisible && NewsApplication.instance.getMusicManger().isShowFloatView())
                    FloatingViewManager.get().attach(this);
                else FloatingViewManager.get().detach(this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Subclasses must set the content view here; onCreate calls it before any other hook.
     */
    public abstract void setActivityContentView();

    public void bindListener() {
    }

    public void getViews() {
    }

    public void getData() {
    }

    /**
     * When overridden to return true, the network receiver uploads read logs each time a usable
     * connection is reported.
     */
    protected boolean isNeedUpdataToNet() {
        return false;
    }

    /**
     * 是否需要阅读时长统计
     */
    protected boolean isNeedStatistical() {
        return false;
    }

    /**
     * 不初始化一些监听网络变化、友盟统计以及并unregisterEventBus（）不做取消
     */
    protected boolean noInitOther = false;
    public boolean isNeedFloadView = true;

    @Override
    public <T extends View> T findViewById(int id) {
        // Any exception from the lookup is swallowed and turns into a null result.
        try {
            return super.findViewById(id);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("JavaReflectionMemberAccess")
    @NonNull
    @Override
    public AppCompatDelegate getDelegate() {
        // Prefers the skin-aware delegate. If that throws, it falls back to the standard delegate,
        // and it returns null only if both throw.
        try {
            return SkinAppCompatDelegateImpl.get(this, this);
        } catch (Exception e) {
        }

        try {
            return super.getDelegate();
        } catch (Exception e) {
        }
        return null;
    }

    private int mCurrentNightMode = Configuration.UI_MODE_NIGHT_NO;

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        //我们可以在这里监听到中途的状态变换
        super.onConfigurationChanged(newConfig);
        // Keeps only the night bits of uiMode. A value other than NO or YES still updates the
        // stored mode but does not change the skin.
        final int newNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (newNightMode != mCurrentNightMode) {
            mCurrentNightMode = newNightMode;
            switch (mCurrentNightMode) {
                case Configuration.UI_MODE_NIGHT_NO:// 日间模式
                    systemChangeSkin(false);
                    break;
                case Configuration.UI_MODE_NIGHT_YES:// 夜间模式
                    systemChangeSkin(true);
                    break;
            }
        }
    }

    /**
     * 系统日夜间模式切换改变app日间模式
     */
    protected void systemChangeSkin(boolean isDarkMode) {
        // The system style, the app skin style and the skin refresh are all updated before the
        // per-activity changeSkin hook runs.
        SkinConfig.setSystemStyle(isDarkMode);
        SkinConfig.setSkinStyle(isDarkMode);
        SkinConfig.refreshSkin();
        changeSkin(isDarkMode);
    }

    /**
     * 需要动态监听更改皮肤的重写该方法
     */
    public void changeSkin(boolean isDarkMode) {
        // Passes the inverse of isDarkMode as the text-colour flag, so a light skin gets the
        // opposite text setting from a dark one.
        changeStatusBarTextColor(true, !isDarkMode);
        changeStatusBarColor(isDarkMode);
    }

    protected void fitSystemWindow() {
        ViewGroup mContentView = (ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT);
        // Only the first child of the content frame is marked to fit system windows, which is the
        // view set by setActivityContentView.
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mChildView.setFitsSystemWindows(true);
        }
    }

    protected void changeStatusBarTextColor(boolean isChangeSkin) {
        // The text colour is applied only when isChangeSkin is true; with false the call sets
        // nothing.
        changeStatusBarTextColor(isChangeSkin, !PhoneManager.isAppDark());
    }

    private void changeStatusBarTextColor(boolean isChangeSkin, boolean isDarkMode) {
        if (isChangeSkin) ViewUtils.setStatusBarTextColor(mActivity, getWindow(), isDarkMode);
    }

    public void changeStatusBarColor() {
        changeStatusBarColor(PhoneManager.isAppDark());
    }

    private void changeStatusBarColor(boolean isAppChangeSkin) {
        if (isAppChangeSkin) {
            // The app's dark setting selects a dark status and navigation bar; otherwise both are
            // white.
            changeStatusBarColor(R.color._333333, 0XFF1D1D1E);
            ViewUtils.setNavigationBarColor(this, 0XFF1D1D1E);
        } else {
            changeStatusBarColor(R.color.white, 0XFFffffff);
            ViewUtils.setNavigationBarColor(this, 0XFFffffff);
        }
    }

    protected void changeStatusBarColor(int color, int textColor) {
        // Whether the bar is translucent comes from useTranslucentStatusBar, which subclasses can
        // switch off.
        ViewUtils.changeStatusBarColor(useTranslucentStatusBar, this, color, textColor);
    }


    public boolean isShowNoNet() {
        // When no data connection exists, it shows the reload panel in its no-network form, drops
        // the loading overlay and keeps later overlays off.
        if (!NetWorkUtils.dataConnected(getApplicationContext())) {
            setReloadViewVisible(SHOHWNETWORK);
            removeLoadingView(false);
            return true;
        }
        return false;
    }

    public void setReloadViewGone() {
        try {
            // Before addReloadView has made the panel it is null, and the call returns quietly.
            if (reloadView == null) return;
            reloadView.setGone();
        } catch (Exception e) {
        }
    }

    public void setReloadViewVisible(int type) {
        try {
            // Uses the margins so the panel leaves room for the top bar and any bottom area.
            reloadView.setVisible(type, topMargin, bottomMargin);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read-duration statistics resume only for subclasses that opt in through
        // isNeedStatistical.
        if (isNeedStatistical())
            ReadDurStatisticalUtil.getInstance().onResume();
        if (!noInitOther) {
            if (shouldRegisterConnectivetyActition) {
                try {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                    intentFilter.addAction("android.net.wifi.STATE_CHANGE");
                    // Registering again while already registered is not checked; any exception is
                    // swallowed.
                    registerReceiver(this.myNetReceiver, intentFilter);
                } catch (Exception e) {
                }
            }
            MobclickAgent.onPageStart(activityNameuilder.toString());
            MobclickAgent.onResume(this);
            // Re-syncs the skin with the system setting each time the screen resumes.
            SkinConfig.setSkinWithSystem(this, false);
        }
        setFloatView(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isNeedStatistical()) ReadDurStatisticalUtil.getInstance().onPause();
        if (!noInitOther) {
            if (shouldRegisterConnectivetyActition) {
                try {
                    if (this.myNetReceiver != null) {
                        // The matching unregister for onResume; it throws if the receiver was
                        // never registered, and the catch absorbs that.
                        unregisterReceiver(this.myNetReceiver);
                    }
                } catch (Exception e) {
                }
            }
            MobclickAgent.onPageEnd(activityNameuilder.toString());
            MobclickAgent.onPause(this);
        }
        setFloatView(false);
    }

    private NetworkInfo netInfo;
    private ConnectivityManager mConnectivityManager;

    /**
     * Looks up the service once and caches it; later calls return the cached instance.
     */
    private ConnectivityManager getConnectivityManager() {
        try {
            if (this.mConnectivityManager == null) {
                this.mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
        }
        return this.mConnectivityManager;
    }

    private BroadcastReceiver myNetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Only the connectivity action is handled. Wi-Fi state broadcasts reach the
                // receiver but fall through without doing anything.
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    BaseActivity.this.netInfo = BaseActivity.this.getConnectivityManager()
                            .getActiveNetworkInfo();
                    if ((BaseActivity.this.netInfo != null)
                            && (BaseActivity.this.netInfo.isAvailable())) {
                        BaseActivity.this.netInfo.getTypeName();

                        if (BaseActivity.this.netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            // A toast shows only when a previous type was recorded (not -1) and it
                            // differs from the new one. For example, going from 2 to Wi-Fi shows a
                            // toast and stores 1, while the first event after start only stores
                            // the value.
                            if (GlobleData.gettCurrentNetWorkType() != -1
                                    && GlobleData.gettCurrentNetWorkType() != 1) {
                                //wifi 网络已连接
                                ToastUtil.showToast("网络状态:WIFI");
                            }
                            GlobleData.setCurrentNetWorkType(1);
                        } else if (BaseActivity.this.netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                            // Ethernet records type 2 and never shows a toast.
                            if (GlobleData.gettCurrentNetWorkType() != -1) {
                                GlobleData.gettCurrentNetWorkType();
                            }
                            GlobleData.setCurrentNetWorkType(2);
                        } else if (BaseActivity.this.netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            // Because ethernet also stores 2, moving from ethernet to mobile shows
                            // no toast and posts no event. Moving from Wi-Fi (1) to mobile shows
                            // the toast and posts a RefreshEvent.
                            if (GlobleData.gettCurrentNetWorkType() != -1
                                    && GlobleData.gettCurrentNetWorkType() != 2) {
                                //手机 网络已连接
                                ToastUtil.showToast("网络状态:移动网络");
                                EventBus.getDefault().post(new RefreshEvent(100023));
                            }
                            GlobleData.setCurrentNetWorkType(2);
                        } else {
                            // Any other connected type counts as 0, the same value as a
                            // disconnect.
                            if (GlobleData.gettCurrentNetWorkType() != -1
                                    && GlobleData.gettCurrentNetWorkType() != 0) {
                                //网络连接异常
                                ToastUtil.showToast("网络连接异常");
                            }
                            GlobleData.setCurrentNetWorkType(0);
                        }
                        if (BaseActivity.this.isNeedUpdataToNet()) {
                            ReadLogStatisticalUtil.getInstance().uploadReadLogToNet(BaseActivity.this.mActivity);
                        }
                    } else {
                        //网络断开
                        if (GlobleData.gettCurrentNetWorkType() != -1
                                && GlobleData.gettCurrentNetWorkType() != 0) {
                            ToastUtil.showToast("网络断开请检查您的网络");
                        }
                        GlobleData.setCurrentNetWorkType(0);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    public void addLoadingView() {
        try {
            // Does nothing when an overlay already exists or after removeLoadingView(false) has
            // cleared isFirstLoading; setFirstLoading(true) allows it again.
            if (isFirstLoading && loadingLayoutBase == null) {
                isLoading = true;
                loadingLayoutBase = new FrameLayout(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // The container is centred and wraps its content; the inflated loading view has
                // its message area hidden.
                loadingLayoutBase.setBackgroundResource(R.drawable.loading_bg);
                params.gravity = Gravity.CENTER;
                loadingLayoutBase.setLayoutParams(params);


                View loadingView = LayoutInflater.from(this).inflate(R.layout.view_loading, null);
                loadingView.findViewById(R.id.layout_message).setVisibility(View.GONE);
                FrameLayout.LayoutParams viewparams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                viewparams.gravity = Gravity.CENTER;
                loadingView.setLayoutParams(viewparams);

                loadingLayoutBase.addView(loadingView);
                // 把加载框始终保持在最前
                getRootLayout().addView(loadingLayoutBase);
            }
        } catch (Exception e) {
        }
    }

    private void addReloadView() {
        try {
            // The panel is offset below the top bar and status bar.
            topMargin = (int) getResources().getDimension(R.dimen.top_bar_height) + PhoneManager.getStatusBarHeight(getApplicationContext());
            reloadView = new ReloadView(getApplicationContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            reloadView.setLayoutParams(params);
            getRootLayout().addView(reloadView);
            reloadView.setListener(new RxUtils.OnClickInterf() {
                @Override
                public void onViewClick(View v) {
                    // Clicking the panel calls the reloadData hook, which subclasses override to
                    // retry their loading.
                    reloadData();
                }
            });
            // The panel starts hidden and is shown only through setReloadViewVisible.
            reloadView.setGone();
        } catch (Exception e) {
        }
    }

    public void reloadData() {
    }

    private FrameLayout getRootLayout() {
        // Assumes the decor view is a FrameLayout; overlays added here cover the whole window, not
        // just the content area.
        return ((FrameLayout) getWindow().getDecorView());
    }

    public void removeLoadingView(boolean isFirstLoading) {
        try {
            // The argument is stored even when no overlay exists, so it controls whether a later
            // addLoadingView can show one.
            setFirstLoading(isFirstLoading);
            if (loadingLayoutBase != null) {
                // Clearing isLoading lets touches through to the screen again.
                isLoading = false;
                getRootLayout().removeView(loadingLayoutBase);
                loadingLayoutBase = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 用于区分是否第一次启动页面，第一次启动使用加载框
     *
     * @param isFirstLoading 是否第一次启动页面
     */
    public void setFirstLoading(boolean isFirstLoading) {
        this.isFirstLoading = isFirstLoading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Every touch asks the floating view manager to show its mini view, before the loading
            // check runs.
            if (isNeedFloadView) FloatingViewManager.get().postShowMiniView(100);
        } catch (Exception e) {
        }
        try {
            // Returning true marks the touch as handled, so views under the loading overlay never
            // receive it.
            if (isLoading) return true;
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            return super.dispatchTouchEvent(ev);
        }
    }


    @Override
    protected void onDestroy() {
        // Removes the overlay from the decor view before the activity is destroyed.
        removeLoadingView(false);
        super.onDestroy();
    }

    /**
     * When true, finish skips running FinishActivityTask with this activity's flag.
     */
    protected boolean noCancelRequest = false;

    public String getActivityFlag() {
        return activityFlag;
    }

    @Override
    protected void onStop() {
        try {
            if (!noInitOther) {
                // Read duration is updated on stop with a callback that ignores its result.
                if (isNeedStatistical())
                    ReadDurStatisticalUtil.getInstance().updateReadDuration(new Callback<Integer>() {
                        @Override
                        public void call(Integer value) {
                        }
                    }, mActivity);
            }
        } catch (Exception e) {
        }
        super.onStop();
    }

    @Override
    public void finish() {
        try {
            // The task gets the activity flag, which is unique to this instance.
            if (!noCancelRequest) new FinishActivityTask().execute(new String[]{getActivityFlag()});
            super.finish();
        } catch (Exception e) {
        }
    }

    protected ViewGroup getRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(Window.ID_ANDROID_CONTENT);
    }

    protected void registerEventBus() {
        try {
            if (!noInitOther)
                if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    protected void unregisterEventBus() {
        try {
            // Skipped when noInitOther is set, matching registerEventBus, which also registers
            // nothing in that case.
            if (!noInitOther) EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }
}
