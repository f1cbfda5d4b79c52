package com.solroren.sw.corelib.compat.enums;

import android.util.Size;

import com.solroren.sw.corelib.db.binders.UserPrefs;

/**
 * The photo output size the user picked.
 */
public class CameraConfig {

    /**
     * The picked preset as a size whose height is the longer side; 0 x 0 when photos keep their
     * size.
     */
    public static Size getOutputPhotoSize() {
        ECameraConfig config = ECameraConfig.getEntryById(UserPrefs.getObj().OUTPUT_PHOTO_SIZE.get());
        return new Size(Math.min(config.getxAxe(), config.getyAxe()), Math.max(config.getxAxe(), config.getyAxe()));
    }
}
