/*
 * Prepares authenticated POST connections and request bodies for content transfers. The
 * constructor builds a Basic authorization value from a login and password. The password comes
 * from the identity in secure storage or, when none is stored, from the database credentials. Each
 * opened connection is set to POST and carries the Basic header until checkSession stores a
 * SessionId from a 200 response. After that, the SessionId header is sent instead. A 401 clears
 * the session so the next request falls back to Basic.
 */
package com.solroren.sw.module.content.manager;

import android.content.Context;
import android.util.Base64;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.content.manager.db.DbContentManager;
import com.solroren.swe.sync.client.ClientIdentity;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.utils.BinaryReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.apache.log4j.Logger;

public class ContentConnectionProperty {
    private static final String POST_PARAMS = "{\"fileName\": \"%s\", \"seek\":\"%s\"}";
    private static final String POST_REPORT_PARAMS = "ReportId=%s&OrgStructureId=%s&ScriptParams=%s";
    private static final Logger LOG = Logger.getLogger(ContentConnectionProperty.class);

    private String _auth_string_base64;
    private String _auth_sessionId;

    public static String makePostDataToDownloadFile(String fileContentId, long seek) {
        // For example, id "abc" with seek 1024 gives {"fileName": "abc", "seek":"1024"}; the
        // values are placed into the template as they are.
        return String.format(POST_PARAMS, fileContentId, String.valueOf(seek));
    }

    public static String makePostDataToDownloadReport(String reportId, String orgStructureId, String scriptParams) {
        return String.format(POST_REPORT_PARAMS, reportId, orgStructureId, scriptParams);
    }

    public static String makePostDataToSendImageRecognitionSessions(String jsonData) {
        return jsonData;
    }

    public ContentConnectionProperty(Context context) {
        // The login is always element 0 of these credentials, even when the password comes from
        // secure storage.
        String[] credentials = DbContentManager.getUserCredentials();

        byte[] bytesSID = SecureStorage.getUserSID(MainDbProvider.getActiveDbName());
        byte[] bytesPass = null;
        // With a stored identity, its password is used; if loading it throws, the error is printed
        // and the password stays null, so no authorization value is built.
        if (bytesSID != null) {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytesSID);
            try {
                ClientIdentity clientIdentity = ClientIdentity.load(new BinaryReader(inputStream));
                bytesPass = clientIdentity.getStrPasswordOld().getBytes();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SyncException e) {
                e.printStackTrace();
            }
        } else {
            if (credentials != null && credentials[1] != null)
                bytesPass = credentials[1].getBytes();
        }

        // Without both a password and a login, _auth_string_base64 stays null, so requests carry
        // no auth header and checkSession returns -1.
        if (bytesPass != null && credentials != null && credentials.length > 0) {
            initAuthorization(credentials[0], bytesPass);
        }
    }

    public HttpURLConnection openConnection(String url) throws IOException {
        URL _url = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) _url.openConnection();
        setConnectionProperty(conn);
        return conn;
    }

    public void setConnectionProperty(HttpURLConnection connection) throws ProtocolException {
        connection.setRequestMethod("POST");
        authorization(connection);
    }

    /**
     * Reading the response code completes the request if it has not been sent yet. It returns 0 on
     * 200, keeping only the first SessionId received. It returns 1 on 401 and -1 for any other
     * code, or when no authorization value exists.
     */
    public int checkSession(HttpURLConnection conn) throws IOException {
        if (_auth_string_base64 != null) {
            if (conn.getResponseCode() == 200) {
                if (_auth_sessionId == null) {
                    _auth_sessionId = conn.getHeaderField("SessionId");
                    LOG.trace("sessionId received");
                }
                return 0;
            } else if (conn.getResponseCode() == 401) {
                LOG.trace("Unauthorized");
                // Clearing the session makes the next authorization call send the Basic header
                // again.
                _auth_sessionId = null;
                return 1;
            }
        }
        return -1;
    }

    public String getAuthorizationCred() {
        return _auth_string_base64;
    }

    // Basic auth value: base64 of "login:password"
    private void initAuthorization(String login, byte[] password) {
        // The buffer holds the login bytes, one colon and the password bytes; for example, login
        // "u" and password "p" give "u:p", which encodes as "dTpw".
        byte[] loginBytes = login.getBytes();
        byte[] strConnect = new byte[loginBytes.length + password.length + ":".length()];
        System.arraycopy(loginBytes, 0, strConnect, 0, loginBytes.length);
        System.arraycopy(":".getBytes(), 0, strConnect, loginBytes.length, ":".length());
        System.arraycopy(password, 0, strConnect, loginBytes.length + ":".length(), password.length);
        _auth_string_base64 = Base64.encodeToString(strConnect, Base64.NO_WRAP);
    }

    private void authorization(HttpURLConnection connection) {
        if (_auth_string_base64 == null) return;
        // The Basic header is sent only until a session id is known; after that, only the
        // SessionId header is set.
        if (_auth_sessionId == null) {
            LOG.trace("authorization");
            connection.setRequestProperty("Authorization", "Basic " + _auth_string_base64);
        } else {
            LOG.trace("authorization by sessionid");
            connection.setRequestProperty("SessionId", _auth_sessionId);
        }
    }
}
