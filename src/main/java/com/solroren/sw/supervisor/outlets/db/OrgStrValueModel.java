/*
 * A node of the organization-structure filter (OrganizationStructureAdapter): an org structure
 * with its staff in the name. As a filter value its text is the node id, which the territory
 * queries take as the chosen subordinate.
 */
package com.solroren.sw.supervisor.outlets.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.mainDb.filters.outlets.OrgStrValueEntity;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.ml_list.BaseMLWValueModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tree node used as a multi-level filter value. The constructors, JSON and Parcel paths each fill
 * the same six fields, except that JSON leaves out mIsDelegated.
 */
public class OrgStrValueModel extends BaseMLWValueModel {

    public String mId;
    /**
     * A null parent id is what makes hasParent() report false, so a root node must keep this null
     * rather than empty.
     */
    public String mParentId;
    public String mName;
    public int mLevel;
    public int mChildCount;
    /**
     * Carried by the entity constructor and the Parcel round trip only; getJsonValue does not
     * write it, so a model rebuilt by parseModel has it false.
     */
    public boolean mIsDelegated;

    /**
     * Empty node that parseModel fills field by field; all fields stay at Java defaults until
     * then.
     */
    public OrgStrValueModel() {
    }

    public OrgStrValueModel(OrgStrValueEntity entity) {
        mId = entity.mId;
        mParentId = entity.mParentId;
        mName = entity.mName;
        mLevel = entity.mLevel;
        mChildCount = entity.mChildCount;
        mIsDelegated = entity.mIsDelegated;
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, parent id, name, level, child count,
     * then the delegated byte. Reordering either side shifts every later field.
     */
    private OrgStrValueModel(Parcel in) {
        mId = in.readString();
        mParentId = in.readString();
        mName = in.readString();
        mLevel = in.readInt();
        mChildCount = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte reads
        // back as true.
        mIsDelegated = in.readByte() != 0;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public int getChildCount() {
        return mChildCount;
    }

    @Override
    public boolean hasParent() {
        return mParentId != null;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject value = new JSONObject();
        value.put("Id", mId);
        value.put("ParentId", mParentId);
        value.put("Name", mName);
        value.put("Level", mLevel);
        value.put("ChildCount", mChildCount);
        return value;
    }

    @Override
    public FilterValueModel parseModel(JSONObject object) {
        OrgStrValueModel model = new OrgStrValueModel();
        // A null object still yields a node, with null id and parent, zero level and zero
        // children.
        if (object != null) {
            // isNull is true for both a missing key and a JSON null, and both become Java null
            // here. A root saved with a null ParentId therefore comes back with hasParent() false.
            model.mId = object.isNull("Id") ? null : object.optString("Id");
            model.mParentId = object.isNull("ParentId") ? null : object.optString("ParentId");
            // Missing keys fall back to the org.json opt defaults: an empty name and 0 for level
            // and child count.
            model.mName = object.optString("Name");
            model.mLevel = object.optInt("Level");
            model.mChildCount = object.optInt("ChildCount");
        }
        return model;
    }

    @Override
    public String getFilterTextValue() {
        return mId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mParentId);
        dest.writeString(mName);
        dest.writeInt(mLevel);
        dest.writeInt(mChildCount);
        dest.writeByte((byte) (mIsDelegated ? 1 : 0));
    }

    public static final Parcelable.Creator<OrgStrValueModel> CREATOR = new Parcelable.Creator<OrgStrValueModel>() {
        @Override
        public OrgStrValueModel createFromParcel(Parcel in) {
            return new OrgStrValueModel(in);
        }

        @Override
        public OrgStrValueModel[] newArray(int size) {
            return new OrgStrValueModel[size];
        }
    };
}
