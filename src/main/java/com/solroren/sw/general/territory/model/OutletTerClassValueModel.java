/*
 * A node of the outlet classification filter tree, with JSON and Parcel forms. A type node has
 * mSubTypeId 0 and no parent, and a subtype node has a non-zero mSubTypeId and reports a parent.
 * getId, the JSON keys and the parcel order are all built from the same four fields, so each form
 * must change along with the others.
 */
package com.solroren.sw.general.territory.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.BaseMLWValueModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of the outlet classification filter: an outlet type (mSubTypeId 0, its subtypes below
 * it) or one of its subtypes.
 */
public class OutletTerClassValueModel extends BaseMLWValueModel {

    public int mTypeId;
    public int mSubTypeId;
    private String mName;
    private int mChildCount;

    /**
     * The empty constructor that parseModel starts from before it copies the JSON values in.
     */
    public OutletTerClassValueModel() {
    }

    public OutletTerClassValueModel(int typeId, int subTypeId, String name, int childCount) {
        mTypeId = typeId;
        mSubTypeId = subTypeId;
        mName = name;
        mChildCount = childCount;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: type, subtype, name, child count.
     */
    private OutletTerClassValueModel(Parcel in) {
        mTypeId = in.readInt();
        mSubTypeId = in.readInt();
        mName = in.readString();
        mChildCount = in.readInt();
    }

    @Override
    public String getId() {
        // Type 5 gives "5", and its subtype 3 gives "5_3", so a subtype id stays unique across
        // types.
        return mSubTypeId != 0 ? mTypeId + "_" + mSubTypeId : String.valueOf(mTypeId);
    }

    @Override
    public int getChildCount() {
        return mChildCount;
    }

    @Override
    public boolean hasParent() {
        // Parenthood depends on mSubTypeId alone. A subtype stored with id 0 would be read as a
        // type.
        return mSubTypeId != 0;
    }

    @Override
    public String getName() {
        return mName;
    }

    /**
     * These keys must match the ones parseModel reads.
     */
    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject value = new JSONObject();
        value.put("OLType_Id", mTypeId);
        value.put("OLSubType_Id", mSubTypeId);
        value.put("Name", mName);
        value.put("ChildCount", mChildCount);
        return value;
    }

    @Override
    public FilterValueModel parseModel(JSONObject object) {
        // Builds a new model instead of filling this one. A null object gives all zeros and a null
        // name. Missing keys give 0 for the numbers and an empty string for Name.
        OutletTerClassValueModel model = new OutletTerClassValueModel();
        if (object != null) {
            model.mTypeId = object.optInt("OLType_Id");
            model.mSubTypeId = object.optInt("OLSubType_Id");
            model.mName = object.optString("Name");
            model.mChildCount = object.optInt("ChildCount");
        }
        return model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the private Parcel constructor, or the fields would be read
        // back into the wrong members.
        dest.writeInt(mTypeId);
        dest.writeInt(mSubTypeId);
        dest.writeString(mName);
        dest.writeInt(mChildCount);
    }

    public static final Parcelable.Creator<OutletTerClassValueModel> CREATOR = new Parcelable.Creator<OutletTerClassValueModel>() {
        @Override
        public OutletTerClassValueModel createFromParcel(Parcel in) {
            return new OutletTerClassValueModel(in);
        }

        @Override
        public OutletTerClassValueModel[] newArray(int size) {
            return new OutletTerClassValueModel[size];
        }
    };
}
