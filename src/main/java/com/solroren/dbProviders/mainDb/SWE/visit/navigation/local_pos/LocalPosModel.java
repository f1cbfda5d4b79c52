/*
 * Row type of LocalPosDao.getLocalPosList; public fields only. Unlike LocalPosDetails it carries
 * boolean flags and integer equipment values, while its dates stay strings.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos;

public class LocalPosModel {
    public boolean canSetExists;
    public boolean codeWasScanned;
    public String comments;
    public int equipmentExists;
    public int equipmentState;
    public String installationDate;
    public String inventNo;
    public String localPOSCode;
    public String localPOSID;
    public String localPosName;
    public String serialNo;
    public String threeSideContractEndDate;
    public String threeSideContractNumber;
    public String threeSideContractStartDate;
}
