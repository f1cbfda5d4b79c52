/*
 * One row of UplsDao's type-name queries, kept Serializable so it can be written with Java
 * serialization.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.upl;

import java.io.Serializable;

public class UplModel implements Serializable {
    public int itemCount;
    public int itemType;
    public int typeId;
    public String typeName;
    public int uplId;
    public String uplName;
    public int uplObjectType;
}
