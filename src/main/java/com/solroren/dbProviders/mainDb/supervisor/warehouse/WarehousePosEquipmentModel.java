/*
 * One warehouse equipment row. restorDate and yearProduction are boxed Doubles and may be null,
 * while posId and tConditionId default to 0.
 */
package com.solroren.dbProviders.mainDb.supervisor.warehouse;

public class WarehousePosEquipmentModel {
    public String inventNum;
    public String nfcCode;
    public String posBrandName;
    public String posGroupName;
    public int posId;
    public String posName;
    public String posTypeName;
    public Double restorDate;
    public String scanCode;
    public String serialNum;
    public String tCondition;
    public int tConditionId;
    public Double yearProduction;
}
