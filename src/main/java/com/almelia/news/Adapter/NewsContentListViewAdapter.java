/*
 * Lists magazine hot-detail items in a ListView and opens the page of whichever row is tapped.
 * setData replaces the held result and addData appends a later page's items onto the held list;
 * both call notifyDataSetChanged so that getCount and getView read the new list. getView binds one
 * MagDetail per row and stores it in the row's R.id.action0 tag. The single click listener built
 * in the constructor reads that tag back to decide which activity to start.
 */
package com.almelia.news.Adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mingle.skin.hepler.SkinCompat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.Model.MagHotDetailsGetResult;
import com.almelia.news.NewsApplication;
import com.almelia.news.NewsDetailActivity;
import com.almelia.news.R;
import com.almelia.news.WebViewActivity;
import com.almelia.news.util.ToastUtil;

public class NewsContentListViewAdapter extends BaseAdapter {

    /**
     * Holds the whole server result, but only its mag_details list is read; addData grows that
     * list in place.
     */
    private MagHotDetailsGetResult mMagHotDetailsResult;

    private Context mContext;

    private View.OnClickListener itemClickListener;

    /**
     * Returns the held object itself, so callers also see items added later by addData.
     */
    public MagHotDetailsGetResult getmMagHotDetailsResult() {
        return mMagHotDetailsResult;
    }

    public NewsContentListViewAdapter(Context context) {
        this.mContext = context;
        // One listener is shared by every row and finds its item through the tag that getView
        // refreshes on each bind, so a recycled row opens the item it currently shows.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                MagHotDetailsGetResult.MagDetail data = (MagHotDetailsGetResult.MagDetail) v.getTag(R.id.action0);
                if (data != null) {

                    // adtype 0 opens the native detail screen by id. Any other adtype opens the
                    // item's link in the web view, or falls back to the detail screen when the
                    // link is null or empty.
                    if (data.getAdtype() == 0) {
                        Intent intent = new Intent(mContext, NewsDetailActivity.class);

                        intent.putExtra("id", data.getId());
                        intent.putExtra("shareIntro", data.getIntro());
                        intent.putExtra("shareImgUrl", data.getIcon());
                        intent.putExtra("shareTitle", data.getTitle());
                        mContext.startActivity(intent);
                    } else {

                        if (!TextUtils.isEmpty(data.getLink())) {
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("url", data.getLink());
                            intent.putExtra("mainActvityFlag", false);
                            intent.putExtra("shareImgUrl",data.getIcon());
                            intent.putExtra("shareIntro",data.getIntro());
                            intent.putExtra("title",data.getTitle() == null ? "" : data.getTitle());
                            MagHotDetailsGetResult.Schemes schemes = data.getSchemes();
                            // The extra is added only when the item carries schemes; otherwise
                            // WebViewActivity gets no jindongUrl extra.
                            if (schemes != null) {
                                intent.putExtra("jindongUrl", schemes.getPhone());
                            }
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, NewsDetailActivity.class);

                            intent.putExtra("id", data.getId());
                            intent.putExtra("shareIntro", data.getIntro());
                            intent.putExtra("shareImgUrl", data.getIcon());
                            intent.putExtra("shareTitle", data.getTitle());
                            mContext.startActivity(intent);

                        }

                    }
                } else {
                    // Reached when the tapped row has no item under the R.id.action0 tag.
                    ToastUtil.showToast("抱歉没有内容");
                }
            }
        };
    }

    public void setData(MagHotDetailsGetResult magHotDetailsResult) {
        this.mMagHotDetailsResult = magHotDetailsResult;
        notifyDataSetChanged();
    }

    /**
     * If no result or no list is held yet, the incoming result replaces it, even when it is null.
     * Otherwise its items are appended to the held list, and a null incoming list is ignored.
     * Example: 9 held items plus a page of 9 gives 18, so getCount then returns 18.
     */
    public void addData(MagHotDetailsGetResult magHotDetailsResult) {
        if (this.mMagHotDetailsResult == null || this.mMagHotDetailsResult.getMag_details() == null) {
            this.mMagHotDetailsResult = magHotDetailsResult;
        } else {
            if (magHotDetailsResult != null && magHotDetailsResult.getMag_details() != null) {
                this.mMagHotDetailsResult.getMag_details().addAll(magHotDetailsResult.getMag_details());
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 while no result or list is held, so getView is not asked for rows before data
        // arrives.
        return mMagHotDetailsResult != null && mMagHotDetailsResult.getMag_details() != null
                ? mMagHotDetailsResult.getMag_details().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row caches its child views in a ViewHolder under the default tag, and a recycled
        // row reuses that holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.news_content_item, null);

            viewHolder.coverIv = (ImageView) convertView.findViewById(R.id.cover);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.title);
            viewHolder.introTv = (TextView) convertView.findViewById(R.id.intro);
            viewHolder.adsIv = (TextView) convertView.findViewById(R.id.ads);

            // Attached once per inflated row; the item it opens is rebound further down on every
            // call.
            convertView.setOnClickListener(itemClickListener);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SkinCompat.setCurrentTheme(convertView, null);
        MagHotDetailsGetResult.MagDetail magDetail = (MagHotDetailsGetResult.MagDetail) mMagHotDetailsResult.getMag_details().get(position);
        // The item goes under a keyed tag so that it does not overwrite the ViewHolder kept in the
        // default tag.
        convertView.setTag(R.id.action0, magDetail);

        ImageLoader.getInstance().displayImage(magDetail.getIcon(), viewHolder.coverIv, NewsApplication.converOptions);
        viewHolder.titleTv.setText(magDetail.getTitle());
        // A null or empty intro shows a fixed placeholder text instead.
        viewHolder.introTv.setText(TextUtils.isEmpty(magDetail.getIntro()) ? "暂无简介" : magDetail.getIntro());
        // property 1 and property 2 show the label with different texts, and 0 hides it. Any other
        // value leaves the label as the recycled row last had it.
        if (magDetail.getProperty() == 1) {
            viewHolder.adsIv.setVisibility(View.VISIBLE);
            viewHolder.adsIv.setText("推广");
        } else if (magDetail.getProperty() == 0) {
            viewHolder.adsIv.setVisibility(View.GONE);

        } else if (magDetail.getProperty() == 2) {
            viewHolder.adsIv.setVisibility(View.VISIBLE);
            viewHolder.adsIv.setText("广告");
        }
        return convertView;
    }


    private static class ViewHolder {
        ImageView coverIv;
        TextView titleTv;
        TextView introTv;
        TextView adsIv;

    }
}
