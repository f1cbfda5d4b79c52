/*
 * Sends photo-report image recognition sessions to an external recognition service once all their
 * content is uploaded, and records each session's outcome. The path runs from
 * checkContentForImageRecognitionSessions or updateAndSendSessionsAllContentUploaded through
 * getSessionsProcessPackage to sendIrSessions. That method either uses a cached bearer token or
 * first authorizes with the hashed client password. Tokens are kept in SecureStorage per active
 * database, as an expiry time followed by the token string. Network callbacks write to the
 * database only while MainDbProvider reports it open, and failures are logged, optionally shown as
 * a toast and saved against the sessions.
 */
package com.solroren.sw.module.content.photo_report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.manager.ContentFile;
import com.solroren.sw.module.content.photo_report.image_recognition.ImageRecognitionApiCall;
import com.solroren.sw.module.content.photo_report.image_recognition.model.ResponseModel;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.swe.sync.client.ClientIdentity;
import com.solroren.swe.sync.exceptions.SyncException;
import com.solroren.swe.sync.utils.BinaryReader;
import com.solroren.swe.sync.utils.BinaryWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ImageRecognitionContentHelper {
    private static final String TAG = "ImageRecognitionCH";
    private static final int SESSION_ALREADY_PROCESSED = 6;

    public static void checkContentForImageRecognitionSessions(ContentFile contentFile) {
        if (contentFile.entityTypeId == ContentTypes.QuestionnairePhotoReport.getValue()) {
            // Runs only for photo-report content, with external recognition enabled and the
            // separate recognition app not in use.
            if (UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() && !IrAppHelper.useIrMobileApp()) {
                updateAndSendSessionsAllContentUploaded();
            }
        }
    }

    public static void updateAndSendSessionsAllContentUploaded() {
        final String sessions = DbPhotoReportContentHelper.getSessionsAllContentUploaded();
        // A null result means there is nothing to process; otherwise all returned sessions are
        // first marked as content-uploaded. Integration type 1 then hands off to a module event
        // and type 0 sends directly. Any other value only marks the state.
        if (sessions != null) {
            DbPhotoReportContentHelper.saveProcessState(sessions, DbPhotoReportContentHelper.SESSION_STATE_CONTENT_UPLOADED);
            if (UserPrefs.getObj().IMAGE_RECOGNITION_INTEGRATION_TYPE.get() == 1) {
                updateProcessStatus();
            } else if (UserPrefs.getObj().IMAGE_RECOGNITION_INTEGRATION_TYPE.get() == 0) {
                getSessionsProcessPackage();
            }
        }
    }

    public static void getSessionsProcessPackage() {
        // Sessions are sent only when the broadcasts preference is on, and a null or empty session
        // string sends nothing.
        if (Preferences.getObj().B_USE_BROADCASTS_TO_GET_IR_RESULTS.get()) {
            final String sessions = DbPhotoReportContentHelper.getSessionsToNotifyService();
            if (!TextUtils.isEmpty(sessions))
                sendIrSessions(sessions);
        }
    }

    private static void updateProcessStatus() {
        ModuleEvent event = new ModuleEvent("SalesWorks.ImageRecognitionSessionsService.UpdateProcessStatus");
        ModuleManager.getInstance().notifyEvent(event);
    }

    private static void sendIrSessions(final String irSessions) {
        final String token = getToken();
        // An empty token, whether never stored, expired or unreadable, triggers authorization
        // first, which sends the sessions on success.
        if (!TextUtils.isEmpty(token))
            sendRequest(irSessions, token);
        else
            requestIrToken(irSessions);
    }

    private static void requestIrToken(final String irSessions) {
        final String password = getPasword(MainDbProvider.getActiveDbName());
        // Braces are stripped from the getMmuId value, so "{X}" becomes "X".
        String filteredClientId = DbPhotoReportContentHelper.getMmuId().replace("{", "").replace("}", "");

        new ImageRecognitionApiCall().authorize(filteredClientId, password, new ImageRecognitionApiCall.AuthCallback() {
            @Override
            public void onSuccess(String token, Date expirationDate) {
                if (MainDbProvider.isOpened()) {
                    saveToken(token, expirationDate);
                    sendRequest(irSessions, token);
                }
            }

            @Override
            public void onFail(int statusCode, String message) {
                if (MainDbProvider.isOpened()) {
                    // Authorization failures pass showMsg as true, so they raise a toast in every
                    // mode.
                    handleError(irSessions, statusCode, message, true);
                }
            }
        });
    }

    private static void sendRequest(final String irSessions, String token) {
        // Read once per request, so the Start and Stop log entries of one call agree.
        final boolean useIrCamera = ContentFragment.useIRIntrtl();
        if (useIrCamera) {
            Logger.log(Event.ImageRecognitionApiCall, Activity.Start, "sessionIds " + irSessions);
        }
        String bearer = "Bearer " + token;
        new ImageRecognitionApiCall().processIrSessions(formatSessions(irSessions), bearer, new ImageRecognitionApiCall.RequestCallback() {
            @Override
            public void onSuccess(List<ResponseModel> model) {
                if (useIrCamera) {
                    Logger.log(Event.ImageRecognitionApiCall, Activity.Stop);
                }
                if (MainDbProvider.isOpened()) {
                    processResponse(model);
                }
            }

            @Override
            public void onFail(int statusCode, String message) {
                if (useIrCamera) {
                    Logger.log(Event.ImageRecognitionApiCall, Activity.Stop);
                }

                if (MainDbProvider.isOpened()) {
                    // A 401 means the token was rejected. A new token is requested, and its
                    // success callback resends the same sessions.
                    if (statusCode == 401) {
                        requestIrToken(irSessions);
                        if (useIrCamera) {
                            Logger.log(Event.ImageRecognitionApiCall, Activity.Failed, "HTTP Status-Code 401: Unauthorized");
                        }
                    } else {
                        handleError(irSessions, statusCode, message, false);
                    }
                }
            }
        });
    }

    private static void processResponse(List<ResponseModel> model) {
        int code;
        // Each item is judged on its own, so one response can mark some sessions as sent and save
        // errors for others.
        for (ResponseModel item : model) {
            code = item.getResponseCode();
            if (code == 200 || code == SESSION_ALREADY_PROCESSED) { // SESSION_ALREADY_PROCESSED - it means that this PR was processed before, we should set it Ok and continue work.
                Log.d(TAG, "OK  " + item.getSessionId() + " " + item.getResponseCode());
                if (ContentFragment.useIRIntrtl()) {
                    // In IR camera mode the state is recorded through the visit-stats variant.
                    // Both variants receive the session in the quoted, braced, upper-case form.
                    DbPhotoReportContentHelper.saveProcessStateVisitStats(formatSessionId(item.getSessionId()), DbPhotoReportContentHelper.SESSION_STATE_INFO_THAT_UPLOADED_SENDED);
                } else {
                    DbPhotoReportContentHelper.saveProcessState(formatSessionId(item.getSessionId()), DbPhotoReportContentHelper.SESSION_STATE_INFO_THAT_UPLOADED_SENDED);
                }
            } else {
                handleError(formatSessionId(item.getSessionId()), code, item.getMessage(), false);
            }
        }
    }

    private static String formatSessionId(String sessionId) {
        // Builds the stored form of an id, so "ab1" becomes "'{AB1}'"; these are the same
        // characters formatSessions strips.
        return "'{" + sessionId.toUpperCase(Locale.US) + "}'";
    }

    private static void saveToken(String token, Date expDate) {
        // The layout is an 8-byte expiry in epoch milliseconds followed by the token string, and
        // getToken reads it back in the same order.
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final BinaryWriter dos = new BinaryWriter(os);

        try {
            dos.writeLong(expDate.getTime());
            dos.writeString(token);

            byte[] bytes = os.toByteArray();
            SecureStorage.putIrToken(MainDbProvider.getActiveDbName(), bytes);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static String getToken() {
        byte[] tokenBytes = SecureStorage.getIrToken(MainDbProvider.getActiveDbName());
        String irToken = "";
        if (tokenBytes != null) {

            try {
                final ByteArrayInputStream is = new ByteArrayInputStream(tokenBytes);
                final BinaryReader reader = new BinaryReader(is);

                Date tokenExp = new Date(reader.readLong());
                Date currentDate = new Date();

                // The token is read only while the current time is before its expiry; otherwise
                // the empty string is returned.
                if (currentDate.before(tokenExp)) {
                    irToken = reader.readString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return irToken;
    }

    private static List<String> formatSessions(String sessions) {
        // Strips braces and single quotes, then splits on commas, so "'{A}','{B}'" becomes [A, B].
        // Arrays.asList gives a fixed-size list.
        List<String> myList = Arrays.asList(sessions.replace("{", "").replace("}", "").replace("'", "").split(","));
        Log.d(TAG, myList.toString());
        return myList;
    }

    private static void handleError(final String irSessions, final int code, final String error, final boolean showMsg) {
        boolean useIrCamera = ContentFragment.useIRIntrtl();
        // The toast appears outside IR camera mode, or for authorization failures in any mode. The
        // error is saved against the sessions in every case.
        if (!useIrCamera || showMsg) {
            showMessage(error);
        }
        Log.d(TAG, "error " + code + " " + error);
        if (useIrCamera) {
            Logger.log(Event.ImageRecognitionApiCall, Activity.Failed, "sessionIds " + irSessions + ", error " + code + " " + error);
        }
        saveRequestError(irSessions, code, error);
    }

    private static void showMessage(String error) {
        final Context context = CoreApplication.getContext();
        Log.d(TAG, error);
        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.ir_recognition_error_message), Toast.LENGTH_LONG);
        toast.show();
    }

    private static void saveRequestError(String irSessions, int code, String error) {
        StringBuilder errMessage = new StringBuilder();
        // A positive code adds a prefix, so 500 with "timeout" gives "Response code: 500, Server
        // error message: timeout". Codes of 0 or below omit it, and single quotes are removed
        // before saving.
        if (code > 0) {
            errMessage.append("Response code: ").append(code).append(", ");
        }
        errMessage.append("Server error message: ").append(error);
        DbPhotoReportContentHelper.saveErrorMessage(irSessions, errMessage.toString().replace("'", ""));
    }

    /**
     * The password is the stored client identity's password, SHA-256 hashed and written as
     * upper-case hex. It stays empty when no identity bytes exist or loading throws.
     */
    private static String getPasword(String activeDbName) {
        byte[] clientIdentBytes = SecureStorage.getUserSID(activeDbName);
        String password = "";
        if (clientIdentBytes != null) {
            try {
                final BinaryReader reader = new BinaryReader(new ByteArrayInputStream(clientIdentBytes));
                ClientIdentity clientIdent = ClientIdentity.load(reader);
                password = clientIdent.getStrPassword();
                password = bin2hex(getSHA256(password));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SyncException e) {
                e.printStackTrace();
            }
        }

        return password;
    }

    private static byte[] getSHA256(final String data) {
        return getHASH("SHA-256", data);
    }

    private static byte[] getHASH(final String algorithm, final String data) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return digest.digest(data.getBytes());
    }

    private static String bin2hex(final byte[] data) {
        StringBuilder buf = new StringBuilder((data.length + 7) * 2);
        for (byte d : data) {
            // Each byte yields two hex digits, high nibble then low. Masking with 0xF discards the
            // sign bits the arithmetic shift copies in, so byte 0xAF gives "a" and "f",
            // upper-cased to "AF". A 32-byte SHA-256 digest becomes 64 characters.
            buf.append(Integer.toHexString((d >> 4) & 0xF)).append(Integer.toHexString((d) & 0xF));
        }
        return buf.toString().toUpperCase();
    }

}
