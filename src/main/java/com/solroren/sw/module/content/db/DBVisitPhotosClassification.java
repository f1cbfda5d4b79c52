package com.solroren.sw.module.content.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

public class DBVisitPhotosClassification {

    private static final String SELECT_TYPE_NAME_BY_ID = "SELECT PhotoTypeName FROM tblPhotosTypes WHERE Status = 2 AND PhotoTypeId = [ID]";

    private static final String sGET_PHOTOS_GROUPS_QUERY =
            "SELECT PhotoGroupId, PhotoGroupName FROM tblPhotosGroups WHERE Status = 2";

    private static final String sGET_ACTIVITY_ID_SUBQUERY = 
        ", Activity_Id = (SELECT Activity_Id FROM tblActivities WHERE Name = '[activityId]')";

    private static final String sUPDATE_VISIT_PHOTOS_QUERY = "UPDATE tblContentFiles_E "
            + "SET PhotoTypeId = nullif([PhotoTypeId],0), " + "Comment = nullif('[Comment]','')" + "[activityIdSubquery]"
            + " WHERE ContentFileID = '[ImageID]'";

    private static final String sUPDATE_VISIT_PHOTOS_QUERY_FOR_LIST = "UPDATE tblContentFiles_E "
            + "SET PhotoTypeId = nullif([PhotoTypeId],0), " + "Comment = nullif('[Comment]','')"
            + "[activityIdSubquery]"
            + " WHERE ContentFileID IN ([ImageIDs]) ";

    // Selects an "all types" row followed by all active Photo Types (a group filter may be appended)
    private static final String sGET_PHOTOS_TYPES_QUERY = "SELECT "
            + "0 PhotoTypeId, "
            + "'[AllTypesLabel]' PhotoTypeName "
            + "UNION ALL "
            + "SELECT "
            + "PhotoTypeId, PhotoTypeName "
            + "FROM tblPhotosTypes "
            + "WHERE Status = 2";

    private static final String sDELETE_PHOTO_TYPE_BY_CONTENT_FILE_IDS = "DELETE " +
            "FROM tblContentFilesByPhotoType_E " +
            "WHERE ContentFileID IN ([contentFileIds])";

    private static final String sGET_CHECKED_PHOTOS_TYPES_QUERY = "SELECT "
            + "pts.PhotoTypeId, pts.PhotoTypeName "
            + "FROM tblPhotosTypes AS pts "
            + "INNER JOIN tblContentFilesByPhotoType_E AS cfpt "
            + "ON pts.PhotoTypeId = cfpt.PhotoTypeId "
            + "WHERE cfpt.ContentFileID = '[ContentFileID]' "
            + "ORDER BY pts.PhotoTypeId";

    private static final String sSUBQUERY_INSERT_ONE = "INSERT INTO tblContentFilesByPhotoType_E(ContentFileID, PhotoTypeId) ";

    private static final String sSUBQUERY_INSERT_TWO = "SELECT '[ContentFileID]' as ContentFileID, " +
            "[PhotoTypeId] as PhotoTypeId";


    public static String getTypesCursorSql(int filterGroup) {
        return getPhotoTypesQueryString(filterGroup)
                .substring(64); // This line of code excludes the "all types" row and the following
                                // "UNION ALL " from the SQL query
    }

    public static String getCheckedTypesCursorSql(String contentFileId) {
        return sGET_CHECKED_PHOTOS_TYPES_QUERY.replace("[ContentFileID]", Utils.fixField(contentFileId));
    }

    public static void updateVisitPhotoTable(int photoTypeId, String comment, String id, String startedActivityId , String activityId) {
        MainDbProvider.execSQL(sUPDATE_VISIT_PHOTOS_QUERY
                .replace("[PhotoTypeId]", Integer.toString(photoTypeId))
                .replace("[Comment]", Utils.fixField(comment))
                .replace("[Name]", Utils.fixField(startedActivityId))
                .replace("[ImageID]", Utils.fixField(id))
                .replace("[activityIdSubquery]", activityId != null ? sGET_ACTIVITY_ID_SUBQUERY.replace("[activityId]", Utils.fixField(activityId)) : ""));
    }

