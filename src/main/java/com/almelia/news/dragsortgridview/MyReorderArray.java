/*
 * Records the drag order as a list of adapter positions.
 */
package com.almelia.news.dragsortgridview;

import java.util.ArrayList;

/**
 * Starts in the adapter's order, 0 to count - 1.
 */
public class MyReorderArray implements ReorderArray {
    private final ArrayList<Integer> order = new ArrayList<>();

    public MyReorderArray(int count) {
        for (int i = 0; i < count; i++) {
            order.add(i);
        }
    }

    @Override
    public void reorder(int from, int to) {
        // Removes the entry, then inserts it: order 0, 1, 2, 3 with reorder(1, 3) becomes 0, 2, 3,
        // 1.
        order.add(to, order.remove(from));
    }

    @Override
    public int get(int position) {
        return order.get(position);
    }
}
