/*
 * Checks that starting a visit's content from an edited visit card opens NewVisitPhotoActivity
 * with two ContentFragment pages. The first page holds the visit-start photos and the second the
 * visit-end photos, each with its own option-driven limit. Setup builds the content database, sets
 * both limits and inserts the card; teardown closes the main database.
 */
package com.solroren.sw.SWE.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.utils.VisitUtils;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTestData;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The visit's photos, opened from the visit's menu, page the photos of the visit's start
 * and of its end, each page bound to the visit card, open for new photos while the visit is being
 * edited and limited to the user's count for its page.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitPhotoPagerTest {
    /**
     * The card id is both the visit card row and the entity id each page is expected to carry, as
     * a string.
     */
    private static final long OL_CARD_ID = 1001;

    @Before
    public void setUp() {
        ContentTestData.createDb();
        // These option values are the per-page limits the test expects: 3 for the start page and 2
        // for the end page.
        ContentTestData.option("MaxCountOfPhotosOnVisitStart", 3);
        ContentTestData.option("MaxCountOfPhotosOnVisitEnd", 2);
        // Edit = 1 on this card is what the ADD_ABILITY assertions below rely on.
        MainDbProvider.execSQL("INSERT INTO tblOutletCardH(OLCard_Id, Edit, OL_Id) VALUES (?, 1, 10)", OL_CARD_ID);
        CoreApplication.getApplication().setProcessCheckerObject(); // as after the login
    }

    @After
    public void tearDown() {
        // Closes the main database that ContentTestData.createDb opened.
        MainDbFixture.close();
    }

    @Test
    public void theVisitOpensItsStartAndEndPhotos() {
        // A plain Activity serves as host; startVisitContent only starts an intent, which the
        // shadow records.
        Activity visit = Robolectric.buildActivity(Activity.class).setup().get();
        VisitUtils.startVisitContent(visit, OL_CARD_ID);
        Intent intent = shadowOf(visit).getNextStartedActivity();
        assertEquals(NewVisitPhotoActivity.class.getName(), intent.getComponent().getClassName());

        NewVisitPhotoActivity photos = Robolectric.buildActivity(NewVisitPhotoActivity.class, intent).setup().get();
        // Runs the work posted to the main looper before tabs and fragments are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((TabLayout) photos.findViewById(R.id.new_visit_photo_tabs)).getTabCount());

        List<ContentFragment> pages = new ArrayList<>();
        // Only ContentFragment instances are kept, in the fragment manager's order, which is
        // expected to be the start page and then the end page.
        for (Fragment fragment : photos.getSupportFragmentManager().getFragments())
            if (fragment instanceof ContentFragment)
                pages.add((ContentFragment) fragment);
        assertEquals(2, pages.size());
        // types and limits are indexed by page position: page 0 is VisitStart with 3, page 1 is
        // VisitEnd with 2.
        int[] types = {ContentTypes.VisitStart.getValue(), ContentTypes.VisitEnd.getValue()};
        int[] limits = {3, 2};
        for (int i = 0; i < 2; i++) {
            // The argument keys are the literal strings shown, not constants.
            EntityArg entity = pages.get(i).getArguments().getParcelable("ContentFragment.BUNDLE_ENTITY_CONFIG_ID");
            assertEquals(String.valueOf(OL_CARD_ID), entity.mEntityId);
            assertEquals(types[i], entity.getEntityType());
            assertTrue(pages.get(i).getArguments().getBoolean("ContentFragment.ADD_ABILITY"));
            assertEquals(limits[i], pages.get(i).getArguments().getInt("ContentFragment.PHOTOS_OF_THE_VISIT_LIMIT"));
        }
    }
}
