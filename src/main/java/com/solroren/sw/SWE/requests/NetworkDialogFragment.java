/*
 * Single-choice dialog for picking an outlet network. A search box re-runs the DbNetworks query on
 * every text change and refills the list. The selection is a row position held in NetworksAdapter.
 * It starts from the saved state or from the network id in the arguments, moves on item clicks and
 * resets to 0 when the search text changes. OK reports the selected row's id and name to the
 * target fragment, which must implement NetworkSelectionListener. The selection index and the
 * query text are saved together so that a recreated dialog shows the same filtered list.
 */
package com.solroren.sw.SWE.requests;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.db.DbNetworks;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class NetworkDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Holds an int network id. Integer.MIN_VALUE means no network, and in that case
     * getNetworkPosition falls back to row 0.
     */
    public static final String BUNDLE_KEY_NETWORK_ID = "BUNDLE_KEY_NETWORK_ID";
    private static final String BUNDLE_KEY_SELECTION = "BUNDLE_KEY_SELECTION";
    private static final String BUNDLE_KEY_SEARCH_STRING = "BUNDLE_KEY_SEARCH_STRING";

    private NetworksAdapter mAdapter;
    /**
     * Keeps the current query. onQueryTextChange updates it with the new filter, and the adapter
     * is refilled from its items.
     */
    private DbNetworks.NetworksSqlCommand networksSqlCommand;
    private NetworkSelectionListener mSelectionListener;
    private SearchView mSearchView;

    public static NetworkDialogFragment newInstance(int networkId) {
        NetworkDialogFragment oNetworkDialogFragment = new NetworkDialogFragment();
        Bundle oArg = new Bundle();
        oArg.putInt(BUNDLE_KEY_NETWORK_ID, networkId);
        oNetworkDialogFragment.setArguments(oArg);
        return oNetworkDialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_outlet_request_address, container);

        rootView.findViewById(R.id.frg_outlet_request_address_ok).setOnClickListener(this);
        LinearLayout llHeader = rootView.findViewById(R.id.frg_outlet_request_address_header);
        mSearchView = initSearchView();
        llHeader.addView(mSearchView);

        ListView listView = rootView.findViewById(R.id.frg_outlet_request_address_list);
        // After recreation, the query is rebuilt with the saved search text so that the restored
        // selection index points into the same filtered list. On first creation the filter is
        // null.
        networksSqlCommand = DbNetworks.getOutletNetworks(savedInstanceState == null ? null : savedInstanceState.getString(BUNDLE_KEY_SEARCH_STRING));
        mAdapter = new NetworksAdapter(getActivity(), networksSqlCommand.getItems());
        listView.setAdapter(mAdapter);
        // Restore the saved selection, otherwise select the network passed in the arguments
        mAdapter.setSelection(savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_KEY_SELECTION, 0) :
                getNetworkPosition(getArguments().getInt(BUNDLE_KEY_NETWORK_ID, Integer.MIN_VALUE)));

        // A click only moves the highlighted row; nothing is reported until OK is pressed.
        listView.setOnItemClickListener((AdapterView<?> full, View focused, int pos, long id) -> mAdapter.setSelection(pos));

        // The target fragment must implement NetworkSelectionListener, or this cast throws
        // ClassCastException.
        mSelectionListener = (NetworkSelectionListener) getTargetFragment();
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), 0);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The window resizes when the keyboard opens for the search box, so the list and the OK
        // button stay reachable.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_outlet_request_address_ok:
                // Reads the row at the stored selection. For a null row, Integer.MIN_VALUE and an
                // empty name are reported instead.
                SpinnerItemModel selNetwork = mAdapter.getItem(mAdapter.getSelection());
                mSelectionListener.onNetworkSelected(selNetwork != null ? selNetwork.mId : Integer.MIN_VALUE,
                        selNetwork != null ? selNetwork.mName : "");

                dismiss();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The selection index and the query are saved as a pair, because the index only makes
        // sense against the list filtered by that query.
        outState.putInt(BUNDLE_KEY_SELECTION, mAdapter.getSelection());
        outState.putString(BUNDLE_KEY_SEARCH_STRING, mSearchView.getQuery().toString());
        super.onSaveInstanceState(outState);
    }

    private SearchView initSearchView() {
        // This local shadows the field. The field is assigned from the return value in
        // onCreateView.
        SearchView mSearchView = new SearchView(getActivity());
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(getString(R.string.label_search));
        mSearchView.setBackgroundResource(R.drawable.c__edit_text_selector);
        // Runs before the listener is attached at the end of this method, so clearing the query
        // here triggers no refresh.
        mSearchView.setQuery("", true);

        SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting a search closes the dialog without reporting any selection.
                dismiss();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Resets to row 0 before refilling, because old positions do not match the newly
                // filtered list.
                mAdapter.setSelection(0);
                networksSqlCommand.update(newText);
                mAdapter.setItems(networksSqlCommand.getItems());
                return false;
            }
        };
        mSearchView.setOnQueryTextListener(textListener);

        return mSearchView;
    }

    /**
     * Does a linear search that starts at position 1, so row 0 is never matched by id and serves
     * as the fallback. For example, an id found at position 3 returns 3, while an unknown id or
     * Integer.MIN_VALUE returns 0.
     */
    private int getNetworkPosition(int aNetworkId) {
        if (aNetworkId != Integer.MIN_VALUE) {
            int count = mAdapter.getCount();
            for (int position = 1; position < count; position++) {
                SpinnerItemModel oModel = mAdapter.getItem(position);
                if (oModel.mId == aNetworkId) return position;
            }
        }
        return 0;
    }

    static class NetworksAdapter extends EntityListAdapter<SpinnerItemModel> {
        /**
         * A position in the current list, not a network id.
         */
        private int mSelection = 0;

        public NetworksAdapter(Context context, List<SpinnerItemModel> collection) {
            super(context, collection);
        }

        /**
         * notifyDataSetChanged makes every row rebind, so the checkmark moves to the new position.
         */
        public void setSelection(int selection) {
            mSelection = selection;
            notifyDataSetChanged();
        }

        public int getSelection() {
            return mSelection;
        }

        @Override
        public int getCount() {
            return mCollection.size();
        }

        @Override
        public SpinnerItemModel getItem(int position) {
            return mCollection.get(position);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            final View itemView = LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_spinner_dropdown_item, parent, false);

            final ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Forces the row height to wrap its content, whatever height the inflated layout
            // declares.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setLayoutParams(lp);
            return itemView;
        }

        @Override
        protected void bindView(View view, int position) {
            CheckedTextView textView = (CheckedTextView) view;
            textView.setText(getItem(position).mName);
            // Only the row at mSelection is drawn as checked.
            textView.setChecked(position == mSelection);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, matching the position-based selection.
            return position;
        }
    }

    public static class SpinnerItemModel {

        @Column(name = "ColumnId")
        public int mId;

        @Column(name = "ColumnName")
        public String mName;

        /**
         * Reads ColumnId and ColumnName by name from the cursor's current row.
         */
        public SpinnerItemModel(Cursor aCursor) {
            mId = aCursor.getInt(aCursor.getColumnIndex("ColumnId"));
            mName = aCursor.getString(aCursor.getColumnIndex("ColumnName"));
        }
    }

    public interface NetworkSelectionListener {
        void onNetworkSelected(int networkId, String networkName);
    }
}
