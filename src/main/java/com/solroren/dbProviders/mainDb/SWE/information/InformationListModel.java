/*
 * Holds one row of getInformationList; the String fields may be null, while the int and boolean
 * fields always hold a value.
 */
package com.solroren.dbProviders.mainDb.SWE.information;

public class InformationListModel {
    public String info_Id;
    public String info_ShortName;
    public int viewStatus;
    public boolean isLoadContent;
    public String informationTypeName;
    public String destination;
    public String informationDestinationName;
    public boolean readyToUse;
    public boolean readOnLogin;
}
