/*
 * Value of a custom filter that is one string, with the label shown for it.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public class StringValueModel implements FilterValueModel {
    private static final String JSON_VALUE = "Value";
    private static final String JSON_LABEL = "Label";

    private String mValue;
    private String mLabel;

    public static final Parcelable.Creator<StringValueModel> CREATOR = new Parcelable.Creator<StringValueModel>() {
        @Override
        public StringValueModel createFromParcel(Parcel source) {
            return new StringValueModel(source.readString(), source.readString());
        }

        @Override
        public StringValueModel[] newArray(int size) {
            return new StringValueModel[size];
        }
    };

    public StringValueModel() {
    }

    public StringValueModel(String value, String label) {
        mValue = value;
        mLabel = label;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_VALUE, mValue);
        json.put(JSON_LABEL, mLabel);
        return json;
    }

    @Override
    public StringValueModel parseModel(JSONObject jsonObject) {
        return new StringValueModel(jsonObject.optString(JSON_VALUE, null), jsonObject.optString(JSON_LABEL, null));
    }

    @Override
    public String getFilterTextValue() {
        return mLabel;
    }

    @Override
    public Object getPreviousState() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mValue);
        dest.writeString(mLabel);
    }
}
