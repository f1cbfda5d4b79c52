/*
 * Single-row result of LocalPosDetailsDao.getLocalPosInfo, holding every field as a string, dates
 * included, with no parsing or logic.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos;

public class LocalPosDetails {
    /**
     * Nine numbered comment slots, kept as separate fields rather than a collection.
     */
    public String comments1;
    public String comments2;
    public String comments3;
    public String comments4;
    public String comments5;
    public String comments6;
    public String comments7;
    public String comments8;
    public String comments9;
    public String installationDate;
    public String inventNo;
    public String localPosCode;
    public String localPosName;
    public String posTypeBrand;
    public String posTypeName;
    public String serialNo;
    public String threeSideContractEndDate;
    public String threeSideContractNumber;
    public String threeSideContractStartDate;
}
