/*
 * Pages through a magazine package in a ViewPager, with one MagineReadView per spine entry, built
 * when the pager asks for it. Each page is filled from that page's Vcread data with a background,
 * focus areas, text and an optional video. Live pages are tracked in magineReadViews along with
 * their position tag. This lets playOrPauseVideo play only the current page's video, and
 * destroyItem pauses and untracks a page before removing it.
 */
package com.almelia.news.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.almelia.news.Model.MagzinePackage;
import com.almelia.news.Model.Vcread;
import com.almelia.news.R;
import com.almelia.news.customView.MagineReadView;
import com.almelia.news.util.VcreadUtil;

import java.util.ArrayList;

public class MagineViewPagerAdapter extends PagerAdapter {


    private Context mCtx;
    private MagzinePackage mMagPkg;
    private ViewPager mViewPager;
    private ArrayList<MagineReadView> magineReadViews = new ArrayList<>();

    /**
     * Positions come from the R.id.about tag set in instantiateItem. Only the view at the pager's
     * current item plays, and every other live page is paused.
     */
    public void playOrPauseVideo() {
        for (int i = 0; i < magineReadViews.size(); i++) {
            int position = (int) magineReadViews.get(i).getTag(R.id.about);
            if (position != mViewPager.getCurrentItem()) {
                magineReadViews.get(i).pauseVideo();
            } else {
                magineReadViews.get(i).playVidoe();
            }
        }
    }

    public void pauseAllVideo() {
        for (int i = 0; i < magineReadViews.size(); i++) {
            magineReadViews.get(i).pauseVideo();
        }
    }

    public MagineViewPagerAdapter(Context context, MagzinePackage magzinePackage, ViewPager viewPager) {
        mCtx = context;
        mMagPkg = magzinePackage;
        mViewPager = viewPager;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        // Counts spine entries. A null package, spine or itemref list gives 0 pages.
        return (mMagPkg != null && mMagPkg.getSpine() != null && mMagPkg.getSpine().getItemrefList() != null) ? (mMagPkg.getSpine().getItemrefList().size()) : (0);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        MagineReadView child = (MagineReadView) object;
        // 关闭视频播放
        child.pauseVideo();
        // Untracking keeps the video loops limited to pages still attached to the pager.
        magineReadViews.remove(object);
        container.removeView(child);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MagineReadView magineReadView = new MagineReadView(mCtx);
        // -1 is MATCH_PARENT for both width and height.
        magineReadView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        MagzinePackage.ItemRef itemRef = mMagPkg.getSpine().getItemrefList().get(position);
        addData(itemRef.getIdref(), magineReadView, position);
        container.addView(magineReadView);
        magineReadView.setTag(R.id.about, position);
        magineReadViews.add(magineReadView);
        return magineReadView;
    }


    /**
     * Finds the manifest item whose id equals the spine idref and loads its Vcread from the save
     * path and href. It adds the background, then each entry as a focus area if it has one,
     * otherwise as text, and skips entries that have neither. The video comes last and gets the
     * page index and the pager's current item. Only the first match is used, and no match leaves
     * the view empty.
     */
    private void addData(String id, MagineReadView magineReadView, int page) {
        ArrayList<MagzinePackage.Item> list = mMagPkg.getManifest().getItemList();
        main:
        for (int i = 0; i < list.size(); i++) {
            MagzinePackage.Item item = list.get(i);
            if (id.equals(item.getId())) {
                Vcread vcreadItem = VcreadUtil.getVcread(mMagPkg.getSavePath(), item.getHref());

                magineReadView.addBgImg(vcreadItem.getBgImg(), mMagPkg.getSavePath());
                for (int j = 0; j < vcreadItem.getItemsList().size(); j++) {
                    Vcread.Item itemVc = vcreadItem.getItemsList().get(j);
                    if (itemVc.getFocus() != null) {
                        magineReadView.addFocus(itemVc.getFocus(), mViewPager, mMagPkg);
                    } else if (itemVc.getText() != null) {
                        magineReadView.addText(itemVc.getText());
                    }
                }
                if (vcreadItem.getVideo() != null) {
                    magineReadView.addVideo(vcreadItem.getVideo(), mMagPkg, page, mViewPager.getCurrentItem());
                }
                break main;
            }
        }
    }
}
