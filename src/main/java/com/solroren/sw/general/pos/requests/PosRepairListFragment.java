/*
 * Shows the repair requests of one POS equipment item and lets the user filter them by status,
 * view, edit, delete or create one. onCreate reads the item id and context from the activity's
 * intent extras, loads the equipment's name, numbers and technical condition, and gets a list
 * command. onCreateView wraps that command's items in an adapter. onResume and both filter
 * callbacks re-query the command with the current status through updateRepairsList. Dialog
 * visibility flags and the row being deleted survive recreation through onSaveInstanceState, and
 * onResume reopens those dialogs.
 */
package com.solroren.sw.general.pos.requests;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.pos.PosEquipmentShortModel;
import com.solroren.dbProviders.mainDb.pos.PosRepairItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.pos.db.DbPosBreakages;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.general.pos.db.DbPosRepairs;
import com.solroren.sw.general.pos.requests.adapters.PosRepairAdapter;
import com.solroren.sw.module.login.SWEDialogFragment;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class PosRepairListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Value of mStatus when no status is chosen; onFilterSelected uses the literal -1 for the same
     * case.
     */
    public static final int ALL_STATUSES = -1;
    /**
     * Used both as the key in the toolbar's filter SparseArray and as the filter id checked in
     * onFilterSelected.
     */
    private static final int FILTER_STATUS_ID = 0;
    private static final String FILTER_TAG = "PosRepairListFragment.FILTER_TAG";

    private FloatingActionButton mActionButton;
    private PosRepairAdapter mAdapter;

    private DbPosRepairs.DbRepairRequestListCmd mRepairRequestListCmd;
    /**
     * In review mode the add button is hidden, edit and delete are disabled in the row popup, and
     * the flag is passed to the adapter.
     */
    private boolean mIsReviewMode;
    private int mPosId;
    private String mEquipmentName;
    private String mSerialNumber;
    private String mInventoryNumber;
    private int mTechnicalConditionID;
    private long mOutletId;
    private String mWarehouseId;
    /**
     * True when the equipment's technical condition id equals the int extra "is_write_off_state";
     * it hides and disables the add button.
     */
    private boolean isWriteOffState;
    //current status used to filter the request list
    private int mStatus = ALL_STATUSES;
    public static final String BUNDLE_STATUS_TAG = "BUNDLE_STATUS_TAG";
    public static final String BUNDLE_CAN_CREATE_DIALOG_VISIBILITY = "BUNDLE_CAN_CREATE_DIALOG_VISIBILITY";
    public static final String BUNDLE_DELETE_DIALOG_VISIBILITY = "BUNDLE_DELETE_DIALOG_VISIBILITY";
    public static final String BUNDLE_SELECTED_ITEM_POS = "BUNDLE_SELECTED_ITEM_POS";

    /**
     * Set while the matching dialog is shown and cleared by its dismiss listener, so a dialog that
     * was open when the fragment was recreated is shown again in onResume.
     */
    private boolean mIsCantCreateDialogVisible;
    private boolean mIsDeleteDialogVisible;
    /**
     * Set on every row tap, not only when delete is chosen, so a restored delete dialog can find
     * its row again.
     */
    private int mDeletingItemPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = true;
        mShowNavigationBack = true;

        // Requires the intent to carry extras; a missing int or long key reads as 0 and a missing
        // string as null.
        Bundle args = getActivity().getIntent().getExtras();
        mPosId = args.getInt("pos_id");
        mIsReviewMode = args.getBoolean("review_mode");
        // The returned model is dereferenced below without a check, so an equipment record must
        // exist for mPosId.
        PosEquipmentShortModel equipment = DbPosEquipment.getEquipmentShortModel(mPosId);

        mOutletId = args.getLong("outlet_id");
        mWarehouseId = args.getString("warehouse_id");
        isWriteOffState = (equipment.mTechnicalConditionID == args.getInt("is_write_off_state"));

        mEquipmentName = equipment.mPosName;
        mSerialNumber = equipment.mSerialNo;
        mInventoryNumber = equipment.mInventNo;
        mRepairRequestListCmd = DbPosRepairs.getRepairRequestsList(mPosId);
        mTechnicalConditionID = equipment.mTechnicalConditionID;

        // Only a recreated fragment restores state; a fresh one keeps ALL_STATUSES and no open
        // dialogs.
        if (savedInstanceState != null) {
            mStatus = savedInstanceState.getInt(BUNDLE_STATUS_TAG);
            mIsCantCreateDialogVisible = savedInstanceState.getBoolean(BUNDLE_CAN_CREATE_DIALOG_VISIBILITY);
            mIsDeleteDialogVisible = savedInstanceState.getBoolean(BUNDLE_DELETE_DIALOG_VISIBILITY);
            mDeletingItemPos = savedInstanceState.getInt(BUNDLE_SELECTED_ITEM_POS);
        }

        Logger.log(Event.PosRepairList, Activity.Create);
    }

    // technical conditions for which a warning is shown instead of creating a request
    private boolean isAllowEdit() {
        // A true result makes onClick show the warning dialog instead of starting a new request.
        return mTechnicalConditionID == 7 ||
                mTechnicalConditionID == 6 ||
                mTechnicalConditionID == 13;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRepairList, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentLayout, Bundle savedInstanceState) {
        // Inflated without a parent and added to contentLayout at the end of this method.
        View view = inflater.inflate(R.layout.frg_pos_repair_list, null);

        mFragmentToolbar.setTitle(R.string.label_pos_repairment_requests_caption);

        ListViewEmpty listView = view.findViewById(R.id.frg_pos_repair_listview);
        mActionButton = view.findViewById(R.id.frg_pos_repair_add_request);
        // Hidden in write-off or review mode, but the enabled state follows only the write-off
        // flag.
        mActionButton.setVisibility(isWriteOffState || mIsReviewMode ? View.GONE : View.VISIBLE);
        mActionButton.setEnabled(!isWriteOffState);

        mActionButton.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.frg_pos_repair_equipment_name)).setText(mEquipmentName);
        ((TextView) view.findViewById(R.id.frg_pos_repair_serial_no)).setText(mSerialNumber);
        ((TextView) view.findViewById(R.id.frg_pos_repair_inventory_no)).setText(mInventoryNumber);

        // The adapter outlives view recreation, so a rebuilt list view gets the same instance; the
        // first fill uses the items loaded in onCreate.
        if (mAdapter == null) {
            mAdapter = new PosRepairAdapter(getActivity(), mRepairRequestListCmd.getItems(), mIsReviewMode);
        }

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        contentLayout.addView(view);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterList = super.getFiltersList();
        // The status filter is built only once, from rows returned by the query that getSql builds
        // from resources.
        if (!hasFilters()) {
            String sql = getSql();
            List<ListItemValueModel> items = FiltersDao.get().getListItemValueModels(sql)
                    .asList(ListItemValueModel::new);

            ListAdapter statusAdapter = new ListAdapter<>(getActivity(), items);

            // The default label is shown while no value is chosen, which corresponds to mStatus of
            // -1.
            filterList.put(FILTER_STATUS_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_STATUS_ID, FILTER_TAG)
                    .setFilterExtraData(statusAdapter)
                    .setFilterName(getString(R.string.label_pos_repairment_requests_status))
                    .setFilterDefaultLabel(getString(R.string.c_svm_label_all))
                    .build());
        }
        return filterList;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries on every resume, so changes made in the request screen show up when the user
        // comes back.
        updateRepairsList();

        if (mIsCantCreateDialogVisible) {
            showCantCreateDialog();
        }

        if (mIsDeleteDialogVisible) {
            // Uses the saved row position against the list just re-queried, so that position must
            // still exist in it.
            showDeleteRequestDialog(mAdapter.getItem(mDeletingItemPos));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Written before calling super so all four values are in the bundle restored in onCreate.
        outState.putInt(BUNDLE_STATUS_TAG, mStatus);
        outState.putInt(BUNDLE_SELECTED_ITEM_POS, mDeletingItemPos);
        outState.putBoolean(BUNDLE_CAN_CREATE_DIALOG_VISIBILITY, mIsCantCreateDialogVisible);
        outState.putBoolean(BUNDLE_DELETE_DIALOG_VISIBILITY, mIsDeleteDialogVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        if (filter.getFilterId() == FILTER_STATUS_ID) {
            // Choosing an item with filterIntId 2 sets mStatus to 2; a cleared value sets it to
            // -1.
            mStatus = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1;
        }

        updateRepairsList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mStatus = ALL_STATUSES;
        updateRepairsList();
    }

    @Override
    public void onClick(View view) {
        // Three outcomes: the warning for the listed technical conditions, a new editable request
        // when unused breakages exist, or the dialog saying none exist.
        if (isAllowEdit()) {
            showWarningDialog();
        } else {
            if (DbPosBreakages.hasUnusedBreakages(mPosId)) {
                // A null item with edit mode opens the request screen for a new request.
                loadRequestFragment(null, true);
            } else {
                showCantCreateDialog();
            }
        }
    }

    private void showWarningDialog() {
        // Skips the dialog when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            SWEDialogFragment warningDialog = SWEDialogFragment.newWarningDialogInstance(
                    getString(R.string.msg_pos_warning_title),
                    getString(R.string.msg_pos_warning_description),
                    getString(R.string.button_ok),
                    R.drawable.warning_sign);

            warningDialog.show(getActivity().getSupportFragmentManager(), SWEDialogFragment.class.getSimpleName());
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        PosRepairItemModel item = mAdapter.getItem(pos);
        mDeletingItemPos = pos;

        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.frg_pos_request_context_menu, null);
        // The last argument makes the popup focusable, so it takes input while open.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.c__dialog_full));

        // View is always enabled; edit and delete are enabled below from the item's permissions.
        popupView.findViewById(R.id.menu_pos_relocation_request_view).setOnClickListener(_v -> {
            popupWindow.dismiss();
            loadRequestFragment(item, false);
        });

        popupView.findViewById(R.id.menu_pos_relocation_request_edit).setOnClickListener(_v -> {
            popupWindow.dismiss();
            loadRequestFragment(item, true);
        });

        popupView.findViewById(R.id.menu_pos_relocation_request_delete).setOnClickListener(_v -> {
            popupWindow.dismiss();
            showDeleteRequestDialog(item);
        });

        View contentView = popupWindow.getContentView();

        // Edit is enabled when either the comment or the status may be changed and review mode is
        // off.
        contentView.findViewById(R.id.menu_pos_relocation_request_edit)
                .setEnabled((item.canEditComment || item.canEditStatus) && !mIsReviewMode);
        contentView.findViewById(R.id.menu_pos_relocation_request_delete).setEnabled(item.canDelete && !mIsReviewMode);

        // The popup is placed at the screen coordinates of the tapped row's menu icon, filled in
        // by getLocationOnScreen.
        int[] coordinates = new int[]{0, 0};
        view.findViewById(R.id.item_pos_repair_menu).getLocationOnScreen(coordinates);
        popupWindow.showAtLocation((View) view.findViewById(R.id.item_pos_repair_menu), Gravity.TOP, coordinates[0], coordinates[1]);
    }

    @Override
    protected View getFABView() {
        return mActionButton;
    }

    private void updateRepairsList() {
        // Re-runs the query for this POS with the current status, then hands the new items to the
        // adapter.
        mRepairRequestListCmd.update(mPosId, mStatus);
        mAdapter.setItems(mRepairRequestListCmd.getItems());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_repairment_requests_caption;
    }

    /**
     * The last argument passed on is the inverse of isEditMode, so viewing passes true and editing
     * or creating passes false.
     */
    private void loadRequestFragment(PosRepairItemModel item, boolean isEditMode) {
        Logger.log(Event.PosRepairList, Activity.Click);
        // Replaces this fragment in the activity frame and adds the change to the back stack, so
        // Back returns here and onResume refreshes the list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_frame_layout, PosRequestRepairFragment.newInstance(item, mPosId,
                        mOutletId, mWarehouseId, mEquipmentName, mSerialNumber, mInventoryNumber, !isEditMode))
                .addToBackStack(null)
                .commit();
    }

    private void showDeleteRequestDialog(PosRepairItemModel item) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(R.string.msg_pos_repairment_requests_delete);
        alertDialog.setPositiveButton(android.R.string.ok, (dialog, i) -> {
           // Deletes by request id, then gives the adapter the command's current items.
           DbPosRepairs.deleteRepairRequest(item.mRequestId);
           dialog.dismiss();
           mAdapter.setItems(mRepairRequestListCmd.getItems());
        });
        alertDialog.setNegativeButton(android.R.string.cancel, null);
        // The flag is cleared on any dismissal, whether by OK, Cancel or outside touch.
        alertDialog.setOnDismissListener(dialogInterface -> mIsDeleteDialogVisible = false);

        alertDialog.show();
        // Set after show so that saving state while the dialog is open records it as visible.
        mIsDeleteDialogVisible = true;
    }

    private void showCantCreateDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_pos_repairment_requests_no_breakages)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // Clears the flag on dismissal so a later recreation does not reopen the dialog.
        alertDialog.setOnDismissListener(dialogInterface -> mIsCantCreateDialogVisible = false);
        alertDialog.show();
        mIsCantCreateDialogVisible = true;
    }

    private String getSql() {
        StringBuilder sql = new StringBuilder();

        // Two parallel resource arrays: the label at index i pairs with the id at index i, so the
        // id array must be at least as long as the label array.
        String[] labelValues = getContext().getResources().getStringArray(R.array.label_pos_breakage_status);
        int[] intIds = getContext().getResources().getIntArray(R.array.label_pos_breakage_status_id);

        for (int i = 0; i < labelValues.length; i++) {
            if (i > 0) {
                // Separates the per-status SELECTs; with two entries the result reads "SELECT 1
                // filterIntId,  '' filterStringId, 'A' filterValue UNION ALL SELECT 2 ... ORDER BY
                // filterIntId".
                sql.append("UNION ALL ");
            }
            // Single quotes in a label are doubled to escape them inside the SQL string literal,
            // turning it's into it''s.
            sql.append("SELECT ")
                    .append(intIds[i]).append(" filterIntId, ")
                    .append(" '' filterStringId, '").append(labelValues[i].replace("'", "''"))
                    .append("' filterValue ");
        }

        // With an empty label array the query is only this ORDER BY clause.
        sql.append("ORDER BY filterIntId");
        return sql.toString();
    }
}
