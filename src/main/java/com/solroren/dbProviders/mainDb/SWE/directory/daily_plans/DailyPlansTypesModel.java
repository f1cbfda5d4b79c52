/*
 * One plan type: key from TypeKey and name from TypeName.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.daily_plans;

public class DailyPlansTypesModel {
    public int key;
    public String name;
}
