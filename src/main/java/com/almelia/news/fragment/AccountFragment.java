/*
 * Serves as the account tab of the app, where users manage their login, night mode and cache. It
 * shows the logged-in user's head image and nickname, or a default image and a login prompt when
 * no user is set. A switch flips the app skin between dark and light. It also shows the cache size
 * and can clear the cache, and it routes row clicks to the message, store rating, login or
 * profile, and about screens. Cache work runs on new threads, which post results to the UI thread
 * only while isCancelThread is false and the fragment still has an activity.
 */
package com.almelia.news.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mingle.skin.SkinConfig;
import com.mingle.skin.SkinStyle;
import com.mingle.skin.hepler.SkinCompat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.AboutActivity;
import com.almelia.news.BaseActivity;
import com.almelia.news.common.GlobleData;
import com.almelia.news.EditUserInfoActivity;
import com.almelia.news.LoginActivity;
import com.almelia.news.MessageActivity;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;
import com.almelia.news.customView.CheckSwitchButton;
import com.almelia.news.customView.TopBarView;
import com.almelia.news.util.CacheManager;
import com.almelia.news.util.LoginUtil;
import com.almelia.news.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.List;

public class AccountFragment extends BaseFragment implements View.OnClickListener{
    private RelativeLayout messageLayout;
    private RelativeLayout ratingLayout;
    private RelativeLayout clearCacheLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout loginLayout;
    private TextView loginTv;
    private ImageView userHead;
    /**
     * Reflects the stored skin style; its check listener flips the skin.
     */
    private CheckSwitchButton switchButton;
    private TextView cacheSize;
    /**
     * Each getCache call replaces this with a new thread, so it holds only the most recent one.
     */
    private Thread getCacheSizeThread;
    /**
     * Set in onDestroy and read by both worker threads just before they post results to the UI
     * thread.
     */
    private boolean isCancelThread = false;
    private Thread clearCacheThread;
    /**
     * Request codes passed to startActivityForResult when opening the login or profile-editing
     * screen from the login row.
     */
    private final int LoginActivityReqeustCode = 1;
    private final int EditUserInfoActivityRequestCode = 2;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // BaseFragment inflates through getRootView, then calls getViews and bindListener in that
        // order.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static AccountFragment newInstance(){
        AccountFragment fragment = new AccountFragment();
        return fragment;
    }

    @Override
    void getViews(View rootView) {
        loginTv = rootView.findViewById(R.id.login_btn);
        switchButton = rootView.findViewById(R.id.swith_night);
        messageLayout =  rootView.findViewById(R.id.message);
        ratingLayout =  rootView.findViewById(R.id.rating);
        clearCacheLayout =  rootView.findViewById(R.id.clear_cache);
        // The size label is looked up inside the clear-cache row, not the whole root view.
        cacheSize = clearCacheLayout.findViewById(R.id.cache_size);
        aboutLayout = rootView.findViewById(R.id.about);
        loginLayout =  rootView.findViewById(R.id.login_layout);
        userHead = rootView.findViewById(R.id.user_head);
        TopBarView topBarView = rootView.findViewById(R.id.top_bar);
        topBarView.setLeftIconVisible(View.GONE).setTitle("我");

        // This runs in getViews, before bindListener attaches the check listener, so setting the
        // initial state here does not trigger a skin flip.
        if(SkinConfig.getSkinStyle(getActivity()) == SkinStyle.Dark){
            switchButton.setChecked(true);
        }else {
            switchButton.setChecked(false);
        }


    }

    @Override
    void bindListener() {
        messageLayout.setOnClickListener(this);
        ratingLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SkinStyle skinStyle;
                // The target style is the opposite of the stored style, not a value read from
                // isChecked.
                if(SkinConfig.getSkinStyle(getActivity()) == SkinStyle.Dark){
                    skinStyle = SkinStyle.Light;
                }else {
                    skinStyle = SkinStyle.Dark;
                }
                // The overlay for the new style is added before SkinCompat applies it; the cast
                // assumes the host activity is a BaseActivity.
                BaseActivity baseActivity = (BaseActivity) getActivity();
                if (baseActivity!=null){
                    baseActivity.addNightView(skinStyle);
                }
                SkinCompat.setSkinStyle(getActivity(),skinStyle , null);

            }
        });



    }

    private void setUserInfo(){
        // A null GlobleData.user is treated as logged out, which shows the default head image and
        // the login prompt.
        if (GlobleData.user!=null){
            ImageLoader.getInstance().displayImage(GlobleData.user.getImage(),userHead,NewsApplication.headImageOptions);
            loginTv.setText(GlobleData.user.getNick());
        }else {
            userHead.setImageResource(R.drawable.user_head_default);
            loginTv.setText("点击登录");
        }
    }

    @Override
    void getData() {

    }

    /**
     * Does the same refresh as onResume, for callers outside the fragment lifecycle.
     */
    public void refreshData(){
        setUserInfo();
        getCache();
    }

    private void getCache(){
        getCacheSizeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final CacheManager cacheManager = new CacheManager();
                final int size = cacheManager.getCacheSize();
                final Activity activity = getActivity();
                // Results are dropped after onDestroy or once the fragment has no activity; the
                // thread itself is not stopped.
                if (!isCancelThread && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Treats size as bytes, and "#.##" keeps at most two decimals with no
                            // trailing zeros: 1572864 gives 1.5, shown as "1.5M", and 123456 gives
                            // 0.1177…, shown as "0.12M".
                            float sizeM = size / 1024f / 1024f;
                            DecimalFormat df = new DecimalFormat("#.##");
                            cacheSize.setText(df.format(sizeM) + "M");
                        }
                    });
                }
            }
        });
        getCacheSizeThread.start();
    }


    @Override
    public void onResume() {
        setUserInfo();
        getCache();
        super.onResume();
    }

    private void clearCache(){
        // The label is disabled and shows an in-progress text until the worker's UI callback runs.
        cacheSize.setEnabled(false);
        cacheSize.setText("清理中");
        clearCacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final CacheManager cacheManager = new CacheManager();
                final boolean res = cacheManager.clearCache();
                final Activity activity = getActivity();
                if (!isCancelThread && activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(res){
                                ToastUtil.showToast("清理完成");
                                // On success the label is set to zero directly instead of
                                // measuring the cache again.
                                cacheSize.setText("0.0M");
                            }else {
                                ToastUtil.showToast("清理失败");
                            }
                            // Re-enabled whether or not clearing succeeded, but only if the result
                            // was posted at all.
                            cacheSize.setEnabled(true);
                        }
                    });
                }
            }
        });
        clearCacheThread.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.message){
            // The message row checks LoginUtil.hasLogin, while the login row below checks
            // GlobleData.user.
            if (!LoginUtil.hasLogin()){
                ToastUtil.showToast("登录后才能获取消息");
                gotoLoginActivity();
            }else {
                Intent intent = new Intent(getActivity(),MessageActivity.class);
                startActivity(intent);
            }
        }else if(v.getId() == R.id.rating) {
            Uri uri = Uri.parse("market://details?id=com.almelia.news");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Checks that some activity can handle the store URI before starting the chooser,
            // which avoids an ActivityNotFoundException when no app store is installed.
            List<ResolveInfo> resolveInfos = getActivity().getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                startActivity(Intent.createChooser(intent, "选择要打开的应用"));
            } else {
                ToastUtil.showToast("您的手机上没有安装应用商店");
            }

        }else if(v.getId() == R.id.clear_cache){
            clearCache();
        }else if(v.getId() == R.id.login_layout){
            // With no user the row opens the login screen; with a user it opens profile editing.
            // Each screen is opened for a result with its own request code.
            if(GlobleData.user==null){
                Intent intent = new Intent(getActivity(),LoginActivity.class);
                startActivityForResult(intent,LoginActivityReqeustCode);
            }else {
                Intent intent = new Intent(getActivity(),EditUserInfoActivity.class);
                startActivityForResult(intent,EditUserInfoActivityRequestCode);
            }

        }else if(v.getId() == R.id.about){
            Intent intent = new Intent(getActivity(),AboutActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Opens the login screen without a request code, unlike the login row.
     */
    private void gotoLoginActivity(){
        Intent intent = new Intent(getActivity(),LoginActivity.class);
        startActivity(intent);
    }

    @Override
    View getRootView(LayoutInflater inflater) {
        // Inflated with no parent; BaseFragment returns this view from onCreateView.
        View view = inflater.inflate(R.layout.fragment_account,null);
        return view;
    }

    @Override
    public void onDestroy() {
        // Only raises the flag; any running cache thread finishes its work and then skips its UI
        // update.
        isCancelThread = true;
        super.onDestroy();
    }
}
