/*
 * An immutable pair of outlet id and name. It is Serializable with a fixed serialVersionUID, so
 * instances can pass through Java serialization, such as an Intent or Bundle extra.
 */
package com.solroren.sw.SWE.outlet_editor.route.model;

import java.io.Serializable;

/**
 * An outlet of a route in the order of visiting.
 */
public class DragSortDataModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long mOutletId;
    private final String mOutletName;

    public DragSortDataModel(long outletId, String outletName) {
        mOutletId = outletId;
        mOutletName = outletName;
    }

    public long getOutletId() {
        return mOutletId;
    }

    public String getOutletName() {
        return mOutletName;
    }
}
