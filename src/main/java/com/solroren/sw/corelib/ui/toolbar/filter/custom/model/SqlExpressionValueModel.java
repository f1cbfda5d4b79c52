/*
 * Value of a custom or favorite filter: the SQL condition it applies plus the label shown for it.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SqlExpressionValueModel implements FilterValueModel {
    private static final String JSON_SQL = "SqlExpression";
    private static final String JSON_LABEL = "Label";

    private String mSqlExpression;
    private String mLabel;

    public static final Parcelable.Creator<SqlExpressionValueModel> CREATOR = new Parcelable.Creator<SqlExpressionValueModel>() {
        @Override
        public SqlExpressionValueModel createFromParcel(Parcel source) {
            return new SqlExpressionValueModel(source.readString(), source.readString());
        }

        @Override
        public SqlExpressionValueModel[] newArray(int size) {
            return new SqlExpressionValueModel[size];
        }
    };

    public SqlExpressionValueModel() {
    }

    public SqlExpressionValueModel(String sqlExpression, String label) {
        mSqlExpression = sqlExpression;
        mLabel = label;
    }

    public String getValue() {
        return mSqlExpression;
    }

    public void setSqlExpression(String sqlExpression) {
        mSqlExpression = sqlExpression;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_SQL, mSqlExpression);
        json.put(JSON_LABEL, mLabel);
        return json;
    }

    @Override
    public SqlExpressionValueModel parseModel(JSONObject jsonObject) {
        return new SqlExpressionValueModel(jsonObject.optString(JSON_SQL, null), jsonObject.optString(JSON_LABEL, null));
    }

    @Override
    public String getFilterTextValue() {
        return mLabel;
    }

    @Override
    public Object getPreviousState() {
        return mSqlExpression;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSqlExpression);
        dest.writeString(mLabel);
    }
}
