/*
 * Mutable holder for one employee: contact details, plus department, organization and position
 * names next to their ids. The birth date is a nullable Double, and two plain boolean flags are
 * included.
 */
package com.solroren.dbProviders.mainDb.bautechnic;

public class EmployeeEntity {
    public String mEmployeeID;
    public String mCode;
    public String mName;
    public String mAddress;
    public String mWorkPhone;
    public String mCellPhone;
    public String mEmail;
    public Double mBirthDate;
    public String mComment;
    public String mDepartmentID;
    public String mDepartmentName;
    public String mOrganizationID;
    public String mOrganizationName;
    public String mPositionID;
    public String mPositionName;
    public boolean mMakeDecisions;
    public boolean mSelected;
}
