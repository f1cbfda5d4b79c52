/*
 * One row of the list UplsDao.getUplsList reads, held as plain public fields.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.upl;

public class UplListModel {
    public String id;
    public double max;
    public double min;
    public String name;
    public Integer order;
    public int qty;
}
