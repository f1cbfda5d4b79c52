/*
 * Launches an external catalogue app with a JSON payload built from the local database, after
 * checking that the app is installed, that a business unit is known, and that the needed reference
 * data exists. Each public start method stores its arguments, sets a mode and runs the same chain:
 * forceCheckBu checks installation and may open a picker when more than one business unit exists.
 * A picker click records the position, turns off the re-check and re-enters the same start path
 * through forceBB. dataIsValid then either shows a missing-data dialog or lets the start method
 * read a cursor, fill mArguments and launch the target through an explicit intent. The host must
 * call onSaveInstanceState and pass the saved Bundle to the constructor, so that open dialogs,
 * mode, chosen position, arguments and payload survive recreation.
 */
package com.solroren.sw.general.bluebook;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.bluebook.adapter.BusinessUnitArrayAdapter;
import com.solroren.sw.general.bluebook.model.BusinessUnitModel;
import com.solroren.sw.module.questionnaire.db.DbQItemValue;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * helper class to manage Blue Book
 */
public class BlueBookHelper {
    private static final boolean DEBUG = false;
    /**
     * Extra key under which runApp passes the serialized mArguments JSON, as one string, to the
     * launched activity.
     */
    private static final String EXTRA_CONTENT_FOR_SHOW = "extra_content_for_show";

    /**
     * Sentinel for mChooseBuPos meaning nothing was picked in the chooser; the start methods then
     * fall back to the adapter's first item.
     */
    public static final int POSITION_NOT_SELECTED = -1;

    /**
     * Bundle keys written by onSaveInstanceState and read back in the constructor; both sides must
     * use the same strings, or restore silently gets defaults (false, null, 0).
     */
    private final String BUNDLE_DIALOG_INSTALL_VISIBLE_STATUS = "BUNDLE_INSTALL_VISIBLE_STATUS";
    private final String BUNDLE_DIALOG_CHOOSE_VISIBLE_STATUS = "BUNDLE_DIALOG_CHOOSE_VISIBLE_STATUS";
    private final String BUNDLE_DIALOG_MISSING_DATA_STATUS = "BUNDLE_DIALOG_MISSING_DATA_STATUS";
    private final String BUNDLE_DIALOG_MISSING_DATA_MESSAGE = "BUNDLE_DIALOG_MISSING_DATA_MESSAGE";
    private final String BUNDLE_CHOOSE_BU = "BUNDLE_CHOOSE_BU";
    private final String BUNDLE_ARGS = "BUNDLE_ARGS";
    private final String BUNDLE_JSON_ARGUMENTS = "BUNDLE_JSON_ARGUMENTS";
    private final String BUNDLE_MODE = "BUNDLE_MODE";

    /**
     * Target of the explicit intent in runApp; the package name is also what checkAppInstall
     * searches for and the id in the fallback store link.
     */
    private final String MARS_BLUEBOOK_APP_PACKAGE = "com.mars.bluebook";
    private final String MARS_BLUEBOOK_CLASS_NAME = "com.mars.bluebook.activity.SalesWorksMasterActivity";

    // dialog for installing BlueBook application
    private AlertDialog mInstallReq;

    // dialog for select type BU if more then 1 exist
    private AlertDialog mChooseType;
    
    // dialog for missing data
    private AlertDialog mMissingData;

    // marketing link and pack name for given link
    private String mLink;
    /**
     * Set by getPackage to the package constant; used by the install check and by the store
     * fallback in performOpenInstallPlace.
     */
    private String mPackAppName;

    private PackageManager mPackManager;

    private Context mContext;

    private BusinessUnitModel mBusinessUnit;
    private BusinessUnitArrayAdapter mChooseTypeAdapter;

    /**
     * Restored flags; true means that dialog was showing when state was saved, and the constructor
     * shows it again.
     */
    private boolean mDialogInstState;
    private boolean mDialogChooseState;
    private boolean mDialogMissingData;
    private String mMissingMessage;

    /**
     * Index into mChooseTypeAdapter picked in the chooser dialog, or POSITION_NOT_SELECTED; it is
     * kept across later calls on the same instance.
     */
    private int mChooseBuPos;

    // several modes for validator. in dependency of that will be validating different data
    private final static int MODE_NONE = 0;
    /**
     * mMode records which start path ran last, so forceBB can re-enter it after a picker click;
     * dataIsValid uses MODE_FROM_OUT_OF_VISIT to pick the queries that take mRunArgs[0].
     */
    private final static int MODE_FROM_VISIT = 1;
    private final static int MODE_FROM_QUESTIONARY = 2;
    private final static int MODE_FROM_OUT_OF_VISIT = 3;
    private int mMode = MODE_NONE;

