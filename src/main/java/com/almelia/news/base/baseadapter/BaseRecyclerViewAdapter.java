/*
 * Wraps a list of items between optional header and footer rows for a RecyclerView, so adapter
 * positions run headers first, then data, then footers. Each header and footer is an ItemView
 * whose hashCode doubles as its view type: onCreateViewHolder builds those rows itself and hands
 * every other type to the subclass's OncreateViewHolder. getItemCount caches the header-plus-data
 * count that isFooter reads, so footer checks follow the latest count. Grid and staggered-grid
 * managers get header and footer rows spanning the full width.
 */
package com.almelia.news.base.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewHolder> {
	public static final int TYPE_NORMAL = 0;
	public List<T> datas;
	private Context mContext;
	protected ArrayList<ItemView> headers = new ArrayList<>();
	protected ArrayList<ItemView> footers = new ArrayList<>();
	public OnItemClickListener mOnItemClickListener;
	/**
	 * Headers plus data size, refreshed on each getItemCount call; isFooter compares positions
	 * against it.
	 */
	private int mCountBeforeFooter;

	/**
	 * Takes a data index, not an adapter position; null data, an empty list or an out-of-range
	 * index gives null instead of throwing.
	 */
	public T getItem(int position) {
		if (datas != null && datas.size() != 0 && position >= 0 && position < datas.size())
			return datas.get(position);
		else return null;
	}

	public BaseRecyclerViewAdapter(Context mContext) {
		this.mContext = mContext;
		datas = new ArrayList<>();
	}

	public Context getmContext() {
		return mContext;
	}

	/**
	 * Keeps the caller's list reference as the backing list and redraws every row.
	 */
	public void setDatas(List<T> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return datas;
	}

	public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public interface OnItemClickListener<T> {
		void onItemClick(T po);
	}

	public void addHeader(ItemView itemView) {
		Objects.requireNonNull(itemView, "ItemView can't be null");
		headers.add(itemView);
		// The new header is last among headers, so its adapter position is header count minus one,
		// e.g. 2 when a third header is added.
		notifyItemInserted(headers.size() - 1);
	}

	public void removeHeaderView(ItemView itemView) {
		Objects.requireNonNull(itemView, "ItemView can't be null");
		if (headers == null || headers.size() == 0) return;
		int position = headers.indexOf(itemView);
		// The index is read before removal because it is the position to announce; an absent view
		// gives -1, but remove then returns false, so nothing is notified.
		if (headers.remove(itemView)) notifyItemRemoved(position);
	}

	public void addFooter(ItemView itemView) {
		Objects.requireNonNull(itemView, "ItemView can't be null");
		// A footer already present is ignored, so adding the same ItemView twice yields one row.
		if (-1 == footers.indexOf(itemView)) {
			footers.add(itemView);
			// Footers follow headers and data: with 2 headers, 5 items and this as the first
			// footer, the row is announced at 2 + 5 + 1 - 1 = 7.
			notifyItemInserted(headers.size() + getCount() + footers.size() - 1);
		}
	}


	public void removeFooterView(ItemView itemView) {
		Objects.requireNonNull(itemView, "ItemView can't be null");
		if (footers == null || footers.size() == 0) return;
		int position = headers.size() + getCount() + footers.indexOf(itemView);
		if (footers.remove(itemView)) notifyItemRemoved(position);
	}

	public int getHeaderCount() {
		return headers.size();
	}

	public int getFooterCount() {
		return footers.size();
	}

	public void removeAllHeader() {
		int position = headers.size();
		headers.clear();
		// Headers occupy positions 0 to count-1, so the removed range starts at zero with the old
		// header count.
		notifyItemRangeRemoved(0, position);
	}

	public GridSpanSizeLookup obtainGridSpanSizeLookUp(int maxCount) {
		return new GridSpanSizeLookup(maxCount);
	}


	/**
	 * Maps a view type back to the header or footer whose hashCode it is and creates that view,
	 * wrapping any existing layout params in staggered-grid params marked full span; data-row
	 * types give null so the caller falls through to the subclass.
	 */
	private View createSpViewByType(ViewGroup parent, int viewType) {
		for (ItemView i : headers) {
			if (i.hashCode() == viewType) {
				View v = i.onCreateView(parent);
				StaggeredGridLayoutManager.LayoutParams lp = null;
				if (v.getLayoutParams() != null) {
					lp = new StaggeredGridLayoutManager.LayoutParams(v.getLayoutParams());
				} else {
					lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				lp.setFullSpan(true);
				v.setLayoutParams(lp);
				return v;
			}
		}

		for (ItemView i : footers) {
			if (i.hashCode() == viewType) {
				View v = i.onCreateView(parent);
				StaggeredGridLayoutManager.LayoutParams lp = null;
				if (v.getLayoutParams() != null) {
					lp = new StaggeredGridLayoutManager.LayoutParams(v.getLayoutParams());
				} else {
					lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				lp.setFullSpan(true);
				v.setLayoutParams(lp);
				return v;
			}
		}
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		// Example with 2 headers, 5 items and 1 footer: position 1 is header 1, position 7 is
		// footer 7 - 2 - 5 = 0, and position 3 asks getItemType for data index 1.
		if (headers.size() != 0 && position < headers.size()) return headers.get(position).hashCode();
		if (footers.size() != 0 && (position - headers.size() - datas.size()) >= 0) return footers.get(position - headers.size() - datas.size())
				.hashCode();
		return getItemType(position - headers.size());
	}

	/**
	 * Subclasses override this to give data rows distinct types; position is a data index.
	 */
	protected int getItemType(int position) {
		return TYPE_NORMAL;
	}


	public abstract BaseRecyclerViewHolder OncreateViewHolder(ViewGroup parent, int
			viewType);

	@Override
	public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = createSpViewByType(parent, viewType);
		// Header and footer views get a plain holder with no click listener.
		if (v != null) return new StateViewHolder(v);

		final BaseRecyclerViewHolder viewHolder = OncreateViewHolder(parent, viewType);
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is rechecked at click time since it is NO_POSITION while the holder
				// is being removed; subtracting the header count turns it into a data index.
				if (mOnItemClickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
					mOnItemClickListener.onItemClick(datas.get(viewHolder.getAdapterPosition() - headers.size()));
				}

			}
		});
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
		// Each row's view id becomes its adapter position at bind time.
		holder.itemView.setId(position);
		if (headers.size() != 0 && position < headers.size()) {
			headers.get(position).onBindView(holder.itemView);
			return;
		}

		int pos = position - headers.size() - datas.size();
		if (null != footers && footers.size() != 0 && pos >= 0) {
			footers.get(pos).onBindView(holder.itemView);
			return;
		}
		// Data rows receive the data count, then the item and the adapter position, which still
		// counts headers.
		holder.getSize(getCount());
		holder.setData(getItem(position - headers.size()), position);
	}

	@Override
	public int getItemCount() {
		// With a null list no rows show at all, headers and footers included.
		if(datas!=null) {
			mCountBeforeFooter = datas.size() + headers.size();
			return datas.size() + headers.size() + footers.size();
		}else{
			return 0;
		}
	}
	public int getCount() {
		if(datas!=null) {
			return datas.size();
		}else {
			return  0;
		}
	}
	private class StateViewHolder extends BaseRecyclerViewHolder {
		public StateViewHolder(View itemView) {
			super(itemView);
		}
	}

	//处理当window为StaggeredGridLayout时全部占满

	@Override
	public void onViewAttachedToWindow(BaseRecyclerViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		// Header or footer views created with other staggered params are made to span all columns
		// when attached.
		if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams && (isHeader(holder.getLayoutPosition()) || isFooter(holder.getLayoutPosition()))) {
			StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
			p.setFullSpan(true);
		}
	}

	/**
	 * Span of a data row under the lookup installed on attach; position is an adapter position.
	 */
	public int getCustomerSpanSize(int position) {
		return 1;
	}

	//处理GridLayoutManager中的SpanSize
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		// Only a GridLayoutManager already set at attach time gets this lookup; header and footer
		// rows take the whole span count.
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = ((GridLayoutManager) manager);
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return (isHeader(position) || isFooter(position)) ? gridManager.getSpanCount() : getCustomerSpanSize(position);
				}
			});
		}
	}

	/**
	 * A separate lookup that callers install themselves: headers and footers take mMaxCount spans,
	 * data rows always one.
	 */
	public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

		private int mMaxCount;

		public GridSpanSizeLookup(int maxCount) {
			mMaxCount = maxCount;
		}

		@Override
		public int getSpanSize(int position) {
			if (headers.size() != 0 && position < headers.size())
				return mMaxCount;
			if (footers.size() != 0 && (position - headers.size() - datas.size()) >= 0)
				return mMaxCount;
			return 1;
		}
	}

	private boolean isHeader(int position) {
		return position < headers.size();
	}

	protected boolean isFooter(int position) {
		return position >= mCountBeforeFooter;
	}

	/**
	 * Supplies a header or footer row: onCreateView builds its view, onBindView fills it each time
	 * the row is bound.
	 */
	public interface ItemView {
		View onCreateView(ViewGroup parent);

		void onBindView(View headerView);
	}
}
