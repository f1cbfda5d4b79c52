/*
 * Base list adapter for relocation requests. It keeps per-row UI state (expanded row ids,
 * multi-selected ids with their statuses, and the request opened in details) and routes clicks
 * within rows. onClick dispatches on the clicked view's id: the row opens details through a
 * listener, the chevron toggles expansion, the icon toggles selection, and the flag opens
 * StatusDialog once the request passes its checks. Subclasses must supply getType and toggleItem.
 * getAdapterState produces the bundle the constructor accepts as savedInstanceState.
 */
package com.solroren.sw.supervisor.requests.relocation.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.BaseRelocation;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.MovementModel;
import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.RelocationStatusMatrix;
import com.solroren.sw.supervisor.requests.relocation.StatusDialog;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnExpandAllListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnMultiSelectListener;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BaseRelocationAdapter<T extends BaseRelocation> extends EntityListAdapter<T>
        implements ListAdapter, View.OnClickListener, View.OnLongClickListener {
    /**
     * One tag is shared by the status dialog and the "cannot change status" message, both of which
     * are shown from the flag click.
     */
    private static final String DIALOG_TAG = "FRAGMENT_DIALOG_TAG";
    protected static final String BUNDLE_EXPANDED_ROWS = "BUNDLE_EXPANDED_ROWS";
    protected static final String BUNDLE_SELECTED_ROWS = "BUNDLE_SELECTED_ROWS";
    protected static final String BUNDLE_SELECTED_ITEMS_STATUSES = "BUNDLE_SELECTED_ITEMS_STATUSES";
    protected static final String BUNDLE_SELECTED_ID = "BUNDLE_SELECTED_ID";

    protected Context mContext;
    /**
     * Fixed pattern with a US locale, so formatted dates look the same regardless of the device
     * locale.
     */
    protected final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    /**
     * Row ids are stored as strings; the chevron handler and setAllExpended both convert ids with
     * String.valueOf, so the two must stay consistent.
     */
    protected Set<String> mExpandedRows;
    protected Set<String> mSelectedItems;
    /**
     * Request id to status; cleared together with mSelectedItems when multi-select is turned off.
     */
    protected HashMap<String, Integer> mSelectedItemsStatuses;
    protected OnMultiSelectListener mOnMultiSelectListener;
    protected OnExpandAllListener mOnExpandAllListener;
    protected OnItemSelectedListener mOnItemSelectedListener;
    protected OnSelectedItemDetailsChangedListener mOnSelectedItemDetailsChangedListener;
    protected boolean mIsMultiSelectEnabled;
    /**
     * Starts as an empty string rather than null and is set whenever a row is tapped.
     */
    protected String mSelectedRequestId;

    public BaseRelocationAdapter(Context context, List<T> collection, Bundle savedInstanceState,
                                 OnMultiSelectListener onMultiSelectListener, OnExpandAllListener onExpandAllListener) {
        super(context, collection);
        mContext = context;
        mOnMultiSelectListener = onMultiSelectListener;
        mOnExpandAllListener = onExpandAllListener;

        // The bundle is expected to be one returned by getAdapterState, since every key is read
        // back and the string arrays are turned straight into sets.
        if (savedInstanceState != null) {
            String[] expandedRows = savedInstanceState.getStringArray(BUNDLE_EXPANDED_ROWS);
            mExpandedRows = new HashSet<>(Arrays.asList(expandedRows));

            String[] selectedItems = savedInstanceState.getStringArray(BUNDLE_SELECTED_ROWS);
            mSelectedItems = new HashSet<>(Arrays.asList(selectedItems));

            mSelectedItemsStatuses = (HashMap<String, Integer>) savedInstanceState.getSerializable(BUNDLE_SELECTED_ITEMS_STATUSES);

            mSelectedRequestId = savedInstanceState.getString(BUNDLE_SELECTED_ID);

        } else {
            mExpandedRows = new HashSet<>();
            mSelectedItems = new HashSet<>();
            mSelectedItemsStatuses = new HashMap<>();
            mSelectedRequestId = "";
        }
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    protected void bindView(View view, int position) {

    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_request_relocation_confirmation_row_id:
                // The row view carries its BaseRelocation model as its tag. The id is remembered
                // and sent with the type to the details listener, which must be set through
                // setOnSelectedItemDetailsChangedListener before a row is tapped.
                mSelectedRequestId = ((BaseRelocation) v.getTag()).id;
                Intent intent = new Intent(mContext, DetailsActivity.class);
                intent.putExtra("BUNDLE_REQUEST_ID", mSelectedRequestId);
                intent.putExtra("BUNDLE_REQUEST_TYPE", getType());
                mOnSelectedItemDetailsChangedListener.onSelectedItemDetailsChanged(intent);
                // Rebinds the rows against the newly remembered mSelectedRequestId.
                notifyDataSetChanged();
                break;
            case R.id.item_request_relocation_confirmation_row_chevron:
                // The chevron's tag is turned into a string and toggled in the set: a first tap
                // adds it and a second tap removes it.
                String id = String.valueOf(v.getTag());
                if (mExpandedRows.contains(id)) {
                    mExpandedRows.remove(id);
                } else {
                    mExpandedRows.add(id);
                }
                notifyDataSetChanged();
                // Expanding or collapsing one row can change whether all rows are expanded, so the
                // expand-all menu item is refreshed.
                mOnExpandAllListener.onRefreshExpandAllMenuItem();
                break;
            case R.id.item_request_relocation_confirmation_row_repair_ico:
                // Selection logic lives in the subclass's toggleItem; the menu item and title are
                // refreshed afterwards.
                toggleItem(v);
                mOnMultiSelectListener.onRefreshSelectMenuItemAndTitle();
                break;
            case R.id.item_request_relocation_confirmation_row_flag:
                DetailsActivity.RequestType entityType = getType();

                // Each model type gets its own checks before the dialog opens; an exported request
                // always gets the "cannot change status" message here instead.
                if (v.getTag() instanceof InstallationModel) {
                    InstallationModel iModel = (InstallationModel) v.getTag();
                    if (iModel.isExported) {
                        cantChangeStatusDialog();
                        return;
                    }
                    // A new installation with no posId is stopped with a toast instead of opening
                    // the dialog.
                    if (iModel.posId == null &&
                            iModel.synchronizedStatusId == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW) {
                        Toast.makeText(mContext, mContext.getString(R.string.label_relocation_request_message_no_equipment), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Flag and document data are loaded per request from the database and,
                    // together with the synchronized status, decide which statuses the dialog
                    // offers. mContext must be a FragmentActivity for the cast.
                    StatusDialog.newInstance(iModel.id, iModel.synchronizedStatusId, entityType, DbRequestRelocation.getFlagAndDocsData(iModel.id, entityType))
                            .show(((FragmentActivity) mContext).getSupportFragmentManager(), DIALOG_TAG);

                } else if (v.getTag() instanceof UnInstallationModel) {
                    UnInstallationModel uModel = (UnInstallationModel) v.getTag();
                    if (uModel.isExported) {
                        cantChangeStatusDialog();
                        return;
                    }

                    // Uninstallations have no extra precondition besides not being exported.
                    StatusDialog.newInstance(uModel.id, uModel.synchronizedStatusId, entityType, DbRequestRelocation.getFlagAndDocsData(uModel.id, entityType))
                            .show(((FragmentActivity) mContext).getSupportFragmentManager(), DIALOG_TAG);

                } else if (v.getTag() instanceof MovementModel) {
                    MovementModel mModel = (MovementModel) v.getTag();
                    if (mModel.isExported) {
                        cantChangeStatusDialog();
                        return;
                    }

                    // The same rule applies to a new movement that has no receiving outlet name.
                    if (mModel.olNameTo == null &&
                            mModel.synchronizedStatusId == RelocationStatusMatrix.getInstance().RELOCATION_STATUS_NEW) {
                        Toast.makeText(mContext, mContext.getString(R.string.label_relocation_request_message_no_receiver_outlet), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    StatusDialog.newInstance(mModel.id, mModel.synchronizedStatusId, entityType, DbRequestRelocation.getFlagAndDocsData(mModel.id, entityType))
                            .show(((FragmentActivity) mContext).getSupportFragmentManager(), DIALOG_TAG);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Only long presses on the row itself start selection; other views return false so their
        // normal handling continues.
        if (view.getId() != R.id.item_request_relocation_confirmation_row_id)
            return false;

        toggleItem(view);
        // The menu is refreshed only while multi-select is on. Returning true consumes the long
        // press, so no click follows it.
        if (mIsMultiSelectEnabled)
            mOnMultiSelectListener.onRefreshSelectMenuItemAndTitle();

        return true;
    }

    /**
     * Hook for subclasses. The base does nothing, so icon taps and long presses change no
     * selection unless it is overridden.
     */
    protected void toggleItem(View v) {
    }

    private void cantChangeStatusDialog() {
        MessageDialog dialog = MessageDialog.newInstance(R.string.msg_can_not_change_status);
        // OK only dismisses; the status stays as it was.
        dialog.setOnOkListener((di, i) -> dialog.dismiss());
        dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), DIALOG_TAG);
    }

    public Bundle getAdapterState() {
        Bundle extras = new Bundle();
        // The sets are flattened to string arrays and the map is stored as Serializable, matching
        // what the constructor reads back.
        extras.putStringArray(BUNDLE_EXPANDED_ROWS, mExpandedRows.toArray(new String[mExpandedRows.size()]));
        extras.putStringArray(BUNDLE_SELECTED_ROWS, mSelectedItems.toArray(new String[mSelectedItems.size()]));
        extras.putSerializable(BUNDLE_SELECTED_ITEMS_STATUSES, mSelectedItemsStatuses);
        extras.putString(BUNDLE_SELECTED_ID, mSelectedRequestId);
        return extras;
    }

    /**
     * true adds every item's id, as a string, so all rows expand; false clears the set. Either way
     * the list is redrawn.
     */
    public void setAllExpended(boolean allGroupsExpanded) {
        if (allGroupsExpanded) {
            int zonesCount = mCollection.size();
            for (int i = 0; i < zonesCount; i++) {
                mExpandedRows.add(String.valueOf(mCollection.get(i).id));
            }
        } else {
            mExpandedRows.clear();
        }
        notifyDataSetChanged();
    }

    public void selectAll(boolean select) {
    }

    /**
     * Enabling only sets the flag; disabling also drops every selection and its status and then
     * redraws.
     */
    public void setMultiSelectEnabled(boolean enabled) {
        mIsMultiSelectEnabled = enabled;

        if (!enabled) {
            mSelectedItems.clear();
            mSelectedItemsStatuses.clear();
            notifyDataSetChanged();
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected();
    }

    public interface OnSelectedItemDetailsChangedListener {
        void onSelectedItemDetailsChanged(Intent intent);
    }

    public int getSelectedItemsCount() {
        return mSelectedItems.size();
    }

    public int getExpandedItemsCound() {
        return mExpandedRows.size();
    }

    /**
     * Returns the map's live key view, not a copy, so removing a key through it also removes the
     * stored status.
     */
    public Set<String> getSelectedItemsStatusesKeys() {
        return mSelectedItemsStatuses.keySet();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        mOnItemSelectedListener = onItemSelectedListener;
    }

    public void setOnSelectedItemDetailsChangedListener(OnSelectedItemDetailsChangedListener onSelectedItemDetailsChangedListener) {
        mOnSelectedItemDetailsChangedListener = onSelectedItemDetailsChangedListener;
    }

    /**
     * The base throws, so a subclass must override this before any row or flag click, since both
     * build their intent or dialog with this type.
     */
    protected DetailsActivity.RequestType getType() {
        throw new RuntimeException("This method should be overridden");
    }

}
