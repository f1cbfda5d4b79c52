package com.solroren.sw.SWE.visit.navigation.merchendising.utils;

import android.view.Menu;
import android.view.MenuItem;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.content.ContentTypes;

/**
 * Helpers of the merchandising screens.
 */
public class MerchandisingUtils {

    private static final String SQL_HAS_CONTENT =
            "SELECT 1 FROM tblContentByEntity WHERE ifnull(Status, 0)<>9 AND " +
            "((EntityTypeId IN (?, ?) AND EntityId=?) OR (EntityTypeId=? AND EntityId=?)) LIMIT 1";

    /**
     * Shows the content item of the menu only when the facing place or the standard has content
     * files.
     */
    public static void changeMenuItemState(Menu menu, int itemId, String fpId, String msId) {
        MenuItem item = menu == null ? null : menu.findItem(itemId);
        if (item != null) {
            item.setVisible(MainDbProvider.hasRows(SQL_HAS_CONTENT,
                    ContentTypes.FacingPlaces.getValue(), ContentTypes.GeneralFacingPlaces.getValue(), fpId,
                    ContentTypes.MerchStandards.getValue(), msId));
        }
    }
}
