/*
 * Stores field-name, value and caption triples chosen in a filter, and turns them into three
 * forms: an SQL fragment with one EXISTS test per field, a JSON object for storage, and
 * newline-joined captions for display. The three lists are index-aligned and only setValue and the
 * parcel reader fill them, so they keep the same length. parseModel builds a new model through
 * setValue. The CREATOR reads the lists back in the order writeToParcel wrote them.
 */
package com.solroren.sw.supervisor.territory.model;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Value of the outlet custom-field filter: the chosen value of each outlet custom field (its
 * FName in tblOutletsCustomField) with the caption shown for it. getSQL gives the condition the
 * outlet lists append to their query on the outlet alias o.
 */
public class CustomFieldFilterModel implements FilterValueModel {
    private static final String JSON_FIELDS = "Fields";
    private static final String JSON_NAME = "Name";
    private static final String JSON_VALUE = "Value";
    private static final String JSON_CAPTION = "Caption";

    /**
     * Parallel lists: index i of each holds one field's name, value and caption. Every change must
     * touch all three at the same index.
     */
    private final ArrayList<String> mFieldNames = new ArrayList<>();
    private final ArrayList<String> mValues = new ArrayList<>();
    private final ArrayList<String> mCaptions = new ArrayList<>();

    public static final Creator<CustomFieldFilterModel> CREATOR = new Creator<CustomFieldFilterModel>() {
        @Override
        public CustomFieldFilterModel createFromParcel(Parcel in) {
            CustomFieldFilterModel model = new CustomFieldFilterModel();
            // Reads the lists in the order writeToParcel writes them. Swapping either side would
            // pair names with the wrong values or captions.
            in.readStringList(model.mFieldNames);
            in.readStringList(model.mValues);
            in.readStringList(model.mCaptions);
            return model;
        }

        @Override
        public CustomFieldFilterModel[] newArray(int size) {
            return new CustomFieldFilterModel[size];
        }
    };

    public CustomFieldFilterModel() {
    }

    /**
     * Sets the value of a field; a null or empty value drops the field from the filter.
     */
    public void setValue(String fieldName, String value, String caption) {
        // A field already present is removed first and, when kept, appended at the end. Names stay
        // unique, and a field that is set again moves last in the SQL and caption order.
        int index = mFieldNames.indexOf(fieldName);
        if (index >= 0) {
            mFieldNames.remove(index);
            mValues.remove(index);
            mCaptions.remove(index);
        }
        // An empty or null value is not stored, which is how a field is cleared. A JSON entry
        // without a Value key, read by optString as an empty string, therefore adds nothing.
        if (!TextUtils.isEmpty(value)) {
            mFieldNames.add(fieldName);
            mValues.add(value);
            mCaptions.add(caption);
        }
    }

    public String getValue(String fieldName) {
        int index = mFieldNames.indexOf(fieldName);
        return index >= 0 ? mValues.get(index) : null;
    }

    public boolean isEmpty() {
        return mFieldNames.isEmpty();
    }

    /**
     * One EXISTS condition per chosen field: the outlet must hold that value.
     */
    public String getSQL() {
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < mFieldNames.size(); i++) {
            // Example: name Color and value Red add " AND EXISTS (SELECT 1 ... cf.FName = 'Color'
            // AND cf.FValue = 'Red')". sqlEscapeString quotes each string and doubles any quotes
            // inside it. Each field adds its own AND, so an outlet must match every field, and an
            // empty model yields an empty string.
            sql.append(" AND EXISTS (SELECT 1 FROM tblOutletsCustomField cf WHERE cf.CustomKey = o.OL_Id AND cf.FName = ")
                    .append(DatabaseUtils.sqlEscapeString(mFieldNames.get(i)))
                    .append(" AND cf.FValue = ")
                    .append(DatabaseUtils.sqlEscapeString(mValues.get(i)))
                    .append(")");
        }
        return sql.toString();
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        // The output shape is {"Fields":[{"Name":..,"Value":..,"Caption":..}, ...]}, the same keys
        // parseModel reads.
        JSONArray fields = new JSONArray();
        for (int i = 0; i < mFieldNames.size(); i++) {
            JSONObject field = new JSONObject();
            field.put(JSON_NAME, mFieldNames.get(i));
            field.put(JSON_VALUE, mValues.get(i));
            field.put(JSON_CAPTION, mCaptions.get(i));
            fields.put(field);
        }
        JSONObject json = new JSONObject();
        json.put(JSON_FIELDS, fields);
        return json;
    }

    @Override
    public CustomFieldFilterModel parseModel(JSONObject jsonObject) {
        // Builds a new model instead of filling this one. A missing Fields array gives an empty
        // model.
        CustomFieldFilterModel model = new CustomFieldFilterModel();
        JSONArray fields = jsonObject.optJSONArray(JSON_FIELDS);
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            model.setValue(field.optString(JSON_NAME), field.optString(JSON_VALUE), field.optString(JSON_CAPTION));
        }
        return model;
    }

    @Override
    public String getFilterTextValue() {
        // Captions are listed in insertion order, one per line.
        List<String> captions = new ArrayList<>(mCaptions);
        return TextUtils.join("\n", captions);
    }

    @Override
    public Object getPreviousState() {
        // Returns this same instance, not a copy, so later setValue calls show through the
        // returned object.
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(mFieldNames);
        dest.writeStringList(mValues);
        dest.writeStringList(mCaptions);
    }
}
