/*
 * Checks the internet check that InternetCheckService runs when the indicators are refreshed by
 * hand. A loopback HTTP server stands in for the content service whose address preference 365
 * holds, and the broadcast the check sends is read back to see what it reached. The refresh helper
 * clears earlier broadcasts, starts the check, and polls until a BC_INET_AVAILABILITY broadcast
 * appears, since the check runs off the test thread. The tests cover a reachable server, a missing
 * active network, and a server that accepts the connection but never replies.
 */
package com.solroren.sw.corelib.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.testing.MainDbFixture;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/**
 * The internet check: a manual refresh of the indicators checks the network and the content
 * service (preference 365, here a loopback server) and broadcasts what it found; with the network
 * down nothing is reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class InternetCheckServiceTest {
    /**
     * The Robolectric application whose recorded broadcasts refresh inspects.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private HttpServer mContentService;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free loopback port, and backlog 0 takes the system
        // default. The chosen port is read back when preference 365 is written.
        mContentService = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers /CheckContent with status 200 and a fixed body. The body's byte length is sent
        // as the response length before it is written.
        mContentService.createContext("/CheckContent", exchange -> {
            byte[] body = "ContentService works successfully".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mContentService.start();

        MainDbFixture.create();
        // Indicators refreshed by hand (0); the content service on this machine.
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('DisplayCommunicationIndicators', '0')");
        // Preference 365 gets the URL built from the port the server actually bound.
        MainDbProvider.execSQL("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (365, ?)",
                "http://127.0.0.1:" + mContentService.getAddress().getPort());
    }

    @After
    public void tearDown() {
        MainDbFixture.close();
        // stop(0) shuts the server down without waiting for open exchanges.
        mContentService.stop(0);
    }

    /** Refreshes the indicators as the toolbar's indicator does and waits for the broadcast. */
    private Intent refresh() {
        // Clearing first keeps a broadcast from an earlier refresh from being taken as this one.
        shadowOf(mApp).clearBroadcastIntents();
        InternetCheckService.getIntance().refreshInetIndicators();
        // The check runs on a worker thread.
        Intent[] sent = new Intent[1];
        LoginFixture.waitFor(() -> {
            // Scans every recorded broadcast and keeps the last one with the availability action.
            for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
                if (InternetCheckService.BC_INET_AVAILABILITY.equals(intent.getAction())) {
                    sent[0] = intent;
                }
            }
            return sent[0] != null;
        });
        return sent[0];
    }

    @Test
    public void refreshReportsWhatIsReachable() throws InterruptedException {
        // The service is created and started before getIntance is used in refresh.
        Robolectric.buildService(InternetCheckService.class).create().startCommand(0, 1);
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);

        Intent online = refresh();
        assertNotNull(online);
        // Each default is the opposite of the expected value, so an extra missing from the
        // broadcast makes the assertion fail.
        assertFalse(online.getBooleanExtra(InternetCheckService.INET_INACTIVE, true));
        assertTrue(online.getBooleanExtra(InternetCheckService.INET_CONNECT_TO_SERVICE_CONTENT, false));
        // No module answers the sync server check here.
        assertFalse(online.getBooleanExtra(InternetCheckService.INET_CONNECT_TO_GOOGLE, true));

        // A null active network info stands for no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent offline = refresh();
        assertNotNull(offline);
        // With the network down, the inactive extra is still false while the content service is
        // reported unreachable, both in the broadcast and through isServiceContentReachable.
        assertFalse(offline.getBooleanExtra(InternetCheckService.INET_INACTIVE, true));
        assertFalse(offline.getBooleanExtra(InternetCheckService.INET_CONNECT_TO_SERVICE_CONTENT, true));
        assertFalse(InternetCheckService.getIntance().isServiceContentReachable());
    }

    @Test
    public void aContentServiceThatNeverAnswersIsNotReached() throws IOException {
        // It takes the connection but sends nothing back.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Preference 365 is repointed to the silent socket before the service is started.
            MainDbProvider.execSQL("UPDATE tblPreferences SET PrefValue = ? WHERE Pref_Id = 365",
                    "http://127.0.0.1:" + silent.getLocalPort());
            Robolectric.buildService(InternetCheckService.class).create().startCommand(0, 1);

            Intent sent = refresh();
            assertNotNull(sent);
            assertFalse(sent.getBooleanExtra(InternetCheckService.INET_INACTIVE, true));
            assertFalse(sent.getBooleanExtra(InternetCheckService.INET_CONNECT_TO_SERVICE_CONTENT, true));
        }
    }
}
