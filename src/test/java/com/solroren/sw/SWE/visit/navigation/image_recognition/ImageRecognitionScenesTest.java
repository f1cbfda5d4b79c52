/*
 * Robolectric test of the image-recognition page of a visit. It seeds two facing places, links FP1
 * to outlet 100 and FP2 to outlet 101, and opens the page. It then checks that only the outlet's
 * scene is listed with a zero photo count. Finally it taps that scene and checks that the scene
 * activity is started with the facing place id and the visit id. tearDown runs SweScreens.logOut
 * after each test.
 */
package com.solroren.sw.SWE.visit.navigation.image_recognition;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.nextStarted;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition.ImageRecognitionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Image recognition: the visit lists the scenes (facing places) of its outlet with their
 * photo counts, and a scene opens the scene screen for this visit.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageRecognitionScenesTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void theOutletsScenesOpenForTheVisit() {
        // FP1 is linked to Ol_id 100 and FP2 to Ol_id 101. Because the assertions below expect a
        // single row, the page must list only the facing places linked to the visit's outlet.
        BizActivity visit = VisitScreens.open(ImageRecognitionFragment.class, "act_ImageRecognition",
                "INSERT INTO tblFacingPlaces (FP_Id, FPType_Id, FP_LongName, FP_ShortName) VALUES ('FP1', 1, 'Main shelf', 'Shelf')",
                "INSERT INTO tblFacingPlaces (FP_Id, FPType_Id, FP_LongName, FP_ShortName) VALUES ('FP2', 1, 'Cooler', 'Cooler')",
                "INSERT INTO tblMSFacingLinks (Ol_id, FP_Id, MS_ID) VALUES (100, 'FP1', 1)",
                "INSERT INTO tblMSFacingLinks (Ol_id, FP_Id, MS_ID) VALUES (101, 'FP2', 1)");

        // The page is the fragment that VisitScreens.open placed in the activity's frame layout,
        // and its list is found by searching the page's view tree.
        Fragment page = visit.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        ListView list = findList(page.getView());
        List<ImageRecognitionModel> scenes = rows(list);
        assertEquals(1, scenes.size());
        assertEquals("Main shelf", scenes.get(0).name);
        // No photo rows are seeded, so the scene's count must start at 0.
        assertEquals(0, scenes.get(0).count);

        // Tapping row 0 starts the next activity, and nextStarted returns the intent of that start
        // so its target and extras can be checked.
        tapRow(list, 0);
        Intent scene = nextStarted();
        assertEquals(ImageRecognitionSceneActivity.class.getName(), scene.getComponent().getClassName());
        assertEquals("FP1", scene.getStringExtra(ImageRecognitionSceneActivity.EXTRA_MODEL_ID));
        // The default of -1 makes a missing extra fail the comparison instead of matching by
        // chance.
        assertEquals(VisitScreens.visitId(), scene.getLongExtra("KEY_OLCARD_ID", -1));
    }
}
