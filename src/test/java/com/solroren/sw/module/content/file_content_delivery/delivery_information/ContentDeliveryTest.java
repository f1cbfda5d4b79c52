/*
 * Covers the two places where the user sees content files that are still unsent. setUp initializes
 * the tracker, builds the database and seeds one content with two files waiting to upload, whose
 * local paths point to nonexistent locations. The first test opens the delivery screen, checks its
 * rows and header, then sends the content task's progress broadcast and reads the row of the named
 * file. The second asks for the warning shown after an import and advances the main looper's clock
 * to see UploadFailedInfoDialog start with the number of unsent files.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.corelib.tracking.SalesWorksTracker;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.content.ContentTestData;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.content_task.ContentTask;
import com.solroren.sw.module.content.services.ContentManagerTrackerEx;
import com.solroren.sw.module.content.widget.UploadFailedInfoDialog;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What the user sees of the content transfer: the delivery screen opened from
 * the main board lists the files waiting to go and the progress of the one on its way, and the
 * warning about files that stay unsent comes when the transfer keeps leaving them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class ContentDeliveryTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // As the application does at start, for the app's screens to report themselves.
        SalesWorksTracker.getInstance(mContext).initialize();
        ContentTestData.createDb();
        ContentTestData.content("{C0000000-0000-0000-0000-0000000000B1}", "Visit", ContentTypes.VisitStart.getValue(), "9", 0);
        // Two files of one content are seeded for upload; both the list and the warning count
        // these two.
        ContentTestData.file("{F0000000-0000-0000-0000-0000000000B1}", "{C0000000-0000-0000-0000-0000000000B1}",
                "shelf.jpg", "20240105/shelf.jpg", "0123456789abcdef0123456789abcdef", true, 1, "/nowhere/shelf.jpg");
        ContentTestData.file("{F0000000-0000-0000-0000-0000000000B2}", "{C0000000-0000-0000-0000-0000000000B1}",
                "door.jpg", "20240105/door.jpg", "fedcba9876543210fedcba9876543210", true, 1, "/nowhere/door.jpg");
    }

    @After
    public void tearDown() {
        MainDbFixture.close();
    }

    @Test
    public void theDeliveryScreenListsTheUploadsAndTheProgressOfTheFileOnItsWay() {
        ContentDeliveryInfoActivity activity = Robolectric.buildActivity(ContentDeliveryInfoActivity.class,
                new Intent(mContext, ContentDeliveryInfoActivity.class)).setup().get();
        // Idles the main looper so the list fills before it is counted.
        idle();
        ListView list = ((ListViewEmpty) activity.findViewById(R.id.frg_file_content_upload_info_list)).getListView();
        assertEquals(2, list.getAdapter().getCount());
        // The header string is expected to be formatted with 0 and 2 for the two seeded files.
        assertEquals(mContext.getString(R.string.file_content_delivery_page_uploads_header, 0, 2),
                ((TextView) activity.findViewById(R.id.frg_file_content_upload_info_header_text)).getText().toString());

        // The same broadcast the content task sends while uploading, here 40 percent for file B2.
        Intent progress = new Intent(ContentTask.BROADCAST_ACTION_TASK_LOAD_PROGRESS);
        progress.putExtra(ContentTask.PARAM_PROGRESS, 40);
        progress.putExtra(ContentTask.PARAM_CURRENT_LOADING_FILE_ID, "{F0000000-0000-0000-0000-0000000000B2}");
        mContext.sendBroadcast(progress);
        idle();

        // The test does not fix the adapter's order, so B2's row is found from the first item's
        // id: row 0 if that id is B2, otherwise row 1.
        int row = "{F0000000-0000-0000-0000-0000000000B2}".equals(
                ((com.solroren.dbProviders.mainDb.content.InfoModel) list.getAdapter().getItem(0)).mContentFileId) ? 0 : 1;
        // getView builds the row anew, so it shows the progress the screen now keeps for that
        // file.
        TextView shown = list.getAdapter().getView(row, null, list).findViewById(R.id.item_tv_content_info_progress);
        assertEquals(mContext.getString(R.string.file_content_delivery_page_loading_progress, 40), shown.getText().toString());
    }

    @Test
    public void filesLeftUnsentAfterAnImportBringTheWarningFiveMinutesLater() {
        // The database import asks for the warning; each content task run then starts its clock.
        SharedPrefsHlpr.putBoolean("spNeedToShowDialogAfterImportAndUpload", true);
        // Starts the warning's clock as one content task run would, with null as the first
        // argument.
        ContentManagerTrackerEx.update(null, mContext);

        // After four minutes no activity has started. Two more minutes pass the five-minute mark,
        // and the warning starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Intent warning = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UploadFailedInfoDialog.class.getName(), warning.getComponent().getClassName());
        // The warning carries 2, the two seeded files still unsent.
        assertEquals(2, warning.getIntExtra(UploadFailedInfoDialog.ARGS_PARAM_AMOUNT_NOT_UPLOADED, 0));

        // Building the warning activity shows its dialog, whose message formats the same count of
        // 2.
        Robolectric.buildActivity(UploadFailedInfoDialog.class, warning).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(String.format(mContext.getString(R.string.alert_dialog_info_not_uploaded_amount), 2),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    private static void idle() {
        // Runs everything queued on the main looper, so broadcasts and list updates finish before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
