/*
 * Builds the launch intents for the event editor and hosts the single EditEventFragment that reads
 * them. Each static factory writes its own mix of extras under the constants declared here. New
 * events get a fresh database GUID and EXTRA_EVENT_CREATE_NEW true. Edits and subordinate views
 * reuse the model's id and dates plus its category and type models, and copies carry the source id
 * alongside a new one. Both up navigation and back log Event.EditEvent with Activity.Back before
 * leaving.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.supervisor.calendar.db.DbEventCategoryType;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;

import java.util.ArrayList;
import java.util.HashMap;

/*
 *  Activity use to edit selected event
 */
public class EditEventActivity extends SWAppCompatActivity {
    /*
     * EVENT DATA
     */
    public final static String EXTRA_MODEL              = "EXTRA_MODEL";

    /**
     * Written true only by createViewSubordinateEventIntent, which also puts the whole model under
     * EXTRA_MODEL.
     */
    public final static String EXTRA_IS_SUBORDINATE_EVENT           = "EXTRA_IS_SUBORDINATE_EVENT";

    public final static String EXTRA_EVENT_ID           = "EXTRA_EVENT_ID";
    public final static String EXTRA_EVENT_DATE_START   = "EXTRA_EVENT_DATE_START";
    public final static String EXTRA_EVENT_DATE_END     = "EXTRA_EVENT_DATE_END";
    public final static String EXTRA_EVENT_CREATE_NEW   = "EXTRA_EVENT_CREATE_NEW";
    public final static String EXTRA_EVENT_RECURRENT    = "EXTRA_EVENT_EDIT_RECURRENT";
    public final static String EXTRA_EVENT_CREATED_AS_NEW = "EXTRA_EVENT_STARTED_AS_NEW";
    /*Category*/
    public static final String BUNDLE_KEY_CATEGORY_MODEL = "BUNDLE_KEY_CATEGORY_MODEL";
    /*Event Type*/
    public static final String BUNDLE_KEY_TYPE_MODEL = "BUNDLE_KEY_TYPE_MODEL";

    /*
     * COPY EVENT DATA
     */
    public final static String EXTRA_EVENT_CREATE_COPY  = "EXTRA_EVENT_CREATE_COPY";
    /**
     * Fresh GUID for the copy; on a copy intent, EXTRA_EVENT_ID still holds the source event's id.
     */
    public final static String EXTRA_EVENT_ID_COPY      = "EXTRA_EVENT_ID_COPY";
    public final static String EXTRA_EVENT_REMINDER     = "EXTRA_EVENT_REMINDER";

    public final static String EXTRA_EVENT_AUDIT_MERCH  = "EXTRA_EVENT_AUDIT_MERCH";
    public final static String EXTRA_EVENT_AUDIT_DATE  = "EXTRA_EVENT_AUDIT_DATE";
    /**
     * HashMap from outlet id to a string, set by the outlet-taking overloads of
     * createNewEventIntent.
     */
    public final static String EXTRA_EVENT_OUTLETS      = "EXTRA_EVENT_OUTLETS";

    /**
     * Both flags are written by the five-argument createNewEventIntent, which every new-event
     * overload ends in, so each new-event intent carries them.
     */
    public static final String EXTRA_EVENT_CALLED_FROM_CALENDAR = "EXTRA_EVENT_CALLED_FROM_CALENDAR";
    public static final String EXTRA_EVENT_TERRITORY_AUDIT = "EXTRA_EVENT_TERRITORY_AUDIT";

    /**
     * Written only by the overload that takes a list of AuditOutletModel.
     */
    public static final String EXTRA_EVENT_MERCH_AUDIT_OUTLETS = "EXTRA_EVENT_MERCH_AUDIT_OUTLETS";

