/*
 * Lets the promo activity report data solely through DbPromo.hasDataForActivity, inheriting its
 * other behavior from AbsController.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.sw.SWE.visit.navigation.promo.DbPromo;
import com.solroren.sw.corelib.controller.AbsController;

public class PromoController extends AbsController {

    @Override
    public boolean hasData(ContentValues params) {
        return DbPromo.hasDataForActivity();
    }
}
