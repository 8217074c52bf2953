/*
 * Shows a paged magazine list in one of two modes: mode 1 is a pull-to-refresh grid and mode 2 is
 * a scaled carousel pager, with the top-right icon's selected state marking mode 2. getMags
 * fetches a page through APIHelper and feeds each result into both adapters, while pageNo holds
 * the next page to request. A background task reads downloaded magazine packages from the database
 * and passes them to the pager adapter so its download buttons match local state. getViews must
 * run before getData and bindListener, because both use the views it looks up.
 */
package com.almelia.news.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.almelia.news.Adapter.BookShelfGridViewAdapter;
import com.almelia.news.Adapter.MagzineMode2Adapter;
import com.almelia.news.BaseActivity;
import com.almelia.news.common.GlobleData;
import com.almelia.news.Database.Model.DownloadPackageInfo;
import com.almelia.news.Model.MagsGetResult;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;
import com.almelia.news.customView.ClipViewPager;
import com.almelia.news.customView.OtherCustom.ScalePageTransformer;
import com.almelia.news.customView.TopBarView;
import com.almelia.news.util.APIHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MagzineFragment extends AddLoadingViewFragment implements View.OnClickListener {
    private TopBarView topBarView;
    private PullToRefreshGridView gridView;
    private BookShelfGridViewAdapter adapter;
    private RelativeLayout mode2Layout;
    private ClipViewPager mode2Vp;
    private MagzineMode2Adapter mode2Adapter;
    private int pageNo = 1;
    private int pageSize = GlobleData.PageSize;
    private int currentMode;
    private ImageView topRightIv;
    private RelativeLayout indicatorLayout;
    private GetDownloadBookTask getDownloadBookTask;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void getViews(View rootView) {
        topBarView = (TopBarView) rootView.findViewById(R.id.top_bar);
        topBarView.setLeftIconVisible(View.GONE).setTitle("最新").setRightIconVisible(View.VISIBLE)
                .setRightIcon(R.drawable.magzine_top_right_icon).setRightIconClicklistener(this);
        topRightIv = (ImageView) topBarView.findViewById(R.id.rigth_img);
        // Starts selected so the icon agrees with the toggleMode(2) call in getData.
        topRightIv.setSelected(true);
        gridView = (PullToRefreshGridView) rootView.findViewById(R.id.pull_to_refresh_grid_view);
        //去灰色系统选中框
        gridView.getRefreshableView().setSelector(new ColorDrawable(0));
        gridView.setMode(PullToRefreshBase.Mode.BOTH);

        mode2Layout = (RelativeLayout) rootView.findViewById(R.id.magzine_mode2_layout);
        mode2Vp = (ClipViewPager) mode2Layout.findViewById(R.id.viewpager);

        RelativeLayout.LayoutParams mode2VpLp = (RelativeLayout.LayoutParams) mode2Vp.getLayoutParams();
        // The pager takes two thirds of the screen width, e.g. 1080 px gives 720 px, so
        // neighbouring pages show at the sides.
        mode2VpLp.width = (int) (GlobleData.screenWidth / 1.5f);
        //设置缩放效果
        mode2Vp.setPageTransformer(true, new ScalePageTransformer());
        //保留的缓存页面
        mode2Vp.setOffscreenPageLimit(2);
        mode2Vp.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rigth_img:
                // A selected icon means mode 2 is showing, so each click flips the icon and
                // switches to the other mode.
                if (topRightIv.isSelected()) {
                    topRightIv.setSelected(false);
                    toggleMode(1);
                } else {
                    topRightIv.setSelected(true);
                    toggleMode(2);
                }
                break;
        }
    }

    /**
     * 切换模式
     */
    private void toggleMode(int type) {
        // Kept so network callbacks can reapply the current mode after the reload view's
        // visibility changes.
        currentMode = type;
        if (type == 1) {
            //显示全部
            SharedPreferences sp = getActivity().getSharedPreferences("indicatorState",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Entering mode 1 clears this flag for good, which stops onPageSelected from showing
            // the guide overlay again.
            editor.putBoolean("firstMagzineFragment", false);
            editor.commit();
            // While the reload view is visible, both content views stay hidden in either mode so
            // only the reload view shows.
            if (!isReloadViewVisible()) {
                mode2Layout.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } else {
                mode2Layout.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
            }
            topBarView.setTitle("全部");
        } else if (type == 2) {
            //显示最新
            if (!isReloadViewVisible()) {
                mode2Layout.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            } else {
                mode2Layout.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
            }
            topBarView.setTitle("最新");
        }
    }

    @Override
    void getData() {
        // The delete callback does nothing in this screen.
        adapter = new BookShelfGridViewAdapter(getActivity(), 2, null, new BookShelfGridViewAdapter.DeleteBookListener() {
            @Override
            public void onBookDelete(DownloadPackageInfo pkgInfo) {

            }
        });
        gridView.setAdapter(adapter);
        toggleMode(2);
        // The first page loads with the pager mode already set, so the success callback's
        // toggleMode keeps mode 2.
        getMags(1);
    }

    @Override
    void cache(Object value, int type) {

    }

    @Override
    Object getCache() {
        return null;
    }

    /**
     * 开启获取已下载书籍任务
     */
    private void startGetDownloadBookTask() {
        // Any task still running is cancelled first, so only the newest read reports download
        // states.
        cancelTask();
        getDownloadBookTask = new GetDownloadBookTask(getActivity(), this);
        getDownloadBookTask.execute();
    }

    private void cancelTask() {
        // Only a task that is still pending or running and not yet cancelled gets cancelled and
        // released; a finished task stays referenced.
        if (getDownloadBookTask != null && getDownloadBookTask.getStatus() != AsyncTask.Status.FINISHED &&
                !getDownloadBookTask.isCancelled()) {
            getDownloadBookTask.cancel(true);
            getDownloadBookTask = null;
        }
    }

    /**
     * 获取杂志
     */
    private void getMags(final int pageNumber) {
        // Each request shows the loading view; both callbacks remove it.
        addLoadingView();
        APIHelper.getMags((BaseActivity) getActivity(), new APIHelper.APIResultListener() {
            @Override
            public void onSuccess(Object value) {
            }

            @Override
            public void onSuccess(Object value, int pageNumber) {
                setReloadViewVisible(false);
                //重新切换一次，让默认的显示内容加载进来
                toggleMode(currentMode);
                removeLoadingView(false);
                // Ends the pull animation for both pull directions.
                gridView.onRefreshComplete();
                MagsGetResult result = (MagsGetResult) value;
                if (result != null) {
                    MagzineFragment.this.pageNo = pageNumber;
                    // Page 1 replaces the grid data, so a pull-down refresh starts the list over
                    // instead of appending.
                    if (MagzineFragment.this.pageNo == 1) {
                        adapter.setData(result);
                        // The pager adapter is created on the first successful result, and again
                        // whenever the pager has been recreated. Download states are fetched then;
                        // later refreshes come from onResume.
                        if (mode2Adapter == null || mode2Vp.getAdapter() != mode2Adapter) {
                            mode2Adapter = new MagzineMode2Adapter(getActivity(), mode2Vp);
                            mode2Vp.setAdapter(mode2Adapter);
                            startGetDownloadBookTask();
                        }
                        mode2Adapter.setData(result);
                    } else {
                        // Later pages are appended to the grid; the pager adapter is only notified
                        // and does not get setData with the new result.
                        adapter.addData(result);
                        if (mode2Adapter == null) {
                            mode2Adapter = new MagzineMode2Adapter(getActivity(), mode2Vp);
                            mode2Vp.setAdapter(mode2Adapter);
                            startGetDownloadBookTask();
                        } else {
                            mode2Adapter.notifyDataSetChanged();
                        }
                    }
                    // Moves pageNo past the loaded page: loading page 1 leaves it at 2, so the
                    // next pull-up requests page 2, then 3.
                    MagzineFragment.this.pageNo += 1;

                    // Pull-up paging stays on while the grid holds fewer entries than the server
                    // total, e.g. a count of 20 against a total of 25 keeps BOTH, and a count of
                    // 25 allows pull-down only.
                    if (adapter.getCount() < result.getResult_total()) {
                        gridView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }


            }

            @Override
            public void onFailure(Throwable throwable) {
                // A failed first page shows the reload view because nothing is there to show; a
                // failed later page hides it so the pages already loaded stay visible.
                if (pageNumber == 1) {
                    removeLoadingView(true);
                    setReloadViewVisible(true);
                    toggleMode(currentMode);
                } else {
                    removeLoadingView(false);
                    setReloadViewVisible(false);
                    toggleMode(currentMode);
                }
                gridView.onRefreshComplete();
            }
        }, pageSize, pageNumber);
    }

    /**
     * reload the downloaded state of the magazines
     */
    public void refreshData() {

        // Before the first successful load there is no pager adapter to update; the load itself
        // starts the task.
        if (mode2Adapter != null) {
            startGetDownloadBookTask();
        }

    }

    @Override

    public void onResume() {
        // Runs on every resume so download buttons reflect downloads finished in other screens.
        refreshData();
        super.onResume();
    }

    @Override
    void bindListener() {
        //dispatch touch event to viewpager
        mode2Layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The pager is narrower than its layout, so touches on the side margins are
                // forwarded and the side pages can still be swiped.
                return mode2Vp.dispatchTouchEvent(event);
            }
        });
        mode2Vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SharedPreferences sp = getActivity().getSharedPreferences("indicatorState",
                        Activity.MODE_PRIVATE);
                boolean firstFlag = sp.getBoolean("firstMagzineFragment", true);
                // The guide appears only when the last page of a non-empty pager is selected and
                // mode 1 has never been chosen.
                if (mode2Adapter != null && mode2Adapter.getCount() != 0 && position == mode2Adapter.getCount() - 1 && firstFlag) {
                    showIndicator();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down always reloads from page 1.
                getMags(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-up requests the page after the last one loaded.
                getMags(pageNo);
            }
        });

    }

    /**
     * 显示“切换全部模式”引导浮层
     */
    private void showIndicator() {
        indicatorLayout = (RelativeLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.magzine_fragment_indicator, null);
        // The overlay is added to the window's decor view so it covers the whole activity, top bar
        // included.
        FrameLayout rootview = (FrameLayout) getActivity().getWindow().getDecorView();
        rootview.addView(indicatorLayout);
        indicatorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                Rect rect = new Rect();
                topRightIv.getGlobalVisibleRect(rect);
                // A touch inside the top-right icon's on-screen bounds closes the guide and
                // switches to the grid; returning false leaves that event unconsumed.
                if (rect.contains(x, y)) {
                    removeIndicator();
                    topRightIv.setSelected(false);
                    toggleMode(1);
                    return false;
                }
                // Every other touch is consumed, so the overlay blocks the screen until the icon
                // is hit.
                return true;
            }
        });
    }

    private void removeIndicator() {
        if (indicatorLayout != null) {
            FrameLayout rootview = (FrameLayout) getActivity().getWindow().getDecorView();
            rootview.removeView(indicatorLayout);
        }
    }

    @Override
    View getRootView(LayoutInflater inflater) {
        // Inflated without a parent view; the base class decides where the result is placed.
        return inflater.inflate(R.layout.fragment_magzine, null);
    }


    public static MagzineFragment newInstance() {
        MagzineFragment fragment = new MagzineFragment();
        return fragment;
    }

    /**
     * 功能：加载被点击按钮后进行的操作
     */
    @Override
    void reloadData() {
        // The reload button hides the reload view and starts over from page 1.
        setReloadViewVisible(false);
        getMags(1);
    }

    /**
     * 获取已下载杂志列表
     */
    private static class GetDownloadBookTask extends AsyncTask<Void, Void, Boolean> {
        WeakReference<Context> contextWeakReference;
        WeakReference<MagzineFragment> magzineFragmentWeakReference;
        /**
         * Stays null when the context has been collected before doInBackground runs.
         */
        ArrayList<DownloadPackageInfo> downloadPackageInfos;

        public GetDownloadBookTask(Context context, MagzineFragment magzineFragment) {
            this.contextWeakReference = new WeakReference<>(context);
            this.magzineFragmentWeakReference = new WeakReference<>(magzineFragment);

        }

        @Override
        protected void onPreExecute() {
            // The pager is hidden while download states load, and only once its adapter exists.
            if (magzineFragmentWeakReference.get() != null && magzineFragmentWeakReference.get().mode2Adapter != null) {
                magzineFragmentWeakReference.get().mode2Vp.setVisibility(View.GONE);
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (contextWeakReference.get() != null) {
                downloadPackageInfos = NewsApplication.dbManager.getAllDownloadMagzinePackage();
            }
            // Always returns true; onPostExecute does not use the value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A cancelled task or a collected fragment skips the update, so a replaced task cannot
            // overwrite newer button states.
            if (!isCancelled() && magzineFragmentWeakReference.get() != null && magzineFragmentWeakReference.get().mode2Adapter !=
                    null) {
                magzineFragmentWeakReference.get().mode2Vp.setVisibility(View.VISIBLE);
                magzineFragmentWeakReference.get().mode2Adapter.refreshDownloadBtnState(downloadPackageInfos);
            }
            super.onPostExecute(aBoolean);
        }
    }

    @Override
    public void onDetach() {
        // A task still pending or running is cancelled when the fragment leaves its activity.
        cancelTask();
        super.onDetach();
    }
}
