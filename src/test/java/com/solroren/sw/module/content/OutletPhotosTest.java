/*
 * Opens OutletContentActivity for outlet 42 with the PhotoForOutlet option on and one downloaded
 * photo already in the main tables, then takes a photo with ContentScreenTest's helpers. The group
 * must list the old photo, then both. Saving through the menu finishes the screen and leaves both
 * files in tblContentFiles with Status 2.
 */
package com.solroren.sw.module.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.module.content.widget.OutletContentActivity;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The outlet's photos, opened as the outlet card's content button opens them
 * for an outlet the user may edit: the photos the outlet has are listed, a new one is taken, and
 * saving keeps it with the outlet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class OutletPhotosTest {

    /**
     * Bound to entity 42 below, the same outlet id that createIntent is given.
     */
    private static final String CONTENT_ID = "{C0000000-0000-0000-0000-0000000000D1}";
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ContentTestData.createDb();
        // The option is inserted before the screen opens.
        ContentTestData.option("PhotoForOutlet", 1);
        // A photo the outlet already has.
        ContentTestData.content(CONTENT_ID, "Facade", ContentTypes.OutletImages.getValue(), "42", 1);
        // A ready download row (transferDirection 0, state 0) with a hash and a dated unique name.
        ContentTestData.file("{F0000000-0000-0000-0000-0000000000D1}", CONTENT_ID, "facade.jpg", "20240101/facade.jpg",
                "0123456789abcdef0123456789abcdef", true, 0, "/nowhere/facade.jpg");
    }

    @After
    public void tearDown() {
        MainDbFixture.close();
    }

    @Test
    public void aNewPhotoOfTheOutletIsKeptWhenSaved() {
        OutletContentActivity activity = Robolectric.buildActivity(OutletContentActivity.class,
                OutletContentActivity.createIntent(mContext, 42, 2)).setup().get();
        ContentScreenTest.idle();
        // The screen shows the outlet's existing content as its one group, holding the one file
        // from setUp.
        assertEquals(1, ContentScreenTest.adapter(activity).getGroupCount());
        assertEquals(1, ContentScreenTest.adapter(activity).getAllChildOfGroup(0).size());

        ContentScreenTest.takePhotoWithTheInAppCamera(activity, ContentScreenTest.adapter(activity));
        assertEquals(2, ContentScreenTest.adapter(activity).getAllChildOfGroup(0).size());

        // Saving is done through the pager_save menu item.
        shadowOf(activity).clickMenuItem(R.id.pager_save);
        assertTrue(activity.isFinishing());
        // Both the old file and the new photo are counted in the main table with Status 2 for this
        // content.
        assertEquals(2, MainDbProvider.queryForInt(0, "SELECT count(*) FROM tblContentFiles WHERE ContentID = ? AND Status = 2", CONTENT_ID));
    }
}
