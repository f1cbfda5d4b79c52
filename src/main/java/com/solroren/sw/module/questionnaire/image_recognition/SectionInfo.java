/*
 * Holds one visible-section record (response id, section id, step number), built from values or
 * from a cursor row. Equality covers all three fields, so lists of records can be compared with
 * containsAll.
 */
package com.solroren.sw.module.questionnaire.image_recognition;

import android.database.Cursor;

import java.util.Objects;

public class SectionInfo {

    private String responseId;
    private String sectionId;
    private int stepNumber;

    public SectionInfo(String responseId, String sectionId, int stepNumber) {
        this.responseId = responseId;
        this.sectionId = sectionId;
        this.stepNumber = stepNumber;
    }

    /**
     * Reads columns by name, so the cursor must contain Response_Id, Section_Id and StepNumber;
     * getColumnIndex returns -1 for a missing one.
     */
    public SectionInfo(Cursor cursor) {
        this.responseId = cursor.getString(cursor.getColumnIndex("Response_Id"));
        this.sectionId = cursor.getString(cursor.getColumnIndex("Section_Id"));
        this.stepNumber = cursor.getInt(cursor.getColumnIndex("StepNumber"));
    }

    public String getSectionId() {
        return sectionId;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SectionInfo)) return false;
        SectionInfo that = (SectionInfo) o;
        return stepNumber == that.stepNumber &&
                Objects.equals(responseId, that.responseId) &&
                Objects.equals(sectionId, that.sectionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(responseId, sectionId, stepNumber);
    }
}
