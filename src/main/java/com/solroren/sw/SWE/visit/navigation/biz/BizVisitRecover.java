/*
 * Checks the database for work left unfinished and either asks the user what to do or settles it
 * in the background. In SalesWorks mode it looks at the first visit row with Edit=1. For any other
 * mode it looks at the first event execution session. For today's work it either shows a
 * non-cancelable dialog or reopens the visit directly. For work from earlier days it saves or
 * cancels without asking. The dialogs keep their parameters in fragment arguments, so they can be
 * rebuilt after recreation. Cancel and save run as AsyncTask jobs that call BizController,
 * DbSession and DbContentFiles.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.image_recognition.trax.DbTraxHelper;
import com.solroren.sw.SWE.rpc_visit_upload.DbVisitUpload;
import com.solroren.sw.SWE.services.gps.visit_cord.MobileCoordinatesLogic;
import com.solroren.sw.SWE.visit.SavingOutletCodeToFile;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.SWE.visit.visit_pref.StartVisitHelper;
import com.solroren.sw.SWE.visit.visit_pref.VisitPrefs;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.visit.SupervisorVisitPrefActivity;

import java.util.Locale;

import org.apache.log4j.Logger;

public class BizVisitRecover {
    /**
     * Continue resumes the visit as a quick return order, as a quick order, or through the visit
     * preferences flow. Cancel discards it. For a recover mode other than the visit mode, the two
     * buttons open the event execution screen or cancel all sessions instead.
     */
    public static class UnfinishedDialog extends DialogFragment {
        /**
         * Lets the host activity receive the VisitPrefs built on Continue before
         * checkPrefsAndStart runs. showDialog sets it when the activity implements this interface.
         */
        public interface VisitPrefsSetter {
            void setVisitPrefs(VisitPrefs visitPrefs);
        }
        private static final String BUNDLE_RECOVER_MODE = "RECOVER_VISIT";
        private int mRecoverMode;
        private long mRouteId;
        private long mOutletId;
        private long mOlCardId;
        private boolean mIsQuickOrder;
        /**
         * showDialog only passes this value. Any other value sends both buttons down the session
         * branch.
         */
        private static final int RECOVER_MODE_MM_VISIT = 1;
        private long mBaseOrderNo;  // для быстрого возврата
        /**
         * Not stored in the arguments, so it is null after the fragment is recreated until
         * showDialog finds the fragment by tag and sets it again.
         */
        private VisitPrefsSetter mVisitPrefsSetter;

        public void setVisitPrefsSetter(VisitPrefsSetter visitPrefsSetter) {
            mVisitPrefsSetter = visitPrefsSetter;
        }

        /**
         * @param routeId  код маршрут
         * @param outletId код точки
         * @return updated instance of {@link UnfinishedDialog}
         */
        public static UnfinishedDialog newInstance(long clientId, long routeId,
                                                   long outletId, boolean isQuickOrder,
                                                   int recoverMode, long baseOrderNo) {
            // clientId is stored under "olCardId". The keys must match those read in onCreate.
            Bundle args = new Bundle();
            args.putInt(BUNDLE_RECOVER_MODE, recoverMode);
            args.putLong("routeId", routeId);
            args.putLong("outletId", outletId);
            args.putLong("olCardId", clientId);
            args.putBoolean("isQuickOrder", isQuickOrder);
            args.putLong("baseOrderNo", baseOrderNo);

            UnfinishedDialog recoverDialog = new UnfinishedDialog();
            // Back press and outside touches cannot dismiss the dialog, so the user has to pick
            // one of the two buttons.
            recoverDialog.setCancelable(false);
            recoverDialog.setArguments(args);
            return recoverDialog;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            // Depends on newInstance having set the arguments; a bare constructor would leave
            // getArguments null here.
            mRecoverMode = args.getInt(BUNDLE_RECOVER_MODE);
            mOlCardId = args.getLong("olCardId");
            mRouteId = args.getLong("routeId");
            mOutletId = args.getLong("outletId");
            mIsQuickOrder = args.getBoolean("isQuickOrder");
            mBaseOrderNo = args.getLong("baseOrderNo");
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(DbUnfinishedData.getRecoverMessage(getContext()))
                    .setPositiveButton(R.string.label_continue, (dialog, which) -> doContinue(dialog))
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                        // The dialog is cancelled before doCancel starts the background cancel.
                        dialog.cancel();
                        doCancel();
                    })
                    .create();
        }

        private void doContinue(DialogInterface dialog) {
            if (mRecoverMode == RECOVER_MODE_MM_VISIT) {
                // A base order number takes precedence over the quick order flag. For example,
                // baseOrderNo 42 with isQuickOrder true starts a quick return order. -1 is the SQL
                // default when the visit has no order header.
                if (mBaseOrderNo != NO_BASE_ORDER)
                    QuickOrderHelper.performQuickReturnOrder(getActivity(), mBaseOrderNo, true);
                else if (mIsQuickOrder)
                    QuickOrderHelper.performQuickOrder(getActivity(), mOutletId, mRouteId, true);
                else {
                    // The hosting activity is cast to ToolbarActivity, so this path needs the
                    // dialog to be shown from one.
                    VisitPrefs visitPrefs = new VisitPrefs(mOutletId, mRouteId, false, 3,
                            (ToolbarActivity) getActivity());

                    if (getActivity() instanceof StartVisitHelper)
                        visitPrefs.setStartVisitHelper((StartVisitHelper) getActivity());
                    // The setter receives the prefs before checkPrefsAndStart, so the host holds
                    // them while the start checks run.
                    if (mVisitPrefsSetter != null)
                        mVisitPrefsSetter.setVisitPrefs(visitPrefs);
                    visitPrefs.checkPrefsAndStart();
                    // The outlet id is saved to file as decimal text only when the prefs report
                    // that the visit progress dialog is shown. doCancel deletes that file.
                    if (visitPrefs.isShowVisitProgressDialog()) {
                        dialog.dismiss();
                        SavingOutletCodeToFile.saveToFile(Long.toString(mOutletId));
                    }
                }
            } else
                startActivity(new Intent(getContext(), EventExecuteActivity.class));
        }

        /**
         * In visit mode, the cancel runs in the background. This method then removes the per-card
         * "last_shown_dialog_id" preference, restores the GPS request only when USE_GPS is on, and
         * deletes the saved outlet code file.
         */
        private void doCancel() {
            if (mRecoverMode == RECOVER_MODE_MM_VISIT) {
                BizVisitRecover.cancel(mOlCardId, mOutletId);
                SharedPrefsHlpr.remove("last_shown_dialog_id" + mOlCardId);
                if (UserPrefs.getObj().USE_GPS.get())
                    MobileCoordinatesLogic.restoreGpsRequest(getActivity(), null);
                SavingOutletCodeToFile.deleteFile();
            } else
                DbSession.cancelAll();
        }
    }

    /**
     * Selects visits with Edit=1, left-joined to one aggregated order row per card built from
     * order headers with Edit!=0. IsTodayVisit compares the later of the visit date and the latest
     * order date with local today. BaseOrderNo falls back to -1 when there is no order or no
     * number. The column order must match the reads in checkMMUnsavedData.
     */
    private static final String SQL_UNFINISHED =
            "SELECT v.OlCard_Id,v.Ol_Id,v.Route_Id,date(max(v.OLCardDate,ifnull(o.OLOrderDate,0))) = date('now','localtime') IsTodayVisit,v.QuickOrder,ifnull(o.BaseOrderNo, -1) BaseOrderNo FROM tblOutletCardH v "
            + "LEFT JOIN (SELECT OLCard_id,max(OLOrderDate) OLOrderDate,max(BaseOrderNo) BaseOrderNo FROM tblOutletOrderH WHERE Edit!=0 GROUP BY OLCard_id) o ON v.OLCard_id=o.OLCard_Id WHERE v.Edit=1";

    /**
     * The inner select uses max without GROUP BY, so SQLite returns a single row, with a null
     * SessionId when no headers exist; the outer NOT NULL filter drops that row. Only detail items
     * with ItemTypeId 0 are joined, so ItemId is null when the session has none.
     */
    private static final String SQL_UNFINISHED_SVM =
            "SELECT * FROM "
                    + "( SELECT eesh.SessionId,eesh.EventId,eesd.ItemId,(date(max(eesh.BeginDate)) = date('NOW','localtime')) IsTodayVisit FROM tblEventExecutionSessionH_E eesh "
                    + "LEFT JOIN tblEventExecutionSessionD_E eesd ON eesd.SessionId = eesh.SessionId AND eesd.ItemTypeId=0 ) "
                    + "WHERE SessionId NOT NULL ORDER BY SessionId ASC ";

    /**
     * проверка на наличие не сохраненного посещения,
     * показ диалога выбора действий при неободимости
     *
     * @param activity контекст активити
     * @return true - если найдены не сохраненные визиты, false в противном случае
     */
    public static boolean checkUnfinishedAndShowPrompt(final AppCompatActivity activity) {
        // SalesWorks mode checks visits; every other mode checks supervisor sessions.
        return (Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ? checkMMUnsavedData(activity) : checkSVMUnsavedData(activity));
    }

    private static final String DIALOG_TAG_UNFINISHED = "DIALOG_TAG_UNFINISHED";
    private static final String DIALOG_TAG_UNFINISHED_SVM = "DIALOG_TAG_UNFINISHED_SVM";

    /**
     * Must equal the -1 default produced by ifnull in SQL_UNFINISHED.
     */
    private static final long NO_BASE_ORDER = -1;

    private static final Logger LOG = Logger.getLogger(BizVisitRecover.class);

    /**
     * Returns true whenever a session row exists, whether a dialog is shown or the session is
     * cancelled. IsTodayVisit comes back as 1 or 0 from the SQL comparison.
     */
    private static boolean checkSVMUnsavedData(final AppCompatActivity activity) {
        boolean findUnfinishedSession = false;
        try (Cursor r = MainDbProvider.query(SQL_UNFINISHED_SVM)) {
            if (r.moveToFirst()) {
                String sessionId = r.getString(0);
                String eventId = r.getString(1);
                String itemId = r.getString(2);
                boolean today = (r.getInt(3) == 1);
                findUnfinishedSession = true;
                if (today) {
                    showSvmDialog(activity, sessionId, eventId, itemId);
                } else {
                    cancelSvm(sessionId, eventId, itemId);
                }
            }
        }
        return findUnfinishedSession;
    }

    /**
     * Only the first row is handled. The three data checks run before branching because both the
     * today branch and the earlier-day branch use them.
     */
    private static boolean checkMMUnsavedData(final AppCompatActivity activity) {
        boolean findUnfinishedVisit = false;
        try (Cursor r = MainDbProvider.query(SQL_UNFINISHED)) {
            if (r.moveToFirst()) {
                long olcardId = r.getLong(0);
                long outletId = r.getLong(1);
                long routeId = r.getLong(2);
                boolean isTodayVisit = r.getInt(3) != 0;
                boolean isQuickOrder = r.getInt(4) != 0;
                long baseOrderNo = r.getLong(5);

                findUnfinishedVisit = true;
                boolean hasUnsavedTraxSession = DbTraxHelper.hasUnsavedTraxSession(olcardId);
                boolean hasPhotoReportSessions = DbPhotoReportContentHelper.hasPhotoReportSessions(olcardId);
                boolean hasSentData = DbVisitUpload.hasSentData(olcardId);
                if (isTodayVisit) {
                    // TRAX session counts for today's visit only in MARS mode
                    if ((Preferences.getObj().B_MARS_MODE.get() && hasUnsavedTraxSession) || hasPhotoReportSessions || hasSentData) {
                        Intent i = new Intent(activity, TargetActivity.class);
                        i.putExtra(BizVisit.KEY_ROUTE_ID, routeId);
                        i.putExtra(BizVisit.KEY_OUTLET_ID, outletId);
                        // The extra is omitted when there is no real base order.
                        if (baseOrderNo != NO_BASE_ORDER)
                            i.putExtra(BizVisit.KEY_BASE_ORDER_NO, baseOrderNo);
                        i.putExtra(BizVisit.KEY_VISIT_MODE, BizVisit.VISIT_MODE_RESTORE);
                        activity.startActivityForResult(i, 0);
                    } else
                        showDialog(activity, olcardId, routeId, outletId, isQuickOrder, baseOrderNo);
                } else {
                    // For an earlier day, Trax counts regardless of MARS mode. Any of the three
                    // kinds of data saves the visit; otherwise it is cancelled, and neither case
                    // prompts the user.
                    if (hasUnsavedTraxSession || hasPhotoReportSessions || hasSentData) {
                        save(olcardId, outletId);
                    } else {
                        cancel(olcardId, outletId);
                    }
                }
            }
        }
        return findUnfinishedVisit;
    }

    /**
     * Стирание рабочего набора мерчандайзинга
     */
    public static void cleanWorkingSet() {
        MerchResultsData.cleanHibernateMerchData();
    }

    /**
     * Returns at once while the cancel runs on a background thread, so the boolean returned by the
     * check reflects only that a visit was found.
     */
    private static void cancel(long clientId, long outletId) {
        new CancelTask().execute(clientId, outletId);
    }

    private static void cancelSvm(String sessionId, String eventId, String itemId) {
        new CancelSessionTask().execute(sessionId, eventId, itemId);
    }

    private static void save(long olcardId, long outletId) {
        new SaveTask().execute(olcardId, outletId);
    }

    /**
     * Reuses a dialog already registered under the tag, so a repeated check does not stack a
     * second one. The setter is attached in both cases because it does not survive recreation.
     * show is called only for a newly created dialog.
     */
    private static void showDialog(final AppCompatActivity activity, long olcardId, long routeId,
                                   long outletId, boolean isQuickOrder, long baseOrderNo) {
        UnfinishedDialog dialog;
        Fragment d = activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG_UNFINISHED);
        if (d == null) {
            dialog = UnfinishedDialog.newInstance(olcardId, routeId, outletId, isQuickOrder, UnfinishedDialog.RECOVER_MODE_MM_VISIT, baseOrderNo);
        } else
            dialog = (UnfinishedDialog) d;
        if (activity instanceof UnfinishedDialog.VisitPrefsSetter) {
            dialog.setVisitPrefsSetter((UnfinishedDialog.VisitPrefsSetter) activity);
        }
        if (d == null) {
            dialog.show(activity.getSupportFragmentManager(), DIALOG_TAG_UNFINISHED);
        }
    }

    /**
     * Unlike showDialog, there is no lookup by tag here, so each call shows a new dialog.
     */
    private static void showSvmDialog(final AppCompatActivity activity, final String sessionId, final String eventId, String itemId) {
        UnfinishedSvmDialog dialog = UnfinishedSvmDialog.newInstance(eventId, sessionId, itemId);
        dialog.show(activity.getSupportFragmentManager(), DIALOG_TAG_UNFINISHED_SVM);
    }

    /**
     * Асинхронная отмена посещения через {@link BizController#cancel(long)}
     */
    private static class CancelTask extends AsyncTask<Long, Void, Void> {

        @Override
        protected Void doInBackground(Long... params) {
            // Parameter order is card id, then outlet id, matching cancel. The BizController is
            // built for the outlet and cancels the card.
            long clientId = params[0];
            long outletId = params[1];
            LOG.debug(String.format(Locale.UK, "Cancel visit. olCardId: %d; outletId: %d", clientId, outletId));
            new BizController(outletId).cancel(clientId);
            return null;
        }
    }

    /**
     * Cancel Session task
     */
    private static class CancelSessionTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // The three ids are only logged; the third one is the item id from the session query.
            // The work cancels all sessions and then clears the content working cache tables.
            String sessionId = params[0];
            String eventId = params[1];
            String outletId = params[2];
            LOG.debug(String.format("Cancel session. SessionId: %s; EventId: %s; Outlet: %s", sessionId, eventId, outletId));
            DbSession.cancelAll();
            DbContentFiles.cancelWorkingCacheTables();
            return null;
        }
    }

    private static class SaveTask extends AsyncTask<Long, Void, Void> {

        @Override
        protected Void doInBackground(Long... params) {
            // Parameter order is card id, then outlet id, matching save. It logs the save and
            // delegates to BizController for that outlet.
            long clientId = params[0];
            long outletId = params[1];
            LOG.debug(String.format(Locale.UK, "Saving visit with TRAX session. olCardId: %d; outletId: %d", clientId, outletId));
            new BizController(outletId).save(clientId, false);
            return null;
        }
    }

    /**
     * Holds the event, session and item ids. It offers Continue or Cancel for a supervisor session
     * started today.
     */
    public static class UnfinishedSvmDialog extends DialogFragment {
        private String mEventId;
        private String mSession;
        private String mOutlet;

        public static UnfinishedSvmDialog newInstance(String eventId, String session, String outlet) {
            Bundle args = new Bundle();
            args.putString("event_id", eventId);
            args.putString("session_id", session);
            args.putString("outlet_id", outlet);
            UnfinishedSvmDialog recoverDialog = new UnfinishedSvmDialog();
            recoverDialog.setCancelable(false);
            recoverDialog.setArguments(args);
            return recoverDialog;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Bundle args = getArguments();
            mEventId = args.getString("event_id");
            mSession = args.getString("session_id");
            mOutlet = args.getString("outlet_id");
        }

        /*
         * Create and return a new instance of AlertDialog with
         * a message and two standard buttons
         */
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(DbUnfinishedData.getRecoverMessage(getContext()))
                    .setPositiveButton(R.string.label_continue, (dialog, which) -> doContinue())
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> doCancel())
                    .create();
        }

        private void doCancel() {
            // Runs the same background cancel used for sessions from earlier days.
            cancelSvm(mSession, mEventId, mOutlet);
        }

        private void doContinue() {
            // A null or empty item id opens the event execution screen. Otherwise the supervisor
            // visit preferences open with the event, the session, the item id and item type 0,
            // which matches the ItemTypeId filter in the session query.
            if (TextUtils.isEmpty(mOutlet))
                startActivity(new Intent(getContext(), EventExecuteActivity.class));
            else {
                Intent intent = new Intent(getContext(), SupervisorVisitPrefActivity.class);
                intent.putExtra("EXTRAS_EVENT_ID", mEventId);
                intent.putExtra("EXTRAS_SESSION", mSession);
                intent.putExtra("EXTRAS_ITEM_ID", String.valueOf(mOutlet));
                intent.putExtra("ETRAS_ITEM_TYPE", 0);
                startActivityForResult(intent, 0);
            }
        }
    }
}
