/*
 * The UPL filter of the supervisor's distribution page: the questionnaire's UPL multi-select list
 * filled with the UPLs of the session's outlets and event type (DbDistribution). It is offered only
 * when UPLs are loaded at all and the current outlet has some.
 */
package com.solroren.sw.supervisor.distribution;

import android.os.Bundle;

import com.solroren.sw.supervisor.distribution.db.DbDistribution;

import java.util.ArrayList;

public class UPLMultiselectFilter extends com.solroren.sw.module.questionnaire.upl.UPLMultiselectFilter {

    public static boolean isNeededAll() {
        return DbDistribution.checkUPLTable();
    }

    public static boolean isNeededForCurTT() {
        return DbDistribution.hasUplProperties();
    }

    public static UPLMultiselectFilter getInstance() {
        UPLMultiselectFilter filter = new UPLMultiselectFilter();
        Bundle args = new Bundle();
        args.putParcelableArrayList("BUNDLE_VALUES", new ArrayList<>(DbDistribution.getUplPropertiesList()));
        args.putParcelableArrayList("BUNDLE_SELECTED_VALUES", new ArrayList<>());
        filter.setArguments(args);
        return filter;
    }
}
