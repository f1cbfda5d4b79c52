/*
 * Lists the objects of one group in the platform's checkable rows. Each row names the object and,
 * when the adapter was built with hasParent and the object has a parent name, adds that parent in
 * brackets.
 */
package com.solroren.sw.general.outlets_task.edit.objects.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * The objects of one group as a multiple-choice list; in groups that have a parent level the
 * parent's name follows the object's.
 */
public class ObjectListAdapter extends EntityListAdapter<ObjectModel> {

    /**
     * Fixed at construction for the whole list.
     */
    private final boolean mHasParent;

    public ObjectListAdapter(Context context, List<ObjectModel> collection, boolean hasParent) {
        super(context, collection);
        mHasParent = hasParent;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // A checkable text row; this adapter sets only its text and never touches the tick.
        return LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
    }

    @Override
    protected void bindView(View view, int position) {
        // For example, Bolt with parent Tools shows "Bolt (Tools)"; with no parent name, or when
        // hasParent is false, it shows only "Bolt".
        ObjectModel item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(
                mHasParent && item.mParentName != null ? item.mName + " (" + item.mParentName + ")" : item.mName);
    }
}
