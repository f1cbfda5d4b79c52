package com.solroren.sw.SWE.utils;

import android.view.Menu;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;

/**
 * The "take a photo" menu item that screens add to their toolbar; its clicks come back as
 * R.id.visit_action_bar_photo_image.
 */
public class ShowMenuItems {

    public static void photoWithImage(Menu menu, int titleId, int showAsAction) {
        menu.add(Menu.NONE, R.id.visit_action_bar_photo_image, Menu.NONE, titleId)
                .setIcon(R.drawable.icon_camera_add_image)
                .setShowAsAction(showAsAction);
    }

    /**
     * The same item for a visit activity module; in Mars mode it stays in the overflow, as on the
     * visit screen.
     */
    public static void photoWithImageMMmodule(Menu menu, int titleId, int showAsAction) {
        photoWithImage(menu, titleId, Preferences.getObj().B_MARS_MODE.get() ? 0 : showAsAction);
    }
}
