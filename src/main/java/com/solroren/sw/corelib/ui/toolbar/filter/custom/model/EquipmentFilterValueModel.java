/*
 * A node of the POS equipment filter (category, group or type; the ids below the node's level are
 * -1), picked in EquipmentFilterAdapter.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.pos.EquipmentFilterValueEntity;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.BaseMLWValueModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parcel carries mMembersCount but JSON does not, so a model rebuilt by parseModel reports a
 * child count of 0.
 */
public class EquipmentFilterValueModel extends BaseMLWValueModel {
    /**
     * Levels run from widest to narrowest. LEVEL_ALL matches no branch in getSQL, so it yields no
     * condition.
     */
    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_CATEGORY = 1;
    public static final int LEVEL_GROUP = 2;
    public static final int LEVEL_TYPE = 3;

    private static final String JSON_CATEGORY = "Category";
    private static final String JSON_GROUP = "Group";
    private static final String JSON_TYPE = "Type";
    private static final String JSON_NAME = "Name";
    private static final String JSON_LEVEL = "Level";

    public long mCategory = -1;
    public long mGroup = -1;
    public long mType = -1;
    public String mName;
    public int mMembersCount;
    public int mLevel;

    public static final Parcelable.Creator<EquipmentFilterValueModel> CREATOR = new Parcelable.Creator<EquipmentFilterValueModel>() {
        @Override
        public EquipmentFilterValueModel createFromParcel(Parcel in) {
            // Field order must match writeToParcel exactly: the three ids, then name, member count
            // and level.
            EquipmentFilterValueModel model = new EquipmentFilterValueModel();
            model.mCategory = in.readLong();
            model.mGroup = in.readLong();
            model.mType = in.readLong();
            model.mName = in.readString();
            model.mMembersCount = in.readInt();
            model.mLevel = in.readInt();
            return model;
        }

        @Override
        public EquipmentFilterValueModel[] newArray(int size) {
            return new EquipmentFilterValueModel[size];
        }
    };

    public EquipmentFilterValueModel() {
    }

    public EquipmentFilterValueModel(EquipmentFilterValueEntity entity) {
        mCategory = entity.mCategory;
        mGroup = entity.mGroup;
        mType = entity.mType;
        mName = entity.mName;
        mMembersCount = entity.mMembersCount;
        mLevel = entity.mLevel;
    }

    @Override
    public String getId() {
        // The level comes first, so nodes at different levels never share an id. For example,
        // group 4 in category 2 gives "2:2:4:-1".
        return mLevel + ":" + mCategory + ":" + mGroup + ":" + mType;
    }

    @Override
    public int getChildCount() {
        return mMembersCount;
    }

    @Override
    public boolean hasParent() {
        // Only group and type nodes have a parent; category and LEVEL_ALL nodes are roots.
        return mLevel > LEVEL_CATEGORY;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getSQL() {
        // Only the id for the node's own level is used. For example, level 2 with group 4 yields
        // "POSGroup_Id = 4" whatever the category is, and levels outside 1 to 3 return null.
        switch (mLevel) {
            case LEVEL_CATEGORY:
                return "POSCategory_ID = " + mCategory;
            case LEVEL_GROUP:
                return "POSGroup_Id = " + mGroup;
            case LEVEL_TYPE:
                return "POSType_Id = " + mType;
            default:
                return null;
        }
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_CATEGORY, mCategory);
        json.put(JSON_GROUP, mGroup);
        json.put(JSON_TYPE, mType);
        json.put(JSON_NAME, mName);
        json.put(JSON_LEVEL, mLevel);
        return json;
    }

    @Override
    public EquipmentFilterValueModel parseModel(JSONObject jsonObject) {
        EquipmentFilterValueModel model = new EquipmentFilterValueModel();
        // Missing ids default to -1, as in a new model, but a missing level gives 0 (LEVEL_ALL).
        // mMembersCount is not in JSON and stays 0.
        model.mCategory = jsonObject.optLong(JSON_CATEGORY, -1);
        model.mGroup = jsonObject.optLong(JSON_GROUP, -1);
        model.mType = jsonObject.optLong(JSON_TYPE, -1);
        model.mName = jsonObject.optString(JSON_NAME, null);
        model.mLevel = jsonObject.optInt(JSON_LEVEL);
        return model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mCategory);
        dest.writeLong(mGroup);
        dest.writeLong(mType);
        dest.writeString(mName);
        dest.writeInt(mMembersCount);
        dest.writeInt(mLevel);
    }
}
