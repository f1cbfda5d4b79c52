/*
 * Value of a custom filter that is a set of integer ids (e.g. checked rules), with the label shown
 * for it.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;

/**
 * A HashSet does not keep insertion order, so the order of ids in JSON and in the parcel can
 * differ from the order they were added; only membership counts.
 */
public class IntegerHashSetValueModel extends LabeledValueModel<HashSet<Integer>> {

    public static final Parcelable.Creator<IntegerHashSetValueModel> CREATOR = new Parcelable.Creator<IntegerHashSetValueModel>() {
        @Override
        public IntegerHashSetValueModel createFromParcel(Parcel source) {
            // Duplicate ids in the parcel collapse into one entry.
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

    /**
     * Starts with an empty set rather than null, so getPreviousState on a default instance returns
     * an empty set.
     */
    public IntegerHashSetValueModel() {
        super(new HashSet<>(), null);
    }

    public IntegerHashSetValueModel(HashSet<Integer> value, String label) {
        super(value, label);
    }

    @Override
    Object getJsonOfValue() {
        JSONArray array = new JSONArray();
        for (Integer id : mValue) {
            array.put(id);
        }
        return array;
    }

    @Override
    public IntegerHashSetValueModel parseModel(JSONObject jsonObject) {
        HashSet<Integer> value = new HashSet<>();
        JSONArray array = jsonObject.optJSONArray(JSON_VALUE);
        // A missing array gives an empty set, and non-numeric entries become 0 through optInt.
        for (int i = 0; array != null && i < array.length(); i++) {
            value.add(array.optInt(i));
        }
        return new IntegerHashSetValueModel(value, jsonObject.optString(JSON_LABEL, null));
    }

    @Override
    void writeValueToParcel(Parcel dest) {
        // The array is sized from the set, and the loop fills every slot once, in iteration order.
        int[] ids = new int[mValue.size()];
        int i = 0;
        for (Integer id : mValue) {
            ids[i++] = id;
        }
        dest.writeIntArray(ids);
    }
}
