/*
 * Builds a file-manager tree of four rows and walks it in the catalog screen. Folder 1 is the root
 * and folder 2 is its child. File 3 is a ready local PDF inside folder 2, and file 4 has
 * ReadyToUse 0 and Status 9. The test checks that the first list shows folder 2, that a tap drills
 * into it, that a tap on a file starts a view intent, and that onBackPressed moves up the tree
 * before it finishes the activity.
 */
package com.solroren.sw.SWE.informational_catalogs;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.rows;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.informational_catalogs.FileManagerItem;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The catalog opened by its main board tile shows the top folders; a folder shows its files,
 * a downloaded file opens in a viewer through the app's FileProvider, and Back goes up a folder
 * before it closes the catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoCatalogTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void folderOpensAndItsFileIsViewedThroughTheFileProvider() throws IOException {
        // A real file must exist under the app's files directory, because its absolute path goes
        // into LocalPath and the viewer intent is built from it. The bytes only need a PDF header.
        File pdf = new File(LoginFixture.app().getFilesDir(), "catalogs/prices.pdf");
        pdf.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4".getBytes());
        }
        logIn("INSERT INTO tblFileManagerItems (ID, Name, ParentID, IsFolder, ReadyToUse, Status) VALUES (1, 'Catalog', NULL, 1, 1, 2)",
                "INSERT INTO tblFileManagerItems (ID, Name, ParentID, IsFolder, ReadyToUse, Status) VALUES (2, 'Price lists', 1, 1, 1, 2)",
                "INSERT INTO tblFileManagerItems (ID, Name, ParentID, IsFolder, ReadyToUse, LocalPath, Status) VALUES (3, 'Prices June', 2, 0, 1, '"
                        + pdf.getAbsolutePath() + "', 2)",
                "INSERT INTO tblFileManagerItems (ID, Name, ParentID, IsFolder, ReadyToUse, Status) VALUES (4, 'Old prices', 2, 0, 0, 9)");

        InformationalCatalogActivity catalog = start(InformationalCatalogActivity.class,
                new Intent(LoginFixture.app(), InformationalCatalogActivity.class));
        ListView list = findList(catalog.findViewById(R.id.activity_frame_layout));
        List<FileManagerItem> top = rows(list);
        // The top list holds one row: root folder 1 is not listed itself, but its child folder 2
        // is.
        assertEquals(1, top.size());
        assertEquals("Price lists", top.get(0).mName);

        tapRow(list, 0);
        List<FileManagerItem> files = rows(list);
        // Folder 2 lists only file 3; row 4, with ReadyToUse 0 and Status 9, is left out.
        assertEquals(1, files.size());
        assertEquals("Prices June", files.get(0).mName);

        tapRow(list, 0);
        Intent view = SweScreens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is shared as a content: URI under the app's provider authority, with read
        // permission granted to the viewer, rather than as a file path.
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.solroren.sw.SWE.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        catalog.onBackPressed();
        // The first Back returns to the top list instead of finishing. The second Back, made at
        // the top, finishes the activity.
        assertFalse(catalog.isFinishing());
        assertEquals("Price lists", ((FileManagerItem) rows(list).get(0)).mName);
        catalog.onBackPressed();
        assertTrue(catalog.isFinishing());
    }
}
