/*
 * Base fragment that builds its view once, keeps it across onCreateView calls, and manages a
 * loading indicator and a reload/no-network view inside an AddLoadingViewLayout. Subclasses supply
 * getRootView and getCache and override empty hooks such as getViews, bindListener, getData,
 * reloadData and changeSkin. onAttach stores the activity, the first onCreateView inflates and
 * wires the view, and onActivityCreated calls getData while isNeedRefresh is true. The loading
 * indicator shows only while getCache returns null, and system night-mode changes reach changeSkin
 * through SkinConfig.
 */
package com.almelia.news.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.almelia.news.R;
import com.almelia.news.customview.AddLoadingViewLayout;
import com.almelia.news.customview.ReloadView;
import com.almelia.news.util.NetWorkUtils;
import com.almelia.news.util.PhoneManager;
import com.almelia.news.util.RxUtils;
import com.almelia.news.util.SkinConfig;

import org.greenrobot.eventbus.EventBus;

public abstract class AddLoadingViewFragment extends Fragment {

    /**
     * Last seen night-mode bits. After the first build it is set from PhoneManager's system status
     * code, so onConfigurationChanged reacts only when the mode differs from that value.
     */
    private int mCurrentNightMode = Configuration.UI_MODE_NIGHT_NO;
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Masking keeps only the night bits, so changes to other uiMode bits are ignored; for
        // example uiMode 0x21 & 0x30 gives 0x20, which is UI_MODE_NIGHT_YES.
        int newNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (mCurrentNightMode != newNightMode) {
            mCurrentNightMode = newNightMode;
            switch (newNightMode){
                case Configuration.UI_MODE_NIGHT_NO: // 白天模式
                    systemChangeSkin(false);
                    break;
                case Configuration.UI_MODE_NIGHT_YES: // 夜间模式
                    systemChangeSkin(true);
                    break;
            }

        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        }catch (Exception e){

        }

    }

    /**
     * The style is stored in SkinConfig first, so it is already set when an override of changeSkin
     * runs.
     */
    protected void systemChangeSkin(boolean isNight){
        SkinConfig.setSkinStyle(isNight);
        changeSkin(isNight);
    }
    public void changeSkin(boolean isNight){

    }

    public boolean getUserVisibleHint(){
        try{
            return super.getUserVisibleHint();
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Cached root view. Non-null means the view is built, so later onCreateView calls reuse it
     * instead of inflating again.
     */
    public View mMainView;
    public Activity mActivity;
    /**
     * Gates addLoadingViewWithTop; removeLoadingView, and so onDetach, overwrite it.
     */
    protected boolean isFirstLoading = true; //是否初次加载
    protected boolean isNeedRefresh = true; //是否需要刷新
    protected int topMargin = 0;    //错误时上方距离
    protected int bottomMargin = 0; //错误时下方距离

    public static final int SHOHWRELOAD = 1;    //显示重新加载view
    public static final int SHOHWNETWORK = 2;   //显示无网络view

    private ReloadView reloadView;
    /**
     * Stays null when the root neither is an AddLoadingViewLayout nor contains that id; each use
     * in this class checks for null.
     */
    private AddLoadingViewLayout addLoadingViewLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured before the try so the catch knows whether to roll back a partial first build.
        boolean firstBuild = null == mMainView;
        try {
            // First call: inflate, find the loading layout (the root itself or its child with this
            // id), add the reload view, run the subclass hooks, then record the system night mode.
            // An exception during this first build clears the partial view, so a later call builds
            // again; the exception is only printed.
            if (null == mMainView) {
                mMainView = getRootView(inflater);
                if (mMainView instanceof AddLoadingViewLayout) {
                    addLoadingViewLayout = (AddLoadingViewLayout) mMainView;
                } else {
                    // findViewById may yield null; the hooks below still run in that case.
                    addLoadingViewLayout = mMainView.findViewById(R.id.addLoadingViewLayout);
                }
                // Must follow the lookup above, because the reload view is attached to that
                // layout.
                addReloadView();
                getViews(mMainView);
                bindListener();
                mCurrentNightMode = PhoneManager.getSystemDarkModeStatusCode(getContext());

            } else {
                // A reused view may still be attached to its old container; detaching it avoids
                // the framework's "child already has a parent" IllegalStateException.
                ViewGroup parent = (ViewGroup) mMainView.getParent();
                if (null != parent) {
                    parent.removeView(mMainView);
                }
                reInflaterView();
                refreshComplete();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (firstBuild) {
                mMainView = null;
                addLoadingViewLayout = null;
                reloadView = null;
            }
        }
        return mMainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The base getData clears isNeedRefresh, so a recreated view does not fetch again unless a
        // subclass resets the flag.
        if(isNeedRefresh) {
            getData();
        }
    }

    abstract View getRootView(LayoutInflater inflater);

    protected void getViews(View view) {

    }

    protected void bindListener() {

    }

    protected void getData() {
        isNeedRefresh = false;
    }

    protected void refreshComplete() {

    }

    protected void reloadData() {

    }

    /**
     * 添加loadingView
     */
    public void addLoadingViewWithTop() {
        // Passes true and shows only on the first load, with no cache and a layout present.
        // addLoadingView passes false and skips the first-load check.
        if (isFirstLoading && getCache() == null && null != addLoadingViewLayout) {
            addLoadingViewLayout.addLoadingView(true);
        }
    }

    public void addLoadingView() {
        if (getCache() == null && null != addLoadingViewLayout) {
            addLoadingViewLayout.addLoadingView(false);
        }
    }

    public void setReloadViewGone(){
        try{
            if(null==reloadView){
                return;
            }
            reloadView.setGone();
        }catch (Exception e){}
    }

    /**
     * A non-null result means cached data exists, which suppresses both loading-view methods.
     */
    abstract Object getCache();

    protected void cache(Object data, int isNext) {

    }

    public boolean isReloadViewVisible() {
        return  reloadView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns false when reloadView is null or its call throws.
     */
    public boolean isShowingErrorStstusView() {
        try {
            if (reloadView != null)
                return reloadView.isShowingErrorStatusView();
        } catch (Exception e){

        }
        return false;
    }

    /**
     * Creates a centred, match-parent reload view whose click calls reloadData, and hides it.
     * Without a layout the view is still created but never attached.
     */
    private void addReloadView() {
        try {
            reloadView = new ReloadView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            reloadView.setLayoutParams(layoutParams);
            if (null!=addLoadingViewLayout){
                addLoadingViewLayout.addView(reloadView);
            }
            reloadView.setListener(new RxUtils.OnClickInterf() {
                @Override
                public void onViewClick(View v) {
                    reloadData();
                }
            });
            reloadView.setGone();
        } catch (Exception e) {
        }
    }

    /**
     * 设置初次加载
     */
    public void setFirstLoading(boolean isFirstLoading) {
        this.isFirstLoading = isFirstLoading;
    }

    /**
     * 删除加载View
     */
    public void removeLoadingView(boolean isFirstLoading) {
        try {
            setFirstLoading(isFirstLoading);
            if (null != addLoadingViewLayout)
                addLoadingViewLayout.removeLoadingView();
        } catch (Exception e) {

        }
    }

    @Override
    public void onDetach() {
        // Passing false clears isFirstLoading, so after a re-attach addLoadingViewWithTop shows
        // nothing until setFirstLoading(true) is called.
        removeLoadingView(false);
        super.onDetach();
    }


    /**
     * 判断是否有网络，如果没有则显示无网络view
     * @return true 表示无网络，false 表示有网络
     */
    public boolean isShowNoNet() {
        // Needs mActivity from onAttach. With no connection it shows the no-network view, drops
        // the loading view and returns true.
        if (!NetWorkUtils.dataConnected(mActivity)) {
            setReloadViewVisible(SHOHWNETWORK);
            removeLoadingView(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 显示加载失败view
     */
    public void setReloadViewVisible(int visible) {
        try {
            reloadView.setVisible(visible, topMargin, bottomMargin);
        } catch (Exception e) {
        }
    }

    protected void registerEventBus(){
        try{
            // The check avoids EventBus's exception for registering the same subscriber twice;
            // other register failures are dropped.
            if(!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }catch (Exception e){}
    }

    protected void unregisterEventBus(){
        try {
            EventBus.getDefault().unregister(this);
        }catch (Exception e){}
    }

    public void reInflaterView() {

    }
}
