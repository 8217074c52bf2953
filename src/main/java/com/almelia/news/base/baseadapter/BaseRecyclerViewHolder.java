/*
 * Holder base for the adapters' rows; getSize and setData are empty hooks that onBindViewHolder
 * calls for data rows only, with the data count and then the item plus its adapter position.
 */
package com.almelia.news.base.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecyclerViewHolder<M> extends RecyclerView.ViewHolder {
	public BaseRecyclerViewHolder(View item) {
		super(item);
	}

	public BaseRecyclerViewHolder(ViewGroup parent, int layoutId) {
		// Inflates against the parent for its layout params but leaves attaching to the
		// RecyclerView.
		super(LayoutInflater.from(parent.getContext())
				.inflate(layoutId, parent, false));
	}

	protected <T extends View> T findView(int viewId) {
		return (T) itemView.findViewById(viewId);
	}

	public Context getContext() {
		return itemView.getContext();
	}

	public void getSize(int size) {
	}

	public void setData(M m, int position) {
	}
}
