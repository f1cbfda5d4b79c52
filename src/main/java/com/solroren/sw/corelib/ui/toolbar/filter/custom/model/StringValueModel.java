/*
 * Value of a custom filter that is one string, with the label shown for it.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Same layout as SqlExpressionValueModel, except the value sits under the default "Value" key and
 * there are no setters.
 */
public class StringValueModel extends LabeledValueModel<String> {

    public static final Parcelable.Creator<StringValueModel> CREATOR = new Parcelable.Creator<StringValueModel>() {
        @Override
        public StringValueModel createFromParcel(Parcel source) {
            // The first readString is the value and the second is the label, in write order.
            return new StringValueModel(source.readString(), source.readString());
        }

        @Override
        public StringValueModel[] newArray(int size) {
            return new StringValueModel[size];
        }
    };

    public StringValueModel() {
        super(null, null);
    }

    public StringValueModel(String value, String label) {
        super(value, label);
    }

    @Override
    Object getJsonOfValue() {
        return mValue;
    }

    @Override
    public StringValueModel parseModel(JSONObject jsonObject) {
        // Both fields fall back to null when absent, so an empty JSON object gives the same
        // content as the no-argument constructor.
        return new StringValueModel(jsonObject.optString(JSON_VALUE, null), jsonObject.optString(JSON_LABEL, null));
    }

    @Override
    void writeValueToParcel(Parcel dest) {
        dest.writeString(mValue);
    }
}
