/*
 * One presentation: id, name, comment and an obligatory flag.
 */
package com.solroren.dbProviders.mainDb.supervisor.presentation;

public class PresentationModel {
    public String comment;
    public String id;
    public boolean isObligatory;
    public String name;
}
