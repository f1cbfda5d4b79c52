/*
 * Hosts the outlet card pager for the intent's outlet. It also serves the pager's requests: it
 * opens a single coordinates dialog, saves coordinate edits and refreshes the visible pager when
 * data changes, and forwards every user interaction to a listener the pager registers. That
 * listener is held weakly.
 */
package com.solroren.sw.general.outlets;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.utils.FragmentHostActivity;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;

import java.lang.ref.WeakReference;

/**
 * The outlet card on its own screen (opened from a task's details or from a visit's target
 * screen): hosts OutletInfoPagerFragment for the outlet in EXTRA_OUTLET_ID.
 */
public class OutletInfoActivity extends FragmentHostActivity implements OutletInfoPagerFragment.OnFragmentInteractionListener,
        OutletGpsListenerDialog.OnOpenLocationSettingsListener, OnDataChangeListener {

    public static final String EXTRA_OUTLET_ID = "EXTRA_OUTLET_ID";
    public static final String EXTRA_START_FROM_VISIT = "EXTRA_START_FROM_VISIT";

    private static final String FM_FRG_COORDS_TAG = "OutletInfoActivity.FM_FRG_COORDS_TAG";

    protected long mOutletId;
    private WeakReference<OutletInfoPagerFragment.OnUserInteractionListener> mNestedUserInteractionListener;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Set before the base create step, so that createFragment reads the intent's id rather
        // than the field default 0.
        mOutletId = outletIdOf(getIntent());
        super.onCreateActivity(savedInstanceState);
    }

    /**
     * Protected so a subclass can take the outlet id from elsewhere. A missing extra gives -1.
     */
    protected long outletIdOf(Intent intent) {
        return intent.getLongExtra(EXTRA_OUTLET_ID, -1);
    }

    @Override
    protected Fragment createFragment() {
        // A missing extra means the card was not opened from a visit.
        boolean startFromVisit = getIntent().getBooleanExtra(EXTRA_START_FROM_VISIT, false);
        return OutletInfoPagerFragment.getInstance(mOutletId,
                OutletInfoPagerFragment.EMPTY_ROUTE, OutletInfoPagerFragment.EMPTY_ROUTE, false, false, false,
                null, startFromVisit, null, false);
    }

    @Override
    public void callShowOutletCoordinateDialog(long outletId, OLCoordObtainedListener listener) {
        // Looking the dialog up by tag keeps a second one from stacking. An existing dialog is
        // only shown again, and its first caller's dismiss listener stays the one in effect.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FM_FRG_COORDS_TAG);
        if (fragment == null) {
            OutletGpsListenerDialog dialog = OutletGpsListenerDialog.newInstance(outletId, false, this, this);
            dialog.setOnDismissListener(dialogInterface -> {
                // Runs only when the dialog got coordinates and a listener was given. A cancelled
                // dialog, or a call with a null listener, saves nothing here.
                if (listener != null && dialog.hasObtainedCoordinates()) {
                    DbOutletCoordinates.saveEditData();
                    listener.onCoordinatesObtained();
                }
            });
            getSupportFragmentManager().beginTransaction().add(dialog, FM_FRG_COORDS_TAG).commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
        }
    }

    /**
     * No visit is started from this screen, so no questionnaire reminder is ever due.
     */
    @Override
    public boolean isQuestDialogVisible(boolean show) {
        return false;
    }

    @Override
    public void setOnUserInteractionListener(OutletInfoPagerFragment.OnUserInteractionListener listener) {
        // Held weakly so this activity does not keep the listener alive. Passing null clears it.
        mNestedUserInteractionListener = listener != null ? new WeakReference<>(listener) : null;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // get() can return null once the listener has been collected, and then the interaction is
        // not forwarded.
        OutletInfoPagerFragment.OnUserInteractionListener listener =
                mNestedUserInteractionListener != null ? mNestedUserInteractionListener.get() : null;
        if (listener != null) {
            listener.onUserInteraction();
        }
    }

    @Override
    public void onOpenLocationSettingsClick() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void onDataChange(Object type, Object value) {
        // The edits are saved first. The pager is refreshed only if it is the hosted fragment and
        // visible; otherwise the refresh is skipped.
        DbOutletCoordinates.saveEditData();
        Fragment fragment = getHostedFragment();
        if (fragment instanceof OutletInfoPagerFragment && fragment.isVisible()) {
            ((OutletInfoPagerFragment) fragment).refreshFragment(mOutletId);
        }
    }

    @Override
    protected boolean onBackPress() {
        logBack();
        return super.onBackPress();
    }

    /**
     * Protected so a subclass can log its own back event.
     */
    protected void logBack() {
        Logger.log(Event.OrderFormOLInfo, Activity.Back);
    }
}
