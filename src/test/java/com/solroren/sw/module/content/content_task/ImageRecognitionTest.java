/*
 * Checks how a photo-report scene reaches the recognition service and how the camera app's answer
 * comes back. Each test starts with one tblImgRecognitionSessions row in ProcessState 2. sendScene
 * stores the user's identity, turns external recognition on, adds one shot to the FakeMediaStore
 * and seeds the scene's content and file rows. It then runs the content task once and polls until
 * the row reaches ProcessState 5 or gains an ErrorMessage. Whether the server knows the session
 * (putSession) and which password is passed decide the outcome. The last test skips the task and
 * hands processResultFromCameraApp a JSON answer.
 */
package com.solroren.sw.module.content.content_task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.stubs.contentserver.ContentServer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.utils.HashUtil;
import com.solroren.sw.module.content.ContentTestData;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.FakeMediaStore;
import com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app.AiSrCameraAppHelper;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.synchronization.networking.Task;
import com.solroren.swe.sync.client.ClientIdentity;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;

/**
 * Image recognition of photo reports: once the content transfer has uploaded
 * every photo of a report's scene, the session goes to the recognition service (the loopback
 * stand-in) and is marked as handed over, or keeps the service's refusal; the shelf-recognition camera app is started with the
 * visit's data and its answer is stored with the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class ImageRecognitionTest {

    /**
     * The session id with braces, as the database rows hold it; SESSION_ID is the same id without
     * braces, in the form the server is told and reports.
     */
    private static final String SESSION = "{5E551000-0000-0000-0000-000000000001}";
    private static final String SESSION_ID = "5E551000-0000-0000-0000-000000000001";
    /**
     * Unique name of the scene's one shot: its dated folder plus the file name that sendScene adds
     * to the media store.
     */
    private static final String PHOTO = "20240105/31_2024-01-05_10-00-00.jpg";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private ContentServer mServer;
    /**
     * Picture store for this test; sendScene adds the shot here, and its Uri becomes the file
     * row's local path.
     */
    private FakeMediaStore mMedia;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mMedia = FakeMediaStore.install();
        ContentTestData.createDb();
        mServer = new ContentServer(ContentTestData.USER_ID, ContentTestData.PASSWORD).start();
        Preferences.getObj().S_CONTENT_WEB_SERVICE_URL.set(mServer.getUrl());
        // The session row every test starts from, with ProcessState 2; the tests read its
        // ProcessState and ErrorMessage afterwards.
        MainDbProvider.execSQL("INSERT INTO tblImgRecognitionSessions (SessionId, ProcessState, SyncStatus) VALUES (?, 2, 0)", SESSION);
    }

    @After
    public void tearDown() {
        mServer.close();
        MainDbFixture.close();
    }

    @Test
    public void aSceneWhosePhotosAreAllUploadedGoesToTheRecognitionService() throws Exception {
        // Once the server knows the session and its photo, it accepts the handover: the row
        // reaches 5 and the server lists this session, and only it, as processed.
        mServer.putSession(SESSION_ID, PHOTO);
        sendScene(ContentTestData.PASSWORD);

        assertEquals(5, processState());
        assertEquals(Collections.singletonList(SESSION_ID), mServer.getProcessedSessions());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRefusalKeptWithTheSession() throws Exception {
        mServer.putSession(SESSION_ID, PHOTO);
        // The identity then carries "other" as its password, so the server answers 401, the row
        // keeps that message and no session is processed.
        sendScene("other");

        assertEquals("Response code: 401, Server error message: Unauthorized", errorMessage());
        assertTrue(mServer.getProcessedSessions().isEmpty());
    }

    @Test
    public void aSessionTheServiceDoesNotKnowKeepsItsAnswer() throws Exception {
        // Without putSession the server answers 404; the row keeps the message and ends in
        // ProcessState 4.
        sendScene(ContentTestData.PASSWORD);

        assertEquals("Response code: 404, Server error message: Unknown session", errorMessage());
        assertEquals(4, processState());
    }

    /**
     * The user's identity as a sync login stores it, one shot of the scene (the content is the
     * recognition session) in the picture store, registered with its hash as the camera registers
     * it, and the content transfer run that uploads it; waits for the recognition's answer.
     */
    private void sendScene(String password) throws Exception {
        String db = MainDbProvider.getActiveDbName();
        // The identity goes into SecureStorage under the active database name, with the given
        // password, which is what the server checks.
        SecureStorage.putUserSID(db, new ClientIdentity(false, "device", db, ContentTestData.USER_ID, password,
                ContentTestData.PASSWORD).toByteArray());
        ContentTestData.option("UseGSMForContent", 1);
        ContentTestData.option("ExternalSystemImageRecognition", 1);
        ContentTestData.option("InternalSystemImageRecognition", 0);
        // All four settings are made before the task starts, so they are in place when the upload
        // finishes.
        Preferences.getObj().B_USE_BROADCASTS_TO_GET_IR_RESULTS.set(true);
        byte[] photo = ContentTestData.jpeg(0xFF7755AA);
        Uri shot = mMedia.add("31_2024-01-05_10-00-00.jpg", photo);
        ContentTestData.content(SESSION, "Scene 1", ContentTypes.QuestionnairePhotoReport.getValue(), "S1R12", 0);
        // The hash is computed from the stored picture through the content resolver, so it matches
        // the bytes the server receives. The local path is the media Uri, not a file path.
        ContentTestData.file("{F0000000-0000-0000-0000-0000000000C1}", SESSION, "31_2024-01-05_10-00-00.jpg",
                PHOTO, HashUtil.getMD5Hash(mContext.getContentResolver(), shot), true, 1, shot.toString());

        assertTrue(ContentTask.startTask(mContext));
        LoginFixture.waitFor(() -> Task.isTaskExists(ContentTask.TASK_ID, MainDbProvider.getActiveDbName()));
        // What the task scheduler's worker runs.
        assertTrue(((ContentTask) Task.load(mContext, ContentTask.TASK_ID, MainDbProvider.getActiveDbName())).onExecute(mContext));

        // Either outcome ends the wait: a handed-over session reaches ProcessState 5, and a
        // refused or unknown one gains an ErrorMessage.
        LoginFixture.waitFor(() -> processState() == 5 || errorMessage() != null);
    }

    @Test
    public void theShelfCameraAppGetsTheVisitAndItsAnswerIsKeptWithTheSession() {
        // As the questionnaire starts the camera app for a photo report section.
        Intent start = AiSrCameraAppHelper.getAiSrCameraIntent(SESSION, 77, 42, "Shelf", "Section 1");
        // The start intent names the camera app's package and the visit action, and it passes the
        // session, visit 77 and outlet 42 as string extras.
        assertEquals(AiSrCameraAppHelper.CAMERA_APP_PACKAGE_NAME, start.getComponent().getPackageName());
        assertEquals(AiSrCameraAppHelper.IR_ACTION_VISIT, start.getAction());
        assertEquals(SESSION, start.getStringExtra("AI_CAMERA_SESSION_ID"));
        assertEquals("77", start.getStringExtra("AI_CAMERA_VISIT_ID"));
        assertEquals("42", start.getStringExtra("AI_CAMERA_OUTLET_ID"));

        Intent answer = new Intent();
        // The answer arrives as JSON under IR_CAMERA_EXTRA. With RESULT_OK it moves the row to
        // ProcessState 40 and stores the JSON, including PhotoCount 3, in VisitStats.
        answer.putExtra(AiSrCameraAppHelper.IR_CAMERA_EXTRA,
                "{\"SessionId\":\"" + SESSION + "\",\"Status\":\"RESULT_OK\",\"PhotoCount\":3,\"SceneCount\":1}");
        AiSrCameraAppHelper.processResultFromCameraApp(mContext, android.app.Activity.RESULT_OK, answer);

        assertEquals(40, processState());
        assertTrue(MainDbProvider.queryForString("SELECT VisitStats FROM tblImgRecognitionSessions WHERE SessionId = ?", SESSION)
                .contains("\"PhotoCount\":3"));
    }

    /**
     * Null while no error is stored, which is one of the two conditions sendScene waits for.
     */
    private static String errorMessage() {
        return MainDbProvider.queryForString("SELECT ErrorMessage FROM tblImgRecognitionSessions WHERE SessionId = ?", SESSION);
    }

    private static int processState() {
        // -1 is passed as the fallback value, which none of the expected states (4, 5, 40) equals.
        return MainDbProvider.queryForInt(-1, "SELECT ProcessState FROM tblImgRecognitionSessions WHERE SessionId = ?", SESSION);
    }
}
