/*
 * Backs the routes page of the outlet editor. It shows the outlet's geography, network type,
 * network and parent company, plus the routes the outlet is bound to. Spinners are filled from SQL
 * run through MainDbProvider, and each spinner selection is written to mOutlet and saved at once
 * in onItemSelected. Choosing a network type reloads the network list filtered to that type. Route
 * rows come from RouteBindingDataProvider and are rebuilt by updateRoutes after each visiting-time
 * or membership change. updatePageData relies on the adapters that findControls installs.
 */
package com.solroren.sw.SWE.outlet_editor.route;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.outlet_editor.BaseEditOutletFragment;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.DbRequisitesForEdit;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.EOutletRequisitesForEdit;
import com.solroren.sw.SWE.outlet_editor.route.db.DragSortDataProvider;
import com.solroren.sw.SWE.outlet_editor.route.db.RouteBindingDataProvider;
import com.solroren.sw.SWE.outlet_editor.route.model.RouteBindingDataModel;
import com.solroren.sw.SWE.outlet_editor.route.view.DragSortDialog;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for item selection on all three list spinners. The geography spinner is driven by touch
 * and a dialog instead.
 */
public class RoutesFragment extends BaseEditOutletFragment implements
        AdapterView.OnItemSelectedListener {
    /**
     * Network type id last read from the types spinner. It is null until
     * changeNetworksSpinnerCursor runs, and -1 stands for the all-types row.
     */
    private Integer mType = null;
    private LinearLayout mRootLinear;
    private LinearLayout mRoutesContainer;
    private Spinner mGeography;
    private Spinner mNetworkTypesSpinner;
    private Spinner mNetworksSpinner;
    private Spinner mParentCompaniesSpinner;
    /**
     * Bit flags read from DbOutlet. Only bit 4 is tested here, to decide whether route bindings
     * may be changed.
     */
    int mEditOutletMode;
    private HashMap<String, Boolean> mRequisitesForEdit;

    private ImageView mEditMembershipBtn;
    private RouteBindingDataModel[] mRoutesList;
    private boolean mChangeBindingToRoute;
    /**
     * Set when the time menu item is picked, because the time callbacks return only a Calendar;
     * onRouteTimeChanged uses it to find the route to update.
     */
    private long mJustClickedRouteId;
    private static final String sGET_GEOGRAPHY_ALL = "select GeographyId as _id, GeographyName as _value from tblGeography";
    /**
     * The bracketed placeholders are replaced textually with ints in isNetworkInNetworkType.
     */
    private static final String sGET_NETWORK_BELONGS_NETWORK_TYPE = "SELECT Network_Id FROM tblNetworks WHERE Network_Id = [NetworkId] AND NetworkType_ID = [NetworkTypeId] AND Status = 2";
    /**
     * Network id the page currently treats as chosen. It starts from the outlet and is set to -2
     * when the chosen network does not fit the selected type.
     */
    private int mTempNetworkId;
    /**
     * Group order passed to DbRequisitesForEdit to fetch the edit permissions for this page's
     * fields.
     */
    private static final Integer[] ROUTES_GROUP_ORDER = {5};
    /**
     * Set just before a programmatic type selection so the resulting onItemSelected keeps the
     * current network instead of validating it against the type.
     */
    private boolean mIsLoading = false;

    /**
     * Looks up the network type of a network by building the id into the SQL. A result of -1 would
     * match the all-types row, whose id is also -1.
     */
    public static int getNetworkTypeIdByNetworkId(int networkId) {
        String SQL = "SELECT NetworkType_ID FROM tblNetworks WHERE Network_Id=" + networkId;
        return MainDbProvider.queryForInt(-1, SQL, new Object[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        mRequisitesForEdit = DbRequisitesForEdit.getRequisitesForEditGroup(ROUTES_GROUP_ORDER);
        mEditOutletMode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());
        // Binding changes are allowed only when bit 4 is set. For example, mode 6 gives 6 & 4 = 4,
        // so true; mode 3 gives 0, so false.
        mChangeBindingToRoute = (mEditOutletMode & 4) > 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frg_outlet_route, null);

        // Seeds the working network id from the outlet before updatePageData selects it in the
        // spinner.
        mTempNetworkId = mOutlet.getNetworkId();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.EditCreateOutletRoutes, Activity.Open);
        }
    }

    @Override
    protected void disableViews() {
        // Hides the membership button when binding changes are off; hideControls hides it too when
        // editing is off.
        if (!mChangeBindingToRoute) {
            mEditMembershipBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void findControls() {
        View view = getView();

        mRootLinear = (LinearLayout) view.findViewById(R.id.act_outlet_routes_root);
        mGeography = (Spinner) view.findViewById(R.id.act_outlet_routes_geography_spinner);
        mNetworkTypesSpinner = (Spinner) view.findViewById(R.id.act_outlet_routes_network_type_spinner);
        mNetworksSpinner = (Spinner) view.findViewById(R.id.act_outlet_routes_network_spinner);
        mParentCompaniesSpinner = (Spinner) view.findViewById(R.id.act_outlet_routes_parents_companies_spinner);

        mEditMembershipBtn = view.findViewById(R.id.routes_popup_menu);

        setupNetworkTypesSpinner();
        setupNetworksSpinner();
        setupParentCompaniesSpinner();

        mRoutesContainer = (LinearLayout) view.findViewById(R.id.routes_container);

        // For an outlet with sync status 9, the per-field enable rules are skipped and the route
        // views keep their default state.
        if (mOutlet.getSyncStatus() != 9) {
            for (EOutletRequisitesForEdit field : EOutletRequisitesForEdit.values()) {
                switch (field.getGroupName()) {
                    case "Routes":
                        // Runs once for every requisite value whose group is "Routes".
                        setViewEnabled(field.getFieldsInGroup("Routes"));
                        break;
                }
            }
        }
    }

    /**
     * A field's view is changed only if the requisites map has an entry for it. It is enabled only
     * when the page allows editing and that entry is true; a missing view is skipped.
     */
    private void setViewEnabled(EOutletRequisitesForEdit.Field[] fields) {
        for (EOutletRequisitesForEdit.Field field : fields) {
            if (mRequisitesForEdit.containsKey(field.detailName)) {
                View fieldView = mRootLinear.findViewById(field.viewId);
                if (fieldView != null)
                    fieldView.setEnabled(isEditEnabled? mRequisitesForEdit.get(field.detailName) : false);
            }
        }
    }

    /**
     * Maps each row's column 0 to a Long id and column 1 to a String shown as the label. Every
     * query here therefore lists _id first and _value second.
     */
    private List<Pair<Long, Object>> queryList(String sql) {
        return MainDbProvider.queryForList(c -> new Pair<>(c.getLong(0), c.getString(1)), sql);
    }

    /**
     * Fills the spinner with a single item: the current geography's name, or "" when the lookup
     * returns null. validateGeography then flags that empty entry.
     */
    private void setupGeographySpinner() {
        List<Object> items = new ArrayList<>();

        String geographyName = MainDbProvider.queryForString("SELECT _value FROM (" + sGET_GEOGRAPHY_ALL + ") s WHERE _id=?", mOutlet.getGeographyId());
        items.add(geographyName == null ? "" : geographyName);

        ArrayAdapter<Object> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item_1, items);
        mGeography.setAdapter(adapter);
        mGeography.setSelection(0);
    }

    /**
     * Adds a placeholder row with id -1 and no name ahead of the real parent companies.
     */
    private final static String sGET_PARENT_COMPANIES =
            "SELECT '-1' _id, NULL _value" +
                    " UNION ALL " +
                    "SELECT PComp_Id as _id, PComp_Name as _value" +
                    " FROM tblParentCompanies" +
                    " ORDER BY PComp_Name";

    private void setupParentCompaniesSpinner() {
        SpinnerAdapter companiesAdapter = new SpinnerAdapter(getActivity(), queryList(sGET_PARENT_COMPANIES));
        mParentCompaniesSpinner.setAdapter(companiesAdapter);
    }

    /**
     * Starts with two unnamed placeholder rows, -2 and -1, before the real networks. -2 means no
     * network chosen and fails validation. NetworkSpinnerAdapter hides row 0 in the dropdown.
     * networkQueryBuilder fills [WhereCondition].
     */
    private final static String sGET_NETWORK =
            "SELECT '-2' _id, NULL _value" +
                    " UNION ALL " +
                    "SELECT '-1' _id, NULL _value" +
                    " UNION ALL " +
                    "SELECT Network_Id as _id, Network_Name as _value" +
                    " FROM tblNetworks" +
                    " [WhereCondition]" +
                    " ORDER BY Network_Name COLLATE LOCALIZED";

    private void setupNetworksSpinner() {
        NetworkSpinnerAdapter adapter = new NetworkSpinnerAdapter(getActivity(), queryList(sGET_NETWORK));
        mNetworksSpinner.setAdapter(adapter);
    }

    private void setupNetworkTypesSpinner() {
        SpinnerAdapter networkTypesAdapter = new SpinnerAdapter(getActivity(),
                queryList(sGET_NETWORK_TYPES.replace("[AllNetworkTypeName]", getString(R.string.label_outlet_routes_all_network_type))));
        mNetworkTypesSpinner.setAdapter(networkTypesAdapter);
    }

    /**
     * The constant __x column sorts the -1 all-types row first (0) ahead of every real type (1),
     * which are then sorted by name.
     */
    private final static String sGET_NETWORK_TYPES =
            "SELECT -1 _id, '[AllNetworkTypeName]' _value, 0 __x" +
                    " UNION ALL " +
                    "SELECT NetworkType_ID as _id, NetworkTypeName as _value, 1" +
                    " FROM tblNetworkTypes" +
                    " ORDER BY __x, NetworkTypeName COLLATE LOCALIZED";

    /**
     * Records the selected type id in mType and swaps the network adapter's items for networks of
     * that type. The selection must be restored afterwards by the caller.
     */
    private void changeNetworksSpinnerCursor() {
        int selectedItemPosition = mNetworkTypesSpinner.getSelectedItemPosition();
        final long itemId = mNetworkTypesSpinner.getAdapter().getItemId(selectedItemPosition);
        mType = (int) itemId;

        SpinnerAdapter adapter = (SpinnerAdapter) mNetworksSpinner.getAdapter();
        adapter.setItems(queryList(networkQueryBuilder(sGET_NETWORK)));
    }

    /**
     * Adds a type filter only for a real type. For example, mType 3 gives " WHERE NetworkType_ID =
     * 3", while null or -1 drops the placeholder and lists every network.
     */
    private String networkQueryBuilder(String sql) {
        return sql.replace("[WhereCondition]",
                mType != null && !mType.toString().equals("-1") ?
                        " WHERE NetworkType_ID = " + mType.toString() : "");

    }

    /**
     * Selects the first row whose id equals networkId. If there is no match, the spinner's current
     * selection is left unchanged.
     */
    private void setNetworksSpinnerSelection(int networkId) {
        SpinnerAdapter adapter = (SpinnerAdapter) mNetworksSpinner.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (adapter.getItemId(i) == networkId) {
                mNetworksSpinner.setSelection(i);
                break;
            }
        }
    }


    /**
     * Re-runs the same query the adapter was built from, so list positions line up with spinner
     * positions. Empty or null ids select nothing.
     */
    private void setParentCompaniesSpinnerSelection(String compId) {
        if (TextUtils.isEmpty(compId))
            return;

        List<Pair<Long, Object>> loTypes = queryList(sGET_PARENT_COMPANIES);

        for (int i = 0; i < loTypes.size(); i++) {
            if (compId.equals(loTypes.get(i).first.toString())) {
                // Select the item with found id
                mParentCompaniesSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * mIsLoading is set only when a matching row exists. If no type matches, the flag stays false
     * and no selection event is expected from here.
     */
    private void setNetworkTypesSpinnerSelection(int networkTypeId) {
        SpinnerAdapter adapter = (SpinnerAdapter) mNetworkTypesSpinner.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (adapter.getItemId(i) == networkTypeId) {
                mIsLoading = true;
                mNetworkTypesSpinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    protected void updatePageData() {
        // Type must be selected before the network: selecting a type reloads the network list, and
        // setNetworksSpinnerSelection can only find the network in the reloaded list.
        setParentCompaniesSpinnerSelection(mOutlet.getParentCompId());
        int netTypeIdByNetworkId = getNetworkTypeIdByNetworkId(mOutlet.getNetworkId());
        setNetworkTypesSpinnerSelection(netTypeIdByNetworkId);
        setNetworksSpinnerSelection(mTempNetworkId);
        setupGeographySpinner();
        updateRoutes();
    }

    /**
     * Re-reads bindings from the provider and rebuilds the route rows from scratch. Only active
     * routes get a row, and ordered routes get an extra icon.
     */
    private void updateRoutes() {
        mRoutesList = RouteBindingDataProvider.get(mOutlet.getOutletId(), mIsStartedFromSupervisor);
        mRoutesContainer.removeAllViews();
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        String sVisitingTime = getString(R.string.label_outlet_routes_visiting_time);
        for (final RouteBindingDataModel model : mRoutesList) {
            if (model.isActive()) {
                View part = layoutInflater.inflate(R.layout.item_outlet_route_row, null);
                TextView txtName = ((TextView) part.findViewById(R.id.route_name));
                txtName.setCompoundDrawablesWithIntrinsicBounds(
                        model.isOrdered() ? R.drawable._ic_route_ordered : 0, 0, 0, 0);
                txtName.setText(model.getRouteName());
                ((TextView) part.findViewById(R.id.visit_time)).setText(String.format(sVisitingTime, model.getVisitingTimeStr()));
                // Each row gets its own popup menu bound to its model. Reordering opens
                // DragSortDialog for that route; the time item remembers the route id, then opens
                // the picker.
                if (mChangeBindingToRoute) {
                    PopupMenu popupMenu = new PopupMenu(getActivity(), part.findViewById(R.id.edit_route_order_btn));
                    popupMenu.getMenuInflater().inflate(R.menu.outlet_routes_edit_menu, popupMenu.getMenu());
                    part.findViewById(R.id.edit_route_order_btn).setOnClickListener(v -> popupMenu.show());
                    popupMenu.setOnMenuItemClickListener(menuItem -> {
                        switch (menuItem.getItemId()) {
                            case R.id.edit_route_order: {
                                DragSortDialog.getInstance(DragSortDataProvider.get(model.getRouteId(), mIsStartedFromSupervisor), model.getRouteId(), mOutlet.getOutletId(), mIsStartedFromSupervisor).show(getFragmentManager(), "DRAG_SORT_DIALOG");
                                break;
                            }

                            case R.id.edit_route_time: {
                                mJustClickedRouteId = model.getRouteId();
                                showTimePickerDialog(model);
                                break;
                            }
                            default:
                                break;
                        }
                        return true;
                    });
                } else {
                    part.findViewById(R.id.edit_route_order_btn).setVisibility(View.GONE);
                }
                mRoutesContainer.addView(part);
            }
        }

        // The membership button shows an edit icon when at least one active route row exists, and
        // an add icon otherwise.
        if (mRoutesContainer.getChildCount() != 0) {
            mEditMembershipBtn.setImageResource(R.drawable._ic_btn_edit);
        } else {
            mEditMembershipBtn.setImageResource(R.drawable.btn_filter_addfilter);
        }
    }

    /**
     * Only hour and minute are taken from the route's visiting time and set on a Calendar for now.
     * The chosen time comes back to onRouteTimeChanged as a Calendar, whichever dialog is used.
     */
    private void showTimePickerDialog(RouteBindingDataModel route) {
        Calendar calendar = Calendar.getInstance();

        int hour = route.getVisitingTime().get(Calendar.HOUR_OF_DAY);
        int minutes = route.getVisitingTime().get(Calendar.MINUTE);

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);

        // Devices without Honeycomb get the corelib DateTimeDialog; others get the corelib
        // TimePickerDialog shown through the activity's fragment manager.
        if (!Commons.hasHoneycomb()) {
            new DateTimeDialog(getActivity(), EDialogType.ShortTime, calendar,value -> onRouteTimeChanged(value)).show();
        } else {
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                    (view, hourOfDay, minute) -> {
                        Calendar selectedTime = Calendar.getInstance();
                        selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        selectedTime.set(Calendar.MINUTE, minute);
                        onRouteTimeChanged(selectedTime);
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE));
            FragmentManager manager = getActivity().getSupportFragmentManager();
            // Commits queued fragment transactions so isAdded reflects them before the dialog is
            // shown.
            manager.executePendingTransactions();
            if (timePickerDialog != null && !timePickerDialog.isAdded()) {
                timePickerDialog.show(manager, "DIALOG_TIME_PICKER");
            }
        }
    }

    /**
     * Updates the first route matching mJustClickedRouteId, writes the whole list back, then
     * rebuilds the rows from the provider. If no route matches, the unchanged list is still
     * written.
     */
    private void onRouteTimeChanged(Calendar value) {
        for (RouteBindingDataModel item : mRoutesList) {
            if (item.getRouteId() == mJustClickedRouteId) {
                item.setVisitingTime(value);
                break;
            }
        }
        RouteBindingDataProvider.set(mOutlet.getOutletId(), mRoutesList, mIsStartedFromSupervisor);
        updateRoutes();
    }

    @Override
    protected void hideControls() {
        if (!isEditEnabled) {
            mEditMembershipBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setupListeners() {
        mNetworkTypesSpinner.setOnItemSelectedListener(this);
        mNetworksSpinner.setOnItemSelectedListener(this);
        mParentCompaniesSpinner.setOnItemSelectedListener(this);

        // Consumes every touch so the spinner's own dropdown never opens; lifting the finger opens
        // the geography dialog instead.
        mGeography.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    showGeographyDialog();
                    break;
                default:
            }
            return true;
        });

        mEditMembershipBtn.setOnClickListener(view -> showRouteMembershipDialog());
    }

    private void showGeographyDialog() {
        Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.dialog_edit_outlet_subtype_dialog);

        final MultilevelGeographyAdapter adapter = new MultilevelGeographyAdapter(getActivity(), d);

        String currenGeographyId = mOutlet.getGeographyId();
        // The current geography is passed to the adapter as preselected unless it is null or "-1".
        if (currenGeographyId != null && !currenGeographyId.equals("-1"))
            adapter.setSelectedGeographyId(currenGeographyId);

        ListView list = (ListView) d.findViewById(R.id.list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener(adapter.getOnItemClickListener());
        ((Button) d.findViewById(R.id.btn_ok)).setOnClickListener(view -> {
            String selecredeGeographyId = adapter.getSelectedGeographyId();
            if (selecredeGeographyId != "-2") {
                // Stores the chosen id on the outlet and rebuilds the one-item spinner so it shows
                // the new name. The outlet is not saved here.
                mOutlet.setGeographyId(selecredeGeographyId);
                setupGeographySpinner();
            }
            d.dismiss();
        });
        d.show();
    }

    private void showRouteMembershipDialog() {
        Dialog dialog = new Dialog(new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_MinWidth));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_edit_outlet_routes_membership);
        ((TextView)dialog.findViewById(R.id.dialog_routes_membership_title)).setText(getString(R.string.label_outlet_routes_belong_to_route));

        // Works on a fresh copy from the provider rather than mRoutesList, so Cancel discards the
        // changes. OK saves through the adapter and then rebuilds the rows.
        RouteBindingDataModel[] models = RouteBindingDataProvider.get(mOutlet.getOutletId(), mIsStartedFromSupervisor);
        final RoutesAdapter adapter = new RoutesAdapter(getActivity(), R.layout.item_ol_routes_row,models, mOutlet.getOutletId());
        ((ListView) dialog.findViewById(R.id.list_view)).setAdapter(adapter);

        ((Button) dialog.findViewById(R.id.btn_ok)).setOnClickListener(view -> {
            adapter.saveChanges(mIsStartedFromSupervisor);
            updateRoutes();
            dialog.dismiss();
        });

        ((Button) dialog.findViewById(R.id.btn_cancel)).setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    private boolean validateGeography() {
        boolean isValid = true;
        // Compares against the "" literal that setupGeographySpinner adds when the name lookup
        // returns null.
        if (mGeography.getSelectedItem() == "") {
            ((TextView) mGeography.getSelectedView()).setError(getString(R.string.label_outlet_parameter_empty));
            mGeography.requestFocus();
            isValid = false;
        }
        return isValid;
    }

    private boolean validateNetwork() {
        boolean isValid = true;
        // Id -2 is the placeholder network row, meaning no network is chosen.
        if (mNetworksSpinner.getSelectedItemId() == -2) {
            ((TextView) mNetworksSpinner.getSelectedView()).setError(getString(R.string.label_outlet_parameter_empty));
            mNetworksSpinner.requestFocus();
            isValid = false;
        }
        return isValid;
    }

    @Override
    public boolean validateViews() {
        boolean isValidate = true;
        // Uses &= rather than && so both validators always run and both spinners get their error
        // marks.
        isValidate &= validateGeography();
        isValidate &= validateNetwork();
        return isValidate;
    }

    @Override
    public boolean validateData() {
        boolean isValidate = true;
        // Checks the same rules as validateViews, but on the outlet and selected ids, without
        // marking any view.
        isValidate &= !TextUtils.isEmpty(mOutlet.getGeographyId());
        isValidate &= mNetworksSpinner.getSelectedItemId() != -2;
        return isValidate;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.act_outlet_routes_network_type_spinner: {
                // Reloading the networks can drop the working network from the list, so the
                // selection is restored by id right after.
                changeNetworksSpinnerCursor();
                setNetworksSpinnerSelection(mTempNetworkId);
                // A type set by updatePageData only clears the flag, keeping the loaded network. A
                // type chosen by the user resets the network to the -2 placeholder at position 0
                // when the current network does not belong to it.
                if (mIsLoading) {
                    mIsLoading = false;
                } else if (!isNetworkInNetworkType()) {
                    mNetworksSpinner.setSelection(0);
                    mTempNetworkId = -2;
                }
                // Validation is posted for 100 ms later, so the error mark lands on the view the
                // spinner shows after the reload and reselection.
                new Handler().postDelayed(() -> { validateNetwork(); }, 100);
                break;
            }
            case R.id.act_outlet_routes_network_spinner: {
                // Also reached with id -2 or -1 when a placeholder row becomes selected, and that
                // id is stored on the outlet as is.
                mOutlet.setNetworkId((int) id);
                mTempNetworkId = (int) id;
                break;
            }
            case R.id.act_outlet_routes_parents_companies_spinner: {
                // Re-queries the companies and takes the row at the same position as the spinner,
                // relying on both lists having the same order.
                List<Pair<Long, Object>> loTypes = queryList(sGET_PARENT_COMPANIES);
                Pair<Long, Object> selectedItem = loTypes.get(position);
                mOutlet.setParentCompId(selectedItem.first.toString());
                break;
            }
        }
        // Runs for every selection event from the three spinners, so each change is saved
        // immediately.
        mOutlet.save();
    }

    /**
     * mType must already be set by changeNetworksSpinnerCursor, since it is unboxed here. With a
     * real type and network, it asks the database whether that network has that type and status 2.
     * The -2 placeholder fails. Any other case, such as the all-types row or network -1, passes.
     */
    private boolean isNetworkInNetworkType() {
        if (mType > 0 && mTempNetworkId > 0) {
            return MainDbProvider.hasRows(sGET_NETWORK_BELONGS_NETWORK_TYPE
                    .replace("[NetworkId]", String.valueOf(mTempNetworkId))
                    .replace("[NetworkTypeId]", String.valueOf(mType)));
        } else if (mTempNetworkId == -2) {
            return false;
        }
        return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Left empty: spinner changes are saved in onItemSelected, and route changes through
     * RouteBindingDataProvider and the dialogs.
     */
    @Override
    public void saveData() {

    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_route_title;
    }

    /**
     * Network adapter whose dropdown hides the -2 placeholder row, while still allowing it to be
     * selected in code.
     */
    public class NetworkSpinnerAdapter extends SpinnerAdapter {

        public NetworkSpinnerAdapter(Context context, List<Pair<Long, Object>> objects) {
            super(context, objects);
        }

        @Override
        public View getDropDownView(int position, View contentView, ViewGroup parent) {
            //Hides the first empty row in spinner
            View view;
            // Row 0 becomes a fresh hidden TextView. Other rows are built with a null convertView
            // so a recycled hidden view is never reused for a real row.
            if (position == 0) {
                view = new TextView(RoutesFragment.this.getContext());
                view.setVisibility(View.GONE);
            } else {
                view = super.getDropDownView(position, null, parent);
            }
            return view;
        }
    }
}
