package com.solroren.sw.SWE.territory;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.general.outlets.OLCoordObtainedListener;
import com.solroren.sw.general.outlets.OutletInfoPagerFragment;

import java.lang.ref.WeakReference;

/**
 * The card of an outlet picked on the territory (TerritoryOutletActivity.EXTRAS_OUTLET_ID): the
 * outlet's info pager, outside any route or visit. Capturing the outlet's coordinates from the
 * card runs through the GPS dialog here.
 */
public class TerritoryOutletActivity extends ToolbarActivity
        implements OutletInfoPagerFragment.OnFragmentInteractionListener, OutletGpsListenerDialog.OnOpenLocationSettingsListener {

    public static final String EXTRAS_OUTLET_ID = "TerritoryOutletActivity.EXTRAS_OUTLET_ID";

    private static final String FM_FRG_INFO_TAG = "TerritoryOutletActivity.FM_FRG_INFO_TAG";
    private static final String FM_FRG_COORDS_TAG = "TerritoryOutletActivity.FM_FRG_COORDS_TAG";

    private long mOutletId;
    private WeakReference<OutletInfoPagerFragment.OnUserInteractionListener> mUserInteractionListener;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        mOutletId = getIntent().getLongExtra(EXTRAS_OUTLET_ID, 0);
        if (getSupportFragmentManager().findFragmentByTag(FM_FRG_INFO_TAG) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout,
                            OutletInfoPagerFragment.getInstance(mOutletId, OutletInfoPagerFragment.EMPTY_ROUTE, false, false, true),
                            FM_FRG_INFO_TAG)
                    .commit();
        }
    }

    @Override
    public void callShowOutletCoordinateDialog(long outletId, OLCoordObtainedListener listener) {
        Fragment shown = getSupportFragmentManager().findFragmentByTag(FM_FRG_COORDS_TAG);
        if (shown != null) {
            getSupportFragmentManager().beginTransaction().show(shown).commit();
            return;
        }
        final OutletGpsListenerDialog dialog = OutletGpsListenerDialog.newInstance(outletId, false,
                (olId, coordinates) -> {
                    DbOutletCoordinates.saveEditData();
                    refreshDetails();
                }, this);
        dialog.setOnDismissListener(d -> {
            if (listener != null && dialog.hasObtainedCoordinates()) {
                DbOutletCoordinates.saveEditData();
                listener.onCoordinatesObtained();
            }
        });
        getSupportFragmentManager().beginTransaction().add(dialog, FM_FRG_COORDS_TAG).commit();
    }

    /**
     * No visit starts from the territory card, so no questionnaire warning is ever shown.
     */
    @Override
    public boolean isQuestDialogVisible(boolean show) {
        return false;
    }

    @Override
    public void setOnUserInteractionListener(OutletInfoPagerFragment.OnUserInteractionListener listener) {
        mUserInteractionListener = listener != null ? new WeakReference<>(listener) : null;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        OutletInfoPagerFragment.OnUserInteractionListener listener =
                mUserInteractionListener != null ? mUserInteractionListener.get() : null;
        if (listener != null)
            listener.onUserInteraction();
    }

    @Override
    public void onOpenLocationSettingsClick() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private void refreshDetails() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FM_FRG_INFO_TAG);
        if (fragment instanceof OutletInfoPagerFragment && fragment.isVisible())
            ((OutletInfoPagerFragment) fragment).refreshFragment(mOutletId);
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_FILTER;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }
}
