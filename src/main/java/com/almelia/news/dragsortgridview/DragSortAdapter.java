/*
 * Adapter base for the drag-sort grid; getReorderArray yields null unless overridden.
 */
package com.almelia.news.dragsortgridview;

import android.widget.BaseAdapter;

public abstract class DragSortAdapter extends BaseAdapter implements DragSortGridView.OnReorderContentListener {
    public ReorderArray getReorderArray(){
        return null;
    };
}
