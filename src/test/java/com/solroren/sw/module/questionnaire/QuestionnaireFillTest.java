/*
 * Opens QuestionnairePagerActivity from a visit on a freshly created test database and answers
 * each kind of question through its widget: text, number, decimal, date, time, date and time,
 * single choice, multiple choice and yes/no. It checks each answer as a typed string, then saves
 * through the pager fragment's menu. A second test checks that a quick double tap on a date opens
 * one picker. The idle and find helpers are static and are also used by the copy test: idle waits
 * on the main looper and on both thread pools the screens use, and find walks a view tree.
 */
package com.solroren.sw.module.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.questionnaire.widgets.DateInputWidget;
import com.solroren.sw.module.questionnaire.widgets.DateTimeInputWidget;
import com.solroren.sw.module.questionnaire.widgets.QuestionnaireWidget;
import com.solroren.sw.module.questionnaire.widgets.TimeInputWidget;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Filling a questionnaire opened from a visit: every question type answered
 * through its widget, then saved with the visit's questionnaires.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = QuestionnaireTestApplication.class)
public class QuestionnaireFillTest {

    /**
     * Set by open() in each test, and read by every helper that looks up views or fragments.
     */
    private QuestionnairePagerActivity mActivity;

    @Before
    public void setUp() {
        // Each test gets a new database with a visit that carries the questionnaire.
        QuestionnaireTestData.createDb();
        QuestionnaireTestData.visitWithQuestionnaire();
    }

    @After
    public void tearDown() {
        // Closes the database after every test.
        MainDbFixture.close();
    }

    @Test
    public void everyQuestionTypeIsAnsweredAndSavedWithTheVisit() {
        open();

        type("Comment", "Ten facings");
        type("Facings", "12");
        type("Shelf price", "3.5");
        ((DateInputWidget) widget("Best before")).onDateSet(null, 2024, 0, 15);
        ((TimeInputWidget) widget("Delivery time")).onTimeSet(null, 9, 30);
        DateTimeInputWidget lastDelivery = (DateTimeInputWidget) widget("Last delivery");
        // Month 1 is February; with the time set next, the stored answer is "T_03.02.2024 17:05".
        lastDelivery.onDateSet(null, 2024, 1, 3);
        lastDelivery.onTimeSet(null, 17, 5);
        choose("Main colour", "Green");
        // Rows 0 and 2 are stored as "Red;Blue;", with a semicolon after each entry.
        chooseSeveral("Colours present", 0, 2);
        choose("Promo display", "Yes");

        // Each stored answer carries a type prefix: S_ for text and choice, I_ for whole numbers,
        // D_ for decimals, T_ for date and time, B_ for yes/no.
        assertEquals("S_Ten facings", QuestionnaireTestData.answer(QuestionnaireTestData.ITEM_TEXT));
        assertEquals("I_12", QuestionnaireTestData.answer(QuestionnaireTestData.ITEM_NUMBER));
        assertEquals("D_3.5", QuestionnaireTestData.answer(QuestionnaireTestData.ITEM_DECIMAL));
        assertEquals("T_15.01.2024", QuestionnaireTestData.answer(QuestionnaireTestData.ITEM_DATE));
        assertEquals("T_09:30", QuestionnaireTestData.answer(QuestionnaireTestData.ITEM_TIME));
        assertEquals("T_03.02.2024 17:05", QuestionnaireTestData.answer(QuestionnaireTestData.ITEM_DATE_TIME));
        assertEquals("S_Green", QuestionnaireTestData.answer(QuestionnaireTestData.ITEM_SINGLE));
        assertEquals("S_Red;Blue;", QuestionnaireTestData.answer(QuestionnaireTestData.ITEM_MULTIPLE));
        assertEquals("B_true", QuestionnaireTestData.answer(QuestionnaireTestData.ITEM_YES_NO));

        // Saving finishes the activity, copies the answers into the saved responses and sets Draft
        // to 0.
        menu(R.id.ab_action_bar_save);

        assertTrue(mActivity.isFinishing());
        assertEquals("S_Ten facings", QuestionnaireTestData.savedAnswer(QuestionnaireTestData.ITEM_TEXT));
        assertEquals("S_Green", QuestionnaireTestData.savedAnswer(QuestionnaireTestData.ITEM_SINGLE));
        assertEquals(0, MainDbProvider.queryForInt("SELECT Draft FROM tmpQuestionnaireResponse"));
    }

