/*
 * Robolectric tests of the event editor. Each test seeds categories, types and item sources
 * through logIn, then reaches EditEventActivity either through newEvent (the calendar's add button
 * and the category-and-type dialog) or, in one test, from the event info's Edit. It fills the
 * items, recurrence and reminder dialogs and checks what Done writes to tblEvents, tblEventItems
 * and tblEventReminders. openItems must run before itemsDone: it stores the items request in
 * mItemsRequest, which itemsDone uses to hand the items screen's result back to the editor.
 * Dialogs are found by fragment tag after idling, and firstSpinner and firstList find views that
 * are looked up without an id.
 */
package com.solroren.sw.supervisor.calendar.event.edit;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.attendees.AttendeesListActivity;
import com.solroren.sw.supervisor.calendar.SupervisorActivity;
import com.solroren.sw.supervisor.calendar.event.category_and_type_widget.TreeView;
import com.solroren.sw.supervisor.calendar.event.info.EventInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Events created from the calendar's add button, of a type picked by its name (its radio
 * is then checked; Save stays off until one is), with the items their category asks for: a
 * warehouse event with its warehouse; a meeting with its attendee, repeated daily three times
 * and with a reminder, saved as the three events of the series, each with the attendee and the
 * reminder, and the edited (mock) event gone.
 */
@RunWith(RobolectricTestRunner.class)
public class EventEditTest {

    @Rule
    public final OpenScreens mScreens = new OpenScreens();
    /**
     * Set by openItems and read by itemsDone; it stays null until openItems has run in the current
     * test.
     */
    private Intent mItemsRequest;

