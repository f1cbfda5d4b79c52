/*
 * Reports whether the alternative classification activity has data. That is true only when the
 * SHOW_ADDITIONAL_OUTLET_CLASSIFICATION preference is on and the outlet from the outlet card row
 * flagged Edit=1 has activity data.
 */
package com.solroren.sw.general.alt_classification;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.alt_classification.db.DbAltClassification;

public class AltClassificationController extends AbsController {
    @Override
    public boolean hasData(ContentValues contentValues) {
        if (UserPrefs.getObj().SHOW_ADDITIONAL_OUTLET_CLASSIFICATION.get()) {
            return DbAltClassification.hasActivityAltClassificationData(getOlId());
        }
        return false;
    }

    private static long getOlId() {
        // Reads OL_Id from the tblOutletCardH row whose Edit column is 1.
        return MainDbProvider.queryForLong(-1, "SELECT OL_Id FROM tblOutletCardH WHERE Edit=1");
    }
}
