/*
 * Plain public-field holder for one Pos item's ids, names, production year and serial number.
 */
package com.solroren.sw.supervisor.requests.relocation;

public class PosModel {
    public int posId;
    public int posTypeId;
    public String posTypeName;
    public int posBrandId;
    public String posBrandName;
    public int posYearProduction;
    public String posSerialNumber;
}
