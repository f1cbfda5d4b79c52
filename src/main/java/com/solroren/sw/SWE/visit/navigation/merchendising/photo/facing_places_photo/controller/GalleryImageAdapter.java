/*
 * Shows photos, identified by id, as fixed-size thumbnails in a Gallery. getView reuses or builds
 * an ImageView, and loadImage fills it from an in-memory cache keyed by photo id. On a cache miss,
 * loadImage reads the Photo blob through DataProxy, decodes and scales it to the thumbnail size,
 * and caches the result. getImage decodes a photo at full size without using the cache. resetList
 * swaps the id list but keeps cached thumbnails, and clearCache empties the cache.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.controller;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.utils.RecyclingBitmapDrawable;
import com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.model.DataProxy;
import com.solroren.sw.corelib.utils.BitmapDrawableCache;
import com.solroren.sw.corelib.utils.CameraImageUtils;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Image adapter for gallery
 */
public class GalleryImageAdapter extends ArrayAdapter<String> {
    /**
     * Passed to BitmapDrawableCache as its size limit.
     */
    private static int THUMBNAIL_CACHE_SIZE = 5 * 1024;

    private int mThumbnailWidth;
    private int mThumbnailHeight;
    private Context mContext;

    /**
     * Held by reference, not copied; the ArrayAdapter's own item list stays empty, so getCount
     * reads this list instead.
     */
    private ArrayList<String> mPhotoIDList;

    private static final Logger LOG = Logger.getLogger(GalleryImageAdapter.class);

    private BitmapDrawableCache<String> mImageCache;

	public GalleryImageAdapter(Context context, ArrayList<String> photoIDList) {
		// Resource id 0, because getView builds its views itself.
		super(context, 0);
        mContext = context;
        mPhotoIDList = photoIDList;
        mImageCache = new BitmapDrawableCache<>(THUMBNAIL_CACHE_SIZE);

        // Dimension values are truncated to int and used for the layout params, the decode size
        // and the final scale.
        mThumbnailWidth = (int) mContext.getResources().getDimension(R.dimen.thumbnail_with);
        mThumbnailHeight= (int) mContext.getResources().getDimension(R.dimen.thumbnail_height);
	}

    public void resetList(ArrayList<String> photoIDList)
    {
        mPhotoIDList = photoIDList;
        // Cached thumbnails are kept, so ids shown before the reset still load from the cache.
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return mPhotoIDList.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view already has its padding, background and layout params, so only its image
		// is replaced.
		ImageView imageView = (convertView == null) ? null : (ImageView) convertView;

		if (imageView == null) {
            imageView =  new ImageView(mContext);
            imageView.setPadding(3, 1, 3, 1);
            imageView.setAdjustViewBounds(true);
            imageView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_photo_empty_white));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Gives every thumbnail the same size, matching the bitmap size produced in loadImage.
            imageView.setLayoutParams(new Gallery.LayoutParams(mThumbnailWidth, mThumbnailHeight));
        }
        loadImage(position, imageView);
        return imageView;
	}

    public Drawable getImage(int position) {
        // Try-with-resources closes the cursor, even when decoding throws.
        try (Cursor photoCursor = DataProxy.getPhotoCursor(mPhotoIDList.get(position))) {
            Bitmap bitmap = null;
            if (photoCursor.moveToFirst()) {
                byte[] b = photoCursor.getBlob(photoCursor.getColumnIndex("Photo"));
                // Generate bitmap from byte array.
                bitmap = CameraImageUtils.decodeBitmapFromByteArray(b);
            }
            // Unlike loadImage, this result is neither scaled to the thumbnail size nor cached.
            return new BitmapDrawable(bitmap);
        }
    }

    private void loadImage (int position, ImageView imageView)
    {
        String photoId = mPhotoIDList.get(position);
        BitmapDrawable drawable = mImageCache.get(photoId);
        if(drawable != null)
        {
            imageView.setImageDrawable(drawable);
            return;
        }

        try (Cursor photoCursor = DataProxy.getPhotoCursor(photoId)) {
            LOG.info("read cursor - finish" + " " + photoId);
            Bitmap bitmap = null;
            if (photoCursor.moveToFirst()) {
                byte[] b = photoCursor.getBlob(photoCursor.getColumnIndex("Photo"));
                // Decoding near the target size and then scaling to exactly that size matches the
                // FIT_XY scale type set in getView.
                bitmap = CameraImageUtils.decodeBitmapFromByteArray(b, mThumbnailWidth, mThumbnailHeight);
                bitmap = Bitmap.createScaledBitmap(bitmap, mThumbnailWidth, mThumbnailHeight, false);
            }

            // Picks the drawable class by platform level: a plain BitmapDrawable when
            // Commons.hasHoneycomb() is true, a RecyclingBitmapDrawable otherwise.
            if (Commons.hasHoneycomb())
                drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            else
                drawable = new RecyclingBitmapDrawable(mContext.getResources(), bitmap);

            // Later getView calls for the same id take the early return above.
            mImageCache.put(photoId, drawable);
            imageView.setImageDrawable(drawable);
        }
    }


    public void clearCache() {
        // After this, each thumbnail is read from the database again the next time it is shown.
        mImageCache.evictAll();
    }
}
