/*
 * Loads merchandising images stored as blobs in the local database and wraps them for display and
 * serialization. getMerchStandartsImg reads a standards blob and decodes it as a bitmap; if it is
 * not a decodable image, it hands the bytes to the shared MHTUtil, which exports them into the
 * cache directory, and the result carries a URL instead. Facing-place images come from a second
 * table and are only ever decoded as bitmaps. MerchStandartObject carries either form and can be
 * serialized.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.utils.MHTUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MerchStandartsImgDataProxy {

    public static final String MERCH_STANDART_IMAGE_SC = "SELECT FP_Id, FPImage, typeof(FPImage) FROM tblFacingPlacesImages WHERE FP_Id = '[fp_id]';";
    public static final String MERCH_STANDART_SC = " SELECT MS_ID, MS_Image FROM tblMerchandisingStandardsImages WHERE MS_ID = [ms_id];";
    /**
     * Both queries select the id first and the blob second, so index 1 is the image column for
     * each of them.
     */
    private static final int MS_IMAGE_COL_INDEX = 1;

    private MHTUtil mhtUtil;
    private Context mContext;

    public MerchStandartsImgDataProxy(Context context) {
        mContext = context;
        mhtUtil = new MHTUtil();
    }

    /**
     * Gives the shared MHTUtil a final cleanUp call when this proxy is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        if (mhtUtil != null)
            mhtUtil.cleanUp();
        super.finalize();
    }

    /**
     * Returns null when there is no row, when the blob column is null, or when MHT export throws.
     */
    public MerchStandartObject getMerchStandartsImg(int id) {
        File cacheDir = mContext.getExternalCacheDir();
        // Prefers external cache storage and falls back to the internal cache when
        // getExternalCacheDir returns null, for example when external storage is not mounted.
        String outPath = (cacheDir == null ? mContext.getCacheDir() : cacheDir).getAbsolutePath();
        MerchStandartObject merchObj = null;
        String quesry = MERCH_STANDART_SC.replace("[ms_id]", String.valueOf(id));
        try (Cursor cursor = MainDbProvider.query(quesry)) {
            if (cursor.moveToFirst() && !cursor.isNull(MS_IMAGE_COL_INDEX)) {
                byte[] imageBytes = cursor.getBlob(MS_IMAGE_COL_INDEX);
                // decodeByteArray returns null for bytes it cannot parse as an image, and that
                // null is what routes the blob to the MHT branch.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                if (bitmap != null) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                    merchObj = new MerchStandartObject(bitmapDrawable);
                } else {
                    // Not a plain image: treat the blob as an MHT archive and unpack it
                    try {
                        // The single MHTUtil instance is reused across calls, so cleanUp runs
                        // before each export and again after a failed one.
                        mhtUtil.cleanUp();
                        String mtnUrl = mhtUtil.exportHtml(new ByteArrayInputStream(imageBytes), outPath);
                        merchObj = new MerchStandartObject(mtnUrl);
                    } catch (Exception ignored) {
                        Log.e("Info Image", "Error unpacking mht");
                        ignored.printStackTrace();
                        mhtUtil.cleanUp();
                    }
                }
            }
        }
        return merchObj;
    }

    public MerchStandartObject getMerchFpImg(String fpId) {
        BitmapDrawable bitmap = getMerchFpImgC(fpId);
        MerchStandartObject merchObj = null;
        if (bitmap != null) {
            merchObj = new MerchStandartObject(bitmap);
        }
        return merchObj;
    }
    public BitmapDrawable getMerchFpImgC(String fpId) {

        // Doubling single quotes keeps the id inside the quoted SQL literal, e.g. O'Neil becomes
        // 'O''Neil'.
        String quesry = MERCH_STANDART_IMAGE_SC.replace("[fp_id]", fpId == null ? null : fpId.replace("'", "''"));
        BitmapDrawable bitmapDrawable = null;
        try (Cursor cursor = MainDbProvider.query(quesry)) {
            // Returns null for a missing row, a null blob or undecodable bytes; there is no MHT
            // fallback here.
            if (cursor.moveToFirst() && !cursor.isNull(MS_IMAGE_COL_INDEX)) {
                byte[] imageBytes = cursor.getBlob(MS_IMAGE_COL_INDEX);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                if (bitmap != null)
                    bitmapDrawable = new BitmapDrawable(bitmap);
            }
        }
        return bitmapDrawable;
    }



    public static class MerchStandartObject implements Serializable {

        private static final long serialVersionUID = 2396096602665015519L;

        private boolean isMht;
        private String mhtUrl;
        /**
         * Bitmap is not Serializable, so it is marked transient and written by hand as PNG bytes
         * in writeObject.
         */
        private transient Bitmap image;

        /**
         * Writes the default fields first and then a byte array or null; readObject reads them
         * back in that same order.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            byte[] bytes = null;
            if (image != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect and the pixels are
                // preserved.
                image.compress(Bitmap.CompressFormat.PNG, 100, stream);
                bytes = stream.toByteArray();
            }
            out.writeObject(bytes);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            byte[] bytes = (byte[]) in.readObject();
            if (bytes != null)
                image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        /**
         * Only the underlying Bitmap is kept; getImage wraps it in a new drawable on each call.
         */
        public MerchStandartObject(BitmapDrawable image) {
            this.isMht = false;
            this.image = image.getBitmap();
        }

        public MerchStandartObject(String mhtUlr) {
            isMht = true;
            this.mhtUrl = mhtUlr;
        }

        public boolean isMht() {
            return isMht;
        }

        public void setMht(boolean mht) {
            isMht = mht;
        }

        public String getMhtUrl() {
            return mhtUrl;
        }

        public void setMhtUrl(String mhtUrl) {
            this.mhtUrl = mhtUrl;
        }

        public BitmapDrawable getImage() {
            return new BitmapDrawable(image);
        }

        public void setImage(BitmapDrawable image) {
            this.image = image.getBitmap();
        }
    }
}
