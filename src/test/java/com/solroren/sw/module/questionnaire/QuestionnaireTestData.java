package com.solroren.sw.module.questionnaire;

import android.content.Context;
import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.testing.MainDbFixture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A main database holding a visit in edit and a questionnaire for its outlet with one question of
 * each type: page "General" (regular layout) with text, number, decimal, date, time, date and
 * time, single choice, multiple choice and yes/no questions; the text answer is required.
 */
public final class QuestionnaireTestData {

    public static final String DOCUMENT_ID = "{D0C00000-0000-4000-8000-000000000001}";
    public static final String DOCUMENT_NAME = "Shelf audit";
    public static final String SECTION_GENERAL = "{5EC00000-0000-4000-8000-000000000001}";

    public static final String ITEM_TEXT = "{17E00000-0000-4000-8000-000000000001}";
    public static final String ITEM_NUMBER = "{17E00000-0000-4000-8000-000000000002}";
    public static final String ITEM_DECIMAL = "{17E00000-0000-4000-8000-000000000003}";
    public static final String ITEM_DATE = "{17E00000-0000-4000-8000-000000000004}";
    public static final String ITEM_TIME = "{17E00000-0000-4000-8000-000000000005}";
    public static final String ITEM_DATE_TIME = "{17E00000-0000-4000-8000-000000000006}";
    public static final String ITEM_SINGLE = "{17E00000-0000-4000-8000-000000000007}";
    public static final String ITEM_MULTIPLE = "{17E00000-0000-4000-8000-000000000008}";
    public static final String ITEM_YES_NO = "{17E00000-0000-4000-8000-000000000009}";

    public static final long VISIT_ID = 7;
    public static final long OUTLET_ID = 100;
    public static final int CUST_ID = 1;

    private static final String COLOURS = "SELECT 'S_Red' v, 'RED' ec, '1' i, 1 s UNION ALL SELECT 'S_Green', 'GREEN', '2', 2 UNION ALL SELECT 'S_Blue', 'BLUE', '3', 3";

    private QuestionnaireTestData() {
    }

