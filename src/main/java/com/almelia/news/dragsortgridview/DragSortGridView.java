/*
 * Adds long-press drag reordering to a GridView. When given a DragSortAdapter, it installs the
 * inner DisplayAdapter instead, which reads items through a ReorderArray while a drag is active.
 * startDrag snapshots the pressed cell into a bitmap and sets the drag state. dispatchTouchEvent
 * then takes every touch, reorders the array as the finger crosses cells, and ends the drag on
 * release or cancel, while dispatchDraw paints the bitmap over the children. A non-null
 * reorderArray is the one flag that a drag is in progress.
 */
package com.almelia.news.dragsortgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Grid whose items are reordered by dragging: a long press lifts an item, the others make room
 * under the finger while it moves, and on release the DragSortAdapter is told the move once with
 * onReOrderContent(from, to). Until then the adapter's data stays as it was; the grid shows the
 * items through the adapter's ReorderArray.
 */
public class DragSortGridView extends GridView {

    public interface OnReorderContentListener {
        void onReOrderContent(int from, int to);
    }

    private DragSortAdapter dragAdapter;
    private DataSetObserver dragObserver;
    private final DisplayAdapter displayAdapter = new DisplayAdapter();
    private ReorderArray reorderArray;      // set only while dragging
    private int dragFrom = INVALID_POSITION;
    private int dragTo = INVALID_POSITION;
    private Bitmap dragBitmap;
    private final Paint dragPaint = new Paint();
    private float touchX, touchY, offsetX, offsetY;

    public DragSortGridView(Context context) {
        this(context, null);
    }

    public DragSortGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DragSortGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragPaint.setAlpha(200);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A true result consumes the long press; false, when the drag could not start,
                // leaves it to the grid as usual.
                return startDrag(view, position);
            }
        });
    }

    /**
     * A DragSortAdapter can be dragged; any other adapter is shown as it is.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's observer is dropped first, so its changes stop being forwarded to the
        // shared DisplayAdapter.
        if (dragAdapter != null && dragObserver != null) {
            dragAdapter.unregisterDataSetObserver(dragObserver);
            dragObserver = null;
        }
        dragAdapter = adapter instanceof DragSortAdapter ? (DragSortAdapter) adapter : null;
        if (dragAdapter != null) {
            dragObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // The grid observes DisplayAdapter, so data changes in the wrapped adapter
                    // reach it only through this forwarding.
                    displayAdapter.notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    displayAdapter.notifyDataSetInvalidated();
                }
            };
            dragAdapter.registerDataSetObserver(dragObserver);
            super.setAdapter(displayAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    private boolean startDrag(View view, int position) {
        if (dragAdapter == null || view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        // An adapter may supply its own ReorderArray; otherwise a fresh identity order over the
        // adapter's current count is used.
        reorderArray = dragAdapter.getReorderArray();
        if (reorderArray == null) {
            reorderArray = new MyReorderArray(dragAdapter.getCount());
        }
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(dragBitmap));
        // touchX and touchY were stored by dispatchTouchEvent for the press that led to this long
        // click. With the finger at x 150 over a cell whose left edge is 100, offsetX is 50, which
        // keeps the grabbed point under the finger while the snapshot is drawn.
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        dragFrom = position;
        dragTo = position;
        displayAdapter.notifyDataSetChanged();
        invalidate();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Coordinates are recorded on every event, before the drag check, so startDrag and
        // dispatchDraw always see the latest finger position.
        touchX = ev.getX();
        touchY = ev.getY();
        if (reorderArray == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) touchX, (int) touchY);
                // Each time the finger enters another cell, the lifted item moves there in the
                // order. Lifted from place 2 and now over place 5, the order becomes 0, 1, 3, 4,
                // 5, 2 and dragTo becomes 5. Gaps between cells give INVALID_POSITION and change
                // nothing.
                if (position != INVALID_POSITION && position != dragTo) {
                    reorderArray.reorder(dragTo, position);
                    dragTo = position;
                    displayAdapter.notifyDataSetChanged();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
        }
        // While dragging, every event is consumed and none reaches the GridView, so the grid
        // neither scrolls nor clicks.
        return true;
    }

    private void endDrag(boolean drop) {
        int from = dragFrom;
        int to = dragTo;
        // Drag state is cleared before onReOrderContent runs, so if the adapter reports a change
        // there, the grid rebuilds with the plain position mapping.
        reorderArray = null;
        dragFrom = INVALID_POSITION;
        dragTo = INVALID_POSITION;
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        // A cancel, or a drop back on the starting place, reports nothing.
        if (drop && from != to && dragAdapter != null) {
            dragAdapter.onReOrderContent(from, to);
        }
        displayAdapter.notifyDataSetChanged();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // Drawn after the children, so the snapshot floats above the grid.
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
        }
    }

    /**
     * Shows the DragSortAdapter's items in the dragging order; the lifted item's place stays empty.
     */
    private class DisplayAdapter extends BaseAdapter {
        private int map(int position) {
            return reorderArray == null ? position : reorderArray.get(position);
        }

        @Override
        public int getCount() {
            return dragAdapter == null ? 0 : dragAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return dragAdapter.getItem(map(position));
        }

        @Override
        public long getItemId(int position) {
            return dragAdapter.getItemId(map(position));
        }

        @Override
        public int getViewTypeCount() {
            return dragAdapter == null ? 1 : dragAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return dragAdapter.getItemViewType(map(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = map(position);
            View view = dragAdapter.getView(index, convertView, parent);
            // Visibility is set on every call because convertView may be a recycled view left
            // invisible by an earlier drag.
            view.setVisibility(reorderArray != null && index == dragFrom ? INVISIBLE : VISIBLE);
            return view;
        }
    }
}
