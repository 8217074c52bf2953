/*
 * Shows a horizontally scrolling strip of category tabs built from a MagDetailCatGetResult. init
 * inflates one item per category into an inner row and keeps them in allChildViews in list order,
 * so a tab's index is also its category's index. Tapping a tab calls select, which highlights it
 * and scrolls it into view, then reports the index to the listener. select can also be called
 * directly, but has no effect until init has built tabs.
 */
package com.almelia.news.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelia.news.common.GlobleData;
import com.almelia.news.Model.MagDetailCatGetResult;
import com.almelia.news.R;
import com.almelia.news.util.DensityUtil;

import java.util.ArrayList;

public class ChannelHorizontalScrollView extends HorizontalScrollView {

    /**
     * Tab views in category order; select takes its size as the valid index range.
     */
    private ArrayList<RelativeLayout> allChildViews = new ArrayList<RelativeLayout>();
    private MagDetailCatGetResult mMagDetailCatGetResult;
    /**
     * Id of the last selected category, set in select; stays 0 until something is selected.
     */
    private int currentSelId;
    private ItemClickListener mItemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public ChannelHorizontalScrollView(Context context) {
        super(context);
    }

    public ChannelHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(final MagDetailCatGetResult magDetailCatGetResult, ItemClickListener itemClickListener) {
        this.mMagDetailCatGetResult = magDetailCatGetResult;
        // dataInvalid() returns true only when the result and its category list are both non-null;
        // otherwise nothing is rebuilt and any old tabs remain.
        if (dataInvalid()) {
            removeAllViews();
            allChildViews.clear();

            LinearLayout linearLayout = new LinearLayout(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(lp);
            addView(linearLayout);
            // The listener passed here replaces one set earlier through setItemClickListener, even
            // when it is null.
            this.mItemClickListener = itemClickListener;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < magDetailCatGetResult.getDetail_cats().size(); i++) {
                RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.news_channel_item, null);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index comes from the tag bindData stored under R.id.action0.
                        int position = (int) view.getTag(R.id.action0);
                        select(position);
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(position);
                        }
                    }
                });
                bindData(view, i);
                linearLayout.addView(view);
                allChildViews.add(view);
            }
        }
    }

    private void bindData(View view, final int position) {
        // Each tab carries three tags: its category object as the plain tag, its ViewHolder under
        // R.id.about and its index under R.id.action0. An existing holder is reused; a freshly
        // inflated view has none, so one is built.
        ViewHolder viewHolder = (ViewHolder) view.getTag(R.id.about);
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.container = (RelativeLayout) view.findViewById(R.id.container);
            viewHolder.textView = (TextView) view.findViewById(R.id.textview);
            viewHolder.underlineView = view.findViewById(R.id.underline);
        }
        view.setTag(mMagDetailCatGetResult.getDetail_cats().get(position));
        view.setTag(R.id.about, viewHolder);
        view.setTag(R.id.action0, position);

        viewHolder.textView.setText(mMagDetailCatGetResult.getDetail_cats().get(position).getName());

    }

    public void select(int position) {
        // Out-of-range indices, including any call made before init, are ignored.
        if (position < 0 || position >= allChildViews.size()) return;
        if (dataInvalid()) {
            for (int i = 0; i < allChildViews.size(); i++) {
                ViewHolder viewHolder = (ViewHolder) allChildViews.get(i).getTag(R.id.about);
                if (i == position) {
                    viewHolder.textView.setSelected(true);
                    viewHolder.underlineView.setVisibility(View.VISIBLE);
                    currentSelId = mMagDetailCatGetResult.getDetail_cats().get(position).getId();
                } else {
                    viewHolder.textView.setSelected(false);
                    viewHolder.underlineView.setVisibility(View.INVISIBLE);
                }
            }
            View itemView = allChildViews.get(position);
            // The tab's x is relative to the inner row, which is the scroll content, so it works
            // as a scroll offset. Example: a tab at x 600, screen width 1080 and dip2px(47) of 140
            // give 600 - (1080 - 140) / 2 = 130.
            int translateX = (int) (itemView.getX() - (GlobleData.screenWidth - DensityUtil.dip2px(47)) / 2);
            this.smoothScrollTo(translateX, 0);
        }
    }

    private boolean dataInvalid() {
        return mMagDetailCatGetResult != null && mMagDetailCatGetResult.getDetail_cats() != null;
    }

    public static class ViewHolder {
        RelativeLayout container;
        TextView textView;
        View underlineView;
    }

}