    /**
     * mValidBu gates the chooser: VALIDATE_REQ lets forceCheckBu open it, and a picker click sets
     * VALIDATE_NONE so the re-entered path skips it; each start path that gets past forceCheckBu
     * sets it back to VALIDATE_REQ.
     */
    private final static int VALIDATE_NONE = 0;
    private final static int VALIDATE_REQ = 1;
    private int mValidBu = VALIDATE_REQ;

    // arguments which pass for additional BB data
    private String[] mRunArgs;

    // data use for run BlueBook
    private JSONObject mArguments;
    
    // field names of the data passed to BlueBook
    private static final String FIELD_BISINESS_UNIT              = "business_unit";
    /**
     * Payload keys; region and cluster hold JSON arrays, and the other keys hold single values
     * from the cursor, the questionnaire or the business unit.
     */
    private static final String FIELD_REGION_ID                  = "region_id";
    private static final String FIELD_CLUSTER_ID                 = "cluster_id";
    private static final String FIELD_CHANNEL_ID                 = "channel_id";
    private static final String FIELD_CLASSIFICATION_PROFILE     = "classification_profile";
    private static final String FIELD_FOOTAGE_ID                 = "footage_id";
    private static final String FIELD_TYPE_TRADING_PLACE_ID      = "trading_place_id";

