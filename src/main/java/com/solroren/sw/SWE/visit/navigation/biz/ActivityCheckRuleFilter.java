/*
 * Shows the check rules as a multiple-choice list inside a toolbar filter panel and stores the
 * chosen list positions as the filter value. getInstance packs the rule list into the fragment
 * arguments, and onCreate or getFilterTextValue unpacks it when it is first needed. mCheckedPos
 * holds the selection state. It is restored from saved state or from the filter, rebuilt on each
 * accepted click, and pushed to the ListView by checkPositions once the view exists. Each click is
 * first validated against the clicked rule's filterExpression, and a rejected click is reverted.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityCheckRuleFilter extends CustomViewFilter implements AdapterView.OnItemClickListener {

    /**
     * Identifier passed to performValidate so the validation knows which filter a click came from.
     */
    public static final int ACTIVITY_CHECKRULE_FILTER = 1;

    private List<DbActivityCheckRule.CheckRuleModel> mRuleList;
    /**
     * Holds adapter positions, which are indices into mRuleList, not rule ids; getFilterTextValue
     * uses them as list indices.
     */
    private HashSet<Integer> mCheckedPos = new HashSet<>();
    private CustomFilterAdapter mAdapter;
    private ListView mListView;

    private static final String BUNDLE_CHECKED_POS_ITEMS_KEY = "BUNDLE_CHECKED_POS_ITEMS_KEY";
    private static final String RULE_LIST = "rule_list";

    public static ActivityCheckRuleFilter getInstance(List<DbActivityCheckRule.CheckRuleModel> ruleList){
        ActivityCheckRuleFilter filter = new ActivityCheckRuleFilter();
        Bundle bundle = new Bundle();
        bundle.putBundle(RULE_LIST, ActivityCheckRule.getRuleListBundle(ruleList));
        filter.setArguments(bundle);
        return filter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps a list that was already built, for example by an earlier getFilterTextValue call.
        if (mRuleList == null) {
            mRuleList = ActivityCheckRule.getRuleListArray(getArguments().getBundle(RULE_LIST), -1, new AtomicInteger(-1));
        }

        // After recreation the saved selection takes precedence over the filter's stored value;
        // with neither, the empty set from the field initializer remains.
        if(savedInstanceState != null){
            mCheckedPos = (HashSet<Integer>) savedInstanceState.getSerializable(BUNDLE_CHECKED_POS_ITEMS_KEY);
        } else if(mFilter.getFilterValue() != null){
            mCheckedPos = mFilter.getIntegerSetValue();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        mAdapter = new CustomFilterAdapter(getActivity(), mRuleList);

        mListView = new ListView(getActivity());
        // In multiple-choice mode the ListView tracks the checked rows itself; onItemClick reads
        // them back from getCheckedItemPositions.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks are applied here rather than in onCreate, because the ListView exists only after
        // onCreateView.
        checkPositions();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(BUNDLE_CHECKED_POS_ITEMS_KEY, mCheckedPos);
    }

    @Override
    public void setFilter(Filter filter) {
        super.setFilter(filter);
        mCheckedPos = mFilter.getIntegerSetValue();
    }

    @Override
    public void resetViewFilter() {
        // Clears the set in place and then unchecks every row through checkPositions.
        mCheckedPos.clear();
        checkPositions();
    }

    @Override
    public String getFilterTextValue() {
        // Can run before onCreate, so the rule list is loaded here if positions must be turned
        // into names.
        if(!mCheckedPos.isEmpty() && mRuleList == null){
            mRuleList = ActivityCheckRule.getRuleListArray(getArguments().getBundle(RULE_LIST), -1, new AtomicInteger(-1));
        }
        String value = "";
        // With positions {0, 2} and rules named A, B, C, the result is "A\nC"; the order follows
        // HashSet iteration, not list order.
        for (Integer id : mCheckedPos){
           value += (value.length() == 0 ? "" : "\n") + mRuleList.get(id).name;
        }
        return value;
    }

    private static class CustomFilterAdapter extends ArrayAdapter<DbActivityCheckRule.CheckRuleModel> {

        private LayoutInflater mInflater;
        private List<DbActivityCheckRule.CheckRuleModel> mRuleList;

        public CustomFilterAdapter(Context context, List<DbActivityCheckRule.CheckRuleModel> modelList) {
            super(context, android.R.layout.simple_list_item_multiple_choice);
            mInflater = LayoutInflater.from(context);
            this.mRuleList = modelList;
        }

        /**
         * Items are served from mRuleList rather than the ArrayAdapter's own storage, which stays
         * empty; getCount must match this.
         */
        @Override
        public DbActivityCheckRule.CheckRuleModel getItem(int position) {
            return mRuleList.get(position);
        }

        @Override
        public int getCount() {
            return mRuleList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if(view == null) {
                view = mInflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            // The cast holds because the platform multiple-choice row layout has a CheckedTextView
            // as its root.
            CheckedTextView name = (CheckedTextView) view;

            DbActivityCheckRule.CheckRuleModel model = getItem(position);

            name.setText(model.name);
            return view;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // By the time this runs, the ListView has already toggled the row. When validation fails,
        // the row is set back to whatever mCheckedPos says.
        if (performValidate(mAdapter.getItem(position).filterExpression, ACTIVITY_CHECKRULE_FILTER)) {
            mCheckedPos.clear();
            SparseBooleanArray checked = mListView.getCheckedItemPositions();
            int size = checked.size();
            // The sparse array can keep entries for rows that were unchecked, so only entries
            // whose value is true are taken.
            for (int i = 0;  i < size; i++) {
                // Item position in adapter
                if (checked.valueAt(i)) {
                    mCheckedPos.add(checked.keyAt(i));
                }
            }
            // An empty selection resets the filter instead of storing an empty set.
            if (mCheckedPos.size() != 0) {
                setFilterValueFromIntegerSet(mCheckedPos);
            } else {
                resetFilter();
            }
        } else {
            mListView.setItemChecked(position, mCheckedPos.contains(position));
        }
    }

    public void resetValue(HashSet<Integer> checkedPos){
        // Adopts the caller's set object itself, so later clicks modify that same set.
        mCheckedPos = checkedPos;
        checkPositions();
    }

    private void checkPositions(){
        // Guards against calls made before the view or the rule list exists; clearChoices first,
        // so rows that are no longer selected get unchecked.
        if(mListView != null && mCheckedPos != null && mRuleList != null){
            mListView.clearChoices();
            for(Integer position : mCheckedPos){
                mListView.setItemChecked(position, true);
            }
        }
    }
}
