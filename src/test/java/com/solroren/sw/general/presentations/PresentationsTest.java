/*
 * Walks from the presentations list to a presentation's content grid and on to one of its files. A
 * real three-byte file in the app's files directory is recorded as the content file's local path,
 * so its row can be opened. The test then checks the ACTION_VIEW intent that was started and the
 * viewed-file row written for it.
 */
package com.solroren.sw.general.presentations;

import static com.solroren.sw.SWE.utils.SweScreens.follow;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.general.presentations.content.ContentPresentationsActivity;
import com.solroren.sw.general.presentations.presentation.PresentationsActivity;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The presentations list (as the main board opens it) shows the presentations that have
 * content; a presentation opens its content grid, and a file of it opens in a viewer and is
 * marked viewed.
 */
@RunWith(RobolectricTestRunner.class)
public class PresentationsTest {

    @After
    public void tearDown() {
        // Logs out after each test, pairing with the logIn the test begins with.
        SweScreens.logOut();
    }

    @Test
    public void aPresentationsFileOpensFromItsContentGrid() throws Exception {
        // The file must exist at LocalPath; no assertion reads its bytes, only its name and path.
        File pdf = new File(LoginFixture.app().getFilesDir(), "price.pdf");
        Files.write(pdf.toPath(), new byte[]{1, 2, 3});
        // Presentation 5 has content through tblContentByEntity, with entity type 7 and id '5'.
        // Presentation 6 has none, so the list should hold one group with one child.
        logIn("INSERT INTO tblPresentation (PresentationId, PresentationName, Type, Status) VALUES (5, 'Range 2027', 1, 2), (6, 'No files', 1, 2)",
                "INSERT INTO tblGlobalLookup (TableName, FieldName, LKey, LValue) VALUES ('tblPresentation', 'Type', 1, 'Brand')",
                "INSERT INTO tblContent (ContentID, ContentName, Status) VALUES ('{C1}', 'Leaflets', 2)",
                "INSERT INTO tblContentByEntity (ContentID, EntityTypeId, EntityId, Status) VALUES ('{C1}', 7, '5', 2)",
                "INSERT INTO tblContentFiles (ContentFileID, ContentID, ContentFileName, LocalPath, ReadyToUse, Dlm, Status)"
                        + " VALUES ('{F1}', '{C1}', 'price.pdf', '" + pdf.getAbsolutePath() + "', 1, '2026-12-01 10:00:00', 2)");

        PresentationsActivity list = start(PresentationsActivity.class, new Intent(LoginFixture.app(), PresentationsActivity.class));
        ExpandableListView presentations = list.findViewById(R.id.nselvPresentationsList);
        assertEquals(1, presentations.getExpandableListAdapter().getGroupCount());
        assertEquals(1, presentations.getExpandableListAdapter().getChildrenCount(0));
        presentations.expandGroup(0);
        // getChildView builds the row from the adapter; the same row is then passed to
        // performItemClick with its flat position.
        View row = presentations.getExpandableListAdapter().getChildView(0, 0, true, null, presentations);
        assertEquals("Range 2027", ((TextView) row.findViewById(R.id.tvPresentationName)).getText().toString());
        presentations.performItemClick(row, presentations.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);

        // follow takes over the activity the tap started, here ContentPresentationsActivity.
        ContentPresentationsActivity content = follow(ContentPresentationsActivity.class);
        ExpandableListView contents = content.findViewById(R.id.nselvContentList);
        assertEquals(1, contents.getExpandableListAdapter().getGroupCount());
        // The content group's child holds a GridView of its files, and file 0 is price.pdf.
        GridView grid = contents.getExpandableListAdapter().getChildView(0, 0, true, null, contents)
                .findViewById(R.id.item_child_contentfile_gridview);
        View file = grid.getAdapter().getView(0, null, grid);
        assertEquals("price.pdf", ((TextView) file.findViewById(R.id.content_file_item_name)).getText().toString());
        file.findViewById(R.id.rlContainer).performClick();
        SweScreens.idle();

        // The viewer intent's MIME type application/pdf and its data ending in price.pdf both come
        // from the seeded file.
        Intent viewer = SweScreens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertTrue(viewer.getData().toString().endsWith("price.pdf"));
        // The viewed row carries the same entity type 7 and item '5' as the content link, together
        // with file F1.
        assertTrue(MainDbProvider.hasRows("SELECT 1 FROM tblContentFilesViewed WHERE EntityTypeId = 7 AND Item_Id = '5' AND ContentFileID = '{F1}'"));
    }
}
