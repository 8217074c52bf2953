package com.almelia.news.dragsortgridview;

/**
 * The order of a grid's items while one is being dragged: which item stands at each place.
 */
public interface ReorderArray {
    /**
     * Moves the entry at place from to place to; the entries between shift by one.
     */
    void reorder(int from, int to);

    /**
     * The adapter position of the item now shown at this place.
     */
    int get(int position);
}
