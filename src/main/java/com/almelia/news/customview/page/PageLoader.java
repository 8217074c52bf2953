/*
 * Connects a ViewPager that holds one ReadFragment per article with a page-flip PageView that
 * animates bitmaps taken from the book content view. loadChaptersData builds the fragments and
 * adapter and sets the starting position. prev and next then either turn a page inside the current
 * fragment or move the ViewPager to the next article, subject to the article's buy, free or
 * preview flags. Before a flip, drawCurrentPage captures the screen once into one reusable bitmap;
 * after the state change, cutScreen(false) captures the new screen into a second bitmap.
 * currentChapterPosition, currentPageFragment and two flags are shared by these methods; the flags
 * are cleared again by updatePercentAndCurScreenStatus or call.
 */
package com.almelia.news.customview.page;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.prirorio.storyship.ui.adapter.PagerAdapter;
import com.almelia.news.BaseActivity;
import com.almelia.news.customview.ViewPagerScroller;
import com.almelia.news.customview.page.animation.PageAnimation;
import com.almelia.news.fragment.ReadFragment;
import com.almelia.news.model.All_mag_page;
import com.almelia.news.model.Article_detail;
import com.almelia.news.model.Mag_column_detail;
import com.almelia.news.util.ActUtil;
import com.almelia.news.util.Callback;
import com.almelia.news.util.ToastUtil;
import com.almelia.news.util.UserUtil;

import java.util.ArrayList;

/**
 * Also serves as the directory callback: loadChaptersData passes this to the container, and call
 * receives the chosen article index.
 */
public class PageLoader implements Callback<Integer> {
    /**
     * Set by drawCurrentPage so a gesture captures the pre-flip screen only once;
     * setHaveCutFirstVisiScreen clears it so the next flip captures again.
     */
    private boolean isHaveCutFirstVisiScreen = false;

    /**
     * Role given to each fragment via updatePageType: fragments before the current index are PRE
     * and sit on their last page, and those after it are NEXT and sit on their first page.
     */
    public static final int TYPE_PRE = 1;
    public static final int TYPE_CURRENT = 2;
    public static final int TYPE_NEXT = 3;
    //页面的状态
    public static final int  STATUS_UNKNOWN=0;
    /**
     * Compared with ReadFragment.getPageStatus; LOADING blocks a move to another article, and
     * ERROR allows the move only if the target fragment is already FINISH.
     */
    public static final int  STATUS_LOADING=1;
    public static final int  STATUS_FINISH=2;
    public static final int  STATUS_ERROR=3;
    /**
     * Once true, getPageReadPercent returns at once, which ends its 800 ms retry loop.
     */
    private boolean isHaveUpdateReadPercent=false;
    private BaseActivity mActivity;
    public PageCotainer mPageContainer;
    /**
     * Indexes both fragments and booksData; onPageSelected keeps it equal to the ViewPager's
     * selected item.
     */
    private int currentChapterPosition=0;//当前页所在的fragment的位置
    private int totalChapterCount;
    /**
     * Built by loadChaptersData with one entry per article, in the same order as booksData.
     */
    private ArrayList<ReadFragment> fragments;
    public ReadFragment currentPageFragment;
    private ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> booksData;
    private All_mag_page.MagListBean magData;
    /**
     * Holds the post-flip capture from loadNextBitmapFromView; it is recycled before each new
     * capture, so a bitmap handed out earlier stays valid only until the next capture of the same
     * kind.
     */
    private  Bitmap screenshot;
    /**
     * Holds the pre-flip capture from loadBitmapFromView, with the same recycle-before-reuse rule
     * as screenshot.
     */
    private Bitmap currentScreenshot;
    /**
     * Exceptions are swallowed, and a null container or ViewPager makes initSetting return early,
     * so no listener or scroller is installed in that case.
     */
    public PageLoader(BaseActivity activity, PageCotainer pageContainer) {
        try {
            this.mActivity = activity;
            this.mPageContainer = pageContainer;
            initSetting();
        }catch (Exception e){

        }
    }

