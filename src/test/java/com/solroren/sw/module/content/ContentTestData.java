package com.solroren.sw.module.content;

import android.content.Context;
import android.graphics.Bitmap;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.testing.MainDbFixture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

/**
 * The rows the content tests read, on a main database made by MainDbFixture: the user (whose id
 * and password the content service takes), user options, contents bound to entities and their
 * files.
 */
public final class ContentTestData {
    public static final String USER_ID = "{5B0B31F1-6A9E-4F47-9F0C-0D6A2C1B7E11}";
    public static final String PASSWORD = "secret";

    private ContentTestData() {
    }

    /**
     * A fresh main database with the user row (a sales rep) and the settings and the secure storage
     * open.
     */
    public static void createDb() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsDbProvider.init(context);
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.sw.SWE.securestorage");
        SecureStorage.load(context, "app-password");
        MainDbFixture.create();
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUser (OrgStructureID, MobileModuleUserID, MobileModuleUserProfileID, Password, MMMode) VALUES ('{00000000-0000-0000-0000-000000000001}', ?, '{00000000-0000-0000-0000-000000000002}', ?, 0)",
                USER_ID, PASSWORD);
        Preferences.resetFull(); // as in a new process: no mode kept from an earlier test
        UserPrefs.reset();
    }

    public static void option(String code, Object value) {
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserOptions (Option_Id, MobileModuleUserProfileID, Code, Value) VALUES ((SELECT count(*) + 1 FROM tblMobileModuleUserOptions), '{00000000-0000-0000-0000-000000000002}', ?, ?)",
                code, value);
        UserPrefs.reset();
    }

    /**
     * A content bound to an entity, in the main tables.
     */
    public static void content(String contentId, String name, int entityTypeId, String entityId, int syncStatus) {
        MainDbProvider.execSQL("INSERT INTO tblContent (ContentID, ContentName, Status, SyncStatus, ReadyToUse) VALUES (?, ?, 2, ?, 1)",
                contentId, name, syncStatus);
        MainDbProvider.execSQL("INSERT INTO tblContentByEntity (ContentID, EntityTypeId, EntityId, Status) VALUES (?, ?, ?, 2)",
                contentId, entityTypeId, entityId);
    }

    /**
     * A new scene of a photo report, as the app starts one: its content and its recognition
     * session, in the working tables.
     */
    public static void scene(String sceneId, String name, String entityId) {
        MainDbProvider.execSQL("INSERT INTO tblContent_E (ContentID, ContentName, Status, SyncStatus) VALUES (?, ?, 2, 1)", sceneId, name);
        MainDbProvider.execSQL("INSERT INTO tblContentByEntity_E (ContentID, EntityTypeId, EntityId, Status) VALUES (?, ?, ?, 2)",
                sceneId, ContentTypes.QuestionnairePhotoReport.getValue(), entityId);
        MainDbProvider.execSQL("INSERT INTO tblImgRecognitionSessions (SessionId, ProcessState, SyncStatus) VALUES (?, 1, 0)", sceneId);
    }

    /**
     * A file of a content in the main table; transferDirection 1 is to upload (state 11, as the
     * app registers a new file), 0 to download (state 0).
     */
    public static void file(String fileId, String contentId, String name, String uniqueName, String hash,
                            boolean readyToUse, int transferDirection, String localPath) {
        MainDbProvider.execSQL("INSERT INTO tblContentFiles (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, ReadyToUse, TransferDirection, LocalPath, State) VALUES (?, ?, ?, ?, ?, 2, ?, ?, ?, ?)",
                fileId, contentId, name, uniqueName, hash, readyToUse ? 1 : 0, transferDirection, localPath, transferDirection == 1 ? 11 : 0);
    }

    /**
     * The bytes of a small JPEG picture of one colour.
     */
    public static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
