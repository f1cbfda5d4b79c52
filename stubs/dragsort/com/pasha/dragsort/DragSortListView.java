/*
 * Stand-in for the drag-sort list library (com.pasha.dragsort, not served by Maven Central):
 * a ListView whose rows are moved by dragging their handle view. A press on a row's handle
 * starts the drag, each row the finger passes is reported to drag(from, to), and lifting the
 * finger reports drop(from, to); the listener reorders the data.
 */
package com.pasha.dragsort;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    private int mDragHandleId;
    private IDragSortListener mListener;
    private int mFrom = INVALID_POSITION;
    private int mTo = INVALID_POSITION;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragHandleId(int id) {
        mDragHandleId = id;
    }

    public void setDragSortListener(IDragSortListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnDragHandle((int) ev.getX(), (int) ev.getY())) {
            mFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
            mTo = mFrom;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mFrom == INVALID_POSITION)
            return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (position != INVALID_POSITION && position != mTo) {
                    mTo = position;
                    if (mListener != null)
                        mListener.drag(mFrom, mTo);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (mListener != null)
                    mListener.drop(mFrom, mTo);
                mFrom = mTo = INVALID_POSITION;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mFrom = mTo = INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }

    private boolean isOnDragHandle(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION)
            return false;
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(mDragHandleId);
        if (handle == null)
            return false;
        Rect rect = new Rect();
        handle.getHitRect(rect);
        int left = rect.left, top = rect.top;
        for (View v = (View) handle.getParent(); v != null && v != row; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        rect.offsetTo(left + row.getLeft(), top + row.getTop());
        return rect.contains(x, y);
    }
}