    @Test
    public void aQuickDoubleTapOnADateOpensOnePicker() {
        open();

        View date = widget("Best before").findViewById(R.id.questionnaire_base_date_input_value);
        // Both clicks happen before the looper runs, so the test expects only one date-picker
        // fragment from the two taps.
        date.performClick();
        date.performClick();
        idle();

        int pickers = 0;
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (DateTimeInputWidget.DIALOG_TAG_DATE_PICKER.equals(fragment.getTag())) {
                pickers++;
            }
        }
        assertEquals(1, pickers);
    }

    private void open() {
        // setup() takes the activity through create, start and resume. The idle afterwards waits
        // for the pages to load.
        mActivity = Robolectric.buildActivity(QuestionnairePagerActivity.class,
                QuestionnaireTestData.visitIntent(RuntimeEnvironment.getApplication())).setup().get();
        idle();
    }

    private QuestionnaireWidget widget(String caption) {
        // The first widget whose caption matches is returned. Having none fails the test.
        for (QuestionnaireWidget widget : find(mActivity.getWindow().getDecorView(), QuestionnaireWidget.class)) {
            if (caption.equals(widget.getCaption())) {
                return widget;
            }
        }
        throw new AssertionError("no question " + caption);
    }

    /**
     * Types into the question's field as the user does: the field takes the focus, then the text.
     */
    private void type(String caption, String text) {
        EditText field = find(widget(caption), EditText.class).get(0);
        // The field's own focus listener is called directly, with hasFocus true, before the text
        // is set.
        field.getOnFocusChangeListener().onFocusChange(field, true);
        field.setText(text);
        idle();
    }

    private void choose(String caption, String entry) {
        Spinner spinner = find(widget(caption), Spinner.class).get(0);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Each entry's row view is built from the adapter and matched by its text1 text.
            TextView text = spinner.getAdapter().getView(i, null, spinner).findViewById(android.R.id.text1);
            if (entry.contentEquals(text.getText())) {
                spinner.setSelection(i);
                // The selection listener is called by hand, with the index passed as both position
                // and id, so the widget receives the choice at once.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /**
     * Opens the question's choice list, ticks the rows and confirms.
     */
    private void chooseSeveral(String caption, int... rows) {
        QuestionnaireWidget widget = widget(caption);
        widget.findViewById(R.id.widget_multiple_choice).performClick();
        idle();
        // The latest dialog is the choice list that the widget's click opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class).get(0);
        for (int row : rows) {
            // Taps each row's view built from the adapter, in the order given.
            list.getAdapter().getView(row, null, list).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void menu(int itemId) {
        // Sends a menu item with the given id straight to the pager fragment's menu handler,
        // without an action bar.
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        ((QuestionnairePagerFragment) fragment).onMenuItemClick(new RoboMenuItem(itemId));
        idle();
    }

    /**
     * Runs the main looper until the background loads (the screens' async tasks and the sections
     * navigator's refresh) have ended and posted their results.
     */
    static void idle() {
        // AsyncTask's shared pool runs the screens' async tasks. Its active count and queue show
        // whether any are still pending.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        LoginFixture.waitFor(() -> {
            // Read on every poll, because SectionsNavigator's pool may still be null before the
            // first refresh creates it.
            ThreadPoolExecutor refresh = ReflectionHelpers.getStaticField(SectionsNavigator.class, "THREAD_POOL");
            // Idle only when the main looper has nothing due and both pools are empty and not
            // running anything. A task that finishes later may still post work, so all three are
            // checked together.
            return shadowOf(Looper.getMainLooper()).isIdle() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                    && (refresh == null || refresh.getActiveCount() == 0 && refresh.getQueue().isEmpty());
        });
    }

    /**
     * Returns the matches in depth-first order, with the root itself first if it matches.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    /**
     * Recurses into the children of each ViewGroup, in child order, and checks each view against
     * the type before its children.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }
}
