/*
 * Builds a reading screen from one inflated layout that holds a content area, a view pager, a page
 * view, a navigation bar, a book menu and a top bar, and exposes these children through getters.
 * Calls from outside are forwarded to the matching child, each behind a null check, so they do
 * nothing once the children are released. A page loader is created on first request and handed to
 * the page view. releasePageContainerSources tears these pieces down and must come last.
 */
package com.almelia.news.customview.page;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.almelia.news.BaseActivity;
import com.almelia.news.R;
import com.almelia.news.model.Mag_column_detail;
import com.almelia.news.util.Callback;

import java.util.ArrayList;

public class PageCotainer extends FrameLayout implements PageView.TouchListener {

    private Context context;
    private View mBookContent;//内容部分
    private ViewPager mViewPager;
    public PageView mPageView;
    private PageNavigation mPageNavigation;
    private BookMenuView mBookMenu;
    /**
     * Stays null until getPageLoader is first called, and becomes null again after release.
     */
    private PageLoader mPageLoader;
    private View mViewTopBar;

    public PageCotainer(Context context) {
        super(context);
        initView(context);
    }

    public PageCotainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PageCotainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All child lookups depend on the ids in item_page_container_layout. Registering this
     * container as the page view's touch listener is how centre taps reach center().
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.item_page_container_layout, this);

        mBookContent = findViewById(R.id.cl_book_content);
        mViewPager = this.findViewById(R.id.viewpager);
        mPageView = findViewById(R.id.pageview);
        mPageView.setmTouchListener(this);
        mPageNavigation = findViewById(R.id.page_nav);
        mBookMenu = findViewById(R.id.book_menu);
        mViewTopBar = findViewById(R.id.view_top_bar);
    }

    public PageView getmPageView() {
        return mPageView;
    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    public View getmBookContent() {
        return mBookContent;
    }

    public PageNavigation getmPageNavigation() {
        return mPageNavigation;
    }

    public BookMenuView getmBookMenu() {
        return mBookMenu;
    }

    public void showOrHideTopBarView(boolean show) {
        if (null != mViewTopBar) {
            mViewTopBar.setVisibility(show ? VISIBLE : GONE);
        }
    }

    /**
     * Returns true only when the alpha actually changes to 1, so a caller can tell whether the
     * page view had been hidden before.
     */
    public boolean showPageView() {
        if (null != mPageView && mPageView.getAlpha() != 1) {
            mPageView.setAlpha(1);
            Log.e("====================", "showPageView");
            return true;
        }
        return false;
    }

    public void hidePageView() {
        if (null != mPageView && mPageView.getAlpha() != 0) {
            mPageView.setAlpha(0);
            Log.e("====================", "hidePageView");
        }
    }

    public void updateMeunStatus(boolean show) {
        if (null != mPageView) {
            mPageView.updateMeunStatus(show);
        }
    }

    public void updatePagePercent(String percent) {
        if (null != mPageNavigation) {
            mPageNavigation.updatePagePercent(percent);
        }
    }

    /**
     * Battery, time and dark-mode updates share one pattern: refresh the navigation bar, then call
     * setHaveCutFirstVisiScreen on the loader, but only if getPageLoader has already created one.
     */
    public void updateBattery(int battery) {
        if (null != mPageNavigation) {
            mPageNavigation.updateBattery(battery);
        }
        if (null != mPageLoader) {
            mPageLoader.setHaveCutFirstVisiScreen();
        }
    }

    public void updateTime() {
        if (null != mPageNavigation) {
            mPageNavigation.updateTime();
        }
        if (null != mPageLoader) {
            mPageLoader.setHaveCutFirstVisiScreen();
        }
    }

    public void updateDarkMode() {
        if (null != mPageNavigation) {
            mPageNavigation.resetPaintColor();
            mPageNavigation.updateTime();
        }
        if (null != mPageLoader) {
            mPageLoader.setHaveCutFirstVisiScreen();
        }
    }

    public void updateBookDirectoryData(ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> data, Callback<Integer> callBack) {
        if (null != mBookMenu) {
            mBookMenu.setBookDirectoryDate(data, callBack);
        }
    }

    /**
     * Later calls return the first loader and ignore their activity argument. After release,
     * mPageView is null, so a new loader would not be attached to any page view.
     */
    public PageLoader getPageLoader(BaseActivity mActivity) {
        if (null != mPageLoader) {
            return mPageLoader;
        }
        mPageLoader = new PageLoader(mActivity, this);
        if (null != mPageView) {
            mPageView.setmPageLoader(mPageLoader);
        }
        return mPageLoader;
    }

    @Override
    public void prePage() {

    }

    @Override
    public void nextPage() {

    }

    @Override
    public void cancel() {

    }

    /**
     * Opens the book menu with the loader's page data. It has no effect before getPageLoader runs
     * or after release.
     */
    @Override
    public void center() {
        if (null != mBookMenu && null != mPageLoader) {
            mBookMenu.showBookMenu(mPageLoader.getPageDate());
        }
    }

    /**
     * Removes the menu, navigation and page views from this layout, then releases the loader, the
     * page view, the navigation bar and the menu, nulling each field. The view pager and the top
     * bar stay attached.
     */
    public void releasePageContainerSources() {
        removeView(mBookMenu);
        removeView(mPageNavigation);
        removeView(mPageView);
        if (null != mPageLoader) {
            mPageLoader.releasePageLoaderSources();
        }
        mPageLoader = null;
        if (null != mPageView) {
            mPageView.releasePageViewSources();
        }
        mPageView = null;
        if (null != mViewPager) {
            // Drops every page-change listener, so the pager no longer calls back into code that
            // has been released.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.removeOnPageChangeListener(null);
        }
        if (null != mPageNavigation) {
            mPageNavigation.releasePageNaviSources();
        }
        mPageNavigation = null;
        if (null != mBookMenu) {
            mBookMenu.releaseMenuSources();
        }
        mBookMenu = null;
    }

}
