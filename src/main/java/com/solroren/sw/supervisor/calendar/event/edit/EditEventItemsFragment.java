/*
 * Keeps the outlet and attendee maps of an event, restored from the saved state or the launching
 * intent, and turns them into list rows through one DbEventItems command that refresh() reuses. A
 * picker result replaces one map as a whole and then refreshes the rows; a cancelled picker or
 * missing data changes nothing. enableViews stores its flag, and the flag is applied again each
 * time the toolbar menu is built, so a call made before the menu exists still takes effect.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.supervisor.attendees.AttendeesListActivity;
import com.solroren.sw.supervisor.attendees.AttendeesListFragment;
import com.solroren.sw.supervisor.calendar.db.DbEventItems;
import com.solroren.sw.supervisor.outlets.OutletsListActivity;
import com.solroren.sw.supervisor.outlets.OutletsListFragment;

import java.util.HashMap;

/**
 * The outlets and attendees of an event. The rows come from DbEventItems.createEventItems for the
 * selection: the outlets under their header, each with its attendees, then the attendees of no
 * listed outlet under theirs. The toolbar's add actions, offered for the kinds the category
 * allows, open the outlet picker (OutletsListActivity) and the attendee picker
 * (AttendeesListActivity) with the current selection, and what they hand back replaces it. Done
 * returns both maps, and the warehouses map passed through, in a RESULT_OK intent.
 */
public class EditEventItemsFragment extends BaseEditEventItemsFragment {

    private static final int REQUEST_CODE_OUTLETS = 1;
    private static final int REQUEST_CODE_ATTENDEES = 2;
    /** The EventItemType of a group's header row; 0 is an outlet, 1 an attendee. */
    private static final int TYPE_HEADER = 2;
    /** Separates the attendees of an outlet in its AttendeesMap; each is "id/name/position". */
    private static final String ATTENDEES_SEPARATOR = "\u2205\u2207";

