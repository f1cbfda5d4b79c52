/*
 * The screen builds its whole view in code: a counts line, an add-types button and the type list.
 * All data comes from an OLDataProxy kept by the activity's data holder fragment, and this
 * fragment is its request listener. onCreate sends the init request, and later requests follow the
 * results of the add-types and subjects screens. onRequestStart and onRequestFinish toggle
 * mInRequest and update the two counts. updateView rebuilds the list and the counts line from the
 * proxy's current types. Done and back both wait for mInRequest to clear.
 */
package com.solroren.sw.module.synchronization.outlet_set_limitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.synchronization.SubjectTypeModel;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.module.synchronization.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The outlet-set limitation screen of a supervisor: the subject types loaded from the server with
 * how many subjects of each are chosen, and the number of outlets the choice gives against the
 * number allowed. A type opens its subjects; "adding subject types" loads more types from the
 * server. Done, when the outlets fit the limit, ends the screen with RESULT_OK, and a sync started
 * from the sync screen goes on.
 */
public class OLSubjectTypesFragment extends ToolbarFragment implements OLDataProxy.IRequestListener {

    /**
     * Request codes that tell the two child screens' results apart in onActivityResult.
     */
    private static final int REQUEST_ADD_TYPES = 1;
    private static final int REQUEST_SUBJECTS = 2;
    private static final String EXTRA_KEY_CHECKED_ITEM_IDS = "EXTRA_KEY_CHECKED_ITEM_IDS";
    /**
     * Bundle keys for the two counts, so they survive recreation without a new request.
     */
    private static final String STATE_TO_SYNC = "STATE_TO_SYNC";
    private static final String STATE_ALLOWED = "STATE_ALLOWED";

