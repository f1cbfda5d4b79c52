package com.solroren.sw.corelib.general.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.solroren.sw.corelib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Base list adapter over a list of models held in memory. Subclasses create rows in newView and
 * fill them in bindView; the row at getSelectedPosition is drawn with the selection background.
 * setItems replaces the models and redraws the list.
 */
public abstract class EntityListAdapter<T> extends BaseAdapter {

    /**
     * Text colours for plain and emphasised rows, read from the resources by the first adapter.
     */
    public static int mColorBlack;
    public static int mColorEmphasis;

    protected final Context mContext;
    protected List<T> mCollection;
    private final Map<View, Drawable> mDefaultBackgrounds = new WeakHashMap<>();

    public EntityListAdapter(Context context, List<T> collection) {
        mContext = context;
        mCollection = collection != null ? collection : new ArrayList<>();
        if (context != null) {
            mColorBlack = context.getResources().getColor(R.color._color_black_950);
            mColorEmphasis = context.getResources().getColor(R.color._color_brand);
        }
    }

    public void setItems(List<T> items) {
        mCollection = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return mCollection;
    }

    @Override
    public int getCount() {
        return mCollection.size();
    }

    @Override
    public T getItem(int position) {
        return (position >= 0 && position < mCollection.size()) ? mCollection.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent, position);
        } else if (mDefaultBackgrounds.containsKey(convertView)) {
            convertView.setBackground(mDefaultBackgrounds.remove(convertView));
        }
        bindView(convertView, position);
        updateSelection(convertView, position);
        return convertView;
    }

    /**
     * @return position of the selected row, <code>AdapterView.INVALID_POSITION</code> by default
     */
    public int getSelectedPosition() {
        return AdapterView.INVALID_POSITION;
    }

    public void updateSelection(View view, int position) {
        if (position == getSelectedPosition()) {
            mDefaultBackgrounds.put(view, view.getBackground());
            view.setBackground(getSelectedPositionBackground());
        }
    }

    public Drawable getSelectedPositionBackground() {
        return new ColorDrawable(mContext.getResources().getColor(R.color._color_current_item));
    }

    protected abstract View newView(ViewGroup parent, int position);

    protected abstract void bindView(View view, int position);
}