    private HashMap<Long, String> mOutlets;
    private HashMap<String, String> mAttendees;
    /**
     * Read only from the launching intent, never from the saved state.
     */
    private String mEventId;
    private boolean mIsEnabled = true;
    /**
     * Created once in onCreate; each refresh() updates it with the current maps.
     */
    private DbEventItems.DbEventItemsCmd mItemsCmd;
    private ArrayAdapter<EventItemModel> mAdapter;
    private View mEmptyView;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // The saved state wins over the intent extras, so picks made before recreation are kept; a
        // missing map becomes an empty one.
        Bundle state = savedInstanceState != null ? savedInstanceState : getActivity().getIntent().getExtras();
        mOutlets = (HashMap<Long, String>) state.getSerializable(EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG);
        mAttendees = (HashMap<String, String>) state.getSerializable(EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG);
        if (mOutlets == null)
            mOutlets = new HashMap<>();
        if (mAttendees == null)
            mAttendees = new HashMap<>();
        mEventId = getActivity().getIntent().getStringExtra(EditEventItemsActivity.EXTRAS_EVENT_ID_TAG);
        mItemsCmd = DbEventItems.createEventItems(mEventId, mOutlets, mAttendees);
        Logger.log(Event.EditEventItems, Activity.Create);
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
        mAdapter = new ArrayAdapter<EventItemModel>(getContext(), 0) {
            @Override
            public int getViewTypeCount() {
                // Two view types keep a recycled header view from being reused for an item row and
                // the other way round; getItemViewType gives 1 for headers and 0 for outlet or
                // attendee rows.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return getItem(position).itemType == TYPE_HEADER ? 1 : 0;
            }

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                EventItemModel item = getItem(position);
                if (item.itemType == TYPE_HEADER) {
                    TextView header = (TextView) (convertView != null ? convertView
                            : inflater.inflate(android.R.layout.preference_category, parent, false));
                    header.setText(item.name);
                    return header;
                }
                View row = convertView != null ? convertView
                        : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.name);
                // The second line is the address followed by one line per attendee, taken as the
                // middle field of its id/name/position entry, so "5/North/2" adds "North". trim()
                // drops the leading line break when there is no address.
                StringBuilder details = new StringBuilder(item.itemAddress == null ? "" : item.itemAddress);
                if (item.attendeesString != null && !item.attendeesString.isEmpty())
                    for (String attendee : item.attendeesString.split(ATTENDEES_SEPARATOR))
                        details.append('\n').append(attendee.split("/")[1]);
                ((TextView) row.findViewById(android.R.id.text2)).setText(details.toString().trim());
                return row;
            }
        };
        mEmptyView = vwBody.findViewById(R.id.svm_edit_event_item_frg_empty_view);
        ((ListView) vwBody.findViewById(R.id.svm_edit_event_frg_list)).setAdapter(mAdapter);
        // Rows are filled before the body is attached, so the empty view is already set correctly
        // when the screen first shows.
        refresh();
        root.addView(vwBody);
    }

    /**
     * Updates the command with the current maps, then replaces every adapter row with its items
     * and shows the empty view only when there are none.
     */
    private void refresh() {
        mItemsCmd.update(mEventId, mOutlets, mAttendees);
        mAdapter.clear();
        mAdapter.addAll(mItemsCmd.getItems());
        mEmptyView.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getAllowedBtns() {
        return 0;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        Intent intent = getActivity().getIntent();
        // Each add action appears only when the launching intent sets its ability flag; Done is
        // always added.
        if (intent.getBooleanExtra(EditEventItemsActivity.EXTRAS_OUTLETS_ADD_ABILITY_TAG, false))
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.event_item_edit_menu_action_bar_add_outlets, Menu.NONE,
                    R.string.svm_select_outlets).setIcon(R.drawable._ic_ab_add), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        if (intent.getBooleanExtra(EditEventItemsActivity.EXTRAS_ATTENDEES_ADD_ABILITY_TAG, false))
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.event_item_edit_menu_action_bar_add_attendees, Menu.NONE,
                    R.string.svm_select_attendee).setIcon(R.drawable.ic_add_people), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.event_item_edit_menu_action_bar_done, Menu.NONE,
                R.string.svm_done_label).setIcon(R.drawable._ic_ab_done), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateToolbarMenu(menu, inflater);
        // Applies the last enableViews state again, because the items it hides exist only from
        // this point on.
        enableViews(mIsEnabled);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Intent intent = getActivity().getIntent();
        if (menuItem.getItemId() == R.id.event_item_edit_menu_action_bar_add_outlets) {
            Logger.log(Event.EditEventItemsAddOutlets, Activity.Click);
            Intent outlets = new Intent(getActivity(), OutletsListActivity.class);
            // The current selection is sent as a copy, both as the selection to start from and as
            // the event's initial outlets.
            outlets.putExtra(OutletsListFragment.EXTRAS_SELECTED_OUTLETS, new HashMap<>(mOutlets));
            outlets.putExtra(OutletsListFragment.EXTRAS_MULTI_SELECT, intent.getBooleanExtra(EditEventItemsActivity.EXTRAS_OUTLETS_MULTI_SELECT_TAG, false));
            outlets.putExtra(OutletsListFragment.EXTRAS_IS_CLONE, intent.getBooleanExtra(EditEventItemsActivity.EXTRAS_IS_CLONE_TAG, false));
            outlets.putExtra(OutletsListFragment.EXTRAS_KEY_INITIAL_OUTLETS_FOR_EVENT, new HashMap<>(mOutlets));
            startActivityForResult(outlets, REQUEST_CODE_OUTLETS);
            return true;
        }
        if (menuItem.getItemId() == R.id.event_item_edit_menu_action_bar_add_attendees) {
            Logger.log(Event.EditEventItemsAddAttendees, Activity.Click);
            Intent attendees = new Intent(getActivity(), AttendeesListActivity.class);
            // The attendee picker gets only a copy of the current selection and the multi-select
            // flag, with no initial-selection extra.
            attendees.putExtra(AttendeesListFragment.EXTRAS_SELECTED_ATTENDEES, new HashMap<>(mAttendees));
            attendees.putExtra(AttendeesListFragment.EXTRAS_MULTI_SELECT, intent.getBooleanExtra(EditEventItemsActivity.EXTRAS_ATTENDEES_MULTI_SELECT_TAG, false));
            startActivityForResult(attendees, REQUEST_CODE_ATTENDEES);
            return true;
        }
        if (menuItem.getItemId() == R.id.event_item_edit_menu_action_bar_done) {
            done();
            return true;
        }
        return super.onMenuItemClick(menuItem);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not OK, or one without data, leaves both maps as they are and skips the
        // refresh.
        if (resultCode != android.app.Activity.RESULT_OK || data == null)
            return;
        // The returned map replaces the old one entirely instead of being merged into it.
        if (requestCode == REQUEST_CODE_OUTLETS)
            mOutlets = (HashMap<Long, String>) data.getSerializableExtra(OutletsListFragment.EXTRAS_SELECTED_OUTLETS);
        else if (requestCode == REQUEST_CODE_ATTENDEES)
            mAttendees = (HashMap<String, String>) data.getSerializableExtra(AttendeesListFragment.EXTRAS_SELECTED_ATTENDEES);
        refresh();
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
        // This screen never holds back closing.
        return true;
    }

    @Override
    public void done() {
        Logger.log(Event.EditEventItems, Activity.Save);
        Intent result = new Intent();
        result.putExtra(EditEventItemsActivity.EXTRAS_EVENT_OUTLETS_TAG, mOutlets);
        result.putExtra(EditEventItemsActivity.EXTRAS_EVENT_ATTENDEES_TAG, mAttendees);
        // The warehouses map is not edited here; it is copied unchanged from the launching intent
        // into the result.
        result.putExtra(EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG,
                getActivity().getIntent().getSerializableExtra(EditEventItemsActivity.EXTRAS_EVENT_WAREHOUSES_TAG));
        getActivity().setResult(android.app.Activity.RESULT_OK, result);
        getActivity().finish();
    }

    /** A subordinate's event is read-only: its items can't be added to. */
    @Override
    public void enableViews(boolean isEnable) {
        mIsEnabled = isEnable;
        // Before the toolbar exists only the flag is stored; onCreateToolbarMenu applies it later.
        if (mFragmentToolbar == null)
            return;
        Menu menu = mFragmentToolbar.getMenu();
        // Only the add actions are hidden, and Done stays visible. An action that was never added
        // because its ability flag was off is skipped.
        for (int id : new int[]{R.id.event_item_edit_menu_action_bar_add_outlets, R.id.event_item_edit_menu_action_bar_add_attendees})
            if (menu.findItem(id) != null)
                menu.findItem(id).setVisible(isEnable);
    }
}
