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

/**
 * Job 2 (merchandising): the visit lists the outlet's facing places with the standards running
 * today under each, and a standard opens its evaluation screen for that facing place, where a
 * general evaluation is recorded for the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchandisingStandardsTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void aStandardOfTheOutletsFacingPlaceOpens() {
        BizActivity visit = VisitScreens.open(MerchendisingFragment.class, "act_Merchandising",
                "INSERT INTO tblFacingPlaceTypes (FPType_Id, FPType_ShortName) VALUES (1, 'Shelves')",
                "INSERT INTO tblFacingPlaces (FP_Id, FPType_Id, FP_LongName, FP_ShortName) VALUES ('FP1', 1, 'Main shelf', 'Shelf')",
                "INSERT INTO tblMerchandisingStandards (MS_Id, MSShortName, Begin_Time, End_Time, Description) VALUES (1, 'Cola standard', julianday('now', '-1 day'), julianday('now', '+1 day'), 'Two rows of cola')",
                "INSERT INTO tblEvaluationUnits (EU_Id, ShortName, DataType) VALUES (1, 'Two rows', 2)",
                "INSERT INTO tblFacingPlacesMSEvaluationUnitLinks (FP_Id, MS_Id, EU_Id, TargetType, Required) VALUES ('FP1', 1, 1, 0, 0)",
                "INSERT INTO tblMSFacingLinks (Ol_id, FP_Id, MS_ID) VALUES (100, 'FP1', 1)");

        RecyclerView list = visit.findViewById(R.id.merchandising_list);
        // the facing place, then its standard
        assertEquals(2, list.getAdapter().getItemCount());
        // laid out on the screen with both rows
        assertTrue(list.getHeight() > 0);
        assertEquals(2, list.getChildCount());

        list.getChildAt(1).performClick();
        Intent standard = nextStarted();
        assertEquals(MerchStandardActivity.class.getName(), standard.getComponent().getClassName());
        assertEquals("FP1", standard.getStringExtra("MerchendisingFragment.FACING_PLACE_ID"));
        assertEquals(1, standard.getIntExtra("MerchendisingFragment.STANDARD_ID", -1));

        // its general evaluation: the yes/no box, ticked, is stored for the visit
        MerchStandardActivity evaluation = SweScreens.start(MerchStandardActivity.class, standard);
        ListView evaluations = evaluation.findViewById(R.id.merchandising_list);
        assertTrue(evaluations.getHeight() > 0);
        View row = evaluations.getChildAt(0);
        assertEquals("Two rows", ((TextView) row.findViewById(R.id.evaluation_label)).getText().toString());
        row.findViewById(R.id.id_dialog_checkbox_value).performClick();
        assertEquals("1", MainDbProvider.queryForString("SELECT ResultValue FROM tblMSCommonResult_E WHERE MS_ID = 1 AND FP_Id = 'FP1' AND Eu_Id = 1"));
    }
}
