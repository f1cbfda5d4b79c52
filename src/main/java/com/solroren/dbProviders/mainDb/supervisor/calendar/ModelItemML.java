/*
 * Represents one node of the organisational-structure tree, with fields matching the aliases of
 * EventDao's tree query, plus an expanded flag that no query column fills. canExpand and
 * canCollapse decide the allowed toggle from mChildCount and mIsExpanded. clone copies every
 * field, the flag included, while equals and hashCode compare the eight data fields and ignore
 * mIsExpanded, so a node stays equal to its copy after one of them is expanded.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

public class ModelItemML implements Cloneable {
    public String mId;
    public String mName;
    public String mParentId;
    public int    mLevel;
    public String mLevelName;
    public int    mChildCount;
    /**
     * Starts collapsed; no column of the tree query sets it.
     */
    public boolean mIsExpanded = false;
    public boolean mCheckEnabled;
    public boolean mDelegated;

    /**
     * True only for a collapsed node with at least one direct child, so a leaf (mChildCount 0) can
     * never expand.
     */
    public boolean canExpand()
    {
        return mChildCount > 0 && !mIsExpanded;
    }

    /**
     * Depends on mIsExpanded alone, so an expanded node reports true even when mChildCount is 0.
     */
    public boolean canCollapse()
    {
        return mIsExpanded;
    }

    @Override
    public String toString() {
        return "Id:" + mId + " Name:" + mName +
                " Level:" + mLevel + " ChildCount:" + mChildCount +
                " ParentId:" + mParentId + " CheckEnabled:" + mCheckEnabled
                + " Delegated:" + mDelegated;
    }

    /**
     * Builds the copy with new instead of super.clone(), so no CloneNotSupportedException can
     * arise; every field is a String or a primitive, so the copy shares no mutable state.
     */
    @Override
    public Object clone() {
        ModelItemML o = new ModelItemML();
        o.mId           = mId;
        o.mName         = mName;
        o.mParentId     = mParentId;
        o.mLevel        = mLevel;
        o.mLevelName    = mLevelName;
        o.mChildCount   = mChildCount;
        o.mIsExpanded   = mIsExpanded;
        o.mCheckEnabled = mCheckEnabled;
        o.mDelegated    = mDelegated;
        return o;
    }

    /**
     * Hashes the same eight fields that equals compares, leaving out mIsExpanded, so an expanded
     * node and its collapsed clone hash alike.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int hash = prime;
        hash = prime * hash + (mId == null ? 0 : mId.hashCode());
        hash = prime * hash + (mName == null ? 0 : mName.hashCode());
        hash = prime * hash + (mParentId == null ? 0 : mParentId.hashCode());
        hash = prime * hash + mLevel;
        hash = prime * hash + (mLevelName == null ? 0 : mLevelName.hashCode());
        hash = prime * hash + (mChildCount);
        hash = prime * hash + (mCheckEnabled ? 1 : 0);
        hash = prime * hash + (mDelegated ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass means an instance of a subclass is never equal to a plain
        // ModelItemML.
        if (getClass() != obj.getClass())
            return false;
        ModelItemML other = (ModelItemML) obj;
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
        if (mCheckEnabled != other.mCheckEnabled)
            return false;
        if (mDelegated != other.mDelegated)
            return false;
        if (mChildCount != other.mChildCount)
            return false;
        return true;
    }
}
