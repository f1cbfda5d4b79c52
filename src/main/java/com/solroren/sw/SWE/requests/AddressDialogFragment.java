/*
 * Lets the user pick one node from the tblKLADR address hierarchy, or choose the explicit "can't
 * define address" row, and passes the choice to the target fragment. onCreateView stacks a search
 * box, the undefined-address row and the adapter's two header rows above a ListView that
 * AddressAdapter fills from AddressDataProvider queries. Every click handler writes the shared
 * mKladrId, updates the undefined-address checkmark and then calls enableSave, so the OK button
 * always matches the latest selection. Text changes are routed through a SearchStopperThread, and
 * performSearch updates the list once it fires. On OK the id and its comma-joined address path go
 * to onAddressSelected.
 */
package com.solroren.sw.SWE.requests;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IDataProvider;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.IMLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.MLAdapter;
import com.solroren.sw.corelib.ui.toolbar.search.ISearchStopperListener;
import com.solroren.sw.corelib.ui.toolbar.search.SearchStopperThread;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog Fragment to select address for changing in outlet requests
 */
public class AddressDialogFragment extends DialogFragment implements View.OnClickListener, ISearchStopperListener {

    //region Constants
    public static final int CANT_DEFINE_ADDRESS_ID = -1;

    /**
     * Holds the adapter's selected KladrValueModel across recreation; onCreateView reads it back.
     */
    private static final String BUNDLE_KEY_SELECTED_KLADR = "BUNDLE_KEY_SELECTED_KLADR";

    /**
     * The recursive CTE starts at [kladr_id] and climbs Parent_ID links up to the root. It then
     * joins the distinct trimmed names, ordered by Level, into one string, or returns '' when
     * nothing matches. For example, a street (Level 2) under a city (Level 1) under a region
     * (Level 0) yields "Region, City, Street". Equal names on two levels appear only once.
     */
    private static final String SQL_GET_ADDRESS_FOR_KLADR_ID =
            "WITH ctl(KLADR_ID, KLADR_Name, Parent_ID, Level) AS " +
                "(SELECT kl1.KLADR_ID KLADR_ID, kl1.KLADR_Name KLADR_Name, kl1.Parent_ID Parent_ID, kl1.Level Level " +
                    "FROM tblKLADR kl1 " +
                    "WHERE kl1.KLADR_ID = [kladr_id] " +
                    "UNION ALL " +
                    "SELECT kl1.KLADR_ID KLADR_ID, kl1.KLADR_Name KLADR_Name, kl1.Parent_ID Parent_ID, kl1.Level Level " +
                    "FROM tblKLADR kl1 " +
                    "INNER JOIN ctl c ON kl1.KLADR_ID = c.Parent_ID " +
                ")" +
                "SELECT ifnull(group_concat(KLADR_Name, ', '), '') " +
                "FROM " +
                    "(SELECT DISTINCT trim(KLADR_Name) KLADR_Name FROM ctl ORDER BY Level)";

    /**
     * A single synthetic row whose id equals CANT_DEFINE_ADDRESS_ID. It is the source for the
     * undefined-address header, and [undefined_address] is replaced with the localized label.
     */
    private static final String SQL_CMD_KLADR_ADDITIONAL_ROOTS =
            "SELECT -1 KLADR_ID, '[undefined_address]' KLADR_Name, NULL Parent_ID, 0 Level, 0 ChildCount";
    //endregion

//region Fields
    private SearchStopperThread mSearchThread;
    private AddressAdapter mAdapter;
    private Button mOkButton;
    private AddressSelectionListener mSelectionListener;
    private CheckedTextView mUndefinedAddress;

    private ListView mListView;
    private SearchView mSearchView;

    /**
     * Read from preferences in onCreate. When it is 0, clicking the zero header selects the zero
     * node itself instead of leaving no usable id.
     */
    private int mStreetLevel;
    /**
     * The id reported on OK. CANT_DEFINE_ADDRESS_ID means the undefined row is chosen.
     * Integer.MIN_VALUE comes from a zero-header click when mStreetLevel is not 0, and
     * getAddressFromKladr turns it into an empty name.
     */
    private int mKladrId;
    //endregion

