/*
 * Stands up a loopback HTTP server as the token endpoint, points the visit's preferences at it and
 * opens the TMAR fragment. It then checks both the query the server received and the browser
 * intent the visit starts. The handler records the request query in a StringBuilder, which the
 * test reads only after the browser intent has appeared. tearDown stops the server before logging
 * out.
 */
package com.solroren.sw.SWE.visit.navigation.tmar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.module.login.LoginFixture;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * TMAR: the visit asks the TMAR token server (preference 552, here this machine) for the
 * user's token and opens the outlet's TMAR page in the browser with it; the activity closes.
 */
@RunWith(RobolectricTestRunner.class)
public class TmarTest {

    /**
     * Kept as a field so tearDown can stop the server after the test.
     */
    private HttpServer mServer;

    @After
    public void tearDown() {
        mServer.stop(0);
        SweScreens.logOut();
    }

    @Test
    public void theOutletsPageOpensWithTheUsersToken() throws Exception {
        StringBuilder tokenRequest = new StringBuilder();
        // Port 0 asks the system for a free port, which the preference insert below reads back
        // through getAddress().
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/token", exchange -> {
            tokenRequest.append(exchange.getRequestURI().getQuery());
            // Every /token request gets the same JSON answer, and its refresh_token RT1 must show
            // up as user_id in the browser URL.
            byte[] answer = "{\"refresh_token\":\"RT1\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();

        BizActivity visit = VisitScreens.open(TMARFragment.class, "act_TMAR",
                "UPDATE tblMobileModuleUser SET MobileModuleUserID = '{U1}'",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (552, 'http://127.0.0.1:" + mServer.getAddress().getPort() + "'), (553, 'tmar.test')");
        // The activity is already finishing when open returns, while the browser intent is awaited
        // below, since its URL carries the token from the server's answer.
        assertTrue(visit.isFinishing());

        LoginFixture.waitFor(() -> shadowOf(LoginFixture.app()).peekNextStartedActivity() != null);
        Intent browser = SweScreens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://tmar.test/m1/100?user_id=RT1", browser.getDataString());
        // The user id stored as '{U1}' must reach the server as U1, without the braces.
        assertEquals("user_id=U1&os_id=ORG", tokenRequest.toString());
    }
}
