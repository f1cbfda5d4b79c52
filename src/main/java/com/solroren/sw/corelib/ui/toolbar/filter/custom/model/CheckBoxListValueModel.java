/*
 * One row of a check box list (filter rows, breakages): an id, a name and whether it is checked.
 * Rows are equal when their ids are.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields are public and mutable. The checked flag is a snapshot: CheckBoxListFilter keeps its
 * selection in its own list and never writes mChecked back.
 */
public class CheckBoxListValueModel implements FilterValueModel, Serializable {
    /**
     * These keys double as the column names the Cursor constructor reads, so renaming one changes
     * both the JSON format and the columns the query must supply.
     */
    private static final String JSON_ID = "FilterIntId";
    private static final String JSON_VALUE = "FilterValue";
    private static final String JSON_CHECKED = "Checked";

    public int filterIntId;
    public String filterValue;
    public boolean mChecked;

    public static final Parcelable.Creator<CheckBoxListValueModel> CREATOR = new Parcelable.Creator<CheckBoxListValueModel>() {
        @Override
        public CheckBoxListValueModel createFromParcel(Parcel in) {
            // Reads in write order: id, name, then the checked byte, where only 1 counts as true.
            return new CheckBoxListValueModel(in.readInt(), in.readString(), in.readByte() == 1);
        }

        @Override
        public CheckBoxListValueModel[] newArray(int size) {
            return new CheckBoxListValueModel[size];
        }
    };

    public CheckBoxListValueModel() {
    }

    public CheckBoxListValueModel(int filterIntId, String filterValue, boolean checked) {
        this.filterIntId = filterIntId;
        this.filterValue = filterValue;
        this.mChecked = checked;
    }

    /**
     * Reads the FilterIntId, FilterValue and Checked columns of the current row.
     */
    public CheckBoxListValueModel(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, and any
        // nonzero Checked value counts as checked.
        this(cursor.getInt(cursor.getColumnIndexOrThrow(JSON_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(JSON_VALUE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(JSON_CHECKED)) != 0);
    }

    /**
     * Ids of the checked rows joined by commas, "" when none is checked.
     */
    public static String toStringFromChecked(List<CheckBoxListValueModel> list) {
        // Keeps the list's order and skips unchecked rows. For example, rows (3, checked), (5,
        // unchecked) and (7, checked) give "3,7".
        List<String> ids = new ArrayList<>();
        for (CheckBoxListValueModel model : list) {
            if (model.mChecked) {
                ids.add(String.valueOf(model.filterIntId));
            }
        }
        return TextUtils.join(",", ids);
    }

    @Override
    public boolean equals(Object obj) {
        // Name and checked flag are ignored, so contains and remove on lists match a row by id
        // alone; hashCode returns the id to stay consistent with this.
        return obj instanceof CheckBoxListValueModel && ((CheckBoxListValueModel) obj).filterIntId == filterIntId;
    }

    @Override
    public int hashCode() {
        return filterIntId;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_ID, filterIntId);
        json.put(JSON_VALUE, filterValue);
        json.put(JSON_CHECKED, mChecked);
        return json;
    }

    @Override
    public CheckBoxListValueModel parseModel(JSONObject jsonObject) {
        // Missing keys fall back to id 0, a null name and unchecked.
        return new CheckBoxListValueModel(jsonObject.optInt(JSON_ID), jsonObject.optString(JSON_VALUE, null),
                jsonObject.optBoolean(JSON_CHECKED));
    }

    @Override
    public String getFilterTextValue() {
        return filterValue;
    }

    @Override
    public Object getPreviousState() {
        // No view state is kept for restoring, unlike the LabeledValueModel subclasses.
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(filterIntId);
        dest.writeString(filterValue);
        dest.writeByte((byte) (mChecked ? 1 : 0));
    }
}
