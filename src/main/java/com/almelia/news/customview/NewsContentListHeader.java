/*
 * Shows a looping image banner for the items in a MagHotDetailsGetResult, with a title bar and a
 * BannerIndicator of dots. setData stores the result and runs init, which sizes the dots, installs
 * a ViewPager adapter and a page-change listener, then starts a Handler timer. The adapter maps
 * its virtual positions onto real items by taking the position modulo the item count. Tapping an
 * image opens a web page or a news detail screen. The child views are looked up in
 * onFinishInflate, so the view must be inflated from a layout before setData is called.
 */
package com.almelia.news.customView;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.Model.MagHotDetailsGetResult;
import com.almelia.news.NewsApplication;
import com.almelia.news.NewsDetailActivity;
import com.almelia.news.R;
import com.almelia.news.WebViewActivity;
import com.almelia.news.util.ToastUtil;

public class NewsContentListHeader extends RelativeLayout {
    ViewPager viewPager;
    RelativeLayout bottomBar;
    BannerIndicator bannerIndicator;
    TextView textView;
    private MagHotDetailsGetResult data;

    /**
     * Placeholder start page; init replaces it before the pager is shown.
     */
    private int position = 200 * 10000;

    public NewsContentListHeader(Context context) {
        super(context);
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the view; the auto-scroll
     * runnable runs on that thread.
     */
    Handler handler = new Handler();

    public NewsContentListHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsContentListHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // These ids must exist in the inflated children; init and the runnable use these fields
        // without checking for null.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        textView = (TextView) findViewById(R.id.banner_intro);
        bannerIndicator = (BannerIndicator) findViewById(R.id.bannderIndicator);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        super.onFinishInflate();
    }

    private void init() {
        int count = 0;
        if (data != null && data.getMag_details() != null) {
            count = data.getMag_details().size();
        }
        // The count is taken once per init so the anonymous adapter can read it; getCount keeps
        // this value until setData runs again.
        final int finalCount = count;
        generateDot(count);
        viewPager.setOffscreenPageLimit(1);


        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // With two or more items the pager loops "endlessly"
                if (finalCount < 2) {
                    return finalCount;
                } else {
                    return Integer.MAX_VALUE;
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Maps the virtual position to a real item; with 3 items, position 6,000,001 gives
                // index 1.
                final MagHotDetailsGetResult.MagDetail value = data.getMag_details().get(position % data.getMag_details().size());
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.getInstance().displayImage(value.getIcon(), imageView, NewsApplication.bannerOptions);
                container.addView(imageView);
                // The item is stored on the view so the click handler reads it back from the tag.
                imageView.setTag(value);

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        MagHotDetailsGetResult.MagDetail value = (MagHotDetailsGetResult.MagDetail) v.getTag();
                        // Adtype 1 opens the link in WebViewActivity; a blank link shows a toast
                        // instead. Any other adtype opens NewsDetailActivity by item id.
                        if (value.getAdtype() == 1) {
                            if (!TextUtils.isEmpty(value.getLink())) {
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("url", value.getLink());
                                intent.putExtra("mainActvityFlag", false);
                                intent.putExtra("shareImgUrl", value.getIcon());
                                intent.putExtra("shareIntro", value.getIntro());
                                intent.putExtra("title", value.getTitle() == null ? "" : value.getTitle());
                                getContext().startActivity(intent);
                            } else {
                                ToastUtil.showToast("链接地址不合法");
                            }
                        } else {
                            Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                            intent.putExtra("id", value.getId());
                            intent.putExtra("shareIntro", value.getIntro());
                            intent.putExtra("shareImgUrl", value.getIcon());
                            intent.putExtra("shareTitle", value.getTitle());
                            getContext().startActivity(intent);
                        }


                    }
                });

                return imageView;
            }
        });
        // Starting at a multiple of the count leaves a large range to scroll left and begins on
        // the first item: with 3 items, 6,000,000 % 3 = 0.
        if (count >= 2) {
            position = 200 * 10000 * count;
        } else {
            position = 0;
        }
        // With no items the title bar is hidden; otherwise it shows the title of the starting
        // item, or an empty string if that title is blank.
        if (count != 0) {
            MagHotDetailsGetResult.MagDetail value = data.getMag_details().get(position % data.getMag_details().size());
            textView.setText(TextUtils.isEmpty(value.getTitle()) ? "" : value.getTitle());
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        // Jumping without animation avoids scrolling through millions of pages.
        viewPager.setCurrentItem(position, false);

        if (data.getMag_details() != null && data.getMag_details().size() != 0) {
            bannerIndicator.moveToPosition(position % data.getMag_details().size());
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change, whether by swipe or by the timer, cancels the pending tick and
                // schedules a new one.
                startTickTimeForMove();

                // Each selected page updates the title and moves the dot to position modulo item
                // count, keeping both in step with the pager.
                MagHotDetailsGetResult.MagDetail value = data.getMag_details().get(position % data.getMag_details().size());
                textView.setText(TextUtils.isEmpty(value.getTitle()) ? "" : value.getTitle());
                if (data.getMag_details().size() != 0) {
                    bannerIndicator.moveToPosition(position % data.getMag_details().size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Each call rebuilds the adapter, dots and start page, then restarts auto-scroll.
     */
    public void setData(MagHotDetailsGetResult data) {
        this.data = data;
        init();
        startTickTimeForMove();
    }

    /**
     * Moves the dot first, then advances the pager one page with a smooth scroll. The null and
     * empty checks let the tick do nothing before data arrives, while it still reposts itself
     * every 4 seconds.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (bannerIndicator != null && viewPager != null && data != null && data.getMag_details() != null && data.getMag_details().size() != 0) {
                bannerIndicator.moveToPosition((viewPager.getCurrentItem() + 1) % data.getMag_details().size());
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            handler.postDelayed(this, 1000 * 4);
        }
    };

    public void startTickTimeForMove() {
        // Removes any pending tick first, so repeated calls do not stack several timers.
        stopTickTimeForMove();
        handler.postDelayed(runnable, 1000 * 5);
    }

    public void stopTickTimeForMove() {
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks so they do not keep firing after the view leaves the window.
        stopTickTimeForMove();
        super.onDetachedFromWindow();
    }

    private void generateDot(int count) {
        bannerIndicator.generateDot(count);
    }
}
