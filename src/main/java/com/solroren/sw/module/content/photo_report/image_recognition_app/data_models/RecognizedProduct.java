/*
 * Holds one recognized product read from a cursor row, plus its boxes. These start as an empty
 * list and are attached later through setRecognizedBoxes, as sendSessionsForDeduplication does
 * after loading them by result id.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.data_models;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class RecognizedProduct {
    private String resultId;
    private int productId;
    private String productName;
    private int skuCount;
    private int facingCount;
    private float productPrice;
    private boolean priceType;
    private double shareOfShelfM;
    /**
     * Public and directly assignable, so it can be replaced without the setter; the getter returns
     * this same list, not a copy.
     */
    public List<RecognizedBox> recognizedBoxes;

    public String getResultId() {
        return resultId;
    }

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getSkuCount() {
        return skuCount;
    }

    public int getFacingCount() {
        return facingCount;
    }

    public float getProductPrice() {
        return productPrice;
    }

    public boolean getPriceType() {
        return priceType;
    }

    public double getShareOfShelfM() {
        return shareOfShelfM;
    }

    public List<RecognizedBox> getRecognizedBoxes() {
        return recognizedBoxes;
    }

    /**
     * Keeps the given list itself, so later changes made by the caller show through here.
     */
    public void setRecognizedBoxes(List<RecognizedBox> recognizedBoxes) {
        this.recognizedBoxes = recognizedBoxes;
    }

    /**
     * Expects columns in this order: result id, product id, name, SKU count, facing count, price,
     * a price type flag where only 1 is true, and share of shelf.
     */
    public RecognizedProduct(Cursor cursor) {
        this.resultId = cursor.getString(0);
        this.productId = cursor.getInt(1);
        this.productName = cursor.getString(2);
        this.skuCount = cursor.getInt(3);
        this.facingCount = cursor.getInt(4);
        this.productPrice = cursor.getFloat(5);
        this.priceType = cursor.getInt(6) == 1;
        this.shareOfShelfM = cursor.getDouble(7);
        this.recognizedBoxes = new ArrayList<>();
    }

    /**
     * Leaves out resultId but includes each box's own toString, so logging a product prints its
     * whole box list.
     */
    @Override
    public String toString() {
        return "RecognizedProduct{" +
                "productId=" + productId +
                ", productName='" + productName + '\'' +
                ", skuCount=" + skuCount +
                ", facingCount=" + facingCount +
                ", productPrice=" + productPrice +
                ", priceType=" + priceType +
                ", shareOfShelfM=" + shareOfShelfM +
                ", recognizedBoxes=" + recognizedBoxes +
                '}';
    }
}
