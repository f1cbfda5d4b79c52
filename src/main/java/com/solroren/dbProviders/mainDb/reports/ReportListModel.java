/*
 * One report entry: id, name, url, and whether it is a web page.
 */
package com.solroren.dbProviders.mainDb.reports;

public class ReportListModel {
    public boolean isWebPage;
    public int reportId;
    public String reportName;
    public String url;
}