    /**
     * Idles first, so the dialog the last click showed is in place before the tag lookup; an
     * unknown tag gives a null fragment, and the getDialog call then throws NullPointerException.
     */
    private static AlertDialog dialog(EditEventActivity edit, String tag) {
        SweScreens.idle();
        return (AlertDialog) ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Depth-first search in child order: returns the view itself if it is a Spinner, otherwise the
     * first Spinner in its subtree, or null if there is none.
     */
    private static Spinner firstSpinner(View view) {
        if (view instanceof Spinner)
            return (Spinner) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = firstSpinner(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Same depth-first search for a ListView; once a list matches, its own children are not
     * searched further.
     */
    private static ListView firstList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The calendar's add button: a new event of the only category's type, titled. The dialog
     * names the type and keeps Save off until a type is picked.
     */
    private EditEventActivity newEvent(String type, String title) {
        SupervisorActivity home = mScreens.start(SupervisorActivity.class, new Intent(LoginFixture.app(), SupervisorActivity.class));
        home.findViewById(R.id.svm_calendar_frg_add_event).performClick();
        EditEventActivity edit = mScreens.follow(EditEventActivity.class);
        // The first child of the type dialog's tree is the category row, so child 1 is that
        // category's first type, which is all newEvent ever picks.
        edit.findViewById(R.id.svm_event_edit_category_and_type_layout).performClick();
        AlertDialog types = dialog(edit, "category_and_type");
        TreeView tree = types.findViewById(R.id.tree_view);
        // the list draws no indicator of its own over the category's name
        assertNull(ReflectionHelpers.getField(tree, "mGroupIndicator"));
        View typeRow = tree.getChildAt(1);
        assertEquals(type, ((TextView) typeRow.findViewById(R.id.svm_category_and_type_list_item_name)).getText().toString());
        // Save stays disabled until a type is picked; the click on the row is what enables it.
        assertFalse(types.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        typeRow.performClick();
        SweScreens.idle();
        // After idling, the row at position 1 is read again and its radio must now be checked.
        assertTrue(((RadioButton) tree.getChildAt(1).findViewById(R.id.svm_category_and_type_list_item_state)).isChecked());
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        ((EditText) edit.findViewById(R.id.svm_event_edit_title)).setText(title);
        // The title is set after the type dialog closes because picking a type puts the type's
        // default name into the title.
        return edit;
    }

    /** A supervisor's new "Monthly review" team meeting, its recurrence dialog open with the type monthly. */
    private EditEventActivity newMonthlyReview() {
        // Unlike the recurrent-meeting test, the Meeting category here has IsOptional 1, and this
        // helper adds no items before its callers save.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblEventCategories (EventCategoryId, Name, Status) VALUES (2, 'Meeting', 2)",
                "INSERT INTO tblEventCategoryItems (EventCategoryId, ItemTypeId, IsOptional, IsMultiSelect, Status) VALUES (2, 1, 1, 1, 2)",
                "INSERT INTO tblEventTypes (EventTypeId, EventCategoryId, Name, Status) VALUES ('{T2}', 2, 'Team meeting', 2)");
        EditEventActivity edit = newEvent("Team meeting", "Monthly review");
        edit.findViewById(R.id.svm_edit_event_recurrence_text).performClick();
        AlertDialog recurrence = dialog(edit, EditEventFragment.RECURRENCE_DIALOG);
        // Idles after opening the recurrence text, since dialog idles and looks up the
        // RECURRENCE_DIALOG tag only once the dialog is shown.
        firstSpinner(recurrence.getWindow().getDecorView()).setSelection(3); // the type: monthly
        SweScreens.idle();
        // The recurrence dialog is left open; callers fetch it again by tag to set its range and
        // confirm it.
        return edit;
    }

    /** The event's items screen, opened from the editor. */
    private EditEventItemsActivity openItems(EditEventActivity edit) {
        edit.findViewById(R.id.svm_event_edit_event_items_add).performClick();
        // Peeked before follow, while the started intent is still the editor's latest request.
        mItemsRequest = shadowOf(edit).peekNextStartedActivityForResult().intent;
        return mScreens.follow(EditEventItemsActivity.class);
    }

    /** The items screen's Done, its result back in the editor. */
    private void itemsDone(EditEventActivity edit, EditEventItemsActivity items) {
        shadowOf(items).clickMenuItem(R.id.event_item_edit_menu_action_bar_done);
        // The result is handed to the editor against the request openItems stored, then the test
        // idles so the editor applies it.
        shadowOf(edit).receiveResult(mItemsRequest, Activity.RESULT_OK, shadowOf(items).getResultIntent());
        SweScreens.idle();
    }

    @Test
    public void aWarehouseEventIsSavedWithItsWarehouse() {
        // The category's only item is type 4 with IsOptional 0 and IsMultiSelect 0. Warehouse
        // '{W1}' is tied to '{ORG}', so it is the only row the items screen lists.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblEventCategories (EventCategoryId, Name, Status) VALUES (3, 'Warehouse audit', 2)",
                "INSERT INTO tblEventCategoryItems (EventCategoryId, ItemTypeId, IsOptional, IsMultiSelect, Status) VALUES (3, 4, 0, 0, 2)",
                "INSERT INTO tblEventTypes (EventTypeId, EventCategoryId, Name, Status) VALUES ('{T3}', 3, 'Stock check', 2)",
                "INSERT INTO tblPOSWarehouses (POSW_ID, ExternalCode, Name, Address) VALUES ('{W1}', 'WH1', 'Main warehouse', 'Dock 1')",
                "INSERT INTO tblPOSWarehousesByOrganizationalStructure (POSW_ID, OrgStructureID) VALUES ('{W1}', '{ORG}')");
        EditEventActivity edit = newEvent("Stock check", "Count the fridges");
        EditEventItemsActivity items = openItems(edit);
        ((ListView) items.findViewById(R.id.svm_edit_event_frg_list)).getChildAt(0).performClick();
        itemsDone(edit, items);
        // the editor's items heading and warehouse count laid out on the form
        TextView count = edit.findViewById(R.id.svm_event_edit_warehouses_qty);
        // The count text reads 1 for the one warehouse picked from row 0.
        assertEquals("1", count.getText().toString());
        // isShown together with a height above zero shows that the count was laid out on the form,
        // not just set on a hidden view.
        assertTrue(count.isShown() && count.getHeight() > 0);
        assertTrue(edit.findViewById(R.id.svm_event_edit_event_items_title).getHeight() > 0);
        shadowOf(edit).clickMenuItem(R.id.action_bar_done);
        SweScreens.idle();

        // The join requires the saved event's type '{T3}' and a Status 2 item row for '{W1}' with
        // item type 4.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblEvents e JOIN tblEventItems i ON i.EventId = e.EventId"
                + " WHERE e.Name = 'Count the fridges' AND e.EventTypeId = '{T3}' AND i.ItemTypeId = 4 AND i.ItemId = '{W1}' AND i.Status = 2"));
        assertTrue(edit.isFinishing());
    }

