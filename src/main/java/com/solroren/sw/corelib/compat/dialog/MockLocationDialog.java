/*
 * Warns that mock locations are on, and closes or reopens itself as CoordinatesService reports
 * that setting. The warning text and the presence of a No button depend on whether a visit is
 * starting or ending, on the enforce-coordinates preferences and on the module mode. While it
 * lives, the fragment registers itself as a mock-location callback; a report that mocking is off
 * hides it and calls onMockDisabled on the target fragment, and a report that mocking is on shows
 * it. Static helpers show or replace the instance under DIALOG_TAG, remove it, decide whether a
 * visit may start, count fake GPS rows, and build a standalone AlertDialog version.
 */
package com.solroren.sw.corelib.compat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

/**
 * Dialog Mock Location enabled
 */
public class MockLocationDialog extends DialogFragment implements GeofenceHelper.MockLocationCallback {
    /**
     * Every helper finds the dialog by this tag.
     */
    public static final String DIALOG_TAG = "MockLocationDialog";
    public static final String BUNDLE_IS_START_VISIT = "BUNDLE_IS_START_VISIT";
    /**
     * true means the visit is starting and false that it is ending; the flag selects the message,
     * whether No is shown, and whether the activity is notified.
     */
    private boolean mIsStartVisit = true;

    public interface OnDismissMockLocation {
        void onDismiss();
        void onMockDisabled();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // replaceDialog sets the flag on the field, not in arguments, so only this saved state
        // carries it through re-creation.
        if (savedInstanceState != null) {
            mIsStartVisit = savedInstanceState.getBoolean(BUNDLE_IS_START_VISIT);
        }

        // Registers on creation and again in onResume when GPS is in use; each report unregisters
        // in isMockLocationEnabled.
        CoordinatesService.apply(coordinatesService -> coordinatesService.registerMockLocationCallback(MockLocationDialog.this));

        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style._AlertDialogTheme)
                .setTitle(R.string.label_disable_mock_location_warning)
                .setMessage(getDialogMessage(mIsStartVisit))
                .setPositiveButton(R.string.label_yes, (dialogInterface, whichButton) -> {
                    dialogInterface.cancel();
                    //notify TargetFragment
                    Fragment targetFragment = getTargetFragment();
                    // The target fragment hears about every Yes, but the activity only hears about
                    // one at the end of a visit.
                    if (targetFragment instanceof OnDismissMockLocation)
                        ((OnDismissMockLocation) targetFragment).onDismiss();
                    FragmentActivity activity = getActivity();
                    if (!mIsStartVisit && (activity instanceof OnDismissMockLocation))
                        ((OnDismissMockLocation) activity).onDismiss();

                })
                .setNegativeButton(R.string.label_no, (dialogInterface, which) -> dialogInterface.cancel())
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // AlertDialog buttons can be looked up only once the dialog is shown, so No is hidden here
        // when hasNegativeButton is false.
        dialog.setOnShowListener(itemDialog -> {
            final AlertDialog alertDialog = (AlertDialog) itemDialog;
            if (!hasNegativeButton(mIsStartVisit))
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
        });
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(
                BUNDLE_IS_START_VISIT, mIsStartVisit);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the same dialog without callbacks or fragment state; Yes and No have no listeners, so
     * a click just closes it, and the caller's OnShowListener can attach its own handlers.
     */
    public static AlertDialog generateAlertDialog(FragmentActivity activity, boolean isStartVisit,
                                                  DialogInterface.OnShowListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style._AlertDialogTheme)
                .setTitle(R.string.label_disable_mock_location_warning)
                .setMessage(getDialogMessage(isStartVisit))
                .setPositiveButton(R.string.label_yes, null);
        if (hasNegativeButton(isStartVisit)) {
            builder.setNegativeButton(R.string.label_no, null);
        }

        AlertDialog dialog = builder.setCancelable(false).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnShowListener(listener);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers after a pause only when GPS is in use, since a report may already have
        // unregistered this dialog.
        if (UserPrefs.getObj().USE_GPS.get()) {
            CoordinatesService.apply(coordinatesService -> coordinatesService.registerMockLocationCallback(MockLocationDialog.this));
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters so the service holds no callback to a destroyed fragment.
        CoordinatesService.apply(coordinatesService -> coordinatesService.unregisterMockLocationCallback(MockLocationDialog.this));
        super.onDestroy();
    }

    @Override
    public void isMockLocationEnabled(GeofenceHelper geofenceHelper, boolean isEnabled) {
        // Each report unregisters the dialog, so it handles a single report until onResume or
        // onCreateDialog registers it again.
        CoordinatesService.apply(coordinatesService -> coordinatesService.unregisterMockLocationCallback(MockLocationDialog.this));

        if (!isEnabled) {
            // hide() keeps the dialog alive so a later report can show() it again.
            if (getDialog().isShowing())
                getDialog().hide();
            Fragment targetFragment = getTargetFragment();
            if (targetFragment instanceof OnDismissMockLocation) {
                ((OnDismissMockLocation) targetFragment).onMockDisabled();
            }
        } else
            getDialog().show();
    }