    /**
     * getPackage runs first so that mLink and mPackAppName are ready before any dialog can need
     * them; the business-unit list is read from DbBlueBook once per instance, here.
     */
    public BlueBookHelper(Context context, Bundle savedInstState) {
        mChooseBuPos = POSITION_NOT_SELECTED;
        getPackage();

        mArguments = new JSONObject();

        mPackManager = context.getPackageManager();
        mContext = context;
        mChooseTypeAdapter = new BusinessUnitArrayAdapter(mContext, DbBlueBook.getBusinesUnits());

        // retrieve save state
        if (savedInstState != null) {
            mDialogInstState = savedInstState.getBoolean(BUNDLE_DIALOG_INSTALL_VISIBLE_STATUS);
            mDialogChooseState = savedInstState.getBoolean(BUNDLE_DIALOG_CHOOSE_VISIBLE_STATUS);
            mDialogMissingData = savedInstState.getBoolean(BUNDLE_DIALOG_MISSING_DATA_STATUS);
            mMissingMessage = savedInstState.getString(BUNDLE_DIALOG_MISSING_DATA_MESSAGE);
            // onSaveInstanceState always writes this key, so a restored instance keeps the unit
            // picked before recreation.
            mChooseBuPos = savedInstState.getInt(BUNDLE_CHOOSE_BU);
            mMode = savedInstState.getInt(BUNDLE_MODE, MODE_NONE);

            if (savedInstState.containsKey(BUNDLE_ARGS)) {
                mRunArgs = savedInstState.getStringArray(BUNDLE_ARGS);
            }

            // If the stored JSON is absent or empty, a fresh empty object is used; if parsing
            // throws, the trace is printed and the empty object created earlier stays in place.
            try {
                if (savedInstState.containsKey(BUNDLE_JSON_ARGUMENTS)
                        && !TextUtils.isEmpty(savedInstState.getString(BUNDLE_JSON_ARGUMENTS))) {
                    mArguments = new JSONObject(savedInstState.getString(BUNDLE_JSON_ARGUMENTS));
                } else {
                    mArguments = new JSONObject();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Dialogs that were visible when state was saved are rebuilt through their lazy getters
        // and shown again; the missing-data dialog uses the restored mMissingMessage as its text.
        if (mDialogInstState) {
            getInstallReqDialog().show();
        }

        if (mDialogChooseState) {
            getChooseBuDialog().show();
        }

        if (mDialogMissingData) {
            getMissigDataDialog().show();
        }
    }

    /**
     * Does nothing, since runApp starts the target with startActivity and expects no result back.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // none
    }

    /**
     * In the click handler, which is the adapter index; VALIDATE_NONE is set before forceBB so
     * that forceCheckBu does not reopen this dialog and the re-entered path uses the picked unit.
     */
    private void buildChooseDialog() {
        mChooseType = new AlertDialog.Builder(mContext)
                .setTitle(R.string.label_bluebook_choose_acttype)
                .setAdapter(mChooseTypeAdapter, (dialog, which) -> {
                    mValidBu = VALIDATE_NONE;
                    mChooseBuPos = which;
                    forceBB();
                }).create();
    }

    /**
     * The positive button sends the user to the install page through performOpenInstallPlace; the
     * negative button only closes the dialog.
     */
    private void buildInstallDialog() {
        mInstallReq = new AlertDialog.Builder(mContext)
                .setTitle(R.string.label_bluebook_warning)
                .setMessage(R.string.label_bluebook_install_required)
                .setPositiveButton(R.string.label_bluebook_install_button, (dialog, which) -> performOpenInstallPlace())
                .setNegativeButton(R.string.label_bluebook_cancel_button, null)
                .create();
    }

    /**
     * The message is read when the dialog is built, so dataIsValid calls this directly each time
     * instead of the lazy getter, which keeps the text current.
     */
    private void buildMissingData() {
        mMissingData = new AlertDialog.Builder(mContext)
                .setTitle(R.string.label_bluebook_warning)
                .setMessage(mMissingMessage)
                .setPositiveButton(R.string.button_ok, null)
                .create();
    }

    /**
     * Each getter builds its dialog on first use and then returns the same instance.
     */
    private AlertDialog getInstallReqDialog() {
        if (mInstallReq == null) {
            buildInstallDialog();
        }

        return mInstallReq;
    }

    private AlertDialog getChooseBuDialog() {
        if (mChooseType == null) {
            buildChooseDialog();
        }

        return mChooseType;
    }

    private AlertDialog getMissigDataDialog() {
        if (mMissingData == null) {
            buildMissingData();
        }

        return mMissingData;
    }

    /**
     * Tries the configured link first; if no activity can handle it, retries with the store web
     * page for mPackAppName, and an exception from that second start is not caught here.
     */
    private void performOpenInstallPlace() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                    ".com/store/apps/details?id=" + mPackAppName));
            mContext.startActivity(intent);
        }
    }

    /**
     * The target is resolved before starting, so a missing or unresolvable target produces a long
     * toast instead of an ActivityNotFoundException.
     */
    private void runApp() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CONTENT_FOR_SHOW, mArguments.toString());
        intent.setComponent(new ComponentName(MARS_BLUEBOOK_APP_PACKAGE,
                MARS_BLUEBOOK_CLASS_NAME));

        if (hasActivity(intent)) {
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.label_bluebook_error_running), Toast.LENGTH_LONG).show();
        }
    }

    private boolean hasActivity(Intent intent) {
        // resolveActivityInfo returns null when no activity matches the explicit component; the
        // MATCH_ALL flag is passed to that lookup.
        return !(intent.resolveActivityInfo(mContext.getPackageManager(), PackageManager.MATCH_ALL) == null);
    }

    private void getPackage() {
        // An empty preference is replaced below, so mLink is never empty when
        // performOpenInstallPlace parses it.
        mLink = Preferences.getObj().S_MARS_BLUE_BOOK_MARKET_LINK.get();

        // An empty preference is replaced with the store page so that Uri.parse always receives a
        // non-empty link.
        if (TextUtils.isEmpty(mLink)) {
            mLink = "https://play.google.com/store/apps/details?id=" + MARS_BLUEBOOK_APP_PACKAGE;
        }

        mPackAppName = MARS_BLUEBOOK_APP_PACKAGE;
    }

    private void forceBB() {
        // Re-entry after a picker click; it calls the no-argument private overloads, so mRunArgs
        // from the original public call is reused, and MODE_NONE does nothing.
        switch (mMode) {
            case MODE_FROM_VISIT:
                startFromVisit();
                break;
            case MODE_FROM_QUESTIONARY:
                startFromQuestionary();
                break;
            case MODE_FROM_OUT_OF_VISIT:
                startOutOfVisit();
                break;
        }
    }

    /**
     * Each integer code selects one check: 1 geo cluster, 2 subtype link, 3 geography-territory
     * link, 4 required questionnaire data, 5 outlet group link; other codes are ignored. Failures
     * are all collected, so the user sees every gap at once. Example: dataIsValid(2, 5) with only
     * the outlet group link missing gives one line inside label_bluebook_data_invalid, shows the
     * dialog and returns false.
     */
    private boolean dataIsValid(Integer ... dataToConfirm) {
        boolean result = true;
        ArrayList<String> msgArray = new ArrayList<>();
        Context context = SalesWorksApplication.getContext();

        for (int condition : dataToConfirm) {
            switch (condition) {
                case 1:
                    if (!DbBlueBook.hasGeoCluster()) {
                        msgArray.add(context.getString(R.string.label_bluebook_missing_geocluster,
                                SalesWorksApplication.getContext().getString(R.string.label_bluebook_geocluster)));
                    }
                    break;
                case 3:
                    if (mMode == MODE_FROM_OUT_OF_VISIT) {
                        // Codes 3 and 5 read mBusinessUnit, so it must be set before they are
                        // checked; the start methods set it just before calling this method.
                        if (!DbBlueBook.hasGeographyTerrLink(mBusinessUnit.mActivityType, mRunArgs[0])) {
                            msgArray.add(context.getString(R.string.label_bluebook_missing_geocluster_link));
                        }
                    } else {
                        if (!DbBlueBook.hasGeographyTerrLink(mBusinessUnit.mActivityType)) {
                            msgArray.add(context.getString(R.string.label_bluebook_missing_geocluster_link));
                        }
                    }
                    break;
                case 2:
                    if (mMode == MODE_FROM_OUT_OF_VISIT) {
                        if (!DbBlueBook.hasSubTypeLink(mRunArgs[0])) {
                            msgArray.add(context.getString(R.string.label_bluebook_missing_subtype_link));
                        }
                    } else {
                        if (!DbBlueBook.hasSubTypeLink()) {
                            msgArray.add(context.getString(R.string.label_bluebook_missing_subtype_link));
                        }
                    }
                    break;
                case 4:
                    if (!DbBlueBook.hasReqQuestData()) {
                        msgArray.add(context.getString(R.string.label_bluebook_missing_questionnaire_req_data,
                                context.getString(R.string.label_bluebook_footage_shelves)));
                    }
                    break;
                case 5:
                    if (mMode == MODE_FROM_OUT_OF_VISIT) {
                        if (!DbBlueBook.hasOutletGroupByActType(mBusinessUnit.mActivityType, mRunArgs[0])) {
                            msgArray.add(context.getString(R.string.label_bluebook_missing_outlet_group_link));
                        }
                    } else {
                        if (!DbBlueBook.hasOutletGroupByActType(mBusinessUnit.mActivityType)) {
                            msgArray.add(context.getString(R.string.label_bluebook_missing_outlet_group_link));
                        }
                    }
                    break;
            }
        }

        // The result is false only when at least one message was collected; a call with no codes
        // returns true.
        if (msgArray.size() > 0) {
            result = false;
        }

        if (!result) {
            // build text message
            mMissingMessage = context.getString(R.string.label_bluebook_data_invalid, TextUtils.join("\n", msgArray));
            // Rebuilt rather than reused, because the dialog takes its text when it is built.
            buildMissingData();
            mMissingData.show();
        }

        return result;
    }

    /**
     * Returns false when the app is missing (install dialog shown) or when more than one business
     * unit exists and the chooser has not just been answered (chooser shown). With a single unit
     * it returns true, and the start method falls back to item 0.
     */
    private boolean forceCheckBu() {
        boolean result = checkAppInstall();

        if (result && mValidBu == VALIDATE_REQ && DbBlueBook.getTotalBusinessUnits() > 1) {
            getChooseBuDialog().show();
            result = false;
        }

        return result;
    }

    private boolean checkAppInstall() {
        // Scans the installed applications for an exact package-name match; the flag value 0 asks
        // for no extra metadata.
        for (ApplicationInfo packageInfo : mPackManager.getInstalledApplications(0)) {
            if (packageInfo.packageName.equals(mPackAppName)) {
                return true;
            }
        }

        getInstallReqDialog().show();

        return false;
    }

    /**
     * Records whether each built dialog is showing and then dismisses it, so no window stays
     * attached to the activity being torn down; a dialog that was never built writes no flag,
     * which restores as false.
     */
    public void onSaveInstanceState(Bundle outState) {
        // register state of dialog
        if (mInstallReq != null) {
            outState.putBoolean(BUNDLE_DIALOG_INSTALL_VISIBLE_STATUS, mInstallReq.isShowing());
            mInstallReq.dismiss();
        }

        if (mChooseType != null) {
            outState.putBoolean(BUNDLE_DIALOG_CHOOSE_VISIBLE_STATUS, mChooseType.isShowing());
            mChooseType.dismiss();
        }

        if (mMissingData != null) {
            outState.putBoolean(BUNDLE_DIALOG_MISSING_DATA_STATUS, mMissingData.isShowing());
            mMissingData.dismiss();
        }

        // save message
        outState.putString(BUNDLE_DIALOG_MISSING_DATA_MESSAGE, mMissingMessage);

        // Save current position business unit
        outState.putInt(BUNDLE_CHOOSE_BU, mChooseBuPos);
        // The mode is saved so that a chooser restored after recreation still re-enters the right
        // path through forceBB.
        outState.putInt(BUNDLE_MODE, mMode);
        
        // save additional data
        if (mRunArgs != null) {
            outState.putStringArray(BUNDLE_ARGS, mRunArgs);
        }

        // save arguments
        outState.putSerializable(BUNDLE_JSON_ARGUMENTS, mArguments.toString());
    }

    /**
     * start Bluebook from visit
     * @param args additional values for run BB
     */
    public void startFromVisit(String... args) {
        // Stores the arguments for later re-entry from forceBB; the visit path does not read them.
        mRunArgs = args;
        startFromVisit();
    }

    /**
     * start Bluebook from questionary
     * @param args additional values for run BB
     */
    public void startFromQuestionary(String... args) {
        // The first argument is passed to the questionnaire lookups for classification and
        // footage.
        mRunArgs = args;
        startFromQuestionary();
    }

    /**
     * start Bluebook out of visit
     * @param args additional values for run BB
     */
    public void startOutOfVisit(String... args) {
        // The first argument is passed to every DbBlueBook query in this path, including the
        // checks in dataIsValid.
        mRunArgs = args;
        startOutOfVisit();
    }

    /**
     * start Bluebook from out of visit
     */
    private void startOutOfVisit() {
        // The mode is set before forceCheckBu so that a chooser click routed through forceBB comes
        // back to this method.
        mMode = MODE_FROM_OUT_OF_VISIT;

        if (!forceCheckBu()) {
            // app is not installed or business unit must be chosen, the dialog shows the reason
            return;
        }

        // Uses the chooser's pick when one was made, otherwise the first adapter item. Example:
        // with two units and index 1 picked, this call and later ones use item 1 until another
        // pick is made.
        mBusinessUnit = mChooseBuPos == POSITION_NOT_SELECTED ?
                mChooseTypeAdapter.getItem(0) : mChooseTypeAdapter.getItem(mChooseBuPos);

        // check subtype link and outlet group link
        if (dataIsValid(2, 5)) {

            // format data
            Cursor cursor = DbBlueBook.getBlueBookData(mBusinessUnit.mActivityType, mRunArgs[0]);

            try {
                // prepare Json object
                resetData();

                // Only the first row is used; with no rows nothing is launched and no message is
                // shown.
                if (cursor.moveToFirst()) {
                    try {
                        // The two arrays are fetched by category label for the business unit and
                        // the first argument; the flag and the labels are passed through to
                        // DbBlueBook unchanged.
                        JSONArray clusterIds = DbBlueBook.getAdditionalData("географический кластер", mBusinessUnit.mActivityType, true, mRunArgs[0]);
                        mArguments.put(FIELD_CLUSTER_ID, clusterIds);

                        JSONArray regionIds = DbBlueBook.getAdditionalData("регион", mBusinessUnit.mActivityType, true, mRunArgs[0]);
                        mArguments.put(FIELD_REGION_ID, regionIds);

                        mArguments.put(FIELD_CHANNEL_ID, cursor.getString(cursor.getColumnIndex("salesChannel")));
                        mArguments.put(FIELD_TYPE_TRADING_PLACE_ID, cursor.getString(cursor.getColumnIndex("OLSubType_Id")));
                        mArguments.put(FIELD_BISINESS_UNIT, mBusinessUnit.mActivityType);
                    } catch (JSONException e) {
                        // A JSON failure is only printed, and runApp still launches with the
                        // fields put before the failure.
                        e.printStackTrace();
                    }

                    runApp();
                } 
            } finally {
                // The cursor is closed even when reading it or launching throws.
                if (cursor != null) cursor.close();
            }
        }

        // Restores the default so that the next call with several units opens the chooser again.
        mValidBu = VALIDATE_REQ;
    }
    /**
     * start Bluebook from visit
     */
    private void startFromVisit() {
        // Same chain as the out-of-visit path, but every DbBlueBook query here is made without the
        // first argument.
        mMode = MODE_FROM_VISIT;

        if (!forceCheckBu()) {
            // app is not installed or business unit must be chosen, the dialog shows the reason
            return;
        }

        mBusinessUnit = mChooseBuPos == POSITION_NOT_SELECTED ?
                mChooseTypeAdapter.getItem(0) : mChooseTypeAdapter.getItem(mChooseBuPos);

        // check subtype link and outlet group link
        if (dataIsValid(2, 5)) {

            // format data
            Cursor cursor = DbBlueBook.getBlueBookData(mBusinessUnit.mActivityType);

            try {
                // prepare Json object
                resetData();

                if (cursor.moveToFirst()) {
                    try {
                        JSONArray clusterIds = DbBlueBook.getAdditionalData("географический кластер", mBusinessUnit.mActivityType, true);
                        mArguments.put(FIELD_CLUSTER_ID, clusterIds);

                        JSONArray regionIds = DbBlueBook.getAdditionalData("регион", mBusinessUnit.mActivityType, true);
                        mArguments.put(FIELD_REGION_ID, regionIds);

                        mArguments.put(FIELD_CHANNEL_ID, cursor.getString(cursor.getColumnIndex("salesChannel")));
                        mArguments.put(FIELD_TYPE_TRADING_PLACE_ID, cursor.getString(cursor.getColumnIndex("OLSubType_Id")));
                        mArguments.put(FIELD_BISINESS_UNIT, mBusinessUnit.mActivityType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    runApp();
                } 
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        mValidBu = VALIDATE_REQ;
    }

    private void resetData() {
        // A fresh object ensures that fields from a previous launch, such as classification from
        // the questionnaire path, do not carry over.
        mArguments = new JSONObject();
    }

    /**
     * Shows the current payload JSON with a launch button that calls runApp.
     */
    private void showMessageDialog() {
        String message = "";

        message += mArguments.toString();

        new AlertDialog.Builder(mContext)
                .setTitle("Дані для BlueBook")
                .setMessage(message)
                .setPositiveButton("Запуск", (dialog, which) -> runApp())
                .create().show();
    }

    /**
     * start Bluebook from questionary
     */
    private void startFromQuestionary() {
        // Like the visit path, but reads its row through the questionnaire query and adds
        // classification and footage fields keyed by the first argument.
        mMode = MODE_FROM_QUESTIONARY;

        if (!forceCheckBu()) {
            // app is not installed or business unit must be chosen, the dialog shows the reason
            return;
        }

        mBusinessUnit = mChooseBuPos == POSITION_NOT_SELECTED ?
                mChooseTypeAdapter.getItem(0) : mChooseTypeAdapter.getItem(mChooseBuPos);

        // check subtype link and outlet group link
        if (dataIsValid(2, 5)) {

            // format data
            Cursor cursor = DbBlueBook.getBlueBookDataFromQuestinary(mBusinessUnit.mActivityType);

            try {
                // prepare Json object
                resetData();

                if (cursor.moveToFirst()) {
                    try {
                        JSONArray clusterIds = DbBlueBook.getAdditionalData("географический кластер", mBusinessUnit.mActivityType, true);
                        mArguments.put(FIELD_CLUSTER_ID, clusterIds);

                        JSONArray regionIds = DbBlueBook.getAdditionalData("регион", mBusinessUnit.mActivityType, true);
                        mArguments.put(FIELD_REGION_ID, regionIds);

                        mArguments.put(FIELD_CLASSIFICATION_PROFILE, DbBlueBook.getQuestionaryClassification(mRunArgs[0]));
                        // The footage value is fetched through DbQItemValue with a fixed item key
                        // and the first argument.
                        mArguments.put(FIELD_FOOTAGE_ID, DbQItemValue.getResponseValue("869", mRunArgs[0]));
                        mArguments.put(FIELD_CHANNEL_ID, cursor.getString(cursor.getColumnIndex("salesChannel")));
                        mArguments.put(FIELD_TYPE_TRADING_PLACE_ID, cursor.getString(cursor.getColumnIndex("OLSubType_Id")));
                        mArguments.put(FIELD_BISINESS_UNIT, mBusinessUnit.mActivityType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    runApp();
                } 
            } finally {
                if (cursor != null) cursor.close();
            }
        }

        // Restores the default so that the next call with several units opens the chooser again.
        mValidBu = VALIDATE_REQ;
    }
}
