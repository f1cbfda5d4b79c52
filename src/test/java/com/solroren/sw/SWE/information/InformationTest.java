/*
 * Runs the information feature from start to end under Robolectric. A logged-in user gets one
 * active message whose Image column holds a zip of a multipart MHT page. The list screen shows the
 * message, and a tap on it starts the detail screen. The test then reads the unpacked HTML back
 * from the file URL that the detail intent carries. The SweScreens helpers carry the session
 * between steps, so logIn comes before any screen and logOut in tearDown ends it. The message
 * count is checked before and after to show that opening the message marks it read.
 */
package com.solroren.sw.SWE.information;

import static com.solroren.sw.SWE.utils.SweScreens.findList;
import static com.solroren.sw.SWE.utils.SweScreens.follow;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.information.db.DbInformation;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An unread information message, listed by the information screen its main board tile
 * opens; opening it unpacks its MHT page (the picture beside it) and shows the page, and the
 * unread count of the information notification drops to zero.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    /**
     * A two-part multipart/related page. The HTML part is quoted-printable, so src=3D must come
     * back as src= after unpacking. The image part's Content-Location matches the HTML's img src
     * so that the two can be linked. The base64 body is 12 characters with one pad sign, so it
     * yields 12 / 4 * 3 - 1 = 8 bytes, the length asserted for the saved picture.
     */
    private static final String MHT = "MIME-Version: 1.0\r\n"
            + "Content-Type: multipart/related; boundary=\"B\"; type=\"text/html\"\r\n\r\n"
            + "--B\r\nContent-Type: text/html; charset=\"utf-8\"\r\nContent-Transfer-Encoding: quoted-printable\r\n"
            + "Content-Location: file:///C:/news.htm\r\n\r\n"
            + "<html><body><img src=3D\"logo.png\">New prices from Monday</body></html>\r\n"
            + "--B\r\nContent-Type: image/png\r\nContent-Transfer-Encoding: base64\r\nContent-Location: logo.png\r\n\r\n"
            + "iVBORw0KGgo=\r\n"
            + "--B--\r\n";

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void unreadMessageOpensAsItsPageAndIsCountedRead() throws IOException {
        // The only setup row passed to logIn gives Destination 1 a lookup name in tblGlobalLookup.
        logIn("INSERT INTO tblGlobalLookup (TableName, FieldName, LKey, LValue, Status) VALUES ('tblInformation', 'Destination', '1', 'Head office', 2)");
        // StartDate and EndDate put now inside a window of one day on each side, and ViewStatus 0
        // leaves the message unread.
        MainDbProvider.execSQL("INSERT INTO tblInformation (Info_Id, Info_ShortName, Destination, Image, StartDate, EndDate, Dlm, ReadOnLogin, ViewStatus) "
                + "VALUES ('{I1}', 'Price change', 1, ?, julianday('now', '-1 day'), julianday('now', '+1 day'), julianday('now'), '0', 0)", zip(MHT));
        // Counted as one unread message before any screen opens; the same count must be 0 once the
        // detail screen has shown the message.
        assertEquals(1, DbInformation.getMessageCount());

        InformationListActivity messages = start(InformationListActivity.class, new Intent(LoginFixture.app(), InformationListActivity.class));
        ListView list = findList(messages.findViewById(R.id.activity_frame_layout));
        assertEquals(1, list.getAdapter().getCount());
        tapRow(list, 0);

        InformationDetailActivity detail = follow(InformationDetailActivity.class);
        // The unpacked page arrives as a file: URI string, which is turned into a File and read
        // back as UTF-8.
        String url = detail.getIntent().getStringExtra("InformationDetailActivity.INFORMATION_IMAGE_URL");
        assertEquals(InformationListFragment.MHT, detail.getIntent().getIntExtra("InformationDetailActivity.EXTRAS_FILE_EXPANSION", -1));
        File page = new File(URI.create(url));
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        // The quoted-printable =3D is decoded. The picture is renamed with a 1_ prefix in both the
        // HTML and the saved file, which lies in the page's own folder.
        assertTrue(html.contains("<img src=\"1_logo.png\">New prices from Monday"));
        assertEquals(8, new File(page.getParentFile(), "1_logo.png").length());
        WebView web = detail.findViewById(R.id.information_detail_view_web);
        // The web view loads exactly the URL taken from the intent.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("Price change", detail.getSupportActionBar().getTitle());

        assertEquals(0, DbInformation.getMessageCount());
    }

    /**
     * Wraps the text as a single zip entry named news.mht, the form that the Image column holds.
     * Closing the stream in the try-with-resources writes the zip's trailer before toByteArray
     * reads the bytes.
     */
    private static byte[] zip(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("news.mht"));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
