/*
 * Hosts EditVisitFragment and offers static builders for the intents that create or open a visit.
 * Every builder sets the visit id, start and end dates, the create-new flag, the visit type and
 * the called-from-calendar flag. The overloads then add outlets, merch audit data or a
 * subordinate's event model on top. New-visit builders mint a fresh database GUID as the id, while
 * the builders for an existing visit take the id they are given.
 */
package com.solroren.sw.supervisor.visit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;

import java.util.ArrayList;
import java.util.HashMap;

/*
 *  Activity used to create or edit a visit (the I_SUPERVISOR_MODE=1 form of an event); hosts EditVisitFragment
 */
public class EditVisitActivity extends SWAppCompatActivity {
    /**
     * Intent extra keys filled by the builders below. EXTRA_MODEL and EXTRA_IS_SUBORDINATE_EVENT
     * are set only by createViewSubordinateEventIntent.
     */
    public final static String EXTRA_MODEL = "EXTRA_MODEL";
    public final static String EXTRA_IS_SUBORDINATE_EVENT = "EXTRA_IS_SUBORDINATE_EVENT";
    public final static String EXTRA_VISIT_ID = "EXTRA_VISIT_ID";
    public final static String EXTRA_VISIT_DATE_START = "EXTRA_VISIT_DATE_START";
    public final static String EXTRA_VISIT_DATE_END = "EXTRA_VISIT_DATE_END";
    public final static String EXTRA_VISIT_CREATE_NEW = "EXTRA_VISIT_CREATE_NEW";
    public final static String EXTRA_VISIT_CALLED_FROM_CALENDAR = "EXTRA_VISIT_CALLED_FROM_CALENDAR";
    public final static String EXTRA_VISIT_TYPE = "EXTRA_VISIT_TYPE";
    public final static String EXTRA_VISIT_OUTLETS = "EXTRA_VISIT_OUTLETS";
    public final static String EXTRA_VISIT_AUDIT_MERCH = "EXTRA_VISIT_AUDIT_MERCH";
    public final static String EXTRA_VISIT_AUDIT_DATE = "EXTRA_VISIT_AUDIT_DATE";
    public final static String EXTRA_VISIT_MERCH_AUDIT_OUTLETS = "EXTRA_VISIT_MERCH_AUDIT_OUTLETS";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.svm_simple_frame_layout);
        // The fragment is added only when the frame is empty. After recreation the fragment
        // manager restores the old one, and a second replace would swap it for a new instance.
        if (getSupportFragmentManager().findFragmentById(R.id.main_frame) == null) {
            EditVisitFragment fragment = new EditVisitFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    /**
     * Creates intent for a new visit of the given type (1 territory audit, 2 merch audit, 3 another visit)
     */
    public static Intent createNewEventIntent(Context context, long dateStart, long dateEnd, int visitType, boolean isCallingFromCalendar) {
        Intent intent = new Intent(context, EditVisitActivity.class);
        // A new GUID on each call, so two intents built for the same dates still name two
        // different visits.
        intent.putExtra(EXTRA_VISIT_ID, Commons.makeNewGuidForDB());
        intent.putExtra(EXTRA_VISIT_DATE_START, dateStart);
        intent.putExtra(EXTRA_VISIT_DATE_END, dateEnd);
        intent.putExtra(EXTRA_VISIT_CREATE_NEW, true);
        intent.putExtra(EXTRA_VISIT_TYPE, visitType);
        intent.putExtra(EXTRA_VISIT_CALLED_FROM_CALENDAR, isCallingFromCalendar);
        return intent;
    }

    /**
     * Creates intent for a new visit with the selected outlets
     */
    public static Intent createNewEventIntent(Context context, long dateStart, long dateEnd, HashMap<Long, String> outlets,
                                              int visitType, boolean isCallingFromCalendar) {
        // Delegates for the common extras, then adds the Long-keyed outlets map as a Serializable
        // extra.
        Intent intent = createNewEventIntent(context, dateStart, dateEnd, visitType, isCallingFromCalendar);
        intent.putExtra(EXTRA_VISIT_OUTLETS, outlets);
        return intent;
    }

    /**
     * Creates a new merchandiser audit visit with the chosen outlets, their audit models, the
     * merchandiser and the audit date.
     */
    public static Intent createNewEventIntent(Context context, long dateStart, HashMap<Long, String> outlets,
                                              ArrayList<DbMapOutlets.AuditOutletModel> outletsModel,
                                              String merch, double auditDate) {
        // Fixed to visit type 2, with the end date equal to the start and the calendar flag false.
        // For example, dateStart 1000 gives both start and end 1000.
        Intent intent = createNewEventIntent(context, dateStart, dateStart, 2, false);
        intent.putExtra(EXTRA_VISIT_OUTLETS, outlets);
        intent.putExtra(EXTRA_VISIT_MERCH_AUDIT_OUTLETS, outletsModel);
        intent.putExtra(EXTRA_VISIT_AUDIT_MERCH, merch);
        intent.putExtra(EXTRA_VISIT_AUDIT_DATE, auditDate);
        return intent;
    }

    /**
     * Creates intent for opening an existing visit
     */
    public static Intent createEditVisitMerchAuditIntent(Context context, String eventId, long dateStart, long dateEnd,
                                                         int visitType, boolean isCallingFromCalendar) {
        // Serves any visit type despite its name. The id comes from the caller and create-new is
        // false, so an existing visit is opened rather than a new one made.
        Intent intent = new Intent(context, EditVisitActivity.class);
        intent.putExtra(EXTRA_VISIT_ID, eventId);
        intent.putExtra(EXTRA_VISIT_DATE_START, dateStart);
        intent.putExtra(EXTRA_VISIT_DATE_END, dateEnd);
        intent.putExtra(EXTRA_VISIT_CREATE_NEW, false);
        intent.putExtra(EXTRA_VISIT_TYPE, visitType);
        intent.putExtra(EXTRA_VISIT_CALLED_FROM_CALENDAR, isCallingFromCalendar);
        return intent;
    }

    /**
     * Display details of a subordinate's visit
     */
    public static Intent createViewSubordinateEventIntent(Context context, String eventId, long dateStart, long dateEnd,
                                                          int visitType, EventModel model) {
        // Subordinate visits are always marked as called from the calendar and carry the event
        // model itself alongside its id.
        Intent intent = createEditVisitMerchAuditIntent(context, eventId, dateStart, dateEnd, visitType, true);
        intent.putExtra(EXTRA_IS_SUBORDINATE_EVENT, true);
        intent.putExtra(EXTRA_MODEL, model);
        return intent;
    }
}
