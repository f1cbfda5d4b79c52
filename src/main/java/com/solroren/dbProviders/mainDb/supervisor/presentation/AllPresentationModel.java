/*
 * One presentation row with dates as Strings, cycle and status as ints, and a boxed type that may
 * be null.
 */
package com.solroren.dbProviders.mainDb.supervisor.presentation;

public class AllPresentationModel {
    public String comment;
    public int cycle;
    public String dateDlm;
    public String endDate;
    public String filterValue;
    public String id;
    public boolean isObligatory;
    public boolean isViewed;
    public String name;
    public String startDate;
    public int status;
    public Integer type;
}
