/*
 * Base toolbar fragment for the event-execute pages. It adds optional scan-code menu items and a
 * check-rule filter. The scan-code features exist only when the scan-codes user preference is
 * non-zero: onCreate then creates the controller, and the menu, resume and click paths act on the
 * same condition. Deleting scanned codes goes through a confirmation dialog whose result arrives
 * via an activity-scoped ViewModel callback. Check rules come from the hosting
 * EventExecuteActivity and become a custom filter keyed by FILTER_RULES_ID. Subclasses can
 * override getActivityId to scope scanning, deletion and rules to their activity.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.DeleteScannedCodesConfirmationDialog;
import com.solroren.sw.SWE.visit.navigation.biz.ScanCodesController;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;

import java.util.HashSet;
import java.util.List;

public class EventExecuteFragment extends ToolbarFragment {

    // Check rule filter
    public final static int FILTER_RULES_ID = 100;
    /**
     * Filled by addCheckRuleFilter. While it is still null, onCheckRuleSelected ignores
     * selections.
     */
    protected List<DbActivityCheckRule.CheckRuleModelSvm> mCheckRuleFilterList;

    /**
     * Stays null when the scan-codes preference is zero. Every use is reached only through menu
     * items that are added under that same condition.
     */
    private ScanCodesController mScanCodesController;

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    protected String getActivityId() {
        return "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check keeps an existing controller instead of replacing it.
        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0 && mScanCodesController == null)
            mScanCodesController = new ScanCodesController();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            setDeleteCodesMenuButtonAvailability();
            // This tag must match the one passed to dialog.show, so that a confirmation dialog
            // still present after recreation is found.
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("DELETE_SCANNED_CODES_CONFIRMATION_DIALOG.TAG");
            if (fragment != null) {
                // The callback ViewModel is scoped to the activity, so it outlives this fragment.
                // Registering again here routes a confirmation from the surviving dialog to this
                // fragment's controller.
                DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel viewModel = new ViewModelProvider(getActivity()).get(DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel.class);
                viewModel.onDeleteAction(getActivity(), idActionCallback -> {
                    mScanCodesController.deleteScannedCode(idActionCallback, -1, null);
                    // After the codes are deleted, the delete menu item is disabled.
                    mFragmentToolbar.getMenu().findItem(R.id.ab_delete_scanned_codes).setEnabled(false);
                });
            }
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        addScanCodesMenuItems(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_scan_codes:
                // A true result from startScanning is what triggers the "external scanner is not
                // connected" toast.
                if (mScanCodesController.startScanning(getActivity(), getActivityId(), -1, null))
                    Toast.makeText(getActivity(), R.string.biz_activities_external_scanner_is_not_connected, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.ab_delete_scanned_codes:
                DeleteScannedCodesConfirmationDialog dialog = DeleteScannedCodesConfirmationDialog.getInstance(getActivityId());
                DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel dialogCallBackViewModel = new ViewModelProvider(getActivity()).get(DeleteScannedCodesConfirmationDialog.DeleteScannedCodesDialogCallBackViewModel.class);
                // The callback is registered before the dialog is shown, so a confirmation always
                // has a handler. The captured item is the clicked delete item, which gets disabled
                // afterwards.
                dialogCallBackViewModel.onDeleteAction(getActivity(), idActionCallback -> {
                    mScanCodesController.deleteScannedCode(idActionCallback, -1, null);
                    item.setEnabled(false);
                });
                dialog.show(getActivity().getSupportFragmentManager(), "DELETE_SCANNED_CODES_CONFIRMATION_DIALOG.TAG");
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    private void addScanCodesMenuItems(Menu menu) {
        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0) {
            // The scan item's title comes from the controller. Both items are placed in the
            // overflow menu.
            MenuItem menuItem = menu.add(Menu.NONE, R.id.ab_scan_codes, Menu.NONE, mScanCodesController.getOptionNameResId());
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            MenuItem deleteItem = menu.add(Menu.NONE, R.id.ab_delete_scanned_codes, Menu.NONE, R.string.biz_activities_delete_all_scanned_codes);
            deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            // A preference value of 4 keeps the scan item visible but disabled. The delete item is
            // unaffected.
            if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() == 4) {
                menuItem.setEnabled(false);
            }
            setDeleteCodesMenuButtonAvailability();
        }
    }

    private void setDeleteCodesMenuButtonAvailability() {
        // The item is looked up in the toolbar menu, and nothing happens if it is not there.
        MenuItem deleteItem = mFragmentToolbar.getMenu().findItem(R.id.ab_delete_scanned_codes);
        if (deleteItem != null) {
            deleteItem.setEnabled(mScanCodesController.checkDeleteScanCodesAvailability(getActivityId(), -1, null));
        }
    }

    protected void resetFilters() {
        // A SparseArray is walked by index and its keys are fetched with keyAt, because the keys
        // are filter ids such as 100 and not positions.
        SparseArray<Filter> filters = getFiltersList();
        for (int index = 0; index < filters.size(); index++) {
            Filter filter = filters.get(filters.keyAt(index));
            filter.resetFilter(false);
        }
    }

    protected void addCheckRuleFilter(SparseArray<Filter> filter, String filterKey) {
        FragmentActivity activity = requireActivity();
        // The filter is built only inside EventExecuteActivity, and only when at least one rule
        // exists for this activity id. Otherwise no check-rule filter is registered.
        if (activity instanceof EventExecuteActivity) {
            mCheckRuleFilterList = ((EventExecuteActivity) activity).getCheckRules(getActivityId(), true);
            if (!mCheckRuleFilterList.isEmpty()) {
                filter.put(FILTER_RULES_ID, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, filterKey)
                        .setFilterExtraData(ActivityCheckRuleFilterSvm.getInstance(mCheckRuleFilterList))
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build());
            }
        }
    }

    public void onCheckRuleSelected(DbActivityCheckRule.CheckRuleModelSvm selectedRule) {
        if (mCheckRuleFilterList == null) return;
        if (filterValidate(selectedRule.filterExpression)) {
            // Every filter is reset first, so that only the chosen check rule narrows the list.
            resetFilters();
            SparseArray<Filter> filters = getFiltersList();
            Filter checkRuleFilter = getFilter(FILTER_RULES_ID);
            // The selected rule is recorded by its position in mCheckRuleFilterList, as a
            // one-element set. That set is written both to the filter's extra data and to the
            // custom filter value, so the two stay in step.
            HashSet<Integer> checkRuleIndexes = new HashSet<>();
            checkRuleIndexes.add(mCheckRuleFilterList.indexOf(selectedRule));
            ActivityCheckRuleFilterSvm checkRuleFilterSvm = (ActivityCheckRuleFilterSvm) checkRuleFilter.getFilterExtraData();
            checkRuleFilterSvm.resetValue(checkRuleIndexes);
            CustomFilter customFilter = (CustomFilter) checkRuleFilter;
            customFilter.setFilterValueFromIntegerSet(checkRuleIndexes);
            filters.put(FILTER_RULES_ID, checkRuleFilter);
            // The list is refreshed and shown before onFilterSelected is fired for the rule
            // filter.
            refreshFiltersList();
            showFilterList();
            onFilterSelected(checkRuleFilter);
        } else {
            // A rule whose filter expression fails validation only produces the error snackbar,
            // and the current filters are left unchanged.
            showFilterError();
        }
    }

    protected void showFilterError() {
        Snackbar snackbar = Snackbar.make(getView(), R.string.drawer_message_filter_error, Snackbar.LENGTH_LONG);
        // snackbar_text is the Material Snackbar's message view. Its text is recolored to the
        // brand color and centered.
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(getResources().getColor(R.color._color_brand));
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        snackbar.show();
    }
}
