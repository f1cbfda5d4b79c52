/*
 * Describes an org structure by id and name, plus a delegation flag, and can be compared, hashed,
 * cloned and passed through a Parcel. equals and hashCode look only at the id and name, so two
 * models that differ only in mIsDelegated count as equal. In a Parcel the model is a two-element
 * string array followed by an int flag. The private Parcel constructor must read them back in that
 * same order.
 */
package com.solroren.dbProviders.mainDb.supervisor.visit;

import android.os.Parcel;
import android.os.Parcelable;

public class EditMerchAuditGroupModel implements Parcelable
{
    public String mOrgStructureId;
    public String mOrgStructureName;
    public boolean mIsDelegated;

    @Override
    public boolean equals(Object object)
    {
        boolean equals;
        EditMerchAuditGroupModel model = (EditMerchAuditGroupModel) object;
        if (model != null) {
            // Two null ids match. A null id against a non-null one, or two different ids, returns
            // false at once. For example, null against "A" gives false.
            if (model.mOrgStructureId == null && this.mOrgStructureId == null || (model.mOrgStructureId != null && this.mOrgStructureId != null && model.mOrgStructureId.equals(this.mOrgStructureId))) {
                equals = true;
            }
            else {
                return false;
            }
            if (model.mOrgStructureName == null && this.mOrgStructureName == null || (model.mOrgStructureName != null && this.mOrgStructureName != null && model.mOrgStructureName.equals(this.mOrgStructureName))) {
                equals = true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
        return equals;
    }

    @Override
    public int hashCode()
    {
        // Combines id and name with the usual multiplier of 31, using 0 for null, so it agrees
        // with the fields equals compares. For example, both fields null gives 0.
        int result = mOrgStructureId != null ? mOrgStructureId.hashCode() : 0;
        result = 31 * result + (mOrgStructureName != null ? mOrgStructureName.hashCode() : 0);
        return result;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeStringArray(new String[]{mOrgStructureId, mOrgStructureName});
        // The flag goes out as an int, 1 or 0. On reading, only 1 becomes true.
        dest.writeInt(mIsDelegated ? 1 : 0);
    }

    public int describeContents()
    {
        return 0;
    }

    public static final Creator<EditMerchAuditGroupModel> CREATOR = new Creator<EditMerchAuditGroupModel>() {
        public EditMerchAuditGroupModel createFromParcel(Parcel in) {
            return new EditMerchAuditGroupModel(in);
        }

        public EditMerchAuditGroupModel[] newArray(int size) {
            return new EditMerchAuditGroupModel[size];
        }
    };

    public EditMerchAuditGroupModel()
    {
    }

    @Override
    protected Object clone()
    {
        // Copies all three fields. The strings are shared references, and String values cannot
        // change in place.
        EditMerchAuditGroupModel clone = new EditMerchAuditGroupModel();
        clone.mOrgStructureId = this.mOrgStructureId;
        clone.mOrgStructureName = this.mOrgStructureName;
        clone.mIsDelegated = this.mIsDelegated;
        return clone;
    }

    private EditMerchAuditGroupModel(Parcel in)
    {
        // readStringArray fills an array the caller supplies, so the array is sized to the two
        // strings writeToParcel wrote.
        String[] data = new String[2];
        in.readStringArray(data);
        mOrgStructureId = data[0];
        mOrgStructureName = data[1];
        mIsDelegated = in.readInt() == 1;
    }
}
