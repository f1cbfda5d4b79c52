/*
 * Robolectric tests that open the questionnaire pager from the places that start it and check what
 * it saves or shows. openFromVisit logs in with the questionnaire rows plus each test's own SQL,
 * taps the first row of the visit's questionnaire list and keeps the started pager in the static
 * mPager; other tests reach the pager from the outlet card or the main board's drawer and set
 * mPager themselves. The helpers widget, type, next and menu all act on mPager, so they work only
 * after a test has set it. Results are checked in the main database tables or in the pager's
 * views, and tearDown logs out after every test.
 */
package com.solroren.sw.module.questionnaire;

import static com.solroren.sw.module.questionnaire.QuestionnaireFillTest.find;
import static com.solroren.sw.module.questionnaire.QuestionnaireFillTest.idle;
import static com.solroren.sw.module.questionnaire.QuestionnaireTestData.DOCUMENT_ID;
import static com.solroren.sw.module.questionnaire.QuestionnaireTestData.ITEM_TEXT;
import static com.solroren.sw.module.questionnaire.QuestionnaireTestData.SECTION_GENERAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.SWE.main_board.NavigationMenuAdapter;
import com.solroren.sw.SWE.territory.TerritoryActivity;
import com.solroren.sw.SWE.territory.TerritoryOutletActivity;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.questionnaire.QuestionnaireFragment;
import com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedQRCodesActivity;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets.QuestionnaireLastVisitFragment;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTestData;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.questionnaire.pos_photo.QuestionnairePosContentActivity;
import com.solroren.sw.module.questionnaire.pos_photo.QuestionnairePosPhotoViewerActivity;
import com.solroren.sw.module.questionnaire.table_quest.QTableView;
import com.solroren.sw.module.questionnaire.widgets.QuestionnaireWidget;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableThreeStateCheckbox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The questionnaire pager's save rules (a required answer, the score), random pages, a saved
 * questionnaire reviewed, scanned codes and NFC tags, photo reports, the merchandiser's
 * questionnaires and table pages, each from the screen's caller in the program started by
 * SalesWorksApplication: the visit's questionnaire list, the outlet card, the main board's drawer,
 * a table page's row. The copy of answers is in QuestionnaireCopyTest.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnairePagerTest {

    /**
     * A second page and its question, which tests add next to the General page; their ids differ
     * from the shared section and item ids, so the shared rows stay untouched.
     */
    static final String SECTION_SECOND = "{5EC00000-0000-4000-8000-000000000002}";
    static final String ITEM_SECOND = "{17E00000-0000-4000-8000-000000000010}";

    /**
     * Static because the static helpers read it; each test overwrites it, and tearDown does not
     * clear it.
     */
    static QuestionnairePagerActivity mPager;

    @After
    public void tearDown() {
        // Ends the session so the next test's login does not run on top of this one.
        SweScreens.logOut();
    }

    @Test
    public void aRequiredAnswerLeftEmptyBlocksTheSaveAndTheScoreIsShownBeforeSaving() {
        // Adds page "Quiz" with sort order 2, after General's 1, and one question on it; the
        // updates set RandomQuestionsNumber to 1 and give that question a target value of 'yes',
        // which the score dialog later rates.
        openFromVisit(QuestionnaireTestData.section(SECTION_SECOND, "Quiz", 2, 0),
                QuestionnaireTestData.item(ITEM_SECOND, SECTION_SECOND, "Shelf clean", 0, 0, 1, null, null),
                "UPDATE tblDocumentSections SET RandomQuestionsNumber = 1 WHERE Section_Id = '" + SECTION_SECOND + "'",
                "UPDATE tblDocumentItems SET TargetValue = 'yes' WHERE Item_Id = '" + ITEM_SECOND + "'");
        // The Comment answer is still empty, and General's validate rule needs it longer than two
        // characters, so the save must be refused.
        menu(R.id.ab_action_bar_save);
        assertFalse(mPager.isFinishing());
        // Nothing has reached the local save table yet.
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblResponsesSingleD_E"));

        // "Ten facings" has eleven characters, which passes both the page rule and the Comment
        // item's own rule.
        type("Comment", "Ten facings");
        next();
        type("Shelf clean", "Yes");
        // With both pages answered, the save opens the score dialog instead of finishing the
        // pager.
        menu(R.id.ab_action_bar_save);
        // The score dialog is a DialogFragment found by its tag; its AlertDialog holds the score
        // views.
        androidx.appcompat.app.AlertDialog score = (androidx.appcompat.app.AlertDialog) ((DialogFragment) mPager
                .getSupportFragmentManager().findFragmentByTag("RQDialog.TAG")).getDialog();
        // Pass score 50 is the PassScore of the questionnaire's tblDocuments row.
        assertEquals("50", ((TextView) score.findViewById(R.id.questionnaire_rq_final_layout_score_pass)).getText().toString());
        assertEquals("100.00", ((TextView) score.findViewById(R.id.questionnaire_rq_final_layout_score_actual)).getText().toString());
        // Confirming the dialog is what finishes the pager and writes the answers.
        score.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mPager.isFinishing());
        // The saved value keeps the "S_" type prefix that the working table also uses.
        assertEquals("S_Ten facings", QuestionnaireTestData.savedAnswer(ITEM_TEXT));
    }

    @Test
    public void aRandomPageWithDividersOpensWithItsQuestion() {
        // Shelf and Stock have control type 5 and sort around Shelf clean (orders 1, 3 and 2);
        // with one random question the page must still show Shelf clean so the test can type into
        // it.
        openFromVisit(QuestionnaireTestData.section(SECTION_SECOND, "Quiz", 2, 0),
                QuestionnaireTestData.item("{17E00000-0000-4000-8000-000000000011}", SECTION_SECOND, "Shelf", 0, 5, 1, null, null),
                QuestionnaireTestData.item(ITEM_SECOND, SECTION_SECOND, "Shelf clean", 0, 0, 2, null, null),
                QuestionnaireTestData.item("{17E00000-0000-4000-8000-000000000012}", SECTION_SECOND, "Stock", 0, 5, 3, null, null),
                "UPDATE tblDocumentSections SET RandomQuestionsNumber = 1 WHERE Section_Id = '" + SECTION_SECOND + "'");
        type("Comment", "Ten facings");
        next();
        type("Shelf clean", "Yes");
        // Read from the working table tmpResponsesSingleD at step 1, because nothing has been
        // saved yet.
        assertEquals("S_Yes", MainDbProvider.queryForString(
                "SELECT ResponseValue FROM tmpResponsesSingleD WHERE Item_Id = ? AND StepNumber = 1", ITEM_SECOND));
    }

    @Test
    public void aSavedQuestionnaireIsReviewedFromTheOutletCard() {
        // Adds outlet 100, a visit 900 dated yesterday with Edit 0 and Draft 0, and its saved
        // response {R9} holding "S_Old comment" for the Comment question.
        List<String> rows = new ArrayList<>(QuestionnaireTestData.questionnaire());
        rows.add("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES (100, 'Corner shop', 'Corner', 'Main st. 1', 2)");
        rows.add("INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, Cust_Id, OLCardDate, BeginTime, QuickOrder, SyncStatus, Draft) "
                + "VALUES (900, 0, 100, 1, julianday('now', 'localtime', '-1 day'), julianday('now', 'localtime', '-1 day'), 0, 0, 0)");
        rows.add("INSERT INTO tblQuestionnaireResponse (Response_Id, Visit_Id, Draft) VALUES ('{R9}', 900, 0)");
        rows.add("INSERT INTO tblResponsesH (Response_Id, Document_Id) VALUES ('{R9}', '" + DOCUMENT_ID + "')");
        rows.add("INSERT INTO tblResponsesSingleD (Response_Id, Item_Id, ResponseValue, StepNumber) VALUES ('{R9}', '" + ITEM_TEXT + "', 'S_Old comment', 1)");
        SweScreens.logIn(rows.toArray(new String[0]));
        // The territory list's first row is outlet 100, whose tap opens the outlet card.
        TerritoryActivity territory = SweScreens.start(TerritoryActivity.class, new Intent(LoginFixture.app(), TerritoryActivity.class));
        SweScreens.tapRow(((ListViewEmpty) territory.findViewById(com.solroren.sw.SWE.R.id.frg_territory_list_view)).getListView(), 0);
        TerritoryOutletActivity card = SweScreens.follow(TerritoryOutletActivity.class);
        ((ViewPager) card.findViewById(com.solroren.sw.SWE.R.id.act_outlets_info_view_pager)).setCurrentItem(4, false);
        // Lets the card's pager, moved to index 4 without animation just above, attach that page's
        // fragments before they are searched.
        SweScreens.idle();
        // The last-visit page can sit inside child fragment managers, so lastVisitPage searches
        // them recursively.
        SweScreens.tapRow(SweScreens.findList(lastVisitPage(card.getSupportFragmentManager().getFragments()).getView()), 0);
        mPager = SweScreens.follow(QuestionnairePagerActivity.class);
        idle();

        // A reviewed questionnaire shows the stored value without its "S_" prefix, and the field
        // cannot be edited.
        EditText comment = find(widget("Comment"), EditText.class).get(0);
        assertEquals("Old comment", comment.getText().toString());
        assertFalse(comment.isEnabled());
    }

    @Test
    public void scannedCodesAndNfcTagsGoIntoTheQuestionnaire() {
        // Turns on the scan-code user option for profile {P} and stores one scanned code for the
        // questionnaire's document on activity 5.
        openFromVisit("INSERT INTO tblMobileModuleUserOptions (Option_Id, MobileModuleUserProfileID, Code, Value) VALUES (1, '{P}', 'ScanCodesVodafone', '1')",
                "INSERT INTO tblOutletCardScanCode_E (Scan_ID, OLCard_id, Activity_Id, ScanCodeType, ScanCode, Document_ID) VALUES ('{S1}', 1, 5, 1, '4820000000017', '" + DOCUMENT_ID + "')");
        menu(R.id.ab_scan_codes);
        // The scan-codes menu item starts the scanned codes screen for this document instead of
        // handling codes in the pager.
        Intent scan = SweScreens.nextStarted();
        assertEquals(ScannedQRCodesActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(DOCUMENT_ID, scan.getStringExtra("documentId"));

        // Deleting asks for confirmation first; only the positive button removes the stored codes.
        menu(R.id.ab_delete_scanned_codes);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblOutletCardScanCode_E"));

        // The NFC text goes to the focused answer field, so Comment is focused first.
        EditText comment = find(widget("Comment"), EditText.class).get(0);
        comment.requestFocus();
        mPager.onMessageReceive(new byte[]{0x05});
        // One tag byte 0x05 arrives in the field as "005".
        assertEquals("005", comment.getText().toString());
    }

    @Test
    public void thePhotoReportOfAPageOpensTheContentScreen() {
        // Marks General as a photo report page so its photo report menu item opens content.
        openFromVisit("UPDATE tblDocumentSections SET IsPhotoReport = 1 WHERE Section_Id = '" + SECTION_GENERAL + "'");
        menu(R.id.ab_questionnaire_photo_report);
        String responseId = MainDbProvider.queryForString("SELECT Response_Id FROM tmpQuestionnaireResponse");
        ContentActivity content = SweScreens.follow(ContentActivity.class);
        // The content entity id joins section id, response id and "1"; with response id R it reads
        // SECTION_GENERAL + R + "1".
        assertEquals(SECTION_GENERAL + responseId + "1", content.getIntent().getStringExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID"));
        // No scenes are stored, so the content pager has exactly one page.
        assertEquals(1, ((ViewPager) content.findViewById(com.solroren.sw.module.content.R.id.content_pager)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen
    public void thePhotoReportListsItsScenesWithTheirPhotosOnOneScreen() throws Exception {
        // recognition with the scene camera: the report lists its scenes, each with its photos
        openFromVisit("UPDATE tblDocumentSections SET IsPhotoReport = 1 WHERE Section_Id = '" + SECTION_GENERAL + "'",
                "INSERT INTO tblMobileModuleUserOptions (Option_Id, MobileModuleUserProfileID, Code, Value) VALUES (2, '{P}', 'ExternalSystemImageRecognition', '1')",
                "INSERT INTO tblMobileModuleUserOptions (Option_Id, MobileModuleUserProfileID, Code, Value) VALUES (3, '{P}', 'UseIRCamera', '1')");
        // Builds the same entity id the content screen will receive, so the scenes below belong to
        // this page's report.
        String entity = SECTION_GENERAL + MainDbProvider.queryForString("SELECT Response_Id FROM tmpQuestionnaireResponse") + "1";
        // For each scene A, B and C: a JPEG written to the app's files dir, the scene under the
        // entity, its file row pointing at the JPEG's URI with status 2 and ReadyToUse 1, and one
        // puzzle matrix cell at row 0, column 0.
        for (String scene : new String[]{"A", "B", "C"}) {
            File photo = new File(LoginFixture.app().getFilesDir(), scene + ".jpg");
            Files.write(photo.toPath(), ContentTestData.jpeg(0xFF11AA66));
            ContentTestData.scene(scene, "Scene " + scene, entity);
            MainDbProvider.execSQL("INSERT INTO tblContentFiles_E (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Status, ReadyToUse, LocalPath)"
                    + " VALUES (?, ?, ?, ?, 2, 1, ?)", "F" + scene, scene, photo.getName(), photo.getName(), Uri.fromFile(photo).toString());
            MainDbProvider.execSQL("INSERT INTO tblContentFilesPuzzleMatrix (ContentFileID, ContentRow, ContentColumn) VALUES (?, 0, 0)", "F" + scene);
        }
        menu(R.id.ab_questionnaire_photo_report);
        ContentActivity content = SweScreens.follow(ContentActivity.class);
        RecyclerView scenes = content.findViewById(com.solroren.sw.module.content.R.id.content_simple_list_view);
        // One list row per scene, all three laid out at once.
        assertEquals(3, scenes.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = scenes.getChildAt(i);
            RecyclerView photos = row.findViewById(com.solroren.sw.module.content.R.id.photo_matrix);
            // On the 360 by 640 dp screen set by Config, every scene row must end inside the list
            // and show a non-empty photo matrix of non-zero height.
            assertTrue(row.getBottom() <= scenes.getHeight() && photos.getChildCount() > 0 && photos.getHeight() > 0);
        }
    }

    @Test
    public void theMerchandiserFillsAQuestionnaireFromTheMainBoard() {
        List<String> rows = new ArrayList<>(QuestionnaireTestData.questionnaire());
        // Type 1 on the questionnaire on visit, plus the profile's screen detail that enables the
        // merchandiser questionnaires entry on the main board.
        rows.add("UPDATE tblQuestionnaireOnVisit SET Type = 1");
        rows.add("INSERT INTO tblMobileModuleUserProfilesScreenDetails (MobileModuleUserProfileID, DetailID, DetailName, "
                + "Group1Name, Group2Name, Group3Name, Value) VALUES ('{P}', 1, 'QuestionnairesForMerchandisers', 'StartPage', 'Content', 'General', 1)");
        SweScreens.logIn(rows.toArray(new String[0]));
        MainBoardActivity board = SweScreens.start(MainBoardActivity.class, new Intent(LoginFixture.app(), MainBoardActivity.class));
        // the user opens the drawer and taps the merchandiser's questionnaires
        DrawerLayout drawerLayout = find(board.getWindow().getDecorView(), DrawerLayout.class).get(0);
        drawerLayout.openDrawer(Gravity.LEFT, false);
        SweScreens.idle();
        for (ListView drawer : find(drawerLayout, ListView.class)) {
            for (int i = 0; drawer.getAdapter() != null && i < drawer.getAdapter().getCount(); i++) {
                Object entry = drawer.getAdapter().getItem(i);
                if (entry instanceof NavigationMenuAdapter.NavItem
                        && "QUESTIONNAIRESFORMERCHANDISERS".equals(((NavigationMenuAdapter.NavItem) entry).getTag())) {
                    drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                }
            }
        }
        // Advances the main looper by a second and forces the drawer's pending scroll, as next()
        // does for the pager, so the drawer settles and the chosen fragment is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        SweScreens.idle();
        ListView questionnaires = SweScreens.findList(board.getSupportFragmentManager().findFragmentByTag("QUESTIONNAIRESFORMERCHANDISERS").getView());
        // The one questionnaire in the rows is listed once.
        assertEquals(1, SweScreens.rows(questionnaires).size());
        SweScreens.tapRow(questionnaires, 0);
        mPager = SweScreens.follow(QuestionnairePagerActivity.class);
        idle();

        type("Comment", "Ten facings");
        menu(R.id.ab_action_bar_save);
        assertTrue(mPager.isFinishing());
        // This save writes to tblResponsesSingleD, not to tblResponsesSingleD_E used by the visit
        // save in the first test.
        assertEquals("S_Ten facings", MainDbProvider.queryForString("SELECT ResponseValue FROM tblResponsesSingleD WHERE Item_Id = ?", ITEM_TEXT));
    }

    @Test
    public void thePosPhotoOfATableRowOpensItsZoomViewer() {
        // Makes a 4x4 PNG and writes its bytes as uppercase hex for the SQL blob literal X'...';
        // %02X prints a negative byte unsigned, so the PNG's first byte 0x89 becomes "89".
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        StringBuilder hex = new StringBuilder();
        for (byte b : png.toByteArray()) {
            hex.append(String.format("%02X", b));
        }
        // a table page listing the outlet's equipment, one row a fridge with its photo
        openFromVisit("INSERT INTO tblPOSImages (POS_ID, POS_Image) VALUES (42, X'" + hex + "')",
                "INSERT INTO tblPOSGroups (POSGroup_Id, POSGroup_Name, POSCategory_ID) VALUES (1, 'Coolers', 1)",
                "INSERT INTO tblPOSTypes (POSType_Id, POSGroup_Id, POSType_Name) VALUES (1, 1, 'Fridge')",
                "INSERT INTO tblPOS (POS_Id, POSType_Id, POS_Name) VALUES (42, 1, 'Fridge 42')",
                "INSERT INTO tblDocumentBO (BO_Id, DisplayName, DBTableName, KeyFieldName, DisplayFieldName, Filter, ObjectType) "
                        + "VALUES (7, 'Equipment', 'tblPOS', 'POS_Id', 'POS_Name', '1', 2)",
                QuestionnaireTestData.section(SECTION_SECOND, "Equipment", 0, 1),
                "UPDATE tblDocumentSections SET BO_Id = 7 WHERE Section_Id = '" + SECTION_SECOND + "'",
                QuestionnaireTestData.item(ITEM_SECOND, SECTION_SECOND, "Condition", 0, 0, 1, null, null));
        // Tapping the product content of the first table row opens the POS content screen for that
        // row's equipment.
        find(mPager.getWindow().getDecorView(), QTableView.class).get(0).findViewById(R.id.questionnaire_product_content).performClick();
        QuestionnairePosContentActivity content = SweScreens.follow(QuestionnairePosContentActivity.class);
        idle();
        content.findViewById(R.id.questionnaire_pos_content).performClick();

        QuestionnairePosPhotoViewerActivity viewer = SweScreens.follow(QuestionnairePosPhotoViewerActivity.class);
        // 42 is the POS_Id of "Fridge 42" and the POS_ID of its stored image.
        assertEquals(42, viewer.getIntent().getIntExtra("QUESTIONNAIRE_POS_IMAGES_ID", 0));
        ImageView photo = viewer.findViewById(R.id.questionnaire_photo_slide_image_new);
        // Tapping the photo hides the action bar.
        photo.performClick();
        assertFalse(viewer.getSupportActionBar().isShowing());
    }

    @Test
    public void aTablePageWhoseQuestionHasAnApostropheGetsItsHeaderFilter() {
        // a table page after the general one, listing the outlet's equipment; its question's
        // caption holds an apostrophe
        openFromVisit("INSERT INTO tblPOSGroups (POSGroup_Id, POSGroup_Name, POSCategory_ID) VALUES (1, 'Coolers', 1)",
                "INSERT INTO tblPOSTypes (POSType_Id, POSGroup_Id, POSType_Name) VALUES (1, 1, 'Fridge')",
                "INSERT INTO tblPOS (POS_Id, POSType_Id, POS_Name) VALUES (42, 1, 'Fridge 42')",
                "INSERT INTO tblDocumentBO (BO_Id, DisplayName, DBTableName, KeyFieldName, DisplayFieldName, Filter, ObjectType) "
                        + "VALUES (7, 'Equipment', 'tblPOS', 'POS_Id', 'POS_Name', '1', 2)",
                QuestionnaireTestData.section(SECTION_SECOND, "Equipment", 2, 1),
                "UPDATE tblDocumentSections SET BO_Id = 7 WHERE Section_Id = '" + SECTION_SECOND + "'",
                QuestionnaireTestData.item(ITEM_SECOND, SECTION_SECOND, "Fridge's state", 0, 0, 1, null, null));
        // Equipment sorts after General (2 against 1), so Comment must pass General's rule before
        // Next moves on; q() doubles the caption's apostrophe, writing 'Fridge''s state' in the
        // SQL.
        type("Comment", "Ten facings");
        next();

        RecyclerView header = mPager.findViewById(R.id.svm_questionnaire_filter_header);
        // The filter header holds one entry for the table page's one question.
        assertEquals(1, header.getAdapter().getItemCount());
    }

    @Test
    public void aTableCheckboxTappedThroughItsStatesIsUnansweredAgain() {
        // a table page listing the outlet's equipment, its question a yes / no / no answer box
        openFromVisit("INSERT INTO tblPOSGroups (POSGroup_Id, POSGroup_Name, POSCategory_ID) VALUES (1, 'Coolers', 1)",
                "INSERT INTO tblPOSTypes (POSType_Id, POSGroup_Id, POSType_Name) VALUES (1, 1, 'Fridge')",
                "INSERT INTO tblPOS (POS_Id, POSType_Id, POS_Name) VALUES (42, 1, 'Fridge 42')",
                "INSERT INTO tblDocumentBO (BO_Id, DisplayName, DBTableName, KeyFieldName, DisplayFieldName, Filter, ObjectType) "
                        + "VALUES (7, 'Equipment', 'tblPOS', 'POS_Id', 'POS_Name', '1', 2)",
                QuestionnaireTestData.section(SECTION_SECOND, "Equipment", 0, 1),
                "UPDATE tblDocumentSections SET BO_Id = 7 WHERE Section_Id = '" + SECTION_SECOND + "'",
                QuestionnaireTestData.item(ITEM_SECOND, SECTION_SECOND, "Cleaned", 3, 3, 1, null, null));
        // Value type 3 with control type 3, as the General page's yes/no question uses, draws a
        // three-state checkbox in the table row.
        TableThreeStateCheckbox box = find(mPager.getWindow().getDecorView(), TableThreeStateCheckbox.class).get(0);
        View tap = box.findViewById(R.id.checkbox_item);

        // Each tap moves the value along: null, then "true", then "false", then null again.
        tap.performClick();
        assertEquals("true", box.getValue());
        tap.performClick();
        assertEquals("false", box.getValue());
        tap.performClick();
        assertNull(box.getValue());
    }

    /**
     * Logs in, starts a visit at outlet 100 holding the questionnaire (and the rows given) and
     * taps it in the visit's questionnaire list.
     */
    static void openFromVisit(String... sql) {
        // Activity 5 named act_Questionnaire and preference 480 as the visit needs; the user takes
        // customer 1, which the questionnaire rows list as a subject with ItemTypeId 4.
        List<String> rows = new ArrayList<>(Arrays.asList(
                "INSERT INTO tblActivities (Activity_Id, Name) VALUES (5, 'act_Questionnaire')",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (480, '0')",
                // the visit takes the rep's customer, a subject of the questionnaire
                "INSERT INTO tblCustomers (Cust_Id, Cust_Name) VALUES (1, 'Distributor')",
                "UPDATE tblMobileModuleUser SET Cust_Id = 1"));
        rows.addAll(QuestionnaireTestData.questionnaire());
        // The test's SQL runs after the questionnaire rows, so its UPDATEs can target the sections
        // and items those rows insert.
        rows.addAll(Arrays.asList(sql));
        BizActivity visit = VisitScreens.open(QuestionnaireFragment.class, "act_Questionnaire", rows.toArray(new String[0]));
        // The visit's questionnaire list is in the fragment placed in activity_frame_layout.
        ListView list = SweScreens.findList(visit.getSupportFragmentManager()
                .findFragmentById(com.solroren.sw.SWE.R.id.activity_frame_layout).getView());
        // The first row opens the questionnaire, and the pager that starts becomes mPager.
        SweScreens.tapRow(list, 0);
        mPager = SweScreens.follow(QuestionnairePagerActivity.class);
        idle();
    }

    /**
     * Depth-first search for the first QuestionnaireLastVisitFragment; it descends only into added
     * fragments, because a child fragment manager is unavailable before a fragment is attached; it
     * returns null when none is found.
     */
    private static Fragment lastVisitPage(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            Fragment found = fragment instanceof QuestionnaireLastVisitFragment ? fragment
                    : fragment.isAdded() ? lastVisitPage(fragment.getChildFragmentManager().getFragments()) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first widget whose caption matches exactly; the AssertionError names the missing
     * caption so a failing test shows which question it was.
     */
    static QuestionnaireWidget widget(String caption) {
        for (QuestionnaireWidget widget : find(mPager.getWindow().getDecorView(), QuestionnaireWidget.class)) {
            if (caption.equals(widget.getCaption())) {
                return widget;
            }
        }
        throw new AssertionError("no question " + caption);
    }

    /**
     * Fires the field's focus listener with focus gained before the text changes, as a tap would,
     * then idles so the work the change posts runs.
     */
    static void type(String caption, String text) {
        EditText field = find(widget(caption), EditText.class).get(0);
        field.getOnFocusChangeListener().onFocusChange(field, true);
        field.setText(text);
        idle();
    }

    /** Taps Next; the pager's page scroll settles (a frame Robolectric does not draw). */
    static void next() {
        mPager.findViewById(R.id.svm_questionnaire_pager_next).performClick();
        // The Next tap posts the page scroll; advancing a second and calling computeScroll
        // finishes it, so the new page's widgets can be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        find(mPager.getWindow().getDecorView(), ViewPager.class).get(0).computeScroll();
        idle();
    }

    /**
     * Calls the pager fragment's onMenuItemClick with a RoboMenuItem of the id, bypassing the
     * action bar, then idles so posted work such as dialogs and saves finishes.
     */
    static void menu(int itemId) {
        ((QuestionnairePagerFragment) mPager.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout))
                .onMenuItemClick(new RoboMenuItem(itemId));
        idle();
    }
}