    /**
     * An event opened for editing from its info, the screen then recreated (rotated) and the event
     * moved to another category that also takes warehouses: it is saved with its warehouse.
     */
    @Test
    public void aWarehouseEventMovedToAnotherCategoryAfterRotationKeepsItsWarehouse() {
        // Categories 3 and 4 both list item type 4, so the warehouse stays valid after the move.
        // '{E3}' runs tomorrow from 10:00 to 11:00 and already holds '{W1}'.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblEventCategories (EventCategoryId, Name, Status) VALUES (3, 'Warehouse audit', 2), (4, 'Warehouse repair', 2)",
                "INSERT INTO tblEventCategoryItems (EventCategoryId, ItemTypeId, IsOptional, IsMultiSelect, Status) VALUES (3, 4, 0, 0, 2), (4, 4, 0, 0, 2)",
                "INSERT INTO tblEventTypes (EventTypeId, EventCategoryId, Name, Status) VALUES ('{T3}', 3, 'Stock check', 2), ('{T4}', 4, 'Repair check', 2)",
                "INSERT INTO tblPOSWarehouses (POSW_ID, ExternalCode, Name, Address) VALUES ('{W1}', 'WH1', 'Main warehouse', 'Dock 1')",
                "INSERT INTO tblPOSWarehousesByOrganizationalStructure (POSW_ID, OrgStructureID) VALUES ('{W1}', '{ORG}')",
                "INSERT INTO tblEvents (EventId, EventTypeId, Name, Description, DateStart, DateEnd, CreationDate, EventStatus, OrgStructureID, Color, Mode)"
                        + " VALUES ('{E3}', '{T3}', 'Count the fridges', '', julianday('now', 'localtime', 'start of day', '+1 day', '+10 hours'),"
                        + " julianday('now', 'localtime', 'start of day', '+1 day', '+11 hours'), julianday('now', 'localtime', '-1 day'), 1, '{ORG}', 0, 0)",
                "INSERT INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) VALUES ('{E3}', 4, '{W1}', 2)");
        // The info screen is opened directly for '{E3}' through its EXTRA_EVENT_ID extra.
        EventInfoActivity info = mScreens.start(EventInfoActivity.class,
                new Intent(LoginFixture.app(), EventInfoActivity.class).putExtra("EXTRA_EVENT_ID", "{E3}"));
        // the info's Edit (its handler reports the tap as not consumed)
        ((Toolbar) info.findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu()
                .performIdentifierAction(R.id.info_event_menu_action_bar_edit, 0);
        SweScreens.idle();
        // The editor is built from the intent the info screen started. The controller is kept so
        // the test can recreate the editor and later destroy it itself.
        ActivityController<EditEventActivity> screen = Robolectric.buildActivity(EditEventActivity.class, SweScreens.nextStarted()).setup();
        SweScreens.idle();
        // recreate tears the editor down and builds a new one with its saved state, as a rotation
        // does.
        screen.recreate();
        SweScreens.idle();
        // screen.get() is read after the recreate, so this is the new activity and not the
        // pre-rotation one.
        EditEventActivity edit = screen.get();

        edit.findViewById(R.id.svm_event_edit_category_and_type_layout).performClick();
        AlertDialog types = dialog(edit, "category_and_type");
        TreeView tree = types.findViewById(R.id.tree_view);
        // The tree lists category 3 at child 0, 'Stock check' at 1, category 4 at 2 and 'Repair
        // check' at 3; the next assertion confirms child 3's name.
        View repair = tree.getChildAt(3);
        assertEquals("Repair check", ((TextView) repair.findViewById(R.id.svm_category_and_type_list_item_name)).getText().toString());
        repair.performClick();
        SweScreens.idle();
        types.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        // the new type's default name replaced the title, which is typed again
        ((EditText) edit.findViewById(R.id.svm_event_edit_title)).setText("Repair the fridges");
        shadowOf(edit).clickMenuItem(R.id.action_bar_done);
        SweScreens.idle();

        assertTrue(edit.isFinishing());
        // The same event id now has type '{T4}', so the edit updated '{E3}' rather than adding a
        // new event.
        assertEquals("{T4}", MainDbProvider.queryForString("SELECT EventTypeId FROM tblEvents WHERE EventId = '{E3}'"));
        // Exactly one active row for '{W1}' shows that the warehouse was kept through the rotation
        // and the category change, not lost or duplicated.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblEventItems WHERE EventId = '{E3}' AND ItemTypeId = 4"
                + " AND ItemId = '{W1}' AND Status = 2"));
        // This controller was built outside mScreens, so the test closes it itself.
        screen.pause().stop().destroy();
    }

    @Test
    public void aRecurrentMeetingIsSavedWithItsAttendeeAndReminder() {
        // Here the Meeting category's attendee item (type 1) has IsOptional 0. Decision maker
        // '{DM1}' comes with one row in each lookup table it refers to.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblEventCategories (EventCategoryId, Name, Status) VALUES (2, 'Meeting', 2)",
                "INSERT INTO tblEventCategoryItems (EventCategoryId, ItemTypeId, IsOptional, IsMultiSelect, Status) VALUES (2, 1, 0, 1, 2)",
                "INSERT INTO tblEventTypes (EventTypeId, EventCategoryId, Name, Status) VALUES ('{T2}', 2, 'Team meeting', 2)",
                "INSERT INTO tblDecisionMakers (DecisionMakerId, Name, ShortName, DMClassificationId, StereotypeId, RoleId, SpecialityId,"
                        + " CategoryId, SegmentId, Status) VALUES ('{DM1}', 'Bob Buyer', 'Bob', 1, 1, 1, 1, 'C1', 1, 2)",
                "INSERT INTO tblDMClassification (DMClassificationId, Name) VALUES (1, 'Key')",
                "INSERT INTO tblDMStereotypes (StereotypeId, Name) VALUES (1, 'Friendly')",
                "INSERT INTO tblDMRoles (RoleId, Name) VALUES (1, 'Buyer')",
                "INSERT INTO tblDMSpecialities (SpecialityId, Name) VALUES (1, 'Drinks')",
                "INSERT INTO tblDMCategories (CategoryId, Name) VALUES ('C1', 'A')",
                "INSERT INTO tblDMSegments (SegmentId, Name) VALUES (1, 'Retail')");
        EditEventActivity edit = newEvent("Team meeting", "Daily sync");
        EditEventItemsActivity items = openItems(edit);
        SweScreens.tapToolbarItem(items, R.id.event_item_edit_menu_action_bar_add_attendees);
        Intent request = shadowOf(items).peekNextStartedActivityForResult().intent;
        AttendeesListActivity picker = mScreens.follow(AttendeesListActivity.class);
        ListView attendees = picker.findViewById(R.id.add_attendees_list_view);
        // Row 0 is built with getView and clicked, rather than taking a laid-out child of the
        // list.
        attendees.getAdapter().getView(0, null, attendees).performClick();
        SweScreens.tapToolbarItem(picker, R.id.attendees_menu_action_bar_done);
        // The picker's result is given to the items screen by hand against the request peeked
        // before follow.
        shadowOf(items).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        SweScreens.idle();
        // the attendee of no outlet, under the attendees header
        List<EventItemModel> rows = SweScreens.rows(items.findViewById(R.id.svm_edit_event_frg_list));
        // Row 0 has item type 2 and row 1, the attendee, has item type 1.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(rows.get(0).itemType, rows.get(1).itemType));
        assertEquals("Bob Buyer", rows.get(1).name);
        itemsDone(edit, items);

        // daily, ending after 3 events
        edit.findViewById(R.id.svm_edit_event_recurrence_text).performClick();
        AlertDialog recurrence = dialog(edit, EditEventFragment.RECURRENCE_DIALOG);
        firstSpinner(recurrence.getWindow().getDecorView()).setSelection(1); // the type: daily
        SweScreens.idle();
        ((Spinner) recurrence.findViewById(R.id.range_spinner)).setSelection(2);
        // Idles so that changing the type to daily has shown the range controls before they are
        // set.
        SweScreens.idle();
        ((EditText) recurrence.findViewById(R.id.range_number)).setText("3");
        // Range position 2 with number 3 gives the "ending after 3 events" of the comment above.
        recurrence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();

        // 15 minutes before
        edit.findViewById(R.id.svm_edit_event_reminder_text).performClick();
        AlertDialog reminder = dialog(edit, EditEventFragment.REMINDER_DIALOG);
        RecyclerView choices = reminder.findViewById(R.id.edit_event_redinder_dialog_recyclerview);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position 3 must already be on screen; it is the choice the Minutes = 15 check below
        // expects.
        choices.findViewHolderForAdapterPosition(3).itemView.performClick();
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();

        shadowOf(edit).clickMenuItem(R.id.action_bar_done);
        // The queries below run only after the editor reports finishing, which waitFor polls for.
        LoginFixture.waitFor(edit::isFinishing);

        // All three rows carry a Recurrence_ID, so all of them were saved as members of the
        // series.
        assertEquals(3, MainDbProvider.queryForInt("SELECT count(*) FROM tblEvents WHERE Name = 'Daily sync' AND EventTypeId = '{T2}'"
                + " AND Recurrence_ID IS NOT NULL"));
        // Three distinct start dates show that the three events fall on three different days.
        assertEquals(3, MainDbProvider.queryForInt("SELECT count(DISTINCT date(DateStart)) FROM tblEvents WHERE Name = 'Daily sync'"));
        // Each of the three events holds its own attendee row for '{DM1}', with any Status 9 row
        // left out of the count.
        assertEquals(3, MainDbProvider.queryForInt("SELECT count(*) FROM tblEvents e JOIN tblEventItems i ON i.EventId = e.EventId"
                + " AND i.ItemTypeId = 1 AND i.ItemId = '{DM1}' AND i.Status != 9 WHERE e.Name = 'Daily sync'"));
        // A Minutes = 15 reminder row is joined to each event of the series.
        assertEquals(3, MainDbProvider.queryForInt("SELECT count(*) FROM tblEvents e JOIN tblEventReminders r ON r.EventId = e.EventId"
                + " AND r.Minutes = 15 WHERE e.Name = 'Daily sync'"));
    }

    /** A monthly meeting repeated until a day of next year, picked in the range's date picker. */
    @Test
    public void aRecurrentMeetingEndsOnADayOfNextYear() {
        EditEventActivity edit = newMonthlyReview();
        AlertDialog recurrence = dialog(edit, EditEventFragment.RECURRENCE_DIALOG);
        // until 1 December of next year
        ((Spinner) recurrence.findViewById(R.id.range_spinner)).setSelection(1);
        SweScreens.idle();
        // the dialog's window has the focus, as on a device, before its end date is tapped
        ReflectionHelpers.callInstanceMethod(recurrence.getWindow().getDecorView().getViewRootImpl(), "windowFocusChanged",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The window must have focus first, as the comment above states, before the end date is
        // tapped.
        SweScreens.idle();
        recurrence.findViewById(R.id.range_date).performClick();
        SweScreens.idle();
        // The date picker is a fragment of the editor's fragment manager, not of the recurrence
        // dialog, so it is found by tag there.
        DatePickerDialog picker = (DatePickerDialog) edit.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_DATE_PICKER");
        AlertDialog calendar = (AlertDialog) picker.getDialog();
        // next year, picked in the picker's list of years, then its day
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        // The year list has no id to look up, so firstList takes the first ListView in the
        // picker's window.
        ListView years = firstList(calendar.getWindow().getDecorView());
        int row = 0;
        // Linear search comparing each adapter item, as an Integer, with nextYear; row ends at
        // getCount if the year is absent.
        while (row < years.getCount() && !Integer.valueOf(nextYear).equals(years.getAdapter().getItem(row)))
            row++;
        // Fails with a message naming the year when the list of years does not offer it.
        assertTrue("the list of years offers " + nextYear, row < years.getCount());
        years.performItemClick(years.getAdapter().getView(row, null, years), row, years.getAdapter().getItemId(row));
        SweScreens.idle();
        // The picker's DatePicker field is read by reflection to check the chosen year and set the
        // day.
        DatePicker days = ReflectionHelpers.getField(picker, "mDatePicker");
        assertEquals(nextYear, days.getYear());
        // Calendar.DECEMBER is the zero-based month 11, as updateDate expects.
        days.updateDate(nextYear, Calendar.DECEMBER, 1);
        calendar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        recurrence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();

        shadowOf(edit).clickMenuItem(R.id.action_bar_done);
        // max(DateStart) formatted with '%Y' must equal next year, so the series runs past the new
        // year up to the chosen end.
        LoginFixture.waitFor(edit::isFinishing);

        // the series goes on into next year
        assertEquals(String.valueOf(nextYear),
                MainDbProvider.queryForString("SELECT strftime('%Y', max(DateStart)) FROM tblEvents WHERE Name = 'Monthly review'"));
    }

    /** A monthly meeting whose start is moved to another day once its recurrence is chosen. */
    @Test
    public void aMonthlyMeetingMovedToAnotherDayRepeatsOnThatDay() {
        EditEventActivity edit = newMonthlyReview();
        AlertDialog recurrence = dialog(edit, EditEventFragment.RECURRENCE_DIALOG);
        // The monthly type is accepted with its default range.
        recurrence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();

        // the start then moved to the 10th (the 11th if it was on the 10th) of the next month
        ReflectionHelpers.callInstanceMethod(edit.getWindow().getDecorView().getViewRootImpl(), "windowFocusChanged",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The editor's window gets focus by reflection, as the recurrence dialog's did in the
        // previous test, before the start date is tapped.
        SweScreens.idle();
        edit.findViewById(R.id.svm_event_edit_start_date).performClick();
        SweScreens.idle();
        DatePickerDialog picker = (DatePickerDialog) edit.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG_DATE_PICKER");
        DatePicker days = ReflectionHelpers.getField(picker, "mDatePicker");
        // 10 and 11 exist in every month, and the chosen day always differs from the current day
        // of the month, so the day really moves.
        int day = days.getDayOfMonth() == 10 ? 11 : 10;
        // getMonth is zero-based. For May (4), 4 / 11 = 0 keeps the year and (4 + 1) % 12 = 5
        // gives June. For December (11), 11 / 11 = 1 moves to next year and (11 + 1) % 12 = 0
        // gives January.
        days.updateDate(days.getYear() + days.getMonth() / 11, (days.getMonth() + 1) % 12, day);
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();

        shadowOf(edit).clickMenuItem(R.id.action_bar_done);
        // group_concat of the distinct '%d' values yields a single value only if every event
        // shares one day. Since day is 10 or 11, strftime's zero padding never differs from
        // String.valueOf(day).
        LoginFixture.waitFor(edit::isFinishing);

        // every event of the series falls on that day
        assertEquals(String.valueOf(day), MainDbProvider.queryForString(
                "SELECT group_concat(DISTINCT strftime('%d', DateStart)) FROM tblEvents WHERE Name = 'Monthly review'"));
    }
}
