package com.solroren.sw.core.numpad;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Several touch delegates for one row: each small control (a value button, a check box) takes the
 * touches of its whole column of the row, so it is easy to hit. A control can be switched off.
 */
public class TouchDelegateComposite extends TouchDelegate {

    private final View mRoot;
    private final List<Entry> mEntries = new ArrayList<>();
    private Entry mActive;

    private static final class Entry {
        final View mView;
        final Rect mBounds;
        final TouchDelegate mDelegate;
        boolean mEnabled = true;

        Entry(View view, Rect bounds) {
            mView = view;
            mBounds = bounds;
            mDelegate = new TouchDelegate(bounds, view);
        }
    }

    public TouchDelegateComposite(View root) {
        super(new Rect(), root);
        mRoot = root;
    }

    /**
     * Lets the control take the touches over its own width and the full height of the area.
     */
    public void setTouchDelegate(View view, View area) {
        Rect bounds = new Rect();
        view.getHitRect(bounds);
        // getHitRect is in the parent's coordinates; move it up to the root.
        for (View parent = (View) view.getParent(); parent != null && parent != mRoot;
             parent = parent.getParent() instanceof View ? (View) parent.getParent() : null) {
            bounds.offset(parent.getLeft(), parent.getTop());
        }
        bounds.top = 0;
        bounds.bottom = area.getHeight();
        for (int i = 0; i < mEntries.size(); i++) {
            if (mEntries.get(i).mView == view) {
                mEntries.remove(i);
                break;
            }
        }
        mEntries.add(new Entry(view, bounds));
    }

    public void setEnabled(View view, boolean enabled) {
        for (Entry entry : mEntries) {
            if (entry.mView == view) {
                entry.mEnabled = enabled;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mActive = null;
            for (Entry entry : mEntries) {
                if (entry.mEnabled && entry.mView.isEnabled() && entry.mView.getVisibility() == View.VISIBLE
                        && entry.mBounds.contains((int) event.getX(), (int) event.getY())) {
                    mActive = entry;
                    break;
                }
            }
        }
        if (mActive == null) {
            return false;
        }
        boolean handled = mActive.mDelegate.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mActive = null;
        }
        return handled;
    }
}
