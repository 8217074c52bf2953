/*
 * Binds a horizontal RecyclerView of channel tabs from the category list in a
 * MagDetailCatGetResult and highlights one selected category with an underline. Tapping a tab
 * scrolls the strip to center it, switches the linked content ViewPager without animation and
 * redraws the tabs. The public changeSelection(int) moves only the strip, so the pager can drive
 * it without the pager being set back. Bound tab containers are recorded by position in viewList,
 * which is the only way the position-based selection finds a tab's on-screen location.
 */
package com.almelia.news.Adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelia.news.common.GlobleData;
import com.almelia.news.Model.MagDetailCatGetResult;
import com.almelia.news.Model.MagDetailCatGetResult.DetailCat;
import com.almelia.news.R;
import com.almelia.news.util.DensityUtil;

/**
 * 新闻频道列表
 */
public class NewsChannelAdapter extends RecyclerView.Adapter<NewsChannelAdapter.ViewHolder>  {

    /**
     * Maps a position to the container view bound there most recently; onBindViewHolder fills it
     * and clearViewList empties it.
     */
    private SparseArray<View> viewList = new SparseArray<>();
    private Context mContext;
    private MagDetailCatGetResult mData;
    /**
     * The selected category is compared with equals; the constructor sets it to the first category
     * when there is one.
     */
    private DetailCat curSelData;
    private RecyclerView mRecyclerView;
    private View.OnClickListener onclickListener;
    private ViewPager mContentVp;

    public NewsChannelAdapter(Context context, MagDetailCatGetResult data, RecyclerView recyclerView, ViewPager contentVp){
        mContext = context;
        mData = data;
        if(data != null && data.getDetail_cats() != null && data.getDetail_cats().size() > 0){
            curSelData = data.getDetail_cats().get(0);
        }
        mRecyclerView = recyclerView;
        onclickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSelection(v);
            }
        };

        mContentVp = contentVp;
    }

    /**
     * Centers the tab at the given position and reselects it without moving the content pager; if
     * that position has no bound view, nothing happens.
     */
    public void changeSelection(int position){
        View v = viewList.get(position);
        if(v != null){
            // Scrolls by the distance between the tab's center and the middle of a strip that is
            // the screen width minus 47dp; for example, with screen 1080, 47dp = 141 px, x = 600
            // and width 200, the result is 600 + 100 − 469.5 = 230.
            mRecyclerView.smoothScrollBy(
                    (int)( v.getX()+ v.getMeasuredWidth()/2 - (GlobleData.screenWidth - DensityUtil.dip2px(47))/2),0);
            // Rebinds the tabs only when the selection really changes, so repeated calls just
            // scroll.
            if(curSelData == null || !curSelData.equals(mData.getDetail_cats().get(position))) {
                curSelData = mData.getDetail_cats().get(position);
                NewsChannelAdapter.this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Click path: the position comes from the tag that onBindViewHolder set on the container.
     */
    private void changeSelection(View v){
        Integer position = (Integer)v.getTag();
        mRecyclerView.smoothScrollBy(
                    (int)( v.getX()+ v.getMeasuredWidth()/2 - (GlobleData.screenWidth - DensityUtil.dip2px(47))/2),0);
        if(curSelData == null || !curSelData.equals(mData.getDetail_cats().get(position))) {
                // The content pager moves first and without animation, then the tabs are redrawn
                // with the new underline.
                mContentVp.setCurrentItem(position,false);
                curSelData = mData.getDetail_cats().get(position);
                NewsChannelAdapter.this.notifyDataSetChanged();
        }
    }

    public void clearViewList(){
        viewList.clear();
    }

    /**
     * 当前选中频道的位置，没有时返回-1
     */
    public int getCurrentSelPosition(){
        for(int i = 0; i < mData.getDetail_cats().size(); i++){
            DetailCat detailCat = mData.getDetail_cats().get(i);
            if(curSelData.equals(detailCat)){
                return i;
            }
        }
        return -1;
    }

    @Override
    public NewsChannelAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.news_channel_item ,viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsChannelAdapter.ViewHolder holder, int position) {
        // A recycled holder bound at a new position is recorded again here, so a position can map
        // to a view that now shows another tab until that position is bound again.
        viewList.append(position, holder.container);
        String txt = mData.getDetail_cats().get(position).getName();
        holder.textView.setText(txt);
        holder.container.setTag(position);
        holder.container.setOnClickListener(onclickListener);

        if(curSelData != null && curSelData.equals(mData.getDetail_cats().get(position))){
            holder.textView.setSelected(true);
            holder.underlineView.setVisibility(View.VISIBLE);
            // Measuring with unspecified sizes gives the container's natural width, which the
            // underline then copies so it spans the whole tab.
            holder.container.measure(0,0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.underlineView.getLayoutParams();
            lp.width=holder.container.getMeasuredWidth();
            holder.underlineView.setLayoutParams(lp);
        }else{
            holder.textView.setSelected(false);
            holder.underlineView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Zero until data with a category list is present.
        return mData != null && mData.getDetail_cats() != null ? mData.getDetail_cats().size() : 0;
    }

    /**
     * 频道item的ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout container;
        TextView textView;
        View underlineView;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout)itemView.findViewById(R.id.container);
            textView = (TextView)itemView.findViewById(R.id.textview);
            underlineView = itemView.findViewById(R.id.underline);
        }
    }
}