    /**
     * Kept by the holder fragment, and re-bound to this fragment as listener in onCreate.
     */
    private OLDataProxy mDataProxy;
    private List<SubjectTypeModel> mTypes = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mCounts;
    /**
     * Integer, so that null means not yet known. isWithinLimit and updateView both treat null that
     * way.
     */
    private Integer mOutletsToSync;
    private Integer mOutletsAllowed;
    private boolean mInRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        // The holder must already be added under DATA_HOLDER_FRAGMENT_TAG before this onCreate
        // runs. Otherwise the cast value is null and the next line cannot run.
        OLSubjectTypesActivity.DataHolderFragment holder = (OLSubjectTypesActivity.DataHolderFragment)
                getActivity().getSupportFragmentManager().findFragmentByTag(OLSubjectTypesActivity.DATA_HOLDER_FRAGMENT_TAG);
        // The proxy gets the application context, which outlives this activity.
        mDataProxy = holder.getDataProxy(getActivity().getApplicationContext());
        mDataProxy.setOnRequestListener(this);
        // Only a first creation asks the server. On recreation the counts come back from the saved
        // state instead.
        if (savedInstanceState == null) {
            mDataProxy.sendRequest(OLDataProxy.REQUEST_TYPE_INIT_NEXT_SYNC, null);
        } else {
            // Read with getSerializable because either count may be null, which a plain int entry
            // cannot hold.
            mOutletsToSync = (Integer) savedInstanceState.getSerializable(STATE_TO_SYNC);
            mOutletsAllowed = (Integer) savedInstanceState.getSerializable(STATE_ALLOWED);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_ol_limit_outlet_limitation;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_ol_limit_outlet_limitation);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        mCounts = new TextView(getContext());
        mCounts.setId(R.id.ol_limit_outlets_count);
        int padding = getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
        mCounts.setPadding(padding, padding, padding, padding);
        layout.addView(mCounts);
        Button add = new Button(getContext());
        add.setId(R.id.ol_limit_add_subject_types);
        add.setText(R.string.label_ol_limit_adding_subject_types);
        add.setOnClickListener(v -> openAddTypes());
        layout.addView(add);
        ListView list = new ListView(getContext());
        // Starts empty. updateView fills it from the proxy's types.
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(mAdapter);
        // Row n maps to mTypes.get(n), because updateView builds the names in mTypes order.
        list.setOnItemClickListener((adapterView, view, position, id) -> openSubjects(mTypes.get(position)));
        // A height of 0 with weight 1 gives the list all the space left under the counts line and
        // the button.
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        parent.addView(layout);
        // Shows at once the types the proxy already holds and any restored counts.
        updateView();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(Menu.NONE, R.id.ol_limit_subject_types_action_bar_done, Menu.NONE, R.string.label_ol_limit_sb_done);
        item.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.ol_limit_subject_types_action_bar_done) {
            // Done is consumed but ignored while a request runs or the outlets exceed the limit.
            // For example, 120 to sync with 100 allowed keeps the screen open.
            if (!mInRequest && isWithinLimit()) {
                Activity activity = getActivity();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
            return true;
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Back is refused while a request runs.
     */
    public boolean onBackPress() {
        return !mInRequest;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(STATE_TO_SYNC, mOutletsToSync);
        outState.putSerializable(STATE_ALLOWED, mOutletsAllowed);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or one returning no data, leaves the types and counts untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ADD_TYPES) {
            // The chosen type ids are unboxed into the int array sendRequest takes. A missing or
            // empty list sends no request.
            ArrayList<Integer> ids = data.getIntegerArrayListExtra(EXTRA_KEY_CHECKED_ITEM_IDS);
            if (ids != null && !ids.isEmpty()) {
                int[] types = new int[ids.size()];
                for (int i = 0; i < types.length; i++) {
                    types[i] = ids.get(i);
                }
                mDataProxy.sendRequest(OLDataProxy.REQUEST_TYPE_SUBSEQUENT, types);
            }
        } else if (requestCode == REQUEST_SUBJECTS && data.getBooleanExtra("EXTRA_KEY_SUBJECT_SET_CHANGED", true)) {
            // Also reached when the subjects screen returns no EXTRA_KEY_SUBJECT_SET_CHANGED,
            // since the default is true. Null means no new type ids.
            mDataProxy.sendRequest(OLDataProxy.REQUEST_TYPE_SUBSEQUENT, null);
        }
        // Redraws the list from the proxy right away. The counts are redrawn again in
        // onRequestFinish.
        updateView();
    }

    @Override
    public void onRequestStart() {
        // Holds off Done and back until onRequestFinish clears it.
        mInRequest = true;
        // Can run before onCreateView, e.g. for the init request sent from onCreate, while mCounts
        // is still null.
        if (mCounts != null) {
            mCounts.setText(R.string.label_ol_limit_progress_dialog_header);
        }
    }

    @Override
    public void onRequestFinish(boolean isSuccessful, Integer responseCode, Integer repeatDelay, String serverResponse) {
        mInRequest = false;
        // responseCode is taken as the outlets to sync, and repeatDelay as the outlets allowed. A
        // null value keeps the previous count.
        if (responseCode != null) {
            mOutletsToSync = responseCode;
        }
        if (repeatDelay != null) {
            mOutletsAllowed = repeatDelay;
        }
        // The counts are stored even without a view, so the next onCreateView shows them through
        // updateView.
        if (getView() == null) {
            return;
        }
        updateView();
        // Runs after updateView, so on failure the server's message replaces the counts line.
        if (!isSuccessful && serverResponse != null) {
            mCounts.setText(serverResponse);
        }
    }

    private boolean isWithinLimit() {
        // Unknown counts pass the check. For example, 80 of 100 passes, 100 of 100 passes and 101
        // of 100 fails.
        return mOutletsToSync == null || mOutletsAllowed == null || mOutletsToSync <= mOutletsAllowed;
    }

    private void updateView() {
        // Nothing to fill before onCreateView has made the adapter and the counts view.
        if (mAdapter == null) {
            return;
        }
        // Replaces mTypes on every call, which keeps the click positions in line with the rebuilt
        // rows.
        mTypes = OLDataProxy.createSubjectsTypesList(true);
        List<String> names = new ArrayList<>(mTypes.size());
        for (SubjectTypeModel type : mTypes) {
            // For example, type "Region" with mShowCount set and 3 selected shows "Region (3)".
            // Without mShowCount it shows just "Region".
            names.add(type.mShowCount ? type.mSubjectTypeName + " (" + type.mSelectedCount + ")" : type.mSubjectTypeName);
        }
        mAdapter.clear();
        mAdapter.addAll(names);
        // Stays blank until both counts are known. The format gets the outlets to sync first, then
        // the number allowed.
        mCounts.setText(mOutletsToSync == null || mOutletsAllowed == null
                ? ""
                : getString(R.string.label_ol_limit_outlets_count, mOutletsToSync, mOutletsAllowed));
    }

    private void openAddTypes() {
        Intent intent = new Intent(getActivity(), OLAddSubjectTypesActivity.class);
        // Sends an empty list under the same key the result's chosen ids are read from in
        // onActivityResult.
        intent.putIntegerArrayListExtra(EXTRA_KEY_CHECKED_ITEM_IDS, new ArrayList<>());
        startActivityForResult(intent, REQUEST_ADD_TYPES);
    }

    private void openSubjects(SubjectTypeModel type) {
        Intent intent = new Intent(getActivity(), OLSubjectsActivity.class);
        intent.putExtra(OLSubjectsActivity.BUNDLE_KEY_SUBJECT_TYPE, type.mSubjectTypeId);
        intent.putExtra(OLSubjectsActivity.BUNDLE_KEY_SUBJECT_TYPE_NAME, type.mSubjectTypeName);
        startActivityForResult(intent, REQUEST_SUBJECTS);
    }
}
