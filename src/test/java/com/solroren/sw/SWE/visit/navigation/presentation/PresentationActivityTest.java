/*
 * Seeds three presentations, then checks the list, the launch of the tapped one and the visited
 * record. Presentation 1 runs today with no subject rows, 2 ended five days ago, and 3 runs today
 * but has a single subject row pointing at item 999; only 1 is expected on screen.
 */
package com.solroren.sw.SWE.visit.navigation.presentation;

import static com.solroren.sw.SWE.utils.SweScreens.nextStarted;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation.PresentationListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.module.content.ContentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Presentations as a visit activity: the visit lists the presentations running today for
 * its outlet (its own and those for every outlet), opens one in ContentActivity and records it as
 * visited in the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentationActivityTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void runningPresentationsOfTheOutletOpenAndCountAsVisited() {
        BizActivity visit = VisitScreens.open(PresentationFragment.class, "act_Presentation",
                "INSERT INTO tblPresentation (PresentationId, PresentationName, Comment, StartDate, EndDate, IsObligatory, Status) VALUES (1, 'New range', 'Shelf talk', julianday('now', '-1 day'), julianday('now', '+1 day'), 1, 2)",
                "INSERT INTO tblPresentation (PresentationId, PresentationName, Comment, StartDate, EndDate, IsObligatory, Status) VALUES (2, 'Ended promo', '', julianday('now', '-10 day'), julianday('now', '-5 day'), 0, 2)",
                "INSERT INTO tblPresentation (PresentationId, PresentationName, Comment, StartDate, EndDate, IsObligatory, Status) VALUES (3, 'Other outlet', '', julianday('now', '-1 day'), julianday('now', '+1 day'), 0, 2)",
                "INSERT INTO tblPresentationSubjects (PresentationId, ItemTypeId, ItemId, Status) VALUES (3, 0, '999', 2)");

        ListView list = visit.findViewById(R.id.mm_presentations_list);
        List<PresentationListModel> shown = rows(list);
        assertEquals(1, shown.size());
        assertEquals("New range", shown.get(0).name);

        // One tap both starts ContentActivity and writes the visited row; the test checks both
        // with no further step in between.
        tapRow(list, 0);
        Intent content = nextStarted();
        assertEquals(ContentActivity.class.getName(), content.getComponent().getClassName());
        // The presentation id travels as the string "1", not as a number, under the full
        // ContentActivity extra key.
        assertEquals("1", content.getStringExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID"));
        // The visited row is matched on this visit's card id from VisitScreens.visitId, on the
        // activity name and on the presentation id as text.
        assertEquals(1, MainDbProvider.queryForLong("SELECT count(*) FROM tblActivityVisited WHERE OlCard_Id=? "
                + "AND ActivityId='act_Presentation' AND ItemId='1'", VisitScreens.visitId()));
    }
}
