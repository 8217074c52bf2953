/*
 * Adds an infinite-scroll footer to the map-backed recycler adapter. One footer view, with a label
 * and a frame animation, is inflated once and wrapped in an ItemView. setDatas(datas, hasMore)
 * adds or removes that footer before handing over the data. Binding the footer while more data
 * exists and no load is running sets mLoading and calls the listener. Callers must call
 * setLoading(false) once the page arrives, or no later bind can trigger another load.
 */
package com.almelia.news.base.baseadapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almelia.news.R;

public abstract class LoadMoreDataMapAdapter<T> extends BaseRecyclerViewMapDataAdapter<T> {

    private View mDefaultFooterView;
    private TextView tvFoot;
    private ImageView ivFoot;
    private LinearLayout ly_content;
    private LayoutInflater mInflater;

    private boolean mLoading;
    private boolean mHasMore;
    private LoadMoreAdapter.OnLoadMoreListener mOnLoadMoreListener;
    private BaseRecyclerViewMapDataAdapter.ItemView itemView;
    private AnimationDrawable animPlay;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreDataMapAdapter(Context context) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        init();
    }

    private void init() {
        // The view is inflated with no parent, so layout params are set by hand. onCreateView
        // returns this one instance every time.
        mDefaultFooterView = mInflater.inflate(R.layout.refresh_footer_loading, null);
        mDefaultFooterView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ly_content = mDefaultFooterView.findViewById(R.id.ly_content);
        tvFoot = mDefaultFooterView.findViewById(R.id.pull_to_load_text);
        ivFoot = mDefaultFooterView.findViewById(R.id.pull_to_load_img);
        ivFoot.setImageResource(R.drawable.refrash_animation);
        animPlay = (AnimationDrawable) ivFoot.getDrawable();
        // Keeps the animation idle until setDatas(..., true) starts it.
        animPlay.stop();

        itemView = new BaseRecyclerViewMapDataAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                return mDefaultFooterView;
            }

            // Binding the footer triggers the next page load
            @Override
            public void onBindView(View headerView) {
                // mLoading stays true until setLoading(false), so repeated binds while scrolling
                // fire onLoadMore only once per page.
                if (mHasMore && !mLoading && mOnLoadMoreListener != null) {
                    mLoading = true;
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        };
    }


    public void setDatas(SparseArray<T> datas, boolean hasMore) {
        mHasMore = hasMore;
        if (hasMore) {
            addFooter(itemView);
            mDefaultFooterView.setVisibility(View.VISIBLE);
            tvFoot.setText("正在加载中...");
            animPlay.start();
        } else {
            mDefaultFooterView.setVisibility(View.GONE);
            tvFoot.setText("the end ~");
            removeFooterView(itemView);
            animPlay.stop();
        }
        // The footer state is settled before the data is handed over.
        setDatas(datas);
    }

    public void setLoading(boolean loading) {
        // The only place mLoading goes back to false.
        mLoading = loading;
    }

    public void setOnLoadMoreListener(LoadMoreAdapter.OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

}
