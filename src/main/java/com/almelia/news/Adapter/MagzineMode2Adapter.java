/*
 * Shows at most ten magazines as ViewPager pages, each with a sized cover, an issue title and one
 * action button whose label follows the download record list. setData supplies the magazines, and
 * refreshDownloadBtnState supplies the download records and rebinds every page that is alive.
 * instantiateItem and destroyItem keep viewList equal to those live pages. Each page stores its
 * position and holder as tags, so it can be rebound without inflating again. A single click
 * listener reads the button's label and tag to choose between opening the reader and opening the
 * detail screen with a download request.
 */
package com.almelia.news.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.common.GlobleData;
import com.almelia.news.Database.Model.DownloadPackageInfo;
import com.almelia.news.MagzineDetailActivity;
import com.almelia.news.Model.MagsGetResult;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;
import com.almelia.news.ReadMagzineActivity;

import java.util.ArrayList;

public class MagzineMode2Adapter extends PagerAdapter {

    /**
     * Context used to inflate pages and to start the reader or detail activities.
     */
    private Context mContext;
    /**
     * Upper bound applied in getCount, so only the first ten magazines become pages.
     */
    private int maxMagsCount = 10;
    private ViewPager mViewPager;
    private MagsGetResult mMagsGetResult;
    private View.OnClickListener downloadClickListener;
    /**
     * Latest records passed to refreshDownloadBtnState; it stays null until then, so every button
     * starts with the free-download label.
     */
    private ArrayList<DownloadPackageInfo> downloadPkgList;
    /**
     * Pages that are alive now: added in instantiateItem and removed in destroyItem, so
     * refreshDownloadBtnState only touches attached views.
     */
    private ArrayList<View> viewList = new ArrayList<View>();