    //region Interface
    /**
     * Interface to receive selected results
     */
    public interface AddressSelectionListener {
        /**
         * Receives CANT_DEFINE_ADDRESS_ID with an empty name when the undefined row was chosen.
         */
        void onAddressSelected(int addressId, String addressName);
    }
    //endregion

    //region Fragment lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment creation, so a preference change takes effect only the next time
        // the dialog is created.
        mStreetLevel = Preferences.getObj().I_KLADR_STREET_LEVEL.get();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_outlet_request_address, container);

        mOkButton = rootView.findViewById(R.id.frg_outlet_request_address_ok);
        mOkButton.setOnClickListener(this);

        final LinearLayout header = rootView.findViewById(R.id.frg_outlet_request_address_header);
        mListView = rootView.findViewById(R.id.frg_outlet_request_address_list);
        mListView.setDivider(null);

        mAdapter = new AddressAdapter(getActivity());
        mAdapter.setListView(mListView);

        // The header order is fixed: search box, undefined-address row, then the adapter's zero
        // and one header views. initAdditionalHeader must run here because it assigns
        // mUndefinedAddress, which uncheckUndefinedAddress uses below.
        header.addView(mSearchView = initSearchView());
        header.addView(initAdditionalHeader(getUndefinedHeader()));

        header.addView(mAdapter.getHeaderViewZero());
        header.addView(mAdapter.getHeaderViewOne());

        KladrValueModel selectedKladr = null;

        if (savedInstanceState != null)
            selectedKladr = savedInstanceState.getParcelable(BUNDLE_KEY_SELECTED_KLADR);

        // A restored selection is pushed into the adapter and the undefined row is unchecked.
        // Without one, the dialog starts with the undefined address as the current choice.
        if (selectedKladr != null) {
            mAdapter.onSelectedItem(selectedKladr);
            mKladrId = selectedKladr.mId;
            uncheckUndefinedAddress();
        } else {
            mKladrId = CANT_DEFINE_ADDRESS_ID;
        }
        // Must follow the mKladrId assignment above. With the default CANT_DEFINE_ADDRESS_ID the
        // OK button starts enabled.
        enableSave();

        mListView.setAdapter(mAdapter);

        // The adapter's own listener runs first so its navigation still happens. For example, with
        // mStreetLevel 0 and a single root of id 5, mKladrId becomes 5. With several roots the
        // zero node is the "All" model with id -1, which equals CANT_DEFINE_ADDRESS_ID.
        mAdapter.getHeaderViewZero().setOnClickListener(v -> {
            mAdapter.getOnClickListener().onClick(v);
            mKladrId = mStreetLevel == 0 ? mAdapter.getZeroNode().mId : Integer.MIN_VALUE;
            uncheckUndefinedAddress();
            enableSave();
        });

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // While a query is active, the clicked position is the adapter index, since the
            // headers live in a separate layout. checkParents fills the ancestor path before the
            // adapter handles the click.
            if (!TextUtils.isEmpty(mSearchView.getQuery()) && position >= 0) {
                mAdapter.checkParents(mAdapter.getItem(position));
            }

            mAdapter.getOnItemClickListener().onItemClick(parent, view, position, id);
            // If the click only navigated and left nothing selected, the previous mKladrId is
            // kept.
            mKladrId = mAdapter.getSelectedItem() != null ? mAdapter.getSelectedItem().mId : mKladrId;
            uncheckUndefinedAddress();

            enableSave();
        });

        // Returning false lets the list still scroll and receive clicks after the keyboard is
        // hidden.
        mListView.setOnTouchListener((v, event) -> {
            hideKeyboard(v);
            return false;
        });

        // A target fragment that does not implement AddressSelectionListener throws
        // ClassCastException here. With no target, the listener is null and OK only dismisses.
        mSelectionListener = ((AddressSelectionListener) getTargetFragment());

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title is removed, and ADJUST_RESIZE makes the keyboard shrink the dialog instead of
        // covering the list.
        Dialog dialog = new Dialog(getActivity(), 0);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }
    //endregion

    //region Interface implementation
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.frg_outlet_request_address_ok) {
            // The address path is resolved only for a real id. The listener is notified before
            // dismiss.
            if (mSelectionListener != null)
                mSelectionListener.onAddressSelected(mKladrId, mKladrId == CANT_DEFINE_ADDRESS_ID ? "" : getAddressFromKladr(mKladrId));
            dismiss();
        }
    }
    //endregion

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Write values
        outState.putParcelable(BUNDLE_KEY_SELECTED_KLADR, mAdapter.getSelectedItem());
        super.onSaveInstanceState(outState);
    }

    //region Search
    @Override
    public void performSearch() {
        // Posting moves the query and the adapter update onto the UI thread, whichever thread
        // calls performSearch. An empty query also clears the adapter's selection, which returns
        // the list to browse mode.
        mListView.post(() -> {
            String searchString = mSearchView.getQuery().toString();
            mAdapter.search(searchString);
            if (TextUtils.isEmpty(searchString))
                mAdapter.onSelectedItem(null);

            // Clearing the reference makes the next text change create a new SearchStopperThread.
            mSearchThread = null;
        });
    }

    private SearchView initSearchView() {
        final SearchView searchView = new SearchView(getActivity());
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(getString(R.string.label_search));
        searchView.setBackgroundResource(R.drawable.c__edit_text_selector);
        // Runs before the listener below is attached, so this initial query triggers no search.
        searchView.setQuery("", true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting drops the pending stopper reference and hides the keyboard. Returning
                // false leaves SearchView's default handling in place.
                mSearchThread = null;
                hideKeyboard(searchView);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The first change in a burst creates a stopper with a 500 delay. Later changes
                // call start again on that same object until performSearch clears it.
                if (mSearchThread == null)
                    mSearchThread = new SearchStopperThread(AddressDialogFragment.this, 500);
                mSearchThread.start();
                return false;
            }
        });
        return searchView;
    }
    //endregion

    //region Helper methods
    public static String getAddressFromKladr(int kladrId) {
        // This is static, so it is usable without a dialog instance. It returns "" for
        // CANT_DEFINE_ADDRESS_ID, Integer.MIN_VALUE, or a query that yields null. The id is
        // substituted into the SQL as text.
        String address = null;

        if (kladrId != CANT_DEFINE_ADDRESS_ID && kladrId != Integer.MIN_VALUE) {
            address = MainDbProvider.queryForString(SQL_GET_ADDRESS_FOR_KLADR_ID.replace("[kladr_id]", String.valueOf(kladrId)));
        }

        return address == null ? "" : address;
    }

    /**
     * Builds a row from item_ml_row with both arrows hidden and the checkmark shown. The text is
     * indented 50dp, and the checkmark becomes mUndefinedAddress.
     */
    private View initAdditionalHeader(KladrValueModel header) {
        //Layout Inflater
        CheckableLinearLayout headerView = (CheckableLinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_ml_row, null);

        TextView capView = headerView.findViewById(R.id.spinner_item_value);
        View nextView = headerView.findViewById(R.id.item_ml_row_prev);
        nextView.setVisibility(View.GONE);

        nextView = headerView.findViewById(R.id.item_ml_row_next);
        nextView.setVisibility(View.GONE);

        mUndefinedAddress = headerView.findViewById(R.id.item_ml_row_checkmark);
        mUndefinedAddress.setVisibility(View.VISIBLE);

        capView.setText(header.getName());

        int padding = (int) Commons.getComplexUnitInPixels(getActivity(), 50, TypedValue.COMPLEX_UNIT_DIP);
        capView.setPadding(padding, 0, 0, 0);

        // Choosing this row sets mKladrId to CANT_DEFINE_ADDRESS_ID. It clears the adapter
        // selection and the zero header's check, then refreshes the list so only this row appears
        // checked.
        headerView.setOnClickListener(v -> {
            mUndefinedAddress.setVisibility(View.VISIBLE);
            mUndefinedAddress.setChecked(true);

            mKladrId = CANT_DEFINE_ADDRESS_ID;
            enableSave();

            if (mAdapter != null) {
                mAdapter.onSelectedItem(null);
                ((CheckableLinearLayout) mAdapter.getHeaderViewZero()).setChecked(false);
                mAdapter.getHeaderViewZero().findViewById(R.id.item_ml_row_checkmark).setVisibility(View.INVISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        });

        return headerView;
    }

    /**
     * INVISIBLE rather than GONE keeps the checkmark's space, so the row does not shift.
     */
    private void uncheckUndefinedAddress() {
        mUndefinedAddress.setChecked(false);
        mUndefinedAddress.setVisibility(View.INVISIBLE);
    }

    private void enableSave() {
        // OK is enabled for the undefined choice or any adapter selection. A zero-header click
        // that stored Integer.MIN_VALUE with no adapter selection leaves it disabled.
        mOkButton.setEnabled(mKladrId == CANT_DEFINE_ADDRESS_ID || mAdapter.getSelectedItem() != null);
    }

    private KladrValueModel getUndefinedHeader() {
        // The localized label goes through Utils.fixField before it is placed inside the SQL
        // string literal. from returns null if the DAO finds no row.
        KladrValueEntity model = FiltersDao.get()
                .getKladrValueEntity(SQL_CMD_KLADR_ADDITIONAL_ROOTS
                        .replace("[undefined_address]", Utils.fixField(getString(R.string.label_outlet_request_cant_define_address))));

        return KladrValueModel.from(model);
    }

    private void hideKeyboard(View v) {
        // Hides the soft keyboard for the window that owns the given view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
    //endregion

    //region Models
    /**
     * Model to store values for MasterList Dialog to display
     */
    public static class KladrValueModel implements IMLWValueModel {
        /**
         * One tblKLADR row as shown in the list; the field names follow the SQL columns.
         */
        private int mId;
        private String mName;
        /**
         * The queries map a NULL parent to -1, and hasParent treats both null and -1 as "no
         * parent".
         */
        private Integer mParentId;
        private int mChildCount;
        private int mLevel;

        @Override
        public String getId() {
            // The adapter works with string ids, so the int id is converted here.
            return String.valueOf(mId);
        }

        @Override
        public int getChildCount() {
            return mChildCount;
        }

        @Override
        public boolean hasParent() {
            return mParentId != null && mParentId != -1;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public String getFilterTextValue() {
            return getName();
        }

        /**
         * Used by parseModel and by getZeroNode's "All" model, which set the fields directly.
         */
        public KladrValueModel() {
            // needed for json parser
        }

        public KladrValueModel(KladrValueEntity entity) {
            this.mName = entity.mName;
            this.mId = entity.mId;
            this.mParentId = entity.mParentId;
            this.mChildCount = entity.mChildCount;
            this.mLevel = entity.mLevel;
        }

        /**
         * Null-safe wrapper: a null entity gives a null model.
         */
        public static KladrValueModel from(KladrValueEntity entity) {
            KladrValueModel model = null;
            if (entity != null) {
                model = new KladrValueModel(entity);
            }
            return model;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is name, then an int array of id, parent, child count and level. The
            // Parcel constructor reads in exactly this order, so both must change together.
            dest.writeString(mName);
            dest.writeIntArray(new int[] {mId, mParentId, mChildCount, mLevel});
        }

        @Override
        public JSONObject getJsonValue() throws JSONException {
            JSONObject jObject = new JSONObject();
            jObject.put("KLADR_ID", mId);
            jObject.put("KLADR_Name", mName);
            jObject.put("Parent_ID", mParentId);
            jObject.put("ChildCount", mChildCount);
            jObject.put("Level", mLevel);
            return jObject;
        }

        @Override
        public FilterValueModel parseModel(JSONObject jObject) {
            // Ignores this instance and returns a new model. Missing keys become 0 or "", so an
            // absent Parent_ID becomes 0, which hasParent counts as a parent.
            KladrValueModel model = new KladrValueModel();

            if (jObject != null) {
                model.mId = jObject.optInt("KLADR_ID");
                model.mName = jObject.optString("KLADR_Name");
                model.mParentId = jObject.optInt("Parent_ID");
                model.mChildCount = jObject.optInt("ChildCount");
                model.mLevel = jObject.optInt("Level");
            }

            return model;
        }

        /**
         * Mirrors writeToParcel: the string first, then the four ints in the same order.
         */
        private KladrValueModel(Parcel in) {
            this.mName = in.readString();
            int[] values = new int[4];
            in.readIntArray(values);

            mId = values[0];
            mParentId = values[1];
            mChildCount = values[2];
            mLevel = values[3];
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public Object getPreviousState() {
            return null;
        }

        @Override
        public String getSQL() {
            return null;
        }

        /**
         * parcel creator
         */
        public static final Parcelable.Creator<KladrValueModel> CREATOR = new Parcelable.Creator<KladrValueModel>() {

            @Override
            public KladrValueModel createFromParcel(Parcel source) {
                return new KladrValueModel(source);
            }

            @Override
            public KladrValueModel[] newArray(int size) {
                return new KladrValueModel[size];
            }
        };
    }
    //endregion

    // region SubClasses
    /**
     * Class responsible for querying data for Addresses modify main Adapter
     */
    private static class AddressDataProvider implements IDataProvider<KladrValueModel> {

        /**
         * A non-empty value switches getItems from browsing children to search mode. search sets
         * it and clearSearch resets it.
         */
        private String mSearchString;

        /**
         * Returns level-0 nodes that have at least one child. The inner join drops childless
         * roots, and GROUP BY removes the duplicates the join creates.
         */
        private final static String SQL_CMD_KLADR_ROOTS =
                "SELECT kl1.KLADR_ID KLADR_ID, kl1.KLADR_Name KLADR_Name, ifnull(kl1.Parent_ID, -1) Parent_ID, kl1.Level Level, " +
                        "(SELECT 1 WHERE EXISTS " +
                        "(SELECT KLADR_ID FROM tblKLADR kl2 WHERE kl1.KLADR_ID = kl2.Parent_ID LIMIT 1)) ChildCount " +
                        "FROM tblKLADR kl1 INNER JOIN tblKLADR kl2 ON kl1.KLADR_ID = kl2.Parent_ID " +
                        "WHERE kl1.Level = 0 " +
                        "GROUP BY kl1.KLADR_ID ";

        /**
         * Lists nodes matching [where_clause], sorted by name. Nodes at the level stored in the
         * referenced tblPreferences row get ChildCount 0 and no next arrow; all others get 1.
         */
        private final static String SQL_CMD_KLADR_SUBLEVELS =
            "SELECT kl1.KLADR_ID KLADR_ID, kl1.KLADR_Name KLADR_Name, ifnull(kl1.Parent_ID, -1) Parent_ID, kl1.Level Level, " +
                    "CASE WHEN kl1.Level = (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 123) " +
                    "THEN 0 " +
                    "ELSE 1 END ChildCount " +
                    "FROM tblKLADR kl1 " +
                    "WHERE [where_clause] " +
                    "ORDER BY kl1.KLADR_Name";

        /**
         * Starts from rows matching [where_clause] with ChildCount 0, then climbs to ancestors
         * whose Level is above [level_condition], marking each with 1. max(ChildCount) ensures a
         * node that is both a hit and an ancestor still shows as expandable. Callers fill every
         * placeholder.
         */
        private final static String SQL_CMD_KLADR_PARENTS =
                "WITH ctl(KLADR_ID, KLADR_Name, Parent_ID, Level, ChildCount, TreeNodeHierarchy) AS " +
                        "(SELECT kl1.KLADR_ID KLADR_ID, kl1.KLADR_Name KLADR_Name, ifnull(kl1.Parent_ID, -1) Parent_ID, kl1.Level Level, 0 ChildCount, kl1.TreeNodeHierarchy " +
                        "FROM tblKLADR kl1 " +
                        "WHERE [where_clause] " +
                        "UNION ALL " +
                        "SELECT kl1.KLADR_ID KLADR_ID, kl1.KLADR_Name KLADR_Name, ifnull(kl1.Parent_ID, -1) Parent_ID, kl1.Level Level, 1 ChildCount, kl1.TreeNodeHierarchy " +
                        "FROM tblKLADR kl1 " +
                        "INNER JOIN ctl c ON kl1.KLADR_ID = c.Parent_ID " +
                        "WHERE kl1.Level > [level_condition] " +
                        ")" +
                        "SELECT KLADR_ID, KLADR_Name, Parent_ID, Level, max(ChildCount) ChildCount " +
                        "FROM ctl " +
                        "[level_clause] " +
                        "[group_by] " +
                        "[order_by] ";

        @Override
        public List<KladrValueModel> getItems(KladrValueModel kladrValueModel) {
            if (kladrValueModel != null) {
                if (TextUtils.isEmpty(mSearchString))
                    return FiltersDao.get().getKladrValueEntitys(SQL_CMD_KLADR_SUBLEVELS
                            .replace("[where_clause]",kladrValueModel.mId == CANT_DEFINE_ADDRESS_ID ?
                                    "kl1.Level = (SELECT min(Level) FROM tblKLADR)" :
                                    "kl1.Parent_ID = " + kladrValueModel.mId))
                            .asList(KladrValueModel::new);
                else
                    return FiltersDao.get().getKladrValueEntitys(SQL_CMD_KLADR_PARENTS
                            .replace("[where_clause]",kladrValueModel.mId == CANT_DEFINE_ADDRESS_ID ?
                                    "kl1.KLADR_Name LIKE '%" + Utils.fixField(mSearchString) + "%' COLLATE LOCALIZED " :
                                    "kl1.Level > (SELECT Level FROM tblKLADR WHERE KLADR_ID = " + kladrValueModel.mId + ") AND kl1.KLADR_Name LIKE '%" +
                                            Utils.fixField(mSearchString) + "%' COLLATE LOCALIZED ")
                            .replace("[level_clause]", kladrValueModel.mId == CANT_DEFINE_ADDRESS_ID ? "" : "WHERE Parent_ID = " + kladrValueModel.mId)
                            .replace("[level_condition]", kladrValueModel.mId == CANT_DEFINE_ADDRESS_ID ? "0" : "(SELECT Level FROM tblKLADR WHERE KLADR_ID = " + kladrValueModel.mId + ") ")
                            .replace("[group_by]", "GROUP BY TreeNodeHierarchy, Parent_ID ")
                            .replace("[order_by]", ""))
                            .asList(KladrValueModel::new);
            }

            return new ArrayList<>();
        }

        @Override
        public KladrValueModel getZeroNode() {
            KladrValueModel model;
            List<KladrValueModel> list = FiltersDao.get().getKladrValueEntitys(SQL_CMD_KLADR_ROOTS).asList(KladrValueModel::new);
            if (list.size() == 1) // if we have only one node - use it
                model =  list.get(0);
            else {
                // else create special Model for [All] node
                model = new KladrValueModel();
                model.mName = SalesWorksApplication.getContext().getString(R.string.c_svm_label_all);
                model.mId = -1;
            }
            return model;
        }

        /**
         * Get parents of selected item for the first level in Adapter for handling Search results
         * @param kladrModel - selected in Adapter kladr
         * @return List of parents
         */
        @Override
        public List<KladrValueModel> getParents(KladrValueModel kladrModel) {
            // Starts at the item itself and climbs to the root. ORDER BY Level puts the root first
            // and the item last.
            if (kladrModel != null) {
                return FiltersDao.get().getKladrValueEntitys(SQL_CMD_KLADR_PARENTS
                        .replace("[where_clause]", "kl1.KLADR_ID = " + String.valueOf(kladrModel.mId))
                        .replace("[child_count]", "(SELECT COUNT(kl2.KLADR_ID) FROM tblKLADR kl2 WHERE ctl.KLADR_ID = kl2.Parent_ID)")
                        .replace("[level_clause]", "")
                        .replace("[group_by]", "")
                        .replace("[level_condition]", "0")
                        .replace("[order_by]", "ORDER BY Level"))
                        .asList(KladrValueModel::new);
            }
            return null;
        }

        public List<KladrValueModel> search(String seachValue) {
            // The query is stored before the null check, so a null argument also returns getItems
            // to browse mode. A non-null value searches the whole table, and GROUP BY collapses
            // rows that were reached along several paths.
            mSearchString = seachValue;
            if (seachValue != null) {
                return FiltersDao.get()
                        .getKladrValueEntitys(SQL_CMD_KLADR_PARENTS
                                .replace("[where_clause]", "kl1.KLADR_Name LIKE '%" + Utils.fixField(mSearchString) + "%' COLLATE LOCALIZED ")
                                .replace("[group_by]", "GROUP BY TreeNodeHierarchy, Parent_ID ")
                                .replace("[level_clause]", "")
                                .replace("[level_condition]", "0")
                                .replace("[order_by]", ""))
                        .asList(KladrValueModel::new);
            } else
                return new ArrayList<>();
        }

        /**
         * Makes the next getItems call browse children again.
         */
        private void clearSearch() {
            mSearchString = null;
        }
    }

    /**
     *  Class to display data from AddressDataProvider
     */
    private static class AddressAdapter extends MLAdapter<KladrValueModel> {

        /**
         * Each adapter gets its own provider, so search state is never shared between dialogs.
         */
        public AddressAdapter(Context context) {
            super(context, new AddressDataProvider());
        }

        @Override
        protected void bindView(View view, int position) {
            ViewHolder holder = (ViewHolder) view.getTag();

            KladrValueModel model = getItem(position);
            holder.mValue.setText(model.mName);

            // The next arrow appears only for rows with ChildCount above 0.
            if (model.mChildCount > 0)
                holder.mImageNext.setVisibility(View.VISIBLE);
            else
                holder.mImageNext.setVisibility(View.GONE);
        }

        /**
         * Fill parents for item form data provider
         * @param kladrModel item which parents we need
         */
        public void checkParents(KladrValueModel kladrModel) {
            // Runs only for a hit deeper than level 1 while the path holds just one node. It then
            // rebuilds the zero node and the ancestors so navigation from that result has a path.
            if (kladrModel != null && kladrModel.mLevel > 1 && mParentNodes.size() == 1) {
                fillParentNodes(kladrModel);
            }
        }

        private void fillParentNodes(KladrValueModel kladr) {
            // Rebuilt from scratch: zero node first, then getParents' root-to-item chain.
            // getParents returns null only for a null item, which the caller rules out.
            mParentNodes.clear();
            KladrValueModel zeroNode = mDataProvider.getZeroNode();
            mParentNodes.add(zeroNode);

            List<KladrValueModel> parentNodes = mDataProvider.getParents(kladr);
            mParentNodes.addAll(parentNodes);
        }

        /**
         * Call search method in data provider
         * @param seachValue result to give to search
         */
        public void search(String seachValue) {
            if (!TextUtils.isEmpty(seachValue)){
                // If the user had navigated deeper, the path and selection are reset before the
                // global search results replace the items.
                if (mParentNodes.size() > 1) {
                    mParentNodes.clear();
                    onSelectedItem(null);
                }
                List<KladrValueModel> models = ((AddressDataProvider) mDataProvider).search(seachValue);
                setItems(models);
            } else {
                ((AddressDataProvider) mDataProvider).clearSearch();
            }
        }

        /**
         * Delegates to the provider, which re-runs the roots query on each call.
         */
        public KladrValueModel getZeroNode() {
            return mDataProvider.getZeroNode();
        }

    }
    //endregion
}
