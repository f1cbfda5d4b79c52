/*
 * Checks where the web report and web map screens load their pages from. Server addresses are
 * seeded as preferences 391, 514 and 520, and the WebView's last loaded URL is read. The report
 * test needs no server, because only the URL handed to the WebView is compared. The map test runs
 * a JDK HttpServer on the loopback interface. It records the form body posted to /api/token and
 * answers with a fixed JSON token. The test then waits for
 * MapModuleFragment.jsLocalStorageItemData, and checks the form fields, the kept token and the map
 * page URL.
 */
package com.solroren.sw.supervisor.map;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.report.WebReportActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The web reports and the web maps module load their pages from the server addresses of
 * the preferences (here a server on this machine); the maps module first signs in with the user's
 * login at the token API and keeps the token for the page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebModulesTest {

    /**
     * This class has no rule, so tearDown closes the screens itself.
     */
    private final OpenScreens mScreens = new OpenScreens();

    private HttpServer mServer;

    @After
    public void tearDown() {
        // Only the map test creates a server, so mServer is null after the report test.
        if (mServer != null) {
            // A delay of 0 stops the server without waiting for open exchanges.
            mServer.stop(0);
        }
        mScreens.closeAll();
        SweScreens.logOut();
    }

    @Test
    public void theReportsPageLoadsFromTheConfiguredServer() {
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (391, 'http://127.0.0.1:8/reports/')");

        WebReportActivity screen = mScreens.start(WebReportActivity.class, new Intent(LoginFixture.app(), WebReportActivity.class));

        WebView page = screen.findViewById(R.id.svm_report_webView);
        // The value of preference 391 must be loaded unchanged.
        assertEquals("http://127.0.0.1:8/reports/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theMapsModuleSignsInAndLoadsItsPage() throws Exception {
        final StringBuilder tokenRequest = new StringBuilder();
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/api/token", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the body, which also ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                tokenRequest.append(body.toString("UTF-8"));
            }
            byte[] answer = "{\"access_token\":\"T1\",\"userName\":\"ann\",\"refresh_token\":\"R1\"}".getBytes(StandardCharsets.UTF_8);
            // The exact length is sent because the whole answer is known before writing.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
        // Uses the port actually bound, which is only known after the server starts.
        String server = "http://127.0.0.1:" + mServer.getAddress().getPort();

        // Preference 514 is the map page and 520 the API base that /token is called under. The
        // UserLogin and UserPasswd options supply the credentials sent.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (514, '" + server + "/map/'), (520, '" + server + "/api/')",
                "INSERT INTO tblMobileModuleUserOptions (Option_Id, MobileModuleUserProfileID, Code, Value) VALUES"
                        + " (1, '{P}', 'UserLogin', 'ann'), (2, '{P}', 'UserPasswd', 'secret')");
        // The field is static, so it is cleared first; otherwise waitFor could succeed on data
        // left by an earlier test.
        MapModuleFragment.jsLocalStorageItemData = null;

        // as the main board's "Map" item starts it
        WebMapActivity screen = mScreens.start(WebMapActivity.class, new Intent(LoginFixture.app(), WebMapActivity.class));
        // Polls until the fragment has stored its local storage data, which must contain the token
        // from the server's answer.
        LoginFixture.waitFor(() -> MapModuleFragment.jsLocalStorageItemData != null);

        String request = tokenRequest.toString();
        // The body is checked as form fields, so the credentials went out as a password grant with
        // the client id ngAuthApp.
        assertTrue(request, request.contains("username=ann"));
        assertTrue(request, request.contains("grant_type=password"));
        assertTrue(request, request.contains("client_id=ngAuthApp"));
        assertTrue(MapModuleFragment.jsLocalStorageItemData, MapModuleFragment.jsLocalStorageItemData.contains("\"token\":\"T1\""));
        WebView page = screen.findViewById(R.id.svm_map_webView);
        assertEquals(server + "/map/", shadowOf(page).getLastLoadedUrl());
    }
}