    /**
     * 初始化数据
     */
    private void initSetting() {
        try {
            if (mPageContainer == null||mPageContainer.getmViewPager()==null) return;
            // A limit of 1 keeps the fragments on either side alive, so prev and next can read
            // their status when deciding whether to move.
            mPageContainer.getmViewPager().setOffscreenPageLimit(1);
            //设置切换动画
            ViewPagerScroller scroller = new ViewPagerScroller(mActivity);
            // A zero duration makes setCurrentItem jump at once; the visible motion comes from the
            // PageView animation over the captured bitmaps.
            scroller.setScrollDuration(0);
            scroller.initViewPagerScroll(mPageContainer.getmViewPager());
            if(mPageContainer!=null&&mPageContainer.getmBookMenu()!=null){
                // Forwards the menu's trumpet click to the fragment at the current index; before
                // loadChaptersData, fragments is null and the exception is swallowed.
                mPageContainer.getmBookMenu().trumpetCallback=new Callback<Integer>() {
                    @Override
                    public void call(Integer obj) {
                        try{
                            fragments.get(currentChapterPosition).clickTrumpet();
                        }catch (Exception e){
                        }
                    }
                };
            }
            //设置对应数据
            mPageContainer.getmViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }
                //页面选中 之后的回调
                @Override
                public void onPageSelected(int position) {
                    Log.e("tag", "pagerloader onPageSelected" + position);
                    currentChapterPosition = position;
                    //更新fragment的相关属性
                    updatePageWebViewInterface();
                    updateArticleDataStatus();
                    if (mPageContainer != null &&mPageContainer.getmBookMenu()!=null) {
                        mPageContainer.getmBookMenu().notifyDate();
                        mPageContainer.getmBookMenu().scrollToSelectPosition(currentChapterPosition);
                        setMusic();
                    }
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } catch (Exception e) {
        }
    }
    /**
     * Passes the article at the current index to the menu; an index outside booksData throws, and
     * the exception is only logged.
     */
    public void setMusic(){
        try{
            if(mPageContainer!=null&&mPageContainer.getmBookMenu()!=null
                    &&booksData!=null){
                mPageContainer.getmBookMenu().setMusic(booksData.get(currentChapterPosition));
            }
        }catch (Exception e){
            Log.e("Tag",e.toString());
        }
    }
    /**
     * 加载章节数据
     * @param chaptersData
     * @param position
     * @param isUseCache 是否使用缓存
     */
    public void loadChaptersData(final ArrayList<Mag_column_detail.ColumnListBean.ArticlesBean> chaptersData,
                                 final int position, boolean isUseCache, All_mag_page.MagListBean magData
                                 ,boolean isUpdateLocation) {
        try {
            // An empty or null list returns without changing any state; a null container throws
            // and the exception is swallowed.
            if (chaptersData == null||chaptersData.size()<=0||mPageContainer.getmViewPager()==null) return;
            // Set before the loop because updataPageType classifies each fragment against it; for
            // example, with position 2 of 5, fragments 0 and 1 become PRE on their last page, 2
            // becomes CURRENT and 3 and 4 become NEXT.
            this.currentChapterPosition = position;
            totalChapterCount = chaptersData.size();
            this.booksData = chaptersData;
            this.magData = magData;
            fragments = new ArrayList<>();
            for (int i = 0; i < totalChapterCount; i++) {
                ReadFragment newfragment = new ReadFragment();
                updataPageType(newfragment,i);
                // Only the starting fragment gets the location flag.
                if(isUpdateLocation&&i==position){
                    newfragment.updateLocationStatus(isUpdateLocation);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("articleId", chaptersData.get(i).id);
                bundle.putBoolean("isDownload", isUseCache);
                // A null magData throws here, which leaves fragments partly built and no adapter
                // set, because the exception is swallowed.
                bundle.putInt("magid", magData.id);
                newfragment.setArguments(bundle);
                fragments.add(newfragment);
            }
            // A new adapter is made on every call, which replaces any fragments the ViewPager held
            // before.
            mPageContainer.getmViewPager().setAdapter(new PagerAdapter(mActivity.getSupportFragmentManager(), fragments));
            mPageContainer.getmViewPager().setCurrentItem(currentChapterPosition);
            //更新fragment的相关属性
            updatePageWebViewInterface();
            //更新PageView的百分比，以及SeekBar的百分比
            getPageReadPercent();
            if (mPageContainer != null) {
                updateArticleDataStatus();
                mPageContainer.updateBookDirectoryData(chaptersData, this);
            }
        } catch (Exception e) {
        }
    }

    public synchronized void updateBookMenuData(boolean isLoadFinish){
        try {
            if (mPageContainer != null&&mPageContainer.getmBookMenu()!=null) {
                mPageContainer.getmBookMenu().notifyDate();
                mPageContainer.getmBookMenu().notifyBuyStatus(isLoadFinish);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs only when fragments is non-empty; it detaches the adapter and empties the list but
     * leaves currentPageFragment and the index unchanged.
     */
    public void release(){
        try {
            if (fragments != null&&fragments.size()>0) {
                for(ReadFragment fragmnet:fragments){
                    try {
                        if (fragmnet != null) {
                            fragmnet.release();
                        }
                    }catch (Exception e){
                    }
                }
                if(mPageContainer.getmViewPager()!=null){
                    mPageContainer.getmViewPager().setAdapter(null);
                    mPageContainer.getmViewPager().removeAllViews();
                }
                fragments.clear();
            }
        }catch (Exception e){
        }
    }
    /**
     * 修改page的类别
     */
    private synchronized void resetPageType() {
        try {
            // Reclassifies every fragment against the current index; call runs this after a jump
            // so that fragments on both sides get the right type and page.
            int n = fragments.size();
            if (n <= 0) return;
            for (int i = 0; i < n; i++) {
                ReadFragment item =fragments.get(i);
                if(item!=null){
                    updataPageType(item,i);
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * 更新对应页面的类型
     * @param fragment
     * @param position
     */
    private synchronized void updataPageType(ReadFragment fragment,int position){
        // A fragment at the current index opens on its first page, one before it on its last page,
        // and one after it on its first page, so that a step backward lands at the end of the
        // previous article.
        try {
            if (fragment!=null) {
                if (position == currentChapterPosition) {
                    fragment.updatePageType(TYPE_CURRENT);
                    fragment.gotoFirstPage();
                } else {
                    if (position < currentChapterPosition) {
                        fragment.updatePageType(TYPE_PRE);
                        fragment.gotoLastPage();
                    } else {
                        fragment.updatePageType(TYPE_NEXT);
                        fragment.gotoFirstPage();
                    }
                }
            }
        }catch (Exception e){
        }
    }
    /**
     * 更新文章的阅读状态
     */
    private synchronized void updateArticleDataStatus() {
        try {
            // Marks exactly one article as reading when the index is within the list; otherwise
            // every flag becomes false.
            for (int i = 0; i < booksData.size(); i++) {
                booksData.get(i).isReading = (i == currentChapterPosition);

            }
        }catch (Exception e){
        }
    }

    /**
     * 更新页面的相关的fragment的WebView接口
     */
    public synchronized void updatePageWebViewInterface() {
        try {
            if (fragments != null && fragments.size() > 0&&mPageContainer != null) {
                // An index outside fragments throws, and the exception is swallowed, leaving
                // currentPageFragment unchanged.
                currentPageFragment = fragments.get(currentChapterPosition);
                currentPageFragment.updatePageType(TYPE_CURRENT);
                if (currentPageFragment != null && mPageContainer.getmPageView() != null) {
                    // The PageView talks to whichever fragment is current, so this must run after
                    // every change of currentPageFragment.
                    mPageContainer.getmPageView().setPageWebViewInterface(currentPageFragment.getPageWebViewInterface());
                }
            }
        }catch (Exception e){
        }
    }

    /**
     *  关闭或者打开书籍目录
     * @param isShow
     */
    public synchronized void updateMeunStatus( boolean isShow){
        // Has no try block, unlike most methods here, so exceptions from the container reach the
        // caller.
        if (mPageContainer != null) {
            mPageContainer.updateMeunStatus(isShow);
        }
    }

    /**
     * 更新评论的数据
     *
     */
    public synchronized void updateMeunComment() {
        try {
            if (mPageContainer != null&&mPageContainer.getmBookMenu()!=null) {
                mPageContainer.getmBookMenu().updateCommentData(getPageDate());
            }
        }catch (Exception e){
        }
    }

    /**
     * 获得当前页fragment的位置
     * @return
     */
    public int getCurrentChapterPosition() {
        return currentChapterPosition;
    }
    public float getCurrentPageReadPercent() {
        try{
            if(currentPageFragment!=null){
                // The percentage within the current article, taken directly from the fragment.
                return currentPageFragment.getCurrentPagePercent();
            }else{
                return 0f;
            }
        }catch (Exception e){
            return 0f;
        }
    }

    public void setHaveCutFirstVisiScreen() {
        // Clears the flag despite the setter name, so the next drawCurrentPage captures the screen
        // again.
        isHaveCutFirstVisiScreen = false;
    }

    public void setHaveUpdateReadPercent() {
        // Clears the flag so the next getPageReadPercent call polls and updates again.
        isHaveUpdateReadPercent = false;
    }

    /**
     * 更新文章的进度的百分比，以及页面的函数
     */

    public synchronized void updatePercentAndCurScreenStatus(){
        try{
            // Both flags are cleared before the percent is read, so the next flip captures afresh
            // and the percent is recomputed.
            setHaveCutFirstVisiScreen();
            setHaveUpdateReadPercent();
            getPageReadPercent();
        }catch (Exception e){
        }
    }

    /**
     * 获取当前的页面的状态
     * @return
     */
    public int getCurrentPageStatus() {
        try {
            // UNKNOWN is returned when there is no PageView, no current fragment, or an exception.
            if (mPageContainer.getmPageView() != null && currentPageFragment != null) {
                return currentPageFragment.getPageStatus();
            }
            return STATUS_UNKNOWN;
        }catch (Exception e){
            return STATUS_UNKNOWN;
        }
    }
    public void reloadCurrentPageData() {
        try {
            if(currentPageFragment!=null){
                currentPageFragment.reloadPageData();
            }
            // Clears the capture flag because the reloaded content changes what is on screen.
            setHaveCutFirstVisiScreen();
        }catch (Exception e){
        }

    }
    /**
     * 上一页
     * @return
     */
    public synchronized boolean prev() {
        try {
            if (currentPageFragment==null) return false;
            // At the first page of the article, the flip has to move to the previous article
            // instead of the previous page.
            if(currentPageFragment.checkIsArriveFirstPage()){
                if (currentChapterPosition == 0) {
                    ToastUtil.showToast("已经是第一页");
                    return false;
                }
                if(currentPageFragment.getPageStatus()==PageLoader.STATUS_LOADING){
                    return false;
                }
                final int index = currentChapterPosition - 1;
                // An article in error may be left only if the previous fragment has already
                // loaded, as FINISH.
                if(currentPageFragment.getPageStatus()==PageLoader.STATUS_ERROR){
                    ReadFragment newfragment= fragments.get(index);
                    if(newfragment!=null&&newfragment.getPageStatus()==PageLoader.STATUS_FINISH){
                    }else{
                        return false;
                    }
                }
                Mag_column_detail.ColumnListBean.ArticlesBean articleData = booksData.get(index);
                // Any of the three flags equal to 1 permits the move; otherwise the purchase
                // screen is opened and the flip is refused.
                if (articleData.isBuyArticle == 1||articleData.isFree==1||articleData.isPreview==1) {
                }else{
                    // isCalled blocks repeated purchase launches; the delayed reset reopens the
                    // path after 1000 ms, so quick repeated flips open only one screen.
                    if(!isCalled){
                        isCalled=true;
                        if(UserUtil.isLogin(true,mActivity)){
                            ActUtil.startBuyMagzineAct(mActivity,magData,null,null);
                        }
                        mPageContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isCalled=false;
                            }
                        },1000);
                    }
                    return false;
                }
                // The pre-flip screen is captured before any state change; the old fragment then
                // becomes NEXT, the previous fragment shows its last page, and only after the
                // ViewPager moves is the new screen captured as the next bitmap.
                drawCurrentPage();
                currentPageFragment.updatePageType(TYPE_NEXT);
                currentPageFragment = fragments.get(index);
                currentPageFragment.gotoLastPage();
                mPageContainer.getmViewPager().setCurrentItem(index);//viewpage滚动切换
                mPageContainer.getmPageView().changePage();
                cutScreen(false);
                return true;
            }else {
                // A flip inside the same article: capture, then turn back one page and capture the
                // result.
                drawCurrentPage();
                if (mPageContainer != null && mPageContainer.getmPageView() != null && currentPageFragment != null) {
                    mPageContainer.getmPageView().changePage();
                    currentPageFragment.gotoPrePage();
                    cutScreen(false);
                }
                return true;
            }
        } catch (Exception e) {
            Log.e("tag", "PageLoader prev" + currentChapterPosition);
            return false;
        }
    }
    //切换下一页
    public synchronized boolean next() {
     try {
              if (currentPageFragment==null) return false;
              // Not yet at the last page, so the flip stays inside the current article.
              if(!currentPageFragment.checkIsArriveLastPage()){
                  drawCurrentPage();
                  if (mPageContainer != null && mPageContainer.getmPageView() != null && currentPageFragment != null) {
                      mPageContainer.getmPageView().changePage();
                      currentPageFragment.gotoNextPage();
                      cutScreen(false);
                  }
                  return true;
              }
              // The last article's last page refuses the flip with a toast.
              if (currentChapterPosition == totalChapterCount - 1) {
                  ToastUtil.showToast("已经是最后一页");
                  return false;
              }
              if(currentPageFragment.getPageStatus()==PageLoader.STATUS_LOADING){
                  return false;
              }
              int index = currentChapterPosition + 1;
           // Same rule as in prev: an article in error may be left only for a fragment that is
           // already FINISH.
           if(currentPageFragment.getPageStatus()==PageLoader.STATUS_ERROR){
               ReadFragment newfragment= fragments.get(index);
               if(newfragment!=null&&newfragment.getPageStatus()==PageLoader.STATUS_FINISH){
               }else{
                   return false;
               }
           }
              Mag_column_detail.ColumnListBean.ArticlesBean articleData = booksData.get(index);
              // Same access gate and one-second purchase throttle as in prev.
              if (articleData.isBuyArticle == 1||articleData.isFree==1||articleData.isPreview==1) {
              } else {
                  if(!isCalled){
                      isCalled=true;
                      if(UserUtil.isLogin(true,mActivity)){
                          ActUtil.startBuyMagzineAct(mActivity,magData,null,null);
                      }
                      mPageContainer.postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              isCalled=false;
                          }
                      },1000);
                  }
                  return false;
              }
              // Mirror of prev: the old fragment becomes PRE, and the following fragment is opened
              // at its first page before the post-flip capture.
              drawCurrentPage();
              currentPageFragment.updatePageType(TYPE_PRE);
              currentPageFragment = fragments.get(index);
              currentPageFragment.gotoFirstPage();
              mPageContainer.getmViewPager().setCurrentItem(index);//viewpage滚动切换
              mPageContainer.getmPageView().changePage();
              cutScreen(false);
              return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 绘制界面的函数
     */
    public synchronized void  drawCurrentPage(){
        try{
            // Captures only once until the flag is cleared, so a flip that calls this again reuses
            // the same pre-flip bitmap.
            if (!isHaveCutFirstVisiScreen) {
                isHaveCutFirstVisiScreen = true;
                cutScreen(true);
            }
        }catch (Exception e){
        }
    }
    /**
     * 截图
     * @param isCut 是否是第一次prev或者next调用，第一次是给PageView的当前屏Bitmap赋值，第二次是给下一屏赋值
     */
    private synchronized void cutScreen(boolean isCut) {
        try {
            if (mPageContainer != null && mPageContainer.getmPageView() != null && mPageContainer.getmBookContent() != null) {
                // The percent is refreshed before the capture, so the bitmap shows the updated
                // value.
                updatePagePercent();
                if (isCut) {
                    // true passes the pre-flip image as the PageView's current page; false passes
                    // the post-flip image as its next page.
                    mPageContainer.getmPageView().drawCurPage(false, loadBitmapFromView(mPageContainer.getmBookContent()));
                } else {
                    mPageContainer.getmPageView().drawNextPage(loadNextBitmapFromView(mPageContainer.getmBookContent()));
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * pageView动画的取消
     * @param direction
     */
    public synchronized void pageCancel(PageAnimation.Direction direction) {
        try {
            // Undoes a flip: cancelling NEXT returns to the previous article if the current one is
            // on its first page, or else goes back one page; the other direction mirrors this.
            switch (direction) {
                case NEXT:
                    if (currentPageFragment.checkIsArriveFirstPage()) {
                        final int index = currentChapterPosition - 1;
                        currentPageFragment.updatePageType(TYPE_NEXT);
                        // currentPageFragment is not reassigned here; onPageSelected does that
                        // through updatePageWebViewInterface when the ViewPager moves.
                        mPageContainer.getmViewPager().setCurrentItem(index);
                    } else {
                        if (mPageContainer.getmPageView() != null) {
                            currentPageFragment.gotoPrePage();
                        }
                    }
                    // Clears both flags so that the next flip captures again and the percent is
                    // re-read.
                    updatePercentAndCurScreenStatus();
                    break;
                default:
                    if (currentPageFragment.checkIsArriveLastPage()) {
                        final int index = currentChapterPosition + 1;
                        currentPageFragment.updatePageType(TYPE_PRE);
                        mPageContainer.getmViewPager().setCurrentItem(index);
                    } else {
                        if (mPageContainer.getmPageView() != null) {
                            currentPageFragment.gotoNextPage();
                        }
                    }
                    updatePercentAndCurScreenStatus();
                    break;
            }
            updatePagePercent();
        }catch (Exception e){
        }
    }
    public synchronized Article_detail getPageDate(){
        try{
            if(currentPageFragment!=null){
                // The loaded article detail of the current fragment, or null if there is none.
                return currentPageFragment.getData_2();
            }
            return null;
        }catch (Exception e){
            return null;
        }
    }
    public synchronized void pageAnimStart() {
        try {
            if (mPageContainer != null) {
                // Shows the PageView overlay while the flip animation runs; pageAnimFinish hides
                // it again.
                mPageContainer.showPageView();
            }
        }catch (Exception e){
        }
    }
    public synchronized void pageAnimFinish() {
        try {
            if (mPageContainer != null) {
                mPageContainer.hidePageView();
            }
        }catch (Exception e){
        }
    }
    public int getMarginHeight(){
        // Always 0.
        return 0;
    }

    /**
     * 更新文章阅读进度的百分比
     */
    public void updatePagePercent(){
        try {
            if (mPageContainer != null) {
                // Sends the text from getPagePercent to the container, which may be an empty
                // string or the in-progress message.
                mPageContainer.updatePagePercent(getPagePercent());
            }
        }catch (Exception e){

        }
    }
    private synchronized void getPageReadPercent(){
                try {
                    if (isHaveUpdateReadPercent) return;
                    // Empty while the fragment has not counted its pages yet.
                    boolean isEmpty = currentPageFragment == null || totalChapterCount == 0 || currentPageFragment.getTotalPageCount() == 0;
                    if (isEmpty) {
                        if (mPageContainer != null) {
                            // Polls every 800 ms for as long as the content stays empty and the
                            // flag stays false.
                            mPageContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getPageReadPercent();
                                }
                            },800);
                        }
                    } else {
                        isHaveUpdateReadPercent = true;
                        updatePagePercent();
                    }
                } catch (Exception e) {

                }
    }
    /**
     * 获取页面百分比
     * @return
     */
    public synchronized String getPagePercent() {
        try {
            // An empty string means nothing to show, and the caller passes it on unchanged.
            if (currentPageFragment == null || totalChapterCount == 0) return "";
            int currentPageIndex = currentPageFragment.getCurrentPageIndex();//  当前章节内的页码
            int totalPageCount = currentPageFragment.getTotalPageCount();
            if (totalPageCount == 0) return "";
            // Assumes every article has the current article's page count; for example, article 2
            // of 5, page index 1 of 4 gives (2*4 + 2)*100/(4*5) = 50.00%, formatted in the default
            // locale.
            String percent = String.format("%.2f", (((currentChapterPosition * totalPageCount) + (currentPageIndex + 1)) * 100.0f
                    / (totalPageCount * totalChapterCount * 1.0f)));
            return percent + "%";
        } catch (Exception e) {
            // Any exception gives the in-progress message instead of a number.
            return "数据处理中";
        }
    }
    /**
     * 把View转换创建Bitmap
     * @param view
     * @return
     */
    public synchronized Bitmap loadBitmapFromView(View view) {
        try {
            if(view==null){
                return null;
            }
            // The previous capture is recycled first, so only one pre-flip bitmap is held at a
            // time.
            if (currentScreenshot!=null&&!currentScreenshot.isRecycled()) {
                currentScreenshot.recycle();
                currentScreenshot = null;
            }
            System.gc();
            if (currentScreenshot == null) {
                // A view with zero width or height makes createBitmap throw, and the method then
                // returns null.
                currentScreenshot = Bitmap.createBitmap(view.getWidth(),
                        view.getHeight(), Bitmap.Config.ARGB_4444);
            }
            Canvas c = new Canvas(currentScreenshot);
            view.draw(c);
            return currentScreenshot;
        }catch (OutOfMemoryError e){
            return null;
        }catch (Exception e){
            return null;
        }
    }
    public synchronized  Bitmap loadNextBitmapFromView(View view) {
        try {
            if(view==null){
                return null;
            }
            // Same recycle-then-create cycle as loadBitmapFromView, but on the post-flip bitmap.
            if (screenshot!=null&&!screenshot.isRecycled()) {
                screenshot.recycle();
                screenshot = null;
            }
            System.gc();
            if (screenshot == null) {
                screenshot = Bitmap.createBitmap(view.getWidth(),
                        view.getHeight(), Bitmap.Config.ARGB_4444);
            }
            Canvas c = new Canvas(screenshot);
            view.draw(c);
            return screenshot;
        }catch (OutOfMemoryError e){
            return null;
        }catch (Exception e){
            return null;
        }
    }
    /**
     * Throttle flag shared by prev and next; it is set when the purchase screen opens and cleared
     * by a delayed task.
     */
    private boolean isCalled=false;
    /**
     * 滑动到对应的fragment
     * @param obj
     */
    @Override
    public synchronized void call(Integer obj) {
        try {
            final int selectPosition = obj;
            // The check runs before clamping, so an out-of-range value that clamps to the current
            // index still proceeds.
            if (selectPosition == currentChapterPosition) return;
            int position;
            // Clamps into range; for example, with 5 articles, 7 becomes 4 and -3 becomes 0.
            if (selectPosition < 0) {
                position = 0;
            } else {
                if (selectPosition >= totalChapterCount) {
                    position = totalChapterCount - 1;
                } else {
                    position = selectPosition;
                }
            }
            Mag_column_detail.ColumnListBean.ArticlesBean articleData = booksData.get(position);
            if (articleData == null) return;
            if (articleData.isBuyArticle == 1||articleData.isFree==1||articleData.isPreview==1) {
                currentChapterPosition = position;
                updateArticleDataStatus();
                resetPageType();
                mPageContainer.getmViewPager().setCurrentItem(currentChapterPosition);//viewpage滚动切换
                // The percent flag is reset directly so getPageReadPercent polls for the new
                // article.
                isHaveUpdateReadPercent=false;
                getPageReadPercent();
                setHaveCutFirstVisiScreen();
                if (mPageContainer != null&&mPageContainer.getmBookMenu()!=null) {
                    mPageContainer.getmBookMenu().closeBookMenu();
                }
            }else {
                // A locked target opens the purchase screen for the magazine of the current
                // article's detail, not the target's, and does nothing if that detail is not
                // loaded.
                Article_detail articleDetailInfo = getPageDate();
                if (articleDetailInfo != null) {
                    ActUtil.startBuyMagzineAct(mActivity, articleDetailInfo.article.mag,null, null);
                }
            }
        }catch (Exception e){
        }
    }
    public void releasePageLoaderSources(){
        try {
            // Recycles both captures; bitmaps already given to the PageView become unusable after
            // this.
            if (screenshot != null && !screenshot.isRecycled()) {
                screenshot.recycle();
                screenshot = null;
            }
            if (currentScreenshot != null && !currentScreenshot.isRecycled()) {
                currentScreenshot.recycle();
                currentScreenshot = null;

            }
            if (booksData != null) {
                // booksData is the list passed to loadChaptersData, so the caller's list is
                // emptied too.
                booksData.clear();
                booksData = null;
            }
            currentPageFragment = null;
            // With the container gone, most methods return early or fail inside their try blocks,
            // so loadChaptersData no longer works on this instance.
            mPageContainer = null;
            magData=null;
            System.gc();
        }catch (Exception e){
        }
    }
}
