/*
 * Row type of PresentationDao.getPresentationList: id, name, comment and an obligatory flag.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation;

public class PresentationListModel {
    public String comment;
    public String id;
    public boolean isObligatory;
    public String name;
}
