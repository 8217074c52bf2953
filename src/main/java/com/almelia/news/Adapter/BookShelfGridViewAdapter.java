/*
 * Feeds a grid of magazine issues in one of two modes chosen by mType: 1 shows downloaded packages
 * from a DownloadPackageInfo list, with download progress and delete buttons, and 2 shows online
 * issues from a MagsGetResult. getView binds each cell through a BookShelfHolder and stores the
 * bound item as a tag under R.id.about. The single onClick reads that tag back to open the reader
 * or the detail screen, pass a delete to DeleteBookListener, or pause or resume a download. Each
 * inflated delete button is kept in deleteViewList so changeMode can animate all of them together.
 */
package com.almelia.news.Adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mingle.skin.hepler.SkinCompat;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almelia.news.common.GlobleData;
import com.almelia.news.Database.Model.DownloadPackageInfo;
import com.almelia.news.MagzineDetailActivity;
import com.almelia.news.Model.MagsGetResult;
import com.almelia.news.NewsApplication;
import com.almelia.news.R;
import com.almelia.news.ReadMagzineActivity;
import com.almelia.news.customView.RoundProgressBar;
import com.almelia.news.util.DensityUtil;
import com.almelia.news.util.PackageDownloadManager;
import com.almelia.news.util.ToastUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BookShelfGridViewAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private DeleteBookListener mDeleteBookListener;

    /**
     * Read by getView so that cells bound after a toggle get the delete-button scale that matches
     * the current mode.
     */
    private boolean isDeleteMode = false;
    // is local, or online
    private int mType;
    /**
     * Backing list for type 1. The constructor and setData keep the caller's list object itself,
     * so remove also changes the caller's list.
     */
    private ArrayList<DownloadPackageInfo> mDownloadPackageInfos;
    /**
     * Gains one entry each time getView inflates a new cell, never for a recycled one, and is
     * never cleared. changeMode animates every view in it.
     */
    private ArrayList<View> deleteViewList = new ArrayList<>();
    /**
     * Backing data for type 2. addData appends later pages to its mags list.
     */
    private MagsGetResult mMagsGetResult;

    public BookShelfGridViewAdapter(Context context, int type, ArrayList<DownloadPackageInfo> downloadPackageInfos, DeleteBookListener deleteBookListener) {
        mContext = context;
        mType = type;
        mDownloadPackageInfos = downloadPackageInfos;
        mDeleteBookListener = deleteBookListener;
    }

    /**
     * If nothing usable is stored yet, the given result is adopted as is, even when it is null.
     * Otherwise only its mags are appended, so 10 stored plus a page of 10 gives a count of 20.
     */
    public void addData(MagsGetResult magsGetResult) {
        if (mMagsGetResult == null || mMagsGetResult.getMags() == null) {
            mMagsGetResult = magsGetResult;
        } else if (magsGetResult != null && magsGetResult.getMags() != null) {
            mMagsGetResult.getMags().addAll(magsGetResult.getMags());
        }
        notifyDataSetChanged();
    }

    /**
     * Only edits the list and does not call notifyDataSetChanged, so the grid keeps the cell until
     * something else refreshes it.
     */
    public void remove(DownloadPackageInfo pkgInfo) {
        mDownloadPackageInfos.remove(pkgInfo);
    }

    public void setData(MagsGetResult magsGetResult) {
        mMagsGetResult = magsGetResult;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<DownloadPackageInfo> downloadPackageInfos) {
        mDownloadPackageInfos = downloadPackageInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Type 2 counts the online mags and any other type counts the package list. A null source
        // gives 0.
        int count = 0;
        if (mType == 2) {
            if (mMagsGetResult != null && mMagsGetResult.getMags() != null)
                count = mMagsGetResult.getMags().size();
        } else {
            if (mDownloadPackageInfos != null)
                count = mDownloadPackageInfos.size();
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        return mDownloadPackageInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Entering delete mode scales every tracked delete button from 0 to 1 and leaving scales it
     * from 1 to 0, over 300 ms.
     */
    public void changeMode(boolean isDeleteMode) {
        this.isDeleteMode = isDeleteMode;

        int beginSacle;
        int endScale;
        if (isDeleteMode) {
            beginSacle = 0;
            endScale = 1;
        } else {
            beginSacle = 1;
            endScale = 0;
        }
        for (int i = 0; i < deleteViewList.size(); i++) {
            // An animation still running from an earlier toggle is cancelled first, so two
            // animators never drive the same scale at once.
            AnimatorSet lastAnimSet = (AnimatorSet) deleteViewList.get(i).getTag(R.id.action0);
            if (lastAnimSet != null && lastAnimSet.isRunning()) {
                lastAnimSet.cancel();
                Log.v("cancel", "cancel");
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(deleteViewList.get(i), "scaleX", beginSacle, endScale),
                    ObjectAnimator.ofFloat(deleteViewList.get(i), "scaleY", beginSacle, endScale));
            set.setDuration(300).start();


            // Kept under R.id.action0 so the next toggle can find and cancel it.
            deleteViewList.get(i).setTag(R.id.action0, set);
        }

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View rootView = view;
        BookShelfHolder holder;
        // Listeners, the delete-button registration and the sizing happen only at inflation.
        // Recycled views keep them, and one adapter instance handles clicks for every cell.
        if (rootView == null) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.bookshelf_grid_item, null);
            holder = new BookShelfHolder();
            holder.cover = (ImageView) rootView.findViewById(R.id.imageview);
            holder.delete = (ImageView) rootView.findViewById(R.id.delete);
            holder.date = (TextView) rootView.findViewById(R.id.date);
            holder.name = (TextView) rootView.findViewById(R.id.name);
            holder.progress_bar = (RoundProgressBar) rootView.findViewById(R.id.progress_bar);

            holder.delete.setOnClickListener(this);
            holder.cover.setOnClickListener(this);
            holder.progress_bar.setOnClickListener(this);
            deleteViewList.add(holder.delete);
            rootView.setTag(holder);
            resetSize(holder, rootView);
        } else {
            holder = (BookShelfHolder) rootView.getTag();
        }

        SkinCompat.setCurrentTheme(rootView, null);
        // Online cells have no download or delete controls. The cover tag holds the Mag so a tap
        // opens its detail page.
        if (mType == 2) {
            holder.delete.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            holder.progress_bar.setVisibility(View.GONE);
            MagsGetResult.Mag magInfo = mMagsGetResult.getMags().get(i);

            holder.cover.setTag(R.id.about, magInfo);
            ImageLoader.getInstance().displayImage(magInfo.getCover(), holder.cover, NewsApplication.converOptions);
            try {
                // Keeps the text before the first space and turns each '-' into '.'. A null pub
                // time throws, and the date is then left blank.
                String time = magInfo.getPub_time().split(" ")[0].replaceAll("-", ".");
                holder.date.setText(time);
            } catch (Exception e) {
                holder.date.setText("");
            }
            holder.name.setText("第" + magInfo.getVol() + "期");
        }
        // local
        else if (mType == 1) {
            // Scale is set directly on each bind, so a recycled cell matches the current mode
            // without waiting for an animation.
            if (isDeleteMode) {
                holder.delete.setScaleX(1);
                holder.delete.setScaleY(1);
            } else {
                holder.delete.setScaleX(0);
                holder.delete.setScaleY(0);
            }
            final DownloadPackageInfo value = mDownloadPackageInfos.get(i);
            // States 0, 1 and 3 push the saved progress and status into the bar. State 2 hides
            // the bar.
            switch (value.getState()) {
                // 未开始下载
                case 0:
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    holder.progress_bar.setCurrentProgress(value.getProgress());
                    holder.progress_bar.setStatu(value.getState());
                    break;
                //  下载中
                case 1:
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    holder.progress_bar.setCurrentProgress(value.getProgress());
                    holder.progress_bar.setStatu(value.getState());
                    break;
                // 下载完成
                case 2:
                    holder.progress_bar.setVisibility(View.GONE);
                    break;
                // 暂停状态
                case 3:
                    holder.progress_bar.setVisibility(View.VISIBLE);
                    holder.progress_bar.setCurrentProgress(value.getProgress());
                    holder.progress_bar.setStatu(value.getState());
                    break;
            }


            // Each of the three clickable views carries the package, because one shared listener
            // has no other way to know which cell was tapped.
            holder.cover.setTag(R.id.about, value);
            holder.delete.setTag(R.id.about, value);
            holder.progress_bar.setTag(R.id.about, value);
            ImageLoader.getInstance().displayImage(value.getMagzineCover(), holder.cover, NewsApplication.converOptions);
            try {
                String time = value.getPubTime().split(" ")[0].replaceAll("-", ".");
                holder.date.setText(time);
            } catch (Exception e) {
                holder.date.setText("");
            }
            holder.name.setText("第" + value.getVol() + "期");
        }


        return rootView;
    }

    /**
     * Dispatches on the id of the tapped view. Cover taps depend on mType, while delete and
     * progress taps act only for type 1.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.imageview) {
            if (mType == 1) {
                DownloadPackageInfo pkgInfo = (DownloadPackageInfo) view.getTag(R.id.about);
                // The reader opens only for state 2, a finished download. Any other state or a
                // missing tag shows the toast.
                if (pkgInfo != null && pkgInfo.getState() == 2) {
                    Intent intent = new Intent(mContext, ReadMagzineActivity.class);
                    intent.putExtra("path", pkgInfo.getSavePath());
                    intent.putExtra("id", pkgInfo.getMagzineId());
                    intent.putExtra("shareImgUrl", pkgInfo.getMagzineCover());
                    intent.putExtra("shareIntro", pkgInfo.getIntro());
                    intent.putExtra("shareTitle", "");
                    mContext.startActivity(intent);
                } else {
                    ToastUtil.showToast("抱歉，杂志不存在");
                }
            } else if (mType == 2) {
                MagsGetResult.Mag magInfo = (MagsGetResult.Mag) view.getTag(R.id.about);
                if (magInfo != null) {
                    Intent intent = new Intent(mContext, MagzineDetailActivity.class);
                    intent.putExtra("id", magInfo.getId());
                    mContext.startActivity(intent);
                } else {
                    ToastUtil.showToast("抱歉，杂志不存在");
                }
            }
        } else if (view.getId() == R.id.delete) {
            // local
            if (mType == 1) {
                DownloadPackageInfo downloadPackageInfo = (DownloadPackageInfo) view.getTag(R.id.about);
                if (mDeleteBookListener != null) {
                    mDeleteBookListener.onBookDelete(downloadPackageInfo);
                }
            }
        } else if (view.getId() == R.id.progress_bar) {
            RoundProgressBar progressBar = (RoundProgressBar) view;
            // local
            if (mType == 1) {
                DownloadPackageInfo downloadPackageInfo = (DownloadPackageInfo) view.getTag(R.id.about);
                if (downloadPackageInfo != null) {
                    // For states 0 and 1 this only posts the magazine id as an Integer on the
                    // default EventBus. The adapter changes no state here.
                    if (downloadPackageInfo.getState() == 1 || downloadPackageInfo.getState() == 0) {
                        // 暂停
                        EventBus.getDefault().post(new Integer(downloadPackageInfo.getMagzineId()));
                    } else if (downloadPackageInfo.getState() == 3) {
                        // 继续下载
                        new PackageDownloadManager().addNew(downloadPackageInfo, null);
                        // State and bar are set to 1 right away so the next tap on this bar takes
                        // the pause branch.
                        downloadPackageInfo.setState(1);
                        progressBar.setStatu(1);
                    }
                }
            }
        }
    }


    /**
     * Called with the package behind a tapped delete button. The adapter does not remove the item
     * itself.
     */
    public static interface DeleteBookListener {
        public void onBookDelete(DownloadPackageInfo downloadPackageInfo);
    }

    public static class BookShelfHolder {
        ImageView cover;
        ImageView delete;
        TextView date;
        TextView name;
        RoundProgressBar progress_bar;
    }

    /**
     * Sizes the cell to a third of the screen width and the cover to a 768:987 ratio.
     */
    private void resetSize(BookShelfHolder holder, View item) {
        // Example: with screenWidth 1080, dip2px(20)=60 and dip2px(68)=204, the cell is
        // (1080-60)/3 = 340 px wide. The cover is (1080-204)/3 = 292 px wide and 292/768*987 ≈ 375
        // px high.
        AbsListView.LayoutParams rootViewLp = new AbsListView.LayoutParams((int) ((GlobleData.screenWidth - DensityUtil.dip2px(20)) / 3), AbsListView.LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(rootViewLp);
        float width = (GlobleData.screenWidth - DensityUtil.dip2px(68)) / 3;
        RelativeLayout.LayoutParams imageViewLp = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
        RelativeLayout.LayoutParams progressBarLp = (RelativeLayout.LayoutParams) holder.progress_bar.getLayoutParams();
        // The progress bar gets exactly the cover's box.
        imageViewLp.width = progressBarLp.width = (int) (width);
        imageViewLp.height = progressBarLp.height = (int) ((float) width / (float) 768 * 987);

        holder.cover.setLayoutParams(imageViewLp);
        holder.progress_bar.setLayoutParams(progressBarLp);
    }
}
