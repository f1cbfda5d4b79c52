/*
 * Holds one node of a multilevel tree as read by getMLItemModelList, plus an mIsExpanded flag that
 * starts false and is not read from the database. canExpand and canCollapse derive the allowed
 * toggle from mChildCount and mIsExpanded. clone copies every field. equals and hashCode compare
 * every field except mIsExpanded, so an expanded node and its collapsed copy count as the same
 * item.
 */
package com.solroren.dbProviders.mainDb.SWE.multilevel;

public class MLItemModel implements Cloneable {
    public String mId;
    public String mName;
    public String mParentId;
    public int mLevel;
    public String mLevelName;
    public int mChildCount;
    public boolean mIsExpanded = false;
    public boolean mIsDelegated;

    /**
     * A node with no children can never expand. With mChildCount 3 this gives true while
     * collapsed, and the same node once expanded gives false.
     */
    public boolean canExpand() {
        return mChildCount > 0 && !mIsExpanded;
    }

    public boolean canCollapse() {
        return mIsExpanded;
    }

    @Override
    public String toString() {
        // Leaves out LevelName and both flags, so two items that differ only in those print alike.
        return "Id:" + mId +
                " Name:" + mName +
                " Level:" + mLevel +
                " ChildCount:" + mChildCount +
                " ParentId:" + mParentId;
    }

    /**
     * Builds a new instance field by field instead of calling super.clone(), so no
     * CloneNotSupportedException can arise. The String fields share references to the same
     * immutable strings.
     */
    @Override
    public Object clone() {
        MLItemModel item = new MLItemModel();
        item.mId = mId;
        item.mName = mName;
        item.mParentId = mParentId;
        item.mLevel = mLevel;
        item.mLevelName = mLevelName;
        item.mChildCount = mChildCount;
        item.mIsExpanded = mIsExpanded;
        item.mIsDelegated = mIsDelegated;
        return item;
    }

    /**
     * Mixes the same seven fields that equals compares, which keeps the hashes of equal items
     * equal. A null string adds 0, and mIsDelegated adds 1 or 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 31;
        result = prime * result + (mId == null ? 0 : mId.hashCode());
        result = prime * result + (mName == null ? 0 : mName.hashCode());
        result = prime * result + (mParentId == null ? 0 : mParentId.hashCode());
        result = prime * result + mLevel;
        result = prime * result + (mLevelName == null ? 0 : mLevelName.hashCode());
        result = prime * result + mChildCount;
        result = prime * result + (mIsDelegated ? 1 : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses an exact class match rather than instanceof, so a subclass instance is never equal
        // to a plain MLItemModel.
        if (getClass() != obj.getClass())
            return false;
        MLItemModel other = (MLItemModel) obj;
        if (mId == null) {
            if (other.mId != null)
                return false;
        } else if (!mId.equals(other.mId))
            return false;
        if (mName == null) {
            if (other.mName != null)
                return false;
        } else if (!mName.equals(other.mName))
            return false;
        if (mParentId == null) {
            if (other.mParentId != null)
                return false;
        } else if (!mParentId.equals(other.mParentId))
            return false;
        if (mLevel != other.mLevel)
            return false;
        if (mLevelName == null) {
            if (other.mLevelName != null)
                return false;
        } else if (!mLevelName.equals(other.mLevelName))
            return false;
        if (mChildCount != other.mChildCount)
            return false;
        if (mIsDelegated != other.mIsDelegated)
            return false;
        return true;
    }

}
