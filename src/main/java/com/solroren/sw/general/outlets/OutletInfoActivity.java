package com.solroren.sw.general.outlets;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

import java.lang.ref.WeakReference;

/**
 * The outlet card on its own screen (opened from a task's details or from a visit's target
 * screen): hosts OutletInfoPagerFragment for the outlet in EXTRA_OUTLET_ID.
 */
public class OutletInfoActivity extends ToolbarActivity implements OutletInfoPagerFragment.OnFragmentInteractionListener,
        OutletGpsListenerDialog.OnOpenLocationSettingsListener, OnDataChangeListener {

    public static final String EXTRA_OUTLET_ID = "EXTRA_OUTLET_ID";
    public static final String EXTRA_START_FROM_VISIT = "EXTRA_START_FROM_VISIT";

    private static final String FM_FRG_INFO_TAG = "OutletInfoActivity.FM_FRG_INFO_TAG";
    private static final String FM_FRG_COORDS_TAG = "OutletInfoActivity.FM_FRG_COORDS_TAG";

    private long mOutletId;
    private WeakReference<OutletInfoPagerFragment.OnUserInteractionListener> mNestedUserInteractionListener;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        mOutletId = getIntent().getLongExtra(EXTRA_OUTLET_ID, -1);
        if (getSupportFragmentManager().findFragmentByTag(FM_FRG_INFO_TAG) == null) {
            boolean startFromVisit = getIntent().getBooleanExtra(EXTRA_START_FROM_VISIT, false);
            OutletInfoPagerFragment fragment = OutletInfoPagerFragment.getInstance(mOutletId,
                    OutletInfoPagerFragment.EMPTY_ROUTE, OutletInfoPagerFragment.EMPTY_ROUTE, false, false, false,
                    null, startFromVisit, null, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment, FM_FRG_INFO_TAG)
                    .commit();
        }
        getSupportActionBar().hide();
        hideInetAvailabilityView();
    }

    @Override
    public void callShowOutletCoordinateDialog(long outletId, OLCoordObtainedListener listener) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FM_FRG_COORDS_TAG);
        if (fragment == null) {
            OutletGpsListenerDialog dialog = OutletGpsListenerDialog.newInstance(outletId, false, this, this);
            dialog.setOnDismissListener(dialogInterface -> {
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
        mNestedUserInteractionListener = listener != null ? new WeakReference<>(listener) : null;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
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
        DbOutletCoordinates.saveEditData();
        OutletInfoPagerFragment fragment = (OutletInfoPagerFragment) getSupportFragmentManager().findFragmentByTag(FM_FRG_INFO_TAG);
        if (fragment != null && fragment.isVisible()) {
            fragment.refreshFragment(mOutletId);
        }
    }

    @Override
    protected boolean onBackPress() {
        Logger.log(Event.OrderFormOLInfo, Activity.Back);
        return super.onBackPress();
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
