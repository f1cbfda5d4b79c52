/*
 * Backs a list or spinner adapter with a List<T>. Each row view is built once by the subclass's
 * createView and filled by bindView every time the row is shown. getView and getDropDownView share
 * this recycling path, and drop-down rows go through createDropDownView, which defaults to
 * createView. setItems swaps the backing list and notifies observers so the widget redraws. mParam
 * is an int kept for subclasses and callers; this class never reads it.
 */
package com.solroren.sw.general.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CursorAdapterAbs<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * The constructor stores the list without a null check, so a null collection makes getCount
     * throw until setItems replaces it.
     */
    private List<T> mCollection;
    private int mParam = 0;

    public CursorAdapterAbs(Context context, List<T> collection) {
        this.mCollection = collection;
        mContext = context;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    protected View createDropDownView(int position, ViewGroup parent) {
        return createView(position, parent);
    }

    public void setItems(List<T> list) {
        if (list == null){
            // A null list becomes an empty one, so getCount returns 0 and never dereferences null
            // after this call.
            this.mCollection = new ArrayList<>();
        } else {
            this.mCollection = list;
        }

        notifyDataSetChanged();
    }

    public void setParam(int param) {
        this.mParam = param;
    }

    public int getParam() {
        return this.mParam;
    }

    @Override
    public int getCount() {
        return mCollection.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing. For example, position 3 with 3
        // items returns null.
        return (position >= 0 && position < getCount()) ? mCollection.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView skips creation, so bindView must reset every part of the row
            // it changes.
            convertView = createView(position, parent);
        }
        return bindView(convertView, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createDropDownView(position, parent);
        }
        return bindView(convertView, position);
    }

    protected abstract View createView(int position, ViewGroup parent);
    protected abstract View bindView(View p_View, int position);
}