    public MagzineMode2Adapter(Context context, ViewPager viewPager) {
        mContext = context;
        mViewPager = viewPager;

        // One listener is shared by all buttons; bindData sets the tag that matches the label, so
        // the label tells the listener what type the tag holds.
        downloadClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any label other than the free-download one means bindData tagged the button with
                // a DownloadPackageInfo.
                if(!"免费下载".equals(((TextView)v).getText().toString())){
                    DownloadPackageInfo pkgInfo = (DownloadPackageInfo) v.getTag();
                    if(pkgInfo != null && pkgInfo.getState() == 2){ //已经下载完成，可以阅读
                        Intent intent = new Intent(mContext, ReadMagzineActivity.class);
                        intent.putExtra("path",pkgInfo.getSavePath());
                        intent.putExtra("id",pkgInfo.getMagzineId());
                        intent.putExtra("shareImgUrl",pkgInfo.getMagzineCover());
                        intent.putExtra("shareIntro",pkgInfo.getIntro());
                        intent.putExtra("shareTitle","");
                        mContext.startActivity(intent);
                    }else if(pkgInfo != null){
                        Intent intent = new Intent(mContext, MagzineDetailActivity.class);
                        intent.putExtra("id",pkgInfo.getMagzineId());
                        intent.putExtra("download",true);
                        mContext.startActivity(intent);
                    }
                }else{
                    //免费下载
                    MagsGetResult.Mag mag=(MagsGetResult.Mag)v.getTag();
                    Intent intent = new Intent(mContext, MagzineDetailActivity.class);
                    intent.putExtra("id",mag.getId());
                    intent.putExtra("download",true);
                    mContext.startActivity(intent);

                }
            }
        };
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by the view object that instantiateItem returned.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.magzine_mode2_item_layout, null);
            holder.converIv = (ImageView) view.findViewById(R.id.cover);
            holder.downloadTv = (TextView)view.findViewById(R.id.download);
            holder.titleTv1 = (TextView)view.findViewById(R.id.title1);
            holder.titleTv2 = (TextView)view.findViewById(R.id.title2);
            holder.titleTv3 = (TextView)view.findViewById(R.id.title3);
            // Cover is two thirds of the screen width and keeps a 768:987 ratio; for example, a
            // 1080 px screen gives 720 × 925 (720/768*987 = 925.3, truncated).
            int width =  (int)(GlobleData.screenWidth/1.5f);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,(int)(width/768f*987f));
            holder.converIv.setLayoutParams(lp);
            holder.downloadTv.setOnClickListener(downloadClickListener);
            // The holder goes under a resource-id key so that the plain tag can hold the position
            // that refreshDownloadBtnState reads back.
            view.setTag(R.id.action0,holder);
            viewList.add(view);
        } else {
            holder = (ViewHolder)view.getTag(R.id.action0);
        }

        // Throws if position is past the list; getCount keeps positions under both the list size
        // and maxMagsCount.
        MagsGetResult.Mag mag=mMagsGetResult.getMags().get(position);
        view.setTag(position);
        view.setTag(R.id.about,mag);
        bindData(mag,holder);

        container.addView(view);
        return view;
    }

    /**
     * Fills one page from a magazine and the current download records; it runs on creation and
     * again on each refresh.
     */
    private void bindData(MagsGetResult.Mag mag,ViewHolder holder){
        ImageLoader.getInstance().displayImage(mag.getCover(),holder.converIv, NewsApplication.converOptions);
        try {
            // Takes the text before the first hyphen of the publish time as the year; a null
            // publish time throws, and the catch leaves the first title part empty.
            String year = mag.getPub_time().split("-")[0];
            holder.titleTv1.setText(year+"年第");
        }catch (Exception e){
            holder.titleTv1.setText("");
        }
        holder.titleTv2.setText(mag.getVol_year()+"");
        holder.titleTv3.setText("期");


        holder.downloadTv.setVisibility(View.VISIBLE);
        DownloadPackageInfo downloadPackageInfo = checkHasDownload(mag.getId());
        if(downloadPackageInfo != null) {
            // A saved reading page, meaning a value other than -1, is checked before the state, so
            // a package that has been read shows the continue label whatever its state.
            if(downloadPackageInfo.getReadPageNo()!=-1){
                holder.downloadTv.setText("继续阅读");
            } else if (downloadPackageInfo.getState() == 2) {
                holder.downloadTv.setText("开始阅读");
            } else {
                holder.downloadTv.setText("正在下载");
            }
            holder.downloadTv.setTag(downloadPackageInfo);
        } else {
            holder.downloadTv.setText("免费下载");
            holder.downloadTv.setTag(mag);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        viewList.remove(object);
        container.removeView((View) object);
    }

    /**
     * Needs setData to have run first, because each live page's stored position is looked up again
     * in mMagsGetResult.
     */
    public void refreshDownloadBtnState(ArrayList<DownloadPackageInfo> downloadPkgList) {
        this.downloadPkgList = downloadPkgList;
        for (int i = 0; i < viewList.size(); i++) {
            View view = viewList.get(i);
            int position= (int)view.getTag();
            MagsGetResult.Mag mag=mMagsGetResult.getMags().get(position);
            bindData(mag,(ViewHolder)view.getTag(R.id.action0));
        }
    }

    private static class ViewHolder {
        ImageView converIv;
        TextView titleTv1;
        TextView titleTv2;
        TextView titleTv3;
        TextView downloadTv;
    }

    /**
     * Linear search that returns the first record with a matching magazine id, or null when there
     * is no match or refreshDownloadBtnState has not run yet.
     */
    private DownloadPackageInfo checkHasDownload(int id) {
        if (downloadPkgList != null) {
            for (int i = 0; i < downloadPkgList.size(); i++) {
                DownloadPackageInfo info = downloadPkgList.get(i);
                if (info.getMagzineId()==id) {
                    return info;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // Zero until setData provides a non-null magazine list; after that it is the list size
        // capped at maxMagsCount.
        return mMagsGetResult != null && mMagsGetResult.getMags() != null ? Math.min(mMagsGetResult.getMags().size(),maxMagsCount) : 0;
    }

    /**
     * Replacing the data does not rebind pages that already exist; refreshDownloadBtnState does
     * that.
     */
    public void setData(MagsGetResult magsGetResult){
        mMagsGetResult = magsGetResult;
        notifyDataSetChanged();
    }

}