    /**
     *  Create single container fragment
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting view for activity
        setContentView(R.layout.svm_simple_frame_layout);
        // Add first fragment to frame
        if (getSupportFragmentManager().findFragmentById(R.id.main_frame) == null) {
            // Reached only when main_frame is empty, as on first creation; after recreation the
            // fragment manager has restored the existing fragment, and skipping the check would
            // stack a second one.
            EditEventFragment fragment = new EditEventFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, fragment).commit();
        }
    }

    /**
     * Handle appbar up navigation
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar up arrow; it logs like back but finishes directly, and
        // returning true stops further menu dispatch.
        if (item.getItemId() == android.R.id.home) {
            Logger.log(Event.EditEvent, Activity.Back);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Logger.log(Event.EditEvent, Activity.Back);
        super.onBackPressed();
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    /**
     * Creates intent for new event without end date
     */
    public static Intent createNewEventIntent(Context context, long dateStart, boolean isCallingFromCalendar, boolean isTerritoryAudit) {
        // The argument order differs between overloads: this one takes the calendar flag before
        // the territory flag, while the five-argument form takes territory first, so they are
        // swapped here; dateEnd 0 stands for no end date.
        return createNewEventIntent(context, dateStart, 0L, isTerritoryAudit, isCallingFromCalendar);
    }

    /**
     * Creates intent for new event with selected outlets
     */
    public static Intent createNewEventIntent(Context context, long dateStart, HashMap<Long, String> outlets) {
        // Passes isCallingFromCalendar false and isTerritoryAudit true, so an outlet selection
        // always starts a territory-audit event with dateEnd 0.
        Intent intent = createNewEventIntent(context, dateStart, false, true);
        intent.putExtra(EditEventActivity.EXTRA_EVENT_OUTLETS, outlets);
        return intent;
    }

    public static Intent createNewEventIntent(Context context, long dateStart, HashMap<Long, String> outlets,
                                              ArrayList<DbMapOutlets.AuditOutletModel> outletsModel,
                                              String merch, double auditDate) {
        // Unlike the outlets-only overload, both flags are false here, so this audit variant is
        // flagged as neither a territory audit nor calendar-launched; dateEnd is 0.
        Intent intent = createNewEventIntent(context, dateStart, 0, false, false);
        intent.putExtra(EditEventActivity.EXTRA_EVENT_OUTLETS, outlets);
        intent.putExtra(EditEventActivity.EXTRA_EVENT_MERCH_AUDIT_OUTLETS, outletsModel);
        intent.putExtra(EditEventActivity.EXTRA_EVENT_AUDIT_MERCH, merch);
        // auditDate is stored as a double extra, so readers must fetch it with getDoubleExtra.
        intent.putExtra(EditEventActivity.EXTRA_EVENT_AUDIT_DATE, auditDate);
        return intent;
    }

    public static Intent createNewEventIntent(Context context, long dateStart, HashMap<Long, String> outlets,
                                              String merch, double auditDate) {
        // Same as the previous overload without the AuditOutletModel list, so
        // EXTRA_EVENT_MERCH_AUDIT_OUTLETS is absent from this intent.
        Intent intent = createNewEventIntent(context, dateStart, 0, false, false);
        intent.putExtra(EditEventActivity.EXTRA_EVENT_OUTLETS, outlets);
        intent.putExtra(EditEventActivity.EXTRA_EVENT_AUDIT_MERCH, merch);
        intent.putExtra(EditEventActivity.EXTRA_EVENT_AUDIT_DATE, auditDate);
        return intent;
    }

    /**
     * Creates intent for new event with selected dates
     */
    public static Intent createNewEventIntent(Context context, long dateStart, long dateEnd, boolean isTerritoryAudit, boolean isCallingFromCalendar) {
        Intent intent = new Intent(context, EditEventActivity.class);
        // Every new-event path lands here, so each new event gets a freshly generated GUID as its
        // id before anything is saved.
        intent.putExtra(EXTRA_EVENT_ID, Commons.makeNewGuidForDB());
        intent.putExtra(EXTRA_EVENT_DATE_START, dateStart);
        intent.putExtra(EXTRA_EVENT_DATE_END, dateEnd);
        intent.putExtra(EXTRA_EVENT_CREATE_NEW, true);
        intent.putExtra(EXTRA_EVENT_TERRITORY_AUDIT, isTerritoryAudit);
        intent.putExtra(EXTRA_EVENT_CALLED_FROM_CALENDAR, isCallingFromCalendar);
        return intent;
    }

