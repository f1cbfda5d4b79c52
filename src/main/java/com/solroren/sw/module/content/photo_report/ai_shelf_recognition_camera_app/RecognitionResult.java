/*
 * Gson model of the camera app's result JSON, where each SerializedName must match the capitalized
 * key in that JSON. AiSrCameraAppHelper parses it from the intent extra and from stored visit
 * stats, and writes it back to VisitStats as JSON. Renaming a key therefore changes both what is
 * stored and what can be read back from rows written earlier.
 */
package com.solroren.sw.module.content.photo_report.ai_shelf_recognition_camera_app;

import com.google.gson.annotations.SerializedName;

public class RecognitionResult {

    @SerializedName("SessionId")
    private String sessionId;

    @SerializedName("UserId")
    private String userId;

    @SerializedName("OrgStructureID")
    private String orgStructureID;

    @SerializedName("VisitId")
    private String visitId;

    @SerializedName("OutletId")
    private String outletId;

    @SerializedName("Status")
    private String status;

    /**
     * The counts stay 0 when their key is absent from the JSON, because Gson leaves int fields at
     * their default.
     */
    @SerializedName("PhotoCount")
    private int photoCount;

    @SerializedName("DeletedPhotoCount")
    private int deletedPhotoCount;

    @SerializedName("SceneCount")
    private int sceneCount;

    public int getDeletedPhotoCount() {
        return deletedPhotoCount;
    }

    public String getOrgStructureID() {
        return orgStructureID;
    }

    public String getOutletId() {
        return outletId;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public int getSceneCount() {
        return sceneCount;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getVisitId() {
        return visitId;
    }

    @Override
    public String toString() {
        // Produces the short-result line that processData writes to the debug log.
        return "RecognitionResult{" +
                "deletedPhotoCount=" + deletedPhotoCount +
                ", orgStructureID='" + orgStructureID + '\'' +
                ", outletId='" + outletId + '\'' +
                ", photoCount=" + photoCount +
                ", sceneCount=" + sceneCount +
                ", sessionId='" + sessionId + '\'' +
                ", status='" + status + '\'' +
                ", userId='" + userId + '\'' +
                ", visitId='" + visitId + '\'' +
                '}';
    }
}