    // enforce coordinates modes: 0 - no check, 1 - mock location checked, 2 - geofence checked
    private static int getDialogMessage(boolean isStartVisit) {
        // With mode 0, a start gets the discard text and an end gets the plain text; with mode 1,
        // a start gets the cant_continue text and an end gets cant_save. Mode 2 at a start gives
        // cant_continue for Supervisor but discard for SalesWorks, and the plain text at an end.
        // Any other mode value or module mode falls through to the plain text.
        final int startVisitCoordinates = UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get();
        final int endVisitCoordinates = UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get();
        MobileModuleMode mmMode = Preferences.getObj().getMMMode();

        if (mmMode == MobileModuleMode.Supervisor) {
            if (isStartVisit) {
                if (startVisitCoordinates == 0) {
                    return R.string.label_disable_mock_location_message_discard;
                } else if (startVisitCoordinates == 1) {
                    return R.string.label_disable_mock_location_message_cant_continue;
                } else if (startVisitCoordinates == 2) {
                    return R.string.label_disable_mock_location_message_cant_continue;
                }
            } else {
                if (endVisitCoordinates == 0) {
                    return R.string.label_disable_mock_location_message;
                } else if (endVisitCoordinates == 1) {
                    return R.string.label_disable_mock_location_message_cant_save;
                } else if (endVisitCoordinates == 2) {
                    return R.string.label_disable_mock_location_message;
                }
            }
        } else if (mmMode == MobileModuleMode.SalesWorks) {
            if (isStartVisit) {
                if (startVisitCoordinates == 0) {
                    return R.string.label_disable_mock_location_message_discard;
                } else if (startVisitCoordinates == 1) {
                    return R.string.label_disable_mock_location_message_cant_continue;
                } else if (startVisitCoordinates == 2) {
                    return R.string.label_disable_mock_location_message_discard;
                }
            } else {
                if (endVisitCoordinates == 0) {
                    return R.string.label_disable_mock_location_message;
                } else if (endVisitCoordinates == 1) {
                    return R.string.label_disable_mock_location_message_cant_save;
                } else if (endVisitCoordinates == 2) {
                    return R.string.label_disable_mock_location_message;
                }
            }
        }

        return R.string.label_disable_mock_location_message;
    }

    private static boolean hasNegativeButton(boolean isStartVisit) {
        // A start-of-visit dialog never has No; an end-of-visit dialog has it unless end
        // enforcement is 1, so mode 1 leaves only Yes.
        return (!isStartVisit && UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 1);
    }

    public static void removeDialog(FragmentActivity activity) {
        removeDialog(activity.getSupportFragmentManager());
    }

    public static void removeDialog(Fragment fragment) {
        removeDialog(fragment.getFragmentManager());
    }

    public static void removeDialog(FragmentManager fm) {
        MockLocationDialog fragment = (MockLocationDialog) fm.findFragmentByTag(DIALOG_TAG);
        if (fragment != null) {
            // commit() schedules the removal and does not run it at once.
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    public static boolean canStartVisit() {
        // The fallback false covers an unavailable service, and null is treated the same, so a
        // visit is blocked only when GPS is on and mocking is reported as enabled.
        Boolean mockLocationEnabled = CoordinatesService.run(coordinatesService -> coordinatesService.isMockLocationEnabled(), false);
        return !UserPrefs.getObj().USE_GPS.get() || mockLocationEnabled == null || !mockLocationEnabled;
    }

    /**
     * Check if visit was with fake coordinates
     *
     * @param visitId current visit_id
     * @return 0 if visit without fake coordinates
     * greater than 0 if visit with fake coordinates
     * -1 if not found GPS row associated with this visit
     */
    public static int hasVisitFakeCoordinates(long visitId) {
        // SUM over a visit with no GPS rows yields NULL, which ifnull turns into -1; otherwise the
        // result is the total of the visit's IsFake values.
        return MainDbProvider.queryForInt("SELECT ifnull(sum(IsFake), -1) "
                + "FROM tblOutletCardGPS "
                + "WHERE OLCard_Id=" + visitId);
    }

    public static MockLocationDialog showMockLocationDialog(Fragment currentFragment, boolean isStartVisit) {
        final MockLocationDialog fragment = replaceDialog(currentFragment.getFragmentManager(), isStartVisit);
        // The calling fragment becomes the target, so it receives onDismiss and onMockDisabled.
        fragment.setTargetFragment(currentFragment, 1);
        return fragment;
    }

    public static MockLocationDialog showMockLocationDialog(final FragmentActivity activity, boolean isStartVisit) {
        return replaceDialog(activity.getSupportFragmentManager(), isStartVisit);
    }

    public static MockLocationDialog showMockLocationDialog(final AppCompatActivity activity, boolean isStartVisit) {
        return replaceDialog(activity.getSupportFragmentManager(), isStartVisit);
    }

    public static MockLocationDialog showMockLocationDialog(Fragment currentFragment) {
        return showMockLocationDialog(currentFragment, true);
    }

    /**
     * A new instance replaces any existing one, so the flag is set again and the target is
     * cleared; callers needing callbacks must set the target afterward. The flag is assigned
     * before show() so onCreateDialog reads it.
     */
    public static MockLocationDialog replaceDialog(FragmentManager fm, boolean isStartVisit) {
        MockLocationDialog fragment = (MockLocationDialog) fm.findFragmentByTag(DIALOG_TAG);
        if (fragment == null) {
            fragment = new MockLocationDialog();
        } else {
            fm.beginTransaction().remove(fragment).commit();
            fragment = new MockLocationDialog();
        }
        fragment.mIsStartVisit = isStartVisit;
        fragment.show(fm, DIALOG_TAG);
        return fragment;
    }

    public static void updateTargetFragment(Fragment currentFragment) {
        // Lets a re-created fragment point an existing dialog at itself, so callbacks reach the
        // live instance.
        MockLocationDialog fragmentByTag = (MockLocationDialog) currentFragment.getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (fragmentByTag != null) {
            fragmentByTag.setTargetFragment(currentFragment, 1);
        }
    }
}