    /**
     * Creates intent for editing an existing event
     *
     * @param context       -- ...
     * @param model         -- model
     * @param isEditAll     -- edit all occurrences of a recurrent event
     */
    public static Intent createEditEventIntent(Context context, EventModel model, boolean isEditAll) {
        Intent intent = new Intent(context, EditEventActivity.class);
        // Reuses the existing id, and create-new is set explicitly to false so the editor treats
        // this as an existing event.
        intent.putExtra(EXTRA_EVENT_ID, model.mEventId);
        intent.putExtra(EXTRA_EVENT_DATE_START, model.getDateStart());
        intent.putExtra(EXTRA_EVENT_DATE_END, model.getDateEnd());
        intent.putExtra(EXTRA_EVENT_CREATE_NEW, false);
        intent.putExtra(EXTRA_EVENT_RECURRENT, isEditAll);
        // The category and type models are looked up now from mEventTypeId and sent as extras
        // alongside the id.
        intent.putExtra(BUNDLE_KEY_CATEGORY_MODEL, DbEventCategoryType.getCategoryByType(model.mEventTypeId));
        intent.putExtra(BUNDLE_KEY_TYPE_MODEL, DbEventCategoryType.getEventTypeModel(model.mEventTypeId));
        return intent;
    }

    /**
     * Display details for subordinate task
     */
    public static Intent createViewSubordinateEventIntent(Context context, EventModel model) {
        Intent intent = new Intent(context, EditEventActivity.class);
        intent.putExtra(EXTRA_EVENT_ID, model.mEventId);
        intent.putExtra(EXTRA_EVENT_DATE_START, model.getDateStart());
        intent.putExtra(EXTRA_EVENT_DATE_END, model.getDateEnd());
        intent.putExtra(EXTRA_EVENT_CREATE_NEW, false);
        // Recurrent editing is forced off; together with EXTRA_IS_SUBORDINATE_EVENT and the full
        // model, this opens the event for display only.
        intent.putExtra(EXTRA_EVENT_RECURRENT, false);
        intent.putExtra(BUNDLE_KEY_CATEGORY_MODEL, DbEventCategoryType.getCategoryByType(model.mEventTypeId));
        intent.putExtra(BUNDLE_KEY_TYPE_MODEL, DbEventCategoryType.getEventTypeModel(model.mEventTypeId));
        intent.putExtra(EXTRA_IS_SUBORDINATE_EVENT, true);
        intent.putExtra(EXTRA_MODEL, model);
        return intent;
    }

    /**
     * Creates intent for copying an existing event under a new id
     *
     * @param context  -- ...
     * @param model    -- model
     */
    public static Intent createCopyEventIntent(Context context, EventModel model) {
        String copyEventId = Commons.makeNewGuidForDB();
        Intent intent = new Intent(context, EditEventActivity.class);
        // EXTRA_EVENT_ID keeps the source id so its data can be read, while the new GUID travels
        // separately under EXTRA_EVENT_ID_COPY; this path sets no dates and no create-new flag.
        intent.putExtra(EditEventActivity.EXTRA_EVENT_ID, model.mEventId);
        intent.putExtra(EXTRA_EVENT_CREATE_COPY, true);
        intent.putExtra(EXTRA_EVENT_ID_COPY, copyEventId);
        intent.putExtra(EXTRA_EVENT_AUDIT_MERCH, model.getAuditMerch());
        // Reminders are added only when present, so for an event without reminders the extra is
        // missing rather than null.
        if (model.getReminders() != null) {
            intent.putExtra(EXTRA_EVENT_REMINDER, model.getReminders());
        }
        return intent;
    }
}
