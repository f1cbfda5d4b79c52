/*
 * Robolectric test of the merchandising page. STANDARD_OF_FP1 seeds facing place FP1 at outlet
 * 100. FP1 carries a standard running from yesterday to tomorrow, with one evaluation unit of
 * DataType 2. The first test checks that the list shows the facing place and its standard, that
 * tapping the standard starts MerchStandardActivity with both ids, and that ticking the unit's
 * checkbox there stores "1". The second test adds a user option and a saved visit from seven days
 * ago holding a common and an object result. It checks that opening the standard copies both
 * results into the current visit's working tables.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising;

import static com.solroren.sw.SWE.utils.SweScreens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Merchandising: the visit lists the outlet's facing places with the standards running
 * today under each, and a standard opens its evaluation screen for that facing place, where a
 * general evaluation is recorded for the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchandisingStandardsTest {

    /**
     * These seed rows are shared by both tests. The julianday bounds around now keep the standard
     * running on any test day.
     */
    private static final String[] STANDARD_OF_FP1 = {
            "INSERT INTO tblFacingPlaceTypes (FPType_Id, FPType_ShortName) VALUES (1, 'Shelves')",
            "INSERT INTO tblFacingPlaces (FP_Id, FPType_Id, FP_LongName, FP_ShortName) VALUES ('FP1', 1, 'Main shelf', 'Shelf')",
            "INSERT INTO tblMerchandisingStandards (MS_Id, MSShortName, Begin_Time, End_Time, Description) VALUES (1, 'Cola standard', julianday('now', '-1 day'), julianday('now', '+1 day'), 'Two rows of cola')",
            "INSERT INTO tblEvaluationUnits (EU_Id, ShortName, DataType) VALUES (1, 'Two rows', 2)",
            "INSERT INTO tblFacingPlacesMSEvaluationUnitLinks (FP_Id, MS_Id, EU_Id, TargetType, Required) VALUES ('FP1', 1, 1, 0, 0)",
            "INSERT INTO tblMSFacingLinks (Ol_id, FP_Id, MS_ID) VALUES (100, 'FP1', 1)"};

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void aStandardOfTheOutletsFacingPlaceOpens() {
        // The array is passed as the varargs of seed rows.
        BizActivity visit = VisitScreens.open(MerchendisingFragment.class, "act_Merchandising", STANDARD_OF_FP1);

        RecyclerView list = visit.findViewById(R.id.merchandising_list);
        // the facing place, then its standard
        assertEquals(2, list.getAdapter().getItemCount());
        // laid out on the screen with both rows
        assertTrue(list.getHeight() > 0);
        // Two children means both adapter items were laid out as views, which getChildAt(1) below
        // relies on.
        assertEquals(2, list.getChildCount());

        // Child 1 is the standard row, since the facing place comes first.
        list.getChildAt(1).performClick();
        Intent standard = nextStarted();
        assertEquals(MerchStandardActivity.class.getName(), standard.getComponent().getClassName());
        assertEquals("FP1", standard.getStringExtra("MerchendisingFragment.FACING_PLACE_ID"));
        // The default of -1 makes a missing standard id fail.
        assertEquals(1, standard.getIntExtra("MerchendisingFragment.STANDARD_ID", -1));

        // its general evaluation: the yes/no box, ticked, is stored for the visit
        MerchStandardActivity evaluation = SweScreens.start(MerchStandardActivity.class, standard);
        ListView evaluations = evaluation.findViewById(R.id.merchandising_list);
        // A height above 0 means the evaluation list was laid out, so getChildAt(0) returns a real
        // row.
        assertTrue(evaluations.getHeight() > 0);
        View row = evaluations.getChildAt(0);
        assertEquals("Two rows", ((TextView) row.findViewById(R.id.evaluation_label)).getText().toString());
        row.findViewById(R.id.id_dialog_checkbox_value).performClick();
        // The query does not filter by visit, because in this test the current visit is the only
        // one writing results.
        assertEquals("1", MainDbProvider.queryForString("SELECT ResultValue FROM tblMSCommonResult_E WHERE MS_ID = 1 AND FP_Id = 'FP1' AND Eu_Id = 1"));
    }

    @Test
    public void theLastVisitsCommonAndObjectResultsAreBothCopied() {
        // The shared array is copied into a new list, so the other test still sees the original
        // rows.
        List<String> rows = new ArrayList<>(Arrays.asList(STANDARD_OF_FP1));
        rows.add("INSERT INTO tblMobileModuleUserOptions (Option_Id, MobileModuleUserProfileID, Code, Value) VALUES (1, '{P}', 'FillMerchandisingWithDataFromLastVisit', 1)");
        // the outlet's last saved visit, with a general and an object result of the standard
        rows.add("INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, OLCardDate, BeginTime) VALUES (900001, 0, 100, julianday('now', '-7 days'), julianday('now', '-7 days'))");
        // Both result rows point at OLCard_Id 900001, the earlier header seeded above.
        rows.add("INSERT INTO tblMSCommonResult (OLCard_Id, MS_ID, FP_Id, Eu_Id, ResultValue, Status, Edit) VALUES (900001, 1, 'FP1', 1, '1', 2, 0)");
        rows.add("INSERT INTO tblMSObjectResult (OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_id, ResultValue, Status, Edit) VALUES (900001, 1, 'FP1', 1, 3, '5', '4', 2, 0)");
        // The list is turned back into the String[] that open takes.
        BizActivity visit = VisitScreens.open(MerchendisingFragment.class, "act_Merchandising", rows.toArray(new String[0]));

        RecyclerView list = visit.findViewById(R.id.merchandising_list);
        list.getChildAt(1).performClick();
        // The activity is only started and nothing is clicked. The copied values must therefore
        // come from opening the standard.
        SweScreens.start(MerchStandardActivity.class, nextStarted());

        // Filtering by the current visit id keeps the seeded rows of 900001 from matching. Only
        // copies made for this visit count.
        assertEquals("1", MainDbProvider.queryForString("SELECT ResultValue FROM tblMSCommonResult_E WHERE OLCard_Id = ? AND MS_ID = 1 AND FP_Id = 'FP1' AND Eu_Id = 1", VisitScreens.visitId()));
        assertEquals("4", MainDbProvider.queryForString("SELECT ResultValue FROM tblMSObjectResult_E WHERE OLCard_Id = ? AND MS_ID = 1 AND FP_Id = 'FP1' AND Object_id = '5'", VisitScreens.visitId()));
    }
}