    public static void updateVisitPhotoTableForList(int photoTypeId, String comment, String ids , String activityId) {
        MainDbProvider.execSQL(sUPDATE_VISIT_PHOTOS_QUERY_FOR_LIST
                .replace("[PhotoTypeId]", Integer.toString(photoTypeId))
                .replace("[Comment]", Utils.fixField(comment))
                .replace("[ImageIDs]", ids)
                .replace("[activityIdSubquery]", activityId != null ? sGET_ACTIVITY_ID_SUBQUERY.replace("[activityId]", Utils.fixField(activityId)) : ""));
    }

    /**
     * Get query string used for selecting all photo types of group with specified id
     * 
     * @param filterGroup - if this param is 0 or less - all Photo Types will be obtained, otherwise only
     *            the types of the group with specified Id
     */
    private static String getPhotoTypesQueryString(int filterGroup) {
        String query = sGET_PHOTOS_TYPES_QUERY;
        if (filterGroup > 0) {
            query += " AND PhotoGroupId = " + Integer.toString(filterGroup);
        }
        return query;
    }

    private static void deletePhotoTypeByContentFileIds(String[] contentFileIds) {
        MainDbProvider.execSQL(
                sDELETE_PHOTO_TYPE_BY_CONTENT_FILE_IDS
                .replace("[contentFileIds]", generateStringFromArrayForQuery(contentFileIds))
        );
    }

    public static String generateStringFromArrayForQuery(String[] arr) {
        if (arr.length == 0)
            return "";

        // represent a string builder
        StringBuilder builder = new StringBuilder("'" + Utils.fixField(arr[0]) + "'");

        // append the rest element in the array to the string builder
        // and separate them to a ','
        for (int i = 1; i < arr.length; i++) {
            builder.append(",'" + Utils.fixField(arr[i]) + "'");
        }

        // call toString() to get the whole string
        return builder.toString();
    }

    public static String generateStringFromListForQuery(List<String> arr) {
        if (arr.isEmpty())
            return "";

        // represent a string builder
        StringBuilder builder = new StringBuilder("'" + Utils.fixField(arr.get(0)) + "'");

        // append the rest element in the array to the string builder
        // and separate them to a ','
        for (int i = 1; i < arr.size(); i++) {
            builder.append(",'" + Utils.fixField(arr.get(i)) + "'");
        }

        // call toString() to get the whole string
        return builder.toString();
    }

    private static void insertPhotoTypeByContentFileIds(String[] contentFileIds, int[] photoTypeIds) {
        if (photoTypeIds.length > 0) {
            MainDbProvider.execSQL(
                    getInsertPhotoTypesQueryNew(contentFileIds, photoTypeIds)
            );
        }
    }

    public static void updateContentFilesByPhotoTypes(String[] contentFileIds, int[] photoTypeIds) {
        deletePhotoTypeByContentFileIds(contentFileIds);
        insertPhotoTypeByContentFileIds(contentFileIds, photoTypeIds);
    }

    private static String getInsertPhotoTypesQueryNew(String[] contentFileIds, int[] photoTypeIds) {
        
        String query = sSUBQUERY_INSERT_ONE + " ";
        
        for (int i = 0; i < contentFileIds.length; i++) {
            for (int j = 0; j < photoTypeIds.length; j++) {

                String unionType = "";
                if (j != 0 || i != 0) {
                    unionType = " UNION ALL ";
                }
                query += unionType
                        + sSUBQUERY_INSERT_TWO
                        .replace("[ContentFileID]", Utils.fixField(contentFileIds[i]))
                        .replace("[PhotoTypeId]", String.valueOf(photoTypeIds[j]));
            }
        }
        return query;
    }


    /**
     * Get SQL string used for selecting all photo groups
     * 
     */
    public static String getGroupsCursorSql() {
        return sGET_PHOTOS_GROUPS_QUERY;
    }


}
