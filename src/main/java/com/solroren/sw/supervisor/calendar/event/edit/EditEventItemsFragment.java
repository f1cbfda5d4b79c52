package com.solroren.sw.supervisor.calendar.event.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.supervisor.calendar.db.DbEventItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the outlets and attendees of an event. The selection maps come from the activity intent
 * (or the saved bundle); each kind is listed under its own header only when the category allows
 * adding it, and a tap checks or unchecks a row (single-select kinds keep one row). Done returns
 * both maps, and the warehouses map passed through, in a RESULT_OK intent.
 */
public class EditEventItemsFragment extends BaseEditEventItemsFragment {

    private static final int TYPE_OUTLET = 0;
    private static final int TYPE_ATTENDEE = 1;
    private static final int TYPE_HEADER = 2;

    private HashMap<Long, String> mOutlets;
    private HashMap<String, String> mAttendees;
    private boolean[] mIsMultiSelect;
    private boolean mIsEnabled = true;
    private final List<Object[]> mRows = new ArrayList<>();
    private BaseAdapter mAdapter;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        Bundle extras = getActivity().getIntent().getExtras();
        Bundle state = savedInstanceState != null ? savedInstanceState : extras;
        mOutlets = (HashMap<Long, String>) state.getSerializable(EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG);
        mAttendees = (HashMap<String, String>) state.getSerializable(EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG);
        if (mOutlets == null)
            mOutlets = new HashMap<>();
        if (mAttendees == null)
            mAttendees = new HashMap<>();
        mIsMultiSelect = new boolean[]{extras.getBoolean(EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG),
                extras.getBoolean(EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG)};

        if (extras.getBoolean(EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG))
            addRows(TYPE_OUTLET, R.string.svm_event_info_outlets, DbEventItems.getAllOutlets());
        if (extras.getBoolean(EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG))
            addRows(TYPE_ATTENDEE, R.string.svm_event_info_attendees, DbEventItems.getAllAttendees());
        Logger.log(Event.EditEventItems, Activity.Create);
    }

    private void addRows(int type, int title, Map<?, String> items) {
        mRows.add(new Object[]{TYPE_HEADER, null, getString(title)});
        for (Map.Entry<?, String> item : items.entrySet())
            mRows.add(new Object[]{type, item.getKey(), item.getValue()});
    }

    @SuppressWarnings("unchecked")
    private Map<Object, String> selection(int type) {
        return (Map<Object, String>) (Map<?, String>) (type == TYPE_OUTLET ? mOutlets : mAttendees);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG, mOutlets);
        outState.putSerializable(EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG, mAttendees);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        setHasOptionsMenu(true);
        mFragmentToolbar.setTitle(R.string.svm_event_info_outlets);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout root, Bundle savedInstanceState) {
        View vwBody = inflater.inflate(R.layout.svm_edit_event_item_frg, null);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mRows.size();
            }

            @Override
            public Object[] getItem(int position) {
                return mRows.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return (int) getItem(position)[0] == TYPE_HEADER ? 1 : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Object[] row = getItem(position);
                int type = (int) row[0];
                if (type == TYPE_HEADER) {
                    TextView header = (TextView) (convertView != null ? convertView
                            : inflater.inflate(android.R.layout.preference_category, parent, false));
                    header.setText((String) row[2]);
                    return header;
                }
                CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                        : inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
                view.setText((String) row[2]);
                view.setChecked(selection(type).containsKey(row[1]));
                view.setEnabled(mIsEnabled);
                view.setOnClickListener(v -> toggle(type, row[1], (String) row[2]));
                return view;
            }
        };
        vwBody.findViewById(R.id.svm_edit_event_item_frg_empty_view).setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
        ((ListView) vwBody.findViewById(R.id.svm_edit_event_frg_list)).setAdapter(mAdapter);
        root.addView(vwBody);
    }

    private void toggle(int type, Object id, String name) {
        if (!mIsEnabled)
            return;
        Map<Object, String> selected = selection(type);
        if (selected.remove(id) == null) {
            if (!mIsMultiSelect[type])
                selected.clear();
            selected.put(id, name);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getAllowedBtns() {
        return 0;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.event_item_edit_menu_action_bar_done, Menu.NONE,
                R.string.svm_done_label).setIcon(R.drawable._ic_ab_done), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.event_item_edit_menu_action_bar_done) {
            done();
            return true;
        }
        return super.onMenuItemClick(menuItem);
    }

    @Nullable
    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_event_info_outlets;
    }

    @Override
    public void onBackPressed() {
        /* Not implemented for this fragment*/
    }

    @Override
    public boolean isReadyToClose() {
        return true;
    }

    @Override
    public void done() {
        Logger.log(Event.EditEventItems, Activity.Save);
        Intent result = new Intent();
        result.putExtra(EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG, mOutlets);
        result.putExtra(EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG, mAttendees);
        result.putExtra(EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG,
                getActivity().getIntent().getSerializableExtra(EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG));
        getActivity().setResult(android.app.Activity.RESULT_OK, result);
        getActivity().finish();
    }

    @Override
    public void enableViews(boolean isEnable) {
        mIsEnabled = isEnable;
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
}
