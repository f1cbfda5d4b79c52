package com.solroren.sw.general.pos.db;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solroren.dbProviders.MainDbProvider;

/**
 * The pictures of POS equipment (tblPOSImages).
 */
public class DbPosImages {

    private static final String SQL_POS_IMAGE = "SELECT POS_Image FROM tblPOSImages WHERE POS_ID=?";

    /**
     * The POS's picture, or null when it has none or it cannot be decoded.
     */
    public static Drawable getPosImage(Resources resources, int posId) {
        byte[] image = MainDbProvider.queryForBlob(SQL_POS_IMAGE, posId);
        if (image == null || image.length == 0)
            return null;
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
    }
}
