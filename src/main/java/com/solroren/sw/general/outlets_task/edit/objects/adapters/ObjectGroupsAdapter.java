/*
 * Lists object groups by name in the platform's single-line row, taking each row's id from its
 * group's id.
 */
package com.solroren.sw.general.outlets_task.edit.objects.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * The groups of objects a task description can quote, one name a row.
 */
public class ObjectGroupsAdapter extends EntityListAdapter<ObjectsGroupModel> {

    public ObjectGroupsAdapter(Context context, List<ObjectsGroupModel> collection) {
        super(context, collection);
    }

    @Override
    public long getItemId(int position) {
        // The group id becomes the row id, so a list's item-click callback receives the id of the
        // tapped group.
        return getItem(position).mGroupId;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // The platform's one-line layout, whose only text view, text1, is filled in bindView.
        return LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    protected void bindView(View view, int position) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).mGroupName);
    }
}
