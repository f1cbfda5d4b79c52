/*
 * Builds and runs the SQL behind the recognition scene screens. It lists an outlet's scenes with
 * per-card photo counts, loads one scene, stores per-photo sensor metadata, and copies content
 * rows between the base tables and their _E working tables. Queries are string templates whose
 * bracketed tokens are swapped in with String.replace: numbers go in as text, and single quotes in
 * text values are doubled first. Restore queries fill the _E tables from the base tables for one
 * outlet card, save queries write finished _E rows back, and cancel queries clear _E rows and
 * refill them. Scenes are linked to content through EntityId values of the form card id, slash,
 * scene id.
 */
package com.solroren.sw.SWE.visit.navigation.image_recognition.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition.ImageRecognitionDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition.ImageRecognitionModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.MetaData;

import java.util.ArrayList;
import java.util.List;

public class DbImageRecognition {

    /**
     * Bracketed tokens stay in the templates until replaced; the brackets stop any token from
     * matching inside another one.
     */
    private static final String SQL_PARAMETER_OLCARD_ID = "[olCard_id]";
    private static final String SQL_PARAMETER_OUTLET_ID = "[outlet_id]";
    private static final String SQL_PARAMETER_IMAGE_RECOGNITION_ID = "[image_recognition_id]";
    private static final String SQL_PARAMETER_CONTENT_FILE_ID = "[content_file_id]";
    /**
     * Each query copies one card's rows from a base table into its _E table with insert or ignore,
     * so rows already in _E are kept. Every query selects through the tblContentByEntity rows
     * whose EntityId begins with the card id and a slash.
     */
    private static final String[] GET_RESTORE_QUERIES = {
            "insert or ignore into tblContentByEntity_E('ContentID', 'EntityTypeId', 'EntityId', 'Status') " +
                    "select cbe.ContentID, cbe.EntityTypeId, cbe.EntityId, cbe.Status from tblContentByEntity cbe " +
                    "where cbe.EntityId like '" + SQL_PARAMETER_OLCARD_ID + "/%' ",
            "insert or ignore into tblContent_E('ContentID', 'ContentName', 'Description', 'Status', " +
                    "'ReadyToUse', 'SyncStatus', 'SyncSessNo') select c.ContentID, c.ContentName, c.Description, c.Status, " +
                    "c.ReadyToUse, c.SyncStatus, c.SyncSessNo from tblContent c inner join tblContentByEntity cbe " +
                    "on c.ContentID=cbe.ContentID where cbe.EntityId like '" + SQL_PARAMETER_OLCARD_ID + "/%' ",
            "insert or ignore into tblContentFiles_E('ContentFileID', 'ContentID', 'ContentFileName', 'ContentFileUniqueName'," +
                    " 'Hash', 'Status', 'Comment', 'PhotoTypeId', 'ReadyToUse', 'State', 'TransferDirection', 'ContentType'," +
                    " 'LocalPath') select cf.ContentFileID, cf.ContentID, cf.ContentFileName, cf.ContentFileUniqueName, cf.Hash," +
                    " cf.Status, cf.Comment, cf.PhotoTypeId, cf.ReadyToUse, cf.State, cf.TransferDirection, cf.ContentType, " +
                    "cf.LocalPath from tblContentFiles cf inner join tblContentByEntity cbe " +
                    "on cf.ContentID=cbe.ContentID where cbe.EntityId like '" + SQL_PARAMETER_OLCARD_ID + "/%' ",
            "insert or ignore into tblGenericFacingPlacesContentFile_E('ContentFileID', 'MetaInfo', 'Glued', 'Status')" +
                    " select gfpcf.ContentFileID, gfpcf.MetaInfo, gfpcf.Glued, gfpcf.Status from tblGenericFacingPlacesContentFile " +
                    "gfpcf inner join tblContentFiles cf on cf.ContentFileID=gfpcf.ContentFileID inner join tblContentByEntity cbe " +
                    "on cf.ContentID=cbe.ContentID where cbe.EntityId like '" + SQL_PARAMETER_OLCARD_ID + "/%' "
    };

