/*
 * Value of a custom or favorite filter: the SQL condition it applies plus the label shown for it.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The value can be changed through the setters and is stored under "SqlExpression" instead of
 * "Value", for example {"SqlExpression":"A = 1","Label":"A"}.
 */
public class SqlExpressionValueModel extends LabeledValueModel<String> {
    private static final String JSON_SQL = "SqlExpression";

    public static final Parcelable.Creator<SqlExpressionValueModel> CREATOR = new Parcelable.Creator<SqlExpressionValueModel>() {
        @Override
        public SqlExpressionValueModel createFromParcel(Parcel source) {
            // The first string read is the expression and the second is the label, matching
            // writeValueToParcel followed by the label.
            return new SqlExpressionValueModel(source.readString(), source.readString());
        }

        @Override
        public SqlExpressionValueModel[] newArray(int size) {
            return new SqlExpressionValueModel[size];
        }
    };

    public SqlExpressionValueModel() {
        super(null, null);
    }

    public SqlExpressionValueModel(String sqlExpression, String label) {
        super(sqlExpression, label);
    }

    /**
     * Replaces the value in place, so getPreviousState and the JSON return the new expression
     * afterwards.
     */
    public void setSqlExpression(String sqlExpression) {
        mValue = sqlExpression;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    /**
     * getJsonValue writes under this name, and parseModel reads JSON_SQL directly. Both must stay
     * the same for a JSON round trip to work.
     */
    @Override
    String getJsonValueName() {
        return JSON_SQL;
    }

    @Override
    Object getJsonOfValue() {
        return mValue;
    }

    @Override
    public SqlExpressionValueModel parseModel(JSONObject jsonObject) {
        return new SqlExpressionValueModel(jsonObject.optString(JSON_SQL, null), jsonObject.optString(JSON_LABEL, null));
    }

    @Override
    void writeValueToParcel(Parcel dest) {
        dest.writeString(mValue);
    }
}
