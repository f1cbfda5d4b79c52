/*
 * Builds a two-level ticked list of outlet details and stores every tick at once. onCreate loads
 * all details grouped by group name and detail name, keeps a flat copy of them all, then walks
 * EOutletAttributes in declaration order and keeps, for each group, the fields whose detail exists
 * and whose showField() holds. Groups left with no children are dropped. onCreateView shows the
 * result in an expandable list with every group open. A child tap flips the detail's selected
 * flag, saves the flags of the whole flat list and sets RESULT_OK on the hosting activity.
 */
package com.solroren.sw.general.outlets.outlet_attribute_settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets.OutletDetails;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.general.outlets.EOutletAttributes;
import com.solroren.sw.general.outlets.db.DbOutletDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Settings page of the outlet card: which outlet details it shows, ticked group by group. Each
 * tick is stored at once.
 */
public class OutletSettingsFragment extends ToolbarFragment {

    /**
     * Groups shown, in EOutletAttributes order; entry i belongs with entry i of mChildren, and the
     * adapter reads both by group position.
     */
    private final List<EOutletAttributes> mGroups = new ArrayList<>();
    /**
     * Children of each shown group, in the attribute's field order; no entry here is ever empty.
     */
    private final List<List<OutletDetails>> mChildren = new ArrayList<>();
    /**
     * Every loaded detail, including ones not shown. saveSelected clears all flags and then sets
     * the selected ones, so passing only the shown details would untick hidden details that were
     * selected.
     */
    private final List<OutletDetails> mAllDetails = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        HashMap<String, HashMap<String, OutletDetails>> details = DbOutletDetails.getDetailsToShow();
        // Two details with the same group and name collapse to one in the map, so such a detail
        // appears once here.
        for (HashMap<String, OutletDetails> allGroup : details.values())
            mAllDetails.addAll(allGroup.values());
        for (EOutletAttributes attribute : EOutletAttributes.values()) {
            // A group with no loaded details is skipped before its fields are read.
            HashMap<String, OutletDetails> group = details.get(attribute.getGroupName());
            if (group == null)
                continue;
            List<OutletDetails> children = new ArrayList<>();
            for (EOutletAttributes.Field field : attribute.getFields()) {
                OutletDetails detail = group.get(field.detailName);
                if (detail != null && field.showField())
                    children.add(detail);
            }
            // Adding a group only together with its non-empty children keeps mGroups and mChildren
            // the same length and aligned.
            if (!children.isEmpty()) {
                mGroups.add(attribute);
                mChildren.add(children);
            }
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.outlet_attributes_settings_title);
        ExpandableListView listView = new ExpandableListView(getActivity());
        listView.setAdapter(new Adapter(getActivity()));
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            OutletDetails detail = mChildren.get(groupPosition).get(childPosition);
            // The in-memory flag is flipped first and the tapped view is set from it directly; the
            // adapter is not notified.
            detail.selected = !detail.selected;
            ((CheckedTextView) v).setChecked(detail.selected);
            // Rewrites every flag in one transaction. For example, if one hidden detail is already
            // selected and the user ticks one of three shown ones, two details end up selected.
            DbOutletDetails.saveSelected(mAllDetails);
            // RESULT_OK is set on each tap; returning true marks the child click as handled.
            getActivity().setResult(android.app.Activity.RESULT_OK);
            return true;
        });
        // Runs after setAdapter, because expandGroup works from the adapter's groups; every group
        // starts open.
        for (int i = 0; i < mGroups.size(); i++) {
            listView.expandGroup(i);
        }
        container.addView(listView);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.outlet_attributes_settings_title;
    }

    /**
     * Reads the fragment's lists directly; they do not change after onCreate, so the adapter never
     * needs notifying.
     */
    private final class Adapter extends BaseExpandableListAdapter {
        private final Context mContext;

        Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getGroupCount() {
            return mGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChildren.get(groupPosition).size();
        }

        @Override
        public EOutletAttributes getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public OutletDetails getChild(int groupPosition, int childPosition) {
            return mChildren.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // hasStableIds returns true, so these ids come from the attribute id and the detail id
            // rather than from positions.
            return getGroup(groupPosition).getAttributeId();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return getChild(groupPosition, childPosition).id;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
            ((TextView) view.findViewById(android.R.id.text1)).setText(getGroup(groupPosition).getHeaderId());
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            OutletDetails detail = getChild(groupPosition, childPosition);
            CheckedTextView text = (CheckedTextView) view;
            text.setText(labelOf(getGroup(groupPosition), detail));
            text.setChecked(detail.selected);
            return view;
        }

        /**
         * Finds the label of the field whose detail name matches. If no field matches, it falls
         * back to the group header.
         */
        private int labelOf(EOutletAttributes group, OutletDetails detail) {
            for (EOutletAttributes.Field field : group.getFields()) {
                if (field.detailName.equals(detail.name))
                    return field.fieldLabel;
            }
            return group.getHeaderId();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable, or the child click listener would not fire.
            return true;
        }
    }
}