    /**
     * Counts photos per scene for one card. For EntityId "123/FP7", instr gives 4, so
     * substr(…,1,3) is "123", cast to 123, and substr from 5 is "FP7". Only _E rows of the
     * ImageRecognition entity type are counted, and both the link row and the file row must have a
     * Status other than 9. Each joined file row adds one to its scene's count.
     */
    private static final String WITH_PHOTO_COUNT = "photoCount(OlCard_id, FP_id, Count) as " +
            "(select cast(substr(cbe.EntityId,1,instr(cbe.EntityId,'/')-1) as integer) OlCard_id," +
            "substr(cbe.EntityId, instr(cbe.EntityId,'/')+1) Fp_id,count(*) Count " +
            "from tblContentByEntity_E cbe inner join tblContentFiles_E cf on cbe.ContentID=cf.ContentID and cf.Status!=9 " +
            "where cbe.EntityId like '" + SQL_PARAMETER_OLCARD_ID + "/%' and cbe.EntityTypeId=" + ContentTypes.ImageRecognition.getValue() + " and cbe.Status!=9 " +
            "group by cbe.EntityId ) ";
    /**
     * Any row means the outlet has at least one scene link; callers only test whether rows exist.
     */
    private static final String GET_IMAGE_RECOGNITION_ANY_SCENE = "select 1 from tblMSFacingLinks fl " +
            "inner join tblFacingPlaces fp on fl.FP_Id=fp.FP_Id where fl.Ol_id='" + SQL_PARAMETER_OUTLET_ID + "' ";
    /**
     * The left join with ifnull gives 0 to scenes with no counted photos, so every scene linked to
     * the outlet is listed.
     */
    private static final String GET_IMAGE_RECOGNITION_SCENE_LIST = "with " + WITH_PHOTO_COUNT +
            "select fp.FP_id ImageRecognitionId, fp.FP_LongName ImageRecognitionName, " +
            "ifnull(pc.Count, 0) ImageRecognitionPhotoCount from tblMSFacingLinks fl " +
            "inner join tblFacingPlaces fp on fl.FP_id=fp.FP_id " +
            "left join photoCount pc on pc.FP_id=fp.FP_id " +
            "where fl.Ol_id='" + SQL_PARAMETER_OUTLET_ID + "' ";
    /**
     * Same as the list query but narrowed to one scene id, which is compared as quoted text.
     */
    private static final String GET_IMAGE_RECOGNITION_SCENE = "with " + WITH_PHOTO_COUNT +
            "select fp.FP_id ImageRecognitionId, fp.FP_LongName ImageRecognitionName, " +
            "ifnull(pc.Count, 0) ImageRecognitionPhotoCount from tblMSFacingLinks fl " +
            "inner join tblFacingPlaces fp on fl.FP_id=fp.FP_id " +
            "left join photoCount pc on fp.FP_id=pc.FP_id " +
            "where fl.Ol_id='" + SQL_PARAMETER_OUTLET_ID + "' and fl.FP_id='" + SQL_PARAMETER_IMAGE_RECOGNITION_ID + "' ";
    /**
     * Each metadata token closes with a bracket, so [azimuth] is not found inside [azimuth_real]
     * and the order of replacement does not matter.
     */
    private static final String META_DATA_ACCEL_X = "[accel_x]";
    private static final String META_DATA_ACCEL_Y = "[accel_y]";
    private static final String META_DATA_ACCEL_Z = "[accel_z]";
    private static final String META_DATA_AZIMUTH = "[azimuth]";
    private static final String META_DATA_AZIMUTH_REAL = "[azimuth_real]";
    private static final String META_DATA_CAMERA_MODEL = "[camera_model]";
    private static final String META_DATA_EXIF_ORIENTATION = "[exif_orientation]";
    private static final String META_DATA_ID = "[id]";
    private static final String META_DATA_MAGNETIC_X = "[magnetic_x]";
    private static final String META_DATA_MAGNETIC_Y = "[magnetic_y]";
    private static final String META_DATA_MAGNETIC_Z = "[magnetic_z]";
    private static final String META_DATA_ORIENTATION = "[orientation]";
    private static final String META_DATA_PITCH = "[pitch]";
    private static final String META_DATA_PITCH_REAL = "[pitch_real]";
    private static final String META_DATA_ROLL = "[roll]";
    private static final String META_DATA_ROLL_REAL = "[roll_real]";
    private static final String META_DATA_TIME = "[time]";
    private static final String META_DATA_XYZ_X = "[xyz_x]";
    private static final String META_DATA_XYZ_Y = "[xyz_y]";
    private static final String META_DATA_XYZ_Z = "[xyz_z]";
    private static final String META_DATA_FOCAL_LENGTH = "[focal_length]";
    /**
     * Inserts one metadata row with Glued 0 and Status 2. Inside the SQL literal each doubled
     * quote becomes one, so MetaInfo stores keys in single quotes, such as {'accel':{'x':0.1,…}.
     * camera_model is the only quoted value; the numbers go in as String.valueOf text.
     */
    private static final String ADD_IMAGE_RECOGNITION_META_DATA = "insert into tblGenericFacingPlacesContentFile_E" +
            "(ContentFileID, MetaInfo, Glued, Status) values('"+SQL_PARAMETER_CONTENT_FILE_ID+"', " +
            "'{''accel'':{''x'':"+META_DATA_ACCEL_X+",''y'':"+META_DATA_ACCEL_Y+",''z'':"+META_DATA_ACCEL_Z+"}," +
            "''azimuth'':"+META_DATA_AZIMUTH+",''azimuth_real'':"+META_DATA_AZIMUTH_REAL+"," +
            "''camera_model'':''"+META_DATA_CAMERA_MODEL+"'',''exif_orientation'':"+META_DATA_EXIF_ORIENTATION+"," +
            "''id'':"+META_DATA_ID+",''magnetic'':{''x'':"+META_DATA_MAGNETIC_X+",''y'':"+META_DATA_MAGNETIC_Y+"" +
            ",''z'':"+META_DATA_MAGNETIC_Z+"},''orientation'':"+META_DATA_ORIENTATION+",''pitch'':"+META_DATA_PITCH+"," +
            "''pitch_real'':"+META_DATA_PITCH_REAL+",''roll'':"+META_DATA_ROLL+",''roll_real'':"+META_DATA_ROLL_REAL+"," +
            "''time'':"+META_DATA_TIME+",''xyz'':{''x'':"+META_DATA_XYZ_X+",''y'':"+META_DATA_XYZ_Y+",''z'':"+META_DATA_XYZ_Z+"}," +
            "''focal'':"+META_DATA_FOCAL_LENGTH+"}', 0, 2) ";
    private static final String IMAGE_RECOGNITION_META_DATA  = "{''accel'':{''x'':"+META_DATA_ACCEL_X+",''y'':"+META_DATA_ACCEL_Y+",''z'':"+META_DATA_ACCEL_Z+"}," +
            "''azimuth'':"+META_DATA_AZIMUTH+",''azimuth_real'':"+META_DATA_AZIMUTH_REAL+"," +
            "''camera_model'':''"+META_DATA_CAMERA_MODEL+"'',''exif_orientation'':"+META_DATA_EXIF_ORIENTATION+"," +
            "''id'':"+META_DATA_ID+",''magnetic'':{''x'':"+META_DATA_MAGNETIC_X+",''y'':"+META_DATA_MAGNETIC_Y+"" +
            ",''z'':"+META_DATA_MAGNETIC_Z+"},''orientation'':"+META_DATA_ORIENTATION+",''pitch'':"+META_DATA_PITCH+"," +
            "''pitch_real'':"+META_DATA_PITCH_REAL+",''roll'':"+META_DATA_ROLL+",''roll_real'':"+META_DATA_ROLL_REAL+"," +
            "''time'':"+META_DATA_TIME+",''xyz'':{''x'':"+META_DATA_XYZ_X+",''y'':"+META_DATA_XYZ_Y+",''z'':"+META_DATA_XYZ_Z+"}," +
            "''focal'':"+META_DATA_FOCAL_LENGTH+"}";

