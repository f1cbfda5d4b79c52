/*
 * Holds one spinner row: an id and a display name, both as text.
 */
package com.solroren.dbProviders.mainDb.SWE.spinner;

public class SpinnerItemModel {

    public String mId;
    public String mName;
}
