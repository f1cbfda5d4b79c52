/*
 * Checks how a comment template reaches the visit's comment. A visit is started, its menu opens
 * CommentActivity, and the template button opens the template pager for a result. Because
 * Robolectric does not carry results between activities, the test keeps the request intent and
 * hands the pager's result code and data back by hand. Finally, the saved text is read from the
 * working card.
 */
package com.solroren.sw.SWE.visit.navigation.comment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The visit's comment screen takes a comment template picked from the templates page and
 * saves it as the visit's comment.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitCommentTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void aPickedTemplateIsSavedAsTheVisitsComment() {
        // Both templates have status 2. ID 2, 'Manager absent', is later expected to be listed
        // first.
        TargetActivity visit = VisitScreens.startVisit(
                "INSERT INTO tblCommentTemplates (ID, Content, Status) VALUES (1, 'Shelf is empty', 2), (2, 'Manager absent', 2)");
        shadowOf(visit).clickMenuItem(R.id.ab_activity_comment);
        CommentActivity comment = SweScreens.follow(CommentActivity.class);

        comment.findViewById(R.id.template_button).performClick();
        // Peeks rather than pops, so the next follow call still finds the pager; the kept intent
        // is needed to deliver the result.
        Intent request = shadowOf(comment).peekNextStartedActivityForResult().intent;
        TemplateAndCommentViewPagerActivity pages = SweScreens.follow(TemplateAndCommentViewPagerActivity.class);
        ListView templates = null;
        // The pager's pages are searched by type. If no TemplatesFragment exists, templates stays
        // null and the check below fails.
        for (Fragment page : pages.getSupportFragmentManager().getFragments())
            if (page instanceof TemplatesFragment)
                templates = page.getView().findViewById(R.id.list_view_template_comments);
        assertEquals("Manager absent", templates.getAdapter().getItem(0));
        // Index 1 is 'Shelf is empty', since 'Manager absent' is at index 0.
        SweScreens.tapRow(templates, 1);
        // Delivers the pager's result to the comment screen, as returning from the pager would.
        shadowOf(comment).receiveResult(request, shadowOf(pages).getResultCode(), shadowOf(pages).getResultIntent());

        assertEquals("Shelf is empty", ((TextView) comment.findViewById(R.id.dialog_visit_comment_text)).getText().toString());
        shadowOf(comment).clickMenuItem(R.id.ab_action_bar_save);
        // The Edit=1 row is the working card from BizModel.create, so the comment must be saved on
        // that card.
        assertEquals("Shelf is empty", MainDbProvider.queryForString("SELECT Comments FROM tblOutletCardH WHERE Edit=1"));
    }
}