    /**
     * Query for the scene list. The constructor fills mSqlCmd, so getItems can be called at once.
     */
    public static class DbImageRecognitionSceneListCmd extends SqlCmd {

        DbImageRecognitionSceneListCmd(long outletId, long olCardId) {
            update(outletId, olCardId);
        }

        public List<ImageRecognitionModel> getItems() {
            // Each call runs the current SQL through the DAO and returns a new list.
            return ImageRecognitionDao.get().getRecognitionSceneList(mSqlCmd);
        }

        public void update(long outletId, long olCardId) {
            // Rebuilt from the template each time, so calling update with other ids leaves none of
            // the old values.
            mSqlCmd = GET_IMAGE_RECOGNITION_SCENE_LIST.replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId))
                    .replace(SQL_PARAMETER_OUTLET_ID, String.valueOf(outletId));
        }
    }

    /**
     * update both stores the finished SQL and returns it for execSQL.
     */
    private static class DbAddImageRecognitionMetaDataCmd extends SqlCmd {

        public String update(String contentFileId, MetaData data) {
            // Tokens are replaced one after another on the growing string. The content file id and
            // camera model have their quotes doubled because they sit inside quoted literals;
            // numbers need no escaping. A null camera model makes escapeSqlLiteral return null,
            // and String.replace throws NullPointerException on a null replacement.
            return mSqlCmd = ADD_IMAGE_RECOGNITION_META_DATA.replace(SQL_PARAMETER_CONTENT_FILE_ID, escapeSqlLiteral(contentFileId))
                    .replace(META_DATA_ACCEL_X, String.valueOf(data.getAccelX()))
                    .replace(META_DATA_ACCEL_Y, String.valueOf(data.getAccelY()))
                    .replace(META_DATA_ACCEL_Z, String.valueOf(data.getAccelZ()))
                    .replace(META_DATA_AZIMUTH, String.valueOf(data.getAzimuth()))
                    .replace(META_DATA_AZIMUTH_REAL, String.valueOf(data.getAzimuthReal()))
                    .replace(META_DATA_CAMERA_MODEL, escapeSqlLiteral(data.getCameraModel()))
                    .replace(META_DATA_EXIF_ORIENTATION, String.valueOf(data.getExifOrientation()))
                    .replace(META_DATA_ID, String.valueOf(data.getId()))
                    .replace(META_DATA_MAGNETIC_X, String.valueOf(data.getMagneticX()))
                    .replace(META_DATA_MAGNETIC_Y, String.valueOf(data.getMagneticY()))
                    .replace(META_DATA_MAGNETIC_Z, String.valueOf(data.getMagneticZ()))
                    .replace(META_DATA_ORIENTATION, String.valueOf(data.getOrientation()))
                    .replace(META_DATA_PITCH, String.valueOf(data.getPitch()))
                    .replace(META_DATA_PITCH_REAL, String.valueOf(data.getPitchReal()))
                    .replace(META_DATA_ROLL, String.valueOf(data.getRoll()))
                    .replace(META_DATA_ROLL_REAL, String.valueOf(data.getRollReal()))
                    .replace(META_DATA_TIME, String.valueOf(data.getTime()))
                    .replace(META_DATA_XYZ_X, String.valueOf(data.getX()))
                    .replace(META_DATA_XYZ_Y, String.valueOf(data.getY()))
                    .replace(META_DATA_XYZ_Z, String.valueOf(data.getZ()))
                    .replace(META_DATA_FOCAL_LENGTH, String.valueOf(data.getFocalLength()));
        }
    }

    private static class DbImageRecognitionSceneCmd extends SqlCmd {

        public String update(long outletId, long olCardId, String imageRecognitionId) {
            // The scene id is replaced first, with its quotes doubled; String.valueOf turns a null
            // id into the text null.
            return mSqlCmd = GET_IMAGE_RECOGNITION_SCENE.replace(SQL_PARAMETER_IMAGE_RECOGNITION_ID, escapeSqlLiteral(String.valueOf(imageRecognitionId)))
                    .replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId))
                    .replace(SQL_PARAMETER_OUTLET_ID, String.valueOf(outletId));
        }
    }

    private static class DbImageRecognitionAnySceneCmd extends SqlCmd {

        public String update(long outletId) {
            return mSqlCmd = GET_IMAGE_RECOGNITION_ANY_SCENE
                    .replace(SQL_PARAMETER_OUTLET_ID, String.valueOf(outletId));
        }
    }

    private static String escapeSqlLiteral(String value) {
        // Doubles each single quote, so it's becomes it''s inside a quoted SQL literal; null
        // passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    public static boolean anyImageRecognitionSceneExist(long outletId){
        // True when the outlet has at least one scene link; no card id is involved.
        return MainDbProvider.hasRows(new DbImageRecognitionAnySceneCmd().update(outletId));
    }

    public static DbImageRecognitionSceneListCmd createImageRecognitionSceneList(long outletId, long olCardId) {
        return new DbImageRecognitionSceneListCmd(outletId, olCardId);
    }

    public static ImageRecognitionModel getImagerecognitionScene(long outletId, long olCardId, String imageRecognitionId){
        // Returns the first row of the one-scene query.
        ImageRecognitionModel item =  ImageRecognitionDao.get().getRecognitionSceneList(
                new DbImageRecognitionSceneCmd().update(outletId, olCardId, imageRecognitionId)).get(0);
        return item;
    }

    public static void addImageRecognitionMetaData(String contentFileId, MetaData data){
        // Set as the content fragment's photo listener in ImageRecognitionSceneActivity through a
        // method reference.
        MainDbProvider.execSQL(new DbAddImageRecognitionMetaDataCmd().update(contentFileId, data));
    }

    public static void restoreImageRecognitionActivity(long olCardId){
        // Runs the four restore queries for one card, in the same order as GET_RESTORE_QUERIES.
        MainDbProvider.execBlock(new String[]{
                GET_RESTORE_QUERIES[0].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)),
                GET_RESTORE_QUERIES[1].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)),
                GET_RESTORE_QUERIES[2].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)),
                GET_RESTORE_QUERIES[3].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId))});
    }

    /**
     * The first query drops _E result rows that also exist in the base table, matched on all four
     * key columns. The second empties the metadata _E table for every card.
     */
    static final String[] GET_DELETE_QUERIES ={
            "delete from tblMSCommonResult_E where exists (select 1 from tblMSCommonResult cr " +
                    "where cr.OLCard_Id=tblMSCommonResult_E.OLCard_Id and cr.MS_ID=tblMSCommonResult_E.MS_ID " +
                    "and cr.FP_Id=tblMSCommonResult_E.FP_Id and cr.Eu_Id=tblMSCommonResult_E.Eu_Id) ",
            "delete from tblGenericFacingPlacesContentFile_E"
    };

    /**
     * Order matters. The first query marks metadata rows Status 9 when their _E file row has
     * Status 9, and the second deletes those files' rows from the base table. Without the first
     * step, metadata of such files would stay in the base table. The third copies this card's rows
     * whose metadata, file and link rows all have Status 2, replacing base rows with the same key.
     */
    static final String[] GET_SAVE_QUERIES ={
            "UPDATE tblGenericFacingPlacesContentFile_E SET Status = 9 WHERE ContentFileID IN" +
                    " (SELECT ContentFileID FROM tblContentFiles_E WHERE Status = 9)",
            "DELETE FROM tblGenericFacingPlacesContentFile WHERE ContentFileID IN " +
                    "(SELECT ContentFileID FROM tblGenericFacingPlacesContentFile_E " +
                    "WHERE Status = 9)",
            "insert or replace into tblGenericFacingPlacesContentFile('ContentFileID', 'MetaInfo'," +
                    " 'Glued', 'Status') select gfpcf.ContentFileID, gfpcf.MetaInfo, gfpcf.Glued," +
                    " gfpcf.Status from tblGenericFacingPlacesContentFile_E gfpcf " +
                    "inner join tblContentFiles_E cf on cf.ContentFileID=gfpcf.ContentFileID " +
                    "inner join tblContentByEntity_E cbe on cf.ContentID=cbe.ContentID " +
                    "where gfpcf.Status=2 AND cf.Status=2 AND cbe.Status=2 and cbe.EntityId like '"+SQL_PARAMETER_OLCARD_ID+"/%' "
    };

    /**
     * Only the third query is limited to the card; the first two act on every row of the _E
     * tables. The anonymous subclass with an initializer block builds the list in one expression.
     */
    public static List<String> getSaveQueries(final long olCardId) {
        return new ArrayList<String>() {
            {
                add(GET_SAVE_QUERIES[0]);
                add(GET_SAVE_QUERIES[1]);
                add(GET_SAVE_QUERIES[2].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)));
            }
        };
    }
    /**
     * Clears the _E results and metadata, then copies this card's content rows back from the base
     * tables. Those inserts ignore rows that already exist, so only the metadata table, emptied
     * here, is fully rebuilt.
     */
    public static List<String> getCancelQueries(final long olCardId) {
        return new ArrayList<String>() {
            {
                add(GET_DELETE_QUERIES[0]);
                add(GET_DELETE_QUERIES[1]);
                add(GET_RESTORE_QUERIES[0].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)));
                add(GET_RESTORE_QUERIES[1].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)));
                add(GET_RESTORE_QUERIES[2].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)));
                add(GET_RESTORE_QUERIES[3].replace(SQL_PARAMETER_OLCARD_ID, String.valueOf(olCardId)));
            }
        };
    }

    public static long getCurrentOlCardId() {
        // Reads OLCard_Id from the tblOutletCardH row marked Edit=1.
        StringBuilder query = new StringBuilder("SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1");
        return MainDbProvider.queryForLong(query.toString());
    }

    public static long getCurrentOutletId() {
        // Same lookup for the outlet id; ImageRecognitionSceneActivity uses it instead of an
        // intent extra.
        StringBuilder query = new StringBuilder("SELECT OL_Id FROM tblOutletCardH WHERE Edit=1");
        return MainDbProvider.queryForLong(query.toString());
    }

}
