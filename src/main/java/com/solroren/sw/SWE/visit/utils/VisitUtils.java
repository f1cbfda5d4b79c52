package com.solroren.sw.SWE.visit.utils;

import android.app.Activity;
import android.content.Intent;

import com.solroren.sw.SWE.activities.NewVisitPhotoActivity;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class VisitUtils {

    /**
     * Opens the photos of the visit (start and end pages) for the given outlet card. The limits
     * are the user options for the start and the end of a visit, in page order.
     */
    public static void startVisitContent(Activity activity, long olCardId) {
        Intent intent = new Intent(activity, NewVisitPhotoActivity.class);
        intent.putExtra("NewVisitPhotoActivity.EXTRA_OL_CARD_ID", olCardId);
        intent.putExtra("PhotoOfTheVisitLimits", new int[]{
                UserPrefs.getObj().MAX_COUNT_OF_PHOTOS_ON_VISIT_START.get(),
                UserPrefs.getObj().MAX_COUNT_OF_PHOTOS_ON_VISIT_END.get()});
        activity.startActivity(intent);
    }
}
