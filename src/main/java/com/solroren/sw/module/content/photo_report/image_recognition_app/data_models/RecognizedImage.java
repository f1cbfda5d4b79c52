package com.solroren.sw.module.content.photo_report.image_recognition_app.data_models;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * One photo of a recognition session as the recognition app gets it (as JSON) and gives it back:
 * its place in the photo matrix, its quality verdict and the products found on it.
 */
public class RecognizedImage {
    private String contentFileId;
    private String imagePath;
    private int horizontalIndex;
    private int verticalIndex;
    private String fileCreationDate;
    private String sessionId;
    private String sessionCreationDate;
    private String qualityStatus;
    private List<RecognizedProduct> recognizedProducts;

    /**
     * Columns are read by position: content file id, image path, horizontal and vertical index,
     * file creation date, session id and session creation date.
     */
    public RecognizedImage(Cursor cursor) {
        this.contentFileId = cursor.getString(0);
        this.imagePath = cursor.getString(1);
        this.horizontalIndex = cursor.getInt(2);
        this.verticalIndex = cursor.getInt(3);
        this.fileCreationDate = cursor.getString(4);
        this.sessionId = cursor.getString(5);
        this.sessionCreationDate = cursor.getString(6);
        this.recognizedProducts = new ArrayList<>();
    }

    public String getContentFileId() {
        return contentFileId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getHorizontalIndex() {
        return horizontalIndex;
    }

    public int getVerticalIndex() {
        return verticalIndex;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getQualityStatus() {
        return qualityStatus;
    }

    /**
     * Never null: an image the app found nothing on has an empty list.
     */
    public List<RecognizedProduct> getRecognizedProducts() {
        return recognizedProducts != null ? recognizedProducts : new ArrayList<>();
    }

    public void setRecognizedProducts(List<RecognizedProduct> recognizedProducts) {
        this.recognizedProducts = recognizedProducts;
    }

    @Override
    public String toString() {
        return "RecognizedImage{" +
                "contentFileId='" + contentFileId + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", horizontalIndex=" + horizontalIndex +
                ", verticalIndex=" + verticalIndex +
                ", sessionId='" + sessionId + '\'' +
                ", qualityStatus='" + qualityStatus + '\'' +
                ", recognizedProducts=" + recognizedProducts +
                '}';
    }
}
