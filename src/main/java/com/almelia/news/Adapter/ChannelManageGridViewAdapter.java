/*
 * Shows magazine category names in a grid that can be reordered by dragging. It reads from, and
 * reorders in place, the detail_cats list of the MagDetailCatGetResult passed in by the caller. A
 * drag from one index to another is applied by onReOrderContent, which moves the entry and
 * refreshes the grid.
 */
package com.almelia.news.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelia.news.Model.MagDetailCatGetResult;
import com.almelia.news.R;
import com.almelia.news.dragsortgridview.DragSortAdapter;
import com.almelia.news.dragsortgridview.MyReorderArray;
import com.almelia.news.dragsortgridview.ReorderArray;

public class ChannelManageGridViewAdapter extends DragSortAdapter {
    private Context mContext;
    private MagDetailCatGetResult mMagDetailCatGetResult;

    public ChannelManageGridViewAdapter(Context context, MagDetailCatGetResult magDetailCatGetResult) {
        mContext = context;
        mMagDetailCatGetResult = magDetailCatGetResult;
    }

    /**
     * Returns true whether or not any drag has happened.
     */
    public boolean hasChangedOrder() {
        return true;
    }

    @Override
    public int getCount() {
        int count = 0;
        // A null result or a null category list gives an empty grid.
        if (mMagDetailCatGetResult != null && mMagDetailCatGetResult.getDetail_cats() != null) {
            count = mMagDetailCatGetResult.getDetail_cats().size();
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        return mMagDetailCatGetResult.getDetail_cats().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rootView = view;
        ViewHolder holder;
        if (rootView == null) {
            rootView = LayoutInflater.from(mContext).inflate(R.layout.channel_manage_item, viewGroup, false);
            holder = new ViewHolder();
            holder.text = (TextView) rootView.findViewById(R.id.channel_manage_item_tv);
            holder.container = (RelativeLayout) rootView.findViewById(R.id.container);
            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }
        // Only the first category's label is drawn disabled. Both branches are set on each bind
        // because views are recycled.
        if (i == 0) {
            holder.text.setEnabled(false);
        } else {
            holder.text.setEnabled(true);
        }
        MagDetailCatGetResult.DetailCat data = mMagDetailCatGetResult.getDetail_cats().get(i);
        holder.text.setText(data.getName());
        return rootView;
    }

    @Override
    public ReorderArray getReorderArray() {
        // Builds a new MyReorderArray sized to the current count on each call.
        return new MyReorderArray(getCount());
    }

    @Override
    public void onReOrderContent(int from, int to) {
        // fromPosition -> toPosition
        MagDetailCatGetResult.DetailCat data = mMagDetailCatGetResult.getDetail_cats().remove(from);
        mMagDetailCatGetResult.getDetail_cats().add(to, data);
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView text;
        RelativeLayout container;
    }
}
