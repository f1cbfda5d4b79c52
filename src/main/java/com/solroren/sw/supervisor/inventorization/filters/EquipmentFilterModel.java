/*
 * A node of the supervisor's POS equipment filter: a POS group (the "type", level 1) or one of
 * its POS types (the "model", level 2); ids below the node's level are -1. Picked in
 * EquipmentFilterAdapter.
 */
package com.solroren.sw.supervisor.inventorization.filters;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.inventorization.EquipmentFilterEntity;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.BaseMLWValueModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The level drives everything: getSQL, hasParent and the id all branch on mLevel. A node built
 * without setting the level therefore acts as the zero node.
 */
public class EquipmentFilterModel extends BaseMLWValueModel {
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_TYPE = 1;
    public static final int LEVEL_MODEL = 2;

    private static final String JSON_TYPE = "Type";
    private static final String JSON_MODEL = "Model";
    private static final String JSON_NAME = "Name";
    private static final String JSON_LEVEL = "Level";

    /**
     * -1 means not set. A group node carries only mTypeId, and mModelId stays -1.
     */
    public long mTypeId = -1;
    public long mModelId = -1;
    public String mName;
    /**
     * Child count from the query: the number of active POS types for a group, 0 for a model.
     */
    public int mMembersCount;
    public int mLevel;

    public static final Parcelable.Creator<EquipmentFilterModel> CREATOR = new Parcelable.Creator<EquipmentFilterModel>() {
        @Override
        public EquipmentFilterModel createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: two longs, the name, then two ints.
            // Changing one side alone shifts every later field.
            EquipmentFilterModel model = new EquipmentFilterModel();
            model.mTypeId = in.readLong();
            model.mModelId = in.readLong();
            model.mName = in.readString();
            model.mMembersCount = in.readInt();
            model.mLevel = in.readInt();
            return model;
        }

        @Override
        public EquipmentFilterModel[] newArray(int size) {
            return new EquipmentFilterModel[size];
        }
    };

    public EquipmentFilterModel() {
    }

    public EquipmentFilterModel(EquipmentFilterEntity entity) {
        mTypeId = entity.mTypeId;
        mModelId = entity.mModelId;
        mName = entity.mName;
        mMembersCount = entity.mMembersCount;
        mLevel = entity.mLevel;
    }

    @Override
    public String getId() {
        // Level 2 with type 5 and model 17 gives "2:5:17", while the zero node gives "0:-1:-1".
        return mLevel + ":" + mTypeId + ":" + mModelId;
    }

    @Override
    public int getChildCount() {
        return mMembersCount;
    }

    @Override
    public boolean hasParent() {
        // Only models have a parent; groups and the zero node count as top level.
        return mLevel > LEVEL_TYPE;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getSQL() {
        // Group nodes filter on POSGroup_Id and model nodes on POSType_Id. The zero node yields
        // null, which means no condition.
        switch (mLevel) {
            case LEVEL_TYPE:
                return "POSGroup_Id = " + mTypeId;
            case LEVEL_MODEL:
                return "POSType_Id = " + mModelId;
            default:
                return null;
        }
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        // mMembersCount is not stored, so a node restored by parseModel reports no children.
        JSONObject json = new JSONObject();
        json.put(JSON_TYPE, mTypeId);
        json.put(JSON_MODEL, mModelId);
        json.put(JSON_NAME, mName);
        json.put(JSON_LEVEL, mLevel);
        return json;
    }

    @Override
    public EquipmentFilterModel parseModel(JSONObject jsonObject) {
        EquipmentFilterModel model = new EquipmentFilterModel();
        // Missing keys fall back to -1 ids, a null name and level 0, which is the zero node's
        // level.
        model.mTypeId = jsonObject.optLong(JSON_TYPE, -1);
        model.mModelId = jsonObject.optLong(JSON_MODEL, -1);
        model.mName = jsonObject.optString(JSON_NAME, null);
        model.mLevel = jsonObject.optInt(JSON_LEVEL);
        return model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTypeId);
        dest.writeLong(mModelId);
        dest.writeString(mName);
        dest.writeInt(mMembersCount);
        dest.writeInt(mLevel);
    }
}
