/*
 * Adds a load-more footer to BaseRecyclerViewAdapter: one inflated footer view with a frame
 * animation shows while more data exists, and binding that row fires the load-more callback. Each
 * data set comes with a hasMore flag that adds or removes the footer. The mLoading flag blocks
 * repeat requests until setLoading(false) clears it.
 */
package com.almelia.news.base.baseadapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almelia.news.R;

import java.util.List;

public abstract class LoadMoreAdapter<T> extends BaseRecyclerViewAdapter<T> {

	private LinearLayout ly_content;
	private TextView tvFoot;
	private ImageView ivFoot;
	private AnimationDrawable animPlay;
	/**
	 * Set when a load-more request fires; cleared only through setLoading.
	 */
	private boolean mLoading;
	private LayoutInflater mInflater;
	private View mDefaultFooterView;
	private boolean mHasMore;
	private ItemView itemView;

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	public LoadMoreAdapter(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}

	private void init() {
		// Inflated once without a parent; the footer ItemView returns this same instance every
		// time its row is created.
		mDefaultFooterView = mInflater.inflate(R.layout.refresh_footer_loading, null);
		mDefaultFooterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ly_content = (LinearLayout) mDefaultFooterView.findViewById(R.id.ly_content);
		tvFoot = (TextView) mDefaultFooterView.findViewById(R.id.pull_to_load_text);
		ivFoot = (ImageView) mDefaultFooterView.findViewById(R.id.pull_to_load_img);
		ivFoot.setImageResource(R.drawable.refrash_animation);
		animPlay = (AnimationDrawable) ivFoot.getDrawable();
		// The animation runs only while more data is expected.
		animPlay.stop();
		itemView = new ItemView() {
			@Override
			public View onCreateView(ViewGroup parent) {
				return mDefaultFooterView;
			}

			// Binding the footer means the list end is visible: request the next page once
			@Override
			public void onBindView(View headerView) {
				// mLoading is set before the callback, so rebinding the footer during a request
				// does not fire it again.
				if (mHasMore && !mLoading && mOnLoadMoreListener != null) {
					mLoading = true;
					mOnLoadMoreListener.onLoadMore();
				}
			}
		};
	}

	public void setDatas(List<T> datas, boolean hasMore) {
		mHasMore = hasMore;
		if (mHasMore) {
			// addFooter ignores a footer already present, so repeated calls with hasMore true keep
			// one footer row.
			addFooter(itemView);
			mDefaultFooterView.setVisibility(View.VISIBLE);
			tvFoot.setText("正在加载中...");
			animPlay.start();
		} else {
			mDefaultFooterView.setVisibility(View.GONE);
			tvFoot.setText("the end ~");
			// Removing a footer that is absent announces nothing.
			removeFooterView(itemView);
			animPlay.stop();
		}
		// The footer change is announced first; the data swap then redraws every row.
		setDatas(datas);
	}

	public void setLoading(boolean isLoading) {
		this.mLoading = isLoading;
	}

	public boolean isLoading() {
		return mLoading;
	}
}
