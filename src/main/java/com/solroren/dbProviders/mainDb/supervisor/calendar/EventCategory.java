/*
 * A serializable category row; with no serialVersionUID declared, changing its fields changes the
 * id of its serialized form.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar;

import java.io.Serializable;

public class EventCategory implements Serializable {
    public String mCategoryId;
    public int mColor;
    public boolean mIsPrivate;
    public String mName;
    public int mStatus;
}
