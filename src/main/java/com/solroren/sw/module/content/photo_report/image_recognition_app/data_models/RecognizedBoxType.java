/*
 * Kinds of recognized box; each label matches its constant name, so toString output works with
 * valueOf.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app.data_models;

public enum RecognizedBoxType {
    SKU("SKU"),
    Brand("Brand"),
    Facing("Facing"),
    PriceZone("PriceZone"),
    Digits("Digits"),
    Box("Box");

    @Override
    public String toString() {
        return type;
    }

    private String type;

    RecognizedBoxType(String type) {
        this.type = type;
    }
}
