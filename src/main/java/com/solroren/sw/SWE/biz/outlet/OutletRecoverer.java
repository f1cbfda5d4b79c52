/*
 * Detects an outlet edit left unfinished in local storage and makes the user either resume it or
 * discard it. actionIfUnfinishedExisting acts only in SalesWorks mobile module mode. It asks
 * DbOutletRecoverer for the pending edit and, if there is one, shows a dialog. Continue reopens
 * the editor that matches the stored edit type for that outlet id. Cancel rolls back every
 * temporary edit store through cancelOutletEdit.
 */
package com.solroren.sw.SWE.biz.outlet;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletRecoverer;
import com.solroren.sw.SWE.outlet_editor.CustomFieldsActivity;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.SWE.outlet_editor.route.db.RouteBindingDataProvider;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.pos.PosFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class OutletRecoverer {

    private OutletRecoverer() {
    }

    /**
     * Is there an unfinished data? Show a dialog with content depends on data
     */
    public static boolean actionIfUnfinishedExisting(final FragmentActivity activity) {
        // In any other mode no lookup is made, and false lets the caller carry on as if nothing
        // were pending.
        if (Preferences.getObj().getMMMode() != MobileModuleMode.SalesWorks)
            return false;
        DbOutletRecoverer.UnfinishedOutlet uo = DbOutletRecoverer.getUnfinishedOutletTransaction();
        if (uo != null) {
            showUnfinishedOutletEditDialog(activity, uo);
            // True tells the caller that a dialog now owns the flow and the user's choice decides
            // what opens next.
            return true;
        }
        return false;
    }

    private static void showUnfinishedOutletEditDialog(final FragmentActivity activity, final DbOutletRecoverer.UnfinishedOutlet outlet) {
        // The edit mode is read once, before the dialog opens, so the custom-fields and POS
        // branches pass the same value.
        final int outletEditMode = DbOutlet.getOutletEditMode(outlet.mOL_Id);
        // The dialog is made non-cancelable, so back or an outside tap cannot close it; the user
        // must resume or discard.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.c_msg_attention)
                .setMessage(DbUnfinishedData.getRecoverMessage(activity))
                .setPositiveButton(R.string.label_continue, (dialog, which) -> {
                    // 0 - outlet info, 1 - custom fields, 2 - POS materials
                    switch (outlet.mType) {
                        case 0: {
                            activity.startActivity(OutletPagerActivity
                                    .createIntent(activity, outlet.mOL_Id, true, false));
                            break;
                        }
                        case 1: {
                            CustomFieldsActivity.start(activity, outlet.mOL_Id, outletEditMode, true);
                            break;
                        }
                        case 2: {
                            // The POS screen is opened through BizActivity with the outlet id and
                            // edit mode as extras, flagged as not started from a visit.
                            Intent intent = BizActivity.getStartIntent(activity, PosFragment.class, "act_POS");
                            intent.putExtra("KEY_OUTLET_ID", outlet.mOL_Id);
                            intent.putExtra("BVisitActivity.FRAGMENT_STARTED_FROM_VISIT", false);
                            intent.putExtra("edit_mode", outletEditMode);
                            activity.startActivity(intent);
                            break;
                        }
                    }
                    // For a type other than 0 to 2, nothing is started and the temporary data
                    // stays in place, so the prompt can appear again on a later check.
                    dialog.dismiss();
                }).setNegativeButton(R.string.label_cancel, (dialog, which) -> {
            cancelOutletEdit(outlet.mOL_Id);
            dialog.dismiss();
        }).setCancelable(false).create()
                .show();
    }

    /**
     * Cancel all temporary data of edit outlet
     */
    private static void cancelOutletEdit(long olId) {
        // Only the outlet record and the custom-fields temp table are scoped by olId; the
        // coordinates, route binding, POS equipment session and content working set are cancelled
        // without an outlet id.
        DbOutletCoordinates.cancelEditData();
        RouteBindingDataProvider.cancel(false);
        DbOutlet.cancelEdit(olId);
        DbOutletCustFields.clearTempTableByOlId(olId);
        DbPosEquipment.cancelEditSession();
        DbContentFiles.cancelWorkingSet();
    }
}
