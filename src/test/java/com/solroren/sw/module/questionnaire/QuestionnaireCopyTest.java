/*
 * Checks that the pager's copy dialog fills a page with the answers of a page filled earlier. The
 * test opens a questionnaire with a second section and item, and gives both text items the same
 * external code. It answers the first page, moves to the second, picks the first page in the
 * dialog's list and confirms. The copied answer is then read from the database. Setup, typing and
 * idling come from the pager and fill tests' static helpers, and the user is logged out after each
 * test.
 */
package com.solroren.sw.module.questionnaire;

import static com.solroren.sw.module.questionnaire.QuestionnaireFillTest.find;
import static com.solroren.sw.module.questionnaire.QuestionnaireFillTest.idle;
import static com.solroren.sw.module.questionnaire.QuestionnairePagerTest.ITEM_SECOND;
import static com.solroren.sw.module.questionnaire.QuestionnairePagerTest.SECTION_SECOND;
import static com.solroren.sw.module.questionnaire.QuestionnairePagerTest.mPager;
import static com.solroren.sw.module.questionnaire.QuestionnairePagerTest.menu;
import static com.solroren.sw.module.questionnaire.QuestionnairePagerTest.next;
import static com.solroren.sw.module.questionnaire.QuestionnairePagerTest.openFromVisit;
import static com.solroren.sw.module.questionnaire.QuestionnairePagerTest.type;
import static com.solroren.sw.module.questionnaire.QuestionnaireTestData.ITEM_TEXT;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.SWE.utils.SweScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A page copies the answers of a page filled before it, through the pager's copy dialog; the
 * items are paired by external code.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireCopyTest {

    @After
    public void tearDown() {
        // Logs out after each test.
        SweScreens.logOut();
    }

    @Test
    public void answersAreCopiedFromAnotherPage() {
        // Both items get the same ExternalCode, so the copy pairs the second page's item with the
        // first page's comment.
        openFromVisit(QuestionnaireTestData.section(SECTION_SECOND, "Second shelf", 2, 0),
                QuestionnaireTestData.item(ITEM_SECOND, SECTION_SECOND, "Second comment", 0, 0, 1, null, null),
                "UPDATE tblDocumentItems SET ExternalCode = 'CMT' WHERE Item_Id IN ('" + ITEM_TEXT + "', '" + ITEM_SECOND + "')");
        // The first page is answered before moving to the second, so the second page has a filled
        // page to copy from.
        type("Comment", "Ten facings");
        next();

        menu(R.id.questionnaire_copy_page);
        Dialog dialog = ((DialogFragment) mPager.getSupportFragmentManager()
                .findFragmentByTag("QuestionnaireCopyDialogFragment")).getDialog();
        RecyclerView pages = find(dialog.getWindow().getDecorView(), RecyclerView.class).get(0);
        // The first row of the dialog's list is taken as the page to copy from.
        pages.getChildAt(0).performClick();
        dialog.findViewById(R.id.frg_questionnaire_copy_ok_button).performClick();
        idle();
        // The copied answer is stored with the same "S_" text form as an answer typed by hand.
        assertEquals("S_Ten facings", QuestionnaireTestData.answer(ITEM_SECOND));
    }
}
