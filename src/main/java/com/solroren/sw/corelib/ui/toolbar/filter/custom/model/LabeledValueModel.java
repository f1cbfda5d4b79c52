/*
 * What the custom filter values share: a value with the label shown for it. The label is the
 * filter text and the value the state a rebuilt filter view restores; JSON holds both as "Value"
 * and "Label", a parcel the value followed by the label.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LabeledValueModel<T> implements FilterValueModel {
    static final String JSON_VALUE = "Value";
    static final String JSON_LABEL = "Label";

    T mValue;
    String mLabel;

    LabeledValueModel(T value, String label) {
        mValue = value;
        mLabel = label;
    }

    public T getValue() {
        return mValue;
    }

    /**
     * Name of the value in JSON.
     */
    String getJsonValueName() {
        return JSON_VALUE;
    }

    /**
     * The value as JSON holds it.
     */
    abstract Object getJsonOfValue() throws JSONException;

    /**
     * Writes the value to the parcel, before the label.
     */
    abstract void writeValueToParcel(Parcel dest);

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(getJsonValueName(), getJsonOfValue());
        json.put(JSON_LABEL, mLabel);
        return json;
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
        writeValueToParcel(dest);
        dest.writeString(mLabel);
    }
}
