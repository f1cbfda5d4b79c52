/*
 * Stand-in for the drag-sort list library (com.pasha.dragsort, not served by Maven Central):
 * the listener of a DragSortListView, told of the moves of a dragged row.
 */
package com.pasha.dragsort;

public interface IDragSortListener {
    void drag(int from, int to);

    void drop(int from, int to);

    void remove(int which);
}
