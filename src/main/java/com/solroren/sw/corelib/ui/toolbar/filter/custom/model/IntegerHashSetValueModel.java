/*
 * Value of a custom filter that is a set of integer ids (e.g. checked rules), with the label shown
 * for it.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;

public class IntegerHashSetValueModel implements FilterValueModel {
    private static final String JSON_VALUE = "Value";
    private static final String JSON_LABEL = "Label";

    private HashSet<Integer> mValue;
    private String mLabel;

    public static final Parcelable.Creator<IntegerHashSetValueModel> CREATOR = new Parcelable.Creator<IntegerHashSetValueModel>() {
        @Override
        public IntegerHashSetValueModel createFromParcel(Parcel source) {
            HashSet<Integer> value = new HashSet<>();
            for (int id : source.createIntArray()) {
                value.add(id);
            }
            return new IntegerHashSetValueModel(value, source.readString());
        }

        @Override
        public IntegerHashSetValueModel[] newArray(int size) {
            return new IntegerHashSetValueModel[size];
        }
    };

    public IntegerHashSetValueModel() {
        mValue = new HashSet<>();
    }

    public IntegerHashSetValueModel(HashSet<Integer> value, String label) {
        mValue = value;
        mLabel = label;
    }

    public HashSet<Integer> getValue() {
        return mValue;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (Integer id : mValue) {
            array.put(id);
        }
        json.put(JSON_VALUE, array);
        json.put(JSON_LABEL, mLabel);
        return json;
    }

    @Override
    public IntegerHashSetValueModel parseModel(JSONObject jsonObject) {
        HashSet<Integer> value = new HashSet<>();
        JSONArray array = jsonObject.optJSONArray(JSON_VALUE);
        for (int i = 0; array != null && i < array.length(); i++) {
            value.add(array.optInt(i));
        }
        return new IntegerHashSetValueModel(value, jsonObject.optString(JSON_LABEL, null));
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
        int[] ids = new int[mValue.size()];
        int i = 0;
        for (Integer id : mValue) {
            ids[i++] = id;
        }
        dest.writeIntArray(ids);
        dest.writeString(mLabel);
    }
}