    /**
     * A fresh main database with a sales rep, the settings and the secure storage open.
     */
    public static void createDb() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsDbProvider.init(context);
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.sw.SWE.securestorage");
        SecureStorage.load(context, "app-password");
        MainDbFixture.create();
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUser (OrgStructureID, MobileModuleUserID, MobileModuleUserProfileID, Merch_id, MMMode) "
                + "VALUES ('{00000000-0000-0000-0000-000000000001}', '{00000000-0000-0000-0000-000000000003}', '{00000000-0000-0000-0000-000000000002}', 5, 0)");
        MainDbProvider.execSQL("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (480, '0')");
        // as a new login does: reset() would keep the mobile module mode an earlier test's
        // database left cached (a supervisor's opens the supervisor's questionnaire provider)
        Preferences.resetFull();
        UserPrefs.reset();
    }

    /**
     * The visit in edit at the outlet, and the questionnaire valid today for the outlet and its
     * customer.
     */
    public static void visitWithQuestionnaire() {
        MainDbProvider.execSQL("INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, Cust_Id, Merch_Id, OLCardDate, BeginTime) "
                + "VALUES (?, 1, ?, ?, 5, julianday('now', 'localtime'), julianday('now', 'localtime'))", VISIT_ID, OUTLET_ID, CUST_ID);
        for (String row : questionnaire()) {
            MainDbProvider.execSQL(row);
        }
    }

    /**
     * The rows of the questionnaire valid today for outlet 100 and customer 1: page "General"
     * with one question of each type; the page is valid only with the comment answered.
     */
    public static List<String> questionnaire() {
        List<String> rows = new ArrayList<>();
        rows.add("INSERT INTO tblDocuments (Document_Id, Name, Details, PassScore) VALUES (" + q(DOCUMENT_ID) + ", " + q(DOCUMENT_NAME) + ", 'Monthly shelf audit', 50)");
        rows.add("INSERT INTO tblQuestionnaireOnVisit (Document_Id, ValidFromDate, ValidToDate, IsObligatory, Type, Cycle, Destination) "
                + "VALUES (" + q(DOCUMENT_ID) + ", julianday('now', 'localtime', 'start of day', '-10 days'), julianday('now', 'localtime', 'start of day', '+10 days'), 1, 0, 1, 0)");
        rows.add("INSERT INTO tblDocumentSubjects (Document_Id, ItemTypeId, ItemId, OrgStructureId) VALUES (" + q(DOCUMENT_ID) + ", 0, '" + OUTLET_ID + "', '')");
        rows.add("INSERT INTO tblDocumentSubjects (Document_Id, ItemTypeId, ItemId, OrgStructureId) VALUES (" + q(DOCUMENT_ID) + ", 4, '" + CUST_ID + "', '')");

        rows.add(section(SECTION_GENERAL, "General", 1, 0));
        rows.add("UPDATE tblDocumentSections SET ValidateRuleExpr = " + q("SELECT EXISTS(SELECT 1 FROM tmpResponsesSingleD WHERE Item_Id = '"
                + ITEM_TEXT + "' AND length(ResponseValue) > 2)") + " WHERE Section_Id = " + q(SECTION_GENERAL));
        rows.add(item(ITEM_TEXT, SECTION_GENERAL, "Comment", 0, 0, 1, null,
                "SELECT '$BAD$' WHERE NOT EXISTS(SELECT 1 FROM tmpResponsesSingleD WHERE Item_Id = '" + ITEM_TEXT + "' AND length(ResponseValue) > 2 AND NOT ifnull(Deleted, 0))"));
        rows.add(item(ITEM_NUMBER, SECTION_GENERAL, "Facings", 1, 0, 2, null, null));
        rows.add(item(ITEM_DECIMAL, SECTION_GENERAL, "Shelf price", 2, 0, 3, null, null));
        rows.add(item(ITEM_DATE, SECTION_GENERAL, "Best before", 4, 2, 4, null, null));
        rows.add(item(ITEM_TIME, SECTION_GENERAL, "Delivery time", 5, 2, 5, null, null));
        rows.add(item(ITEM_DATE_TIME, SECTION_GENERAL, "Last delivery", 6, 2, 6, null, null));
        rows.add(item(ITEM_SINGLE, SECTION_GENERAL, "Main colour", 0, 1, 7, COLOURS, null));
        rows.add(item(ITEM_MULTIPLE, SECTION_GENERAL, "Colours present", 0, 6, 8, COLOURS, null));
        rows.add(item(ITEM_YES_NO, SECTION_GENERAL, "Promo display", 3, 3, 9, null, null));
        return rows;
    }

    public static String section(String sectionId, String name, int sortOrder, int groupingType) {
        return "INSERT INTO tblDocumentSections (Section_Id, Document_Id, Name, SortOrder, GroupingType, RandomQuestionsNumber, EnableCopy, ExitAllowed) "
                + "VALUES (" + q(sectionId) + ", " + q(DOCUMENT_ID) + ", " + q(name) + ", " + sortOrder + ", " + groupingType + ", 0, 1, 0)";
    }

    public static String item(String itemId, String sectionId, String caption, int valueType, int controlType, int sortOrder,
                              String listRule, String validateRule) {
        return "INSERT INTO tblDocumentItems (Item_Id, Section_Id, DisplayValue, ValueType, ControlType, TotalType, SortOrder, "
                + "UseContentCDB, UseContentMDB, ResponseFormat, ListRuleExpr, ValidateRuleExpr, IsReadOnly, UseResponseFromPreviousQuestionnaire) "
                + "VALUES (" + q(itemId) + ", " + q(sectionId) + ", " + q(caption) + ", " + valueType + ", " + controlType + ", 0, " + sortOrder
                + ", 0, 0, 0, " + q(listRule) + ", " + q(validateRule) + ", 0, 0)";
    }

    /** A SQL string literal (NULL for null). */
    private static String q(String value) {
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    /**
     * The intent the visit's questionnaire list opens the questionnaire with.
     */
    public static Intent visitIntent(Context context) {
        Intent intent = new Intent(context, QuestionnairePagerActivity.class);
        intent.putExtra("BUNDLE_KEY_VISIT_ID", VISIT_ID);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", DOCUMENT_ID);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_NAME", DOCUMENT_NAME);
        intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_DETAILS", "Monthly shelf audit");
        intent.putExtra("BUNDLE_KEY_DISTRIBUTION_AVAILABLE", false);
        intent.putExtra("BUNDLE_KEY_OUTLET_ID", OUTLET_ID);
        intent.putExtra("BUNDLE_KEY_ROUTE_ID", -1L);
        intent.putExtra("BUNDLE_KEY_CUSTOMER_ID", CUST_ID);
        intent.putExtra("BUNDLE_KEY_ACTIVITY_ID", "act_Questionnaire");
        return intent;
    }

    /**
     * The answer stored for the item in the working set, with its type prefix.
     */
    public static String answer(String itemId) {
        return MainDbProvider.queryForString("SELECT ResponseValue FROM tmpResponsesSingleD WHERE Item_Id = ? AND StepNumber = 1", itemId);
    }

    /**
     * The answer saved with the visit's questionnaire (the local save), with its type prefix.
     */
    public static String savedAnswer(String itemId) {
        return MainDbProvider.queryForString("SELECT ResponseValue FROM tblResponsesSingleD_E WHERE Item_Id = ? AND StepNumber = 1", itemId);
    }
}
