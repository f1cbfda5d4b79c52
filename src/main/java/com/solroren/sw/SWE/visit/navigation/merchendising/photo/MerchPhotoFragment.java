/*
 * Shows the stored photos of a merchandising facing place as a gallery strip above a zoomable
 * image, and lets the user take new photos with the camera. Photo ids come from DataProxy for the
 * current place and date, and each photo is loaded by GalleryImageAdapter. Two toolbar list
 * filters, place and date, write into the shared GalleryState, and every change re-queries the
 * gallery. The date list is always rebuilt from the selected place, so the date filter has to be
 * refreshed after any place change. A camera result is stored as a new row before filters and
 * gallery return to the default place.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.Toast;

import com.solroren.dbProviders.mainDb.MerchandisingConstants;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.merchendising.photo.db.DbPhotoFilter;
import com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.controller.GalleryImageAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.photo.facing_places_photo.model.DataProxy;
import com.solroren.sw.corelib.compat.widgets.TouchImageView;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.CameraImageUtils;
import com.solroren.sw.corelib.utils.GalleryCleaner;
import com.solroren.sw.corelib.utils.StorageHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MerchPhotoFragment extends ToolbarFragment implements AdapterView.OnItemSelectedListener {

    /**
     * These ids are both the keys in the filters SparseArray and the values matched against
     * getFilterId in the switches below.
     */
    public static final int FILTER_ID_FACING_PLACE = 0;
    public static final int FILTER_ID_FACING_DATE = 1;

    /**
     * Only a result carrying this request code, with RESULT_OK, is handled in onActivityResult.
     */
    protected static final int CAMERA_PIC_REQUEST = 0x00;

    private static final String FILTER_TAG = "MerchPhotoFragment.FILTER_TAG";
    public static final String BUNDLE_GALERY_STATE = "MerchPhotoFragment.BUNDLE_GALERY_STATE";

    private DbPhotoFilter.MerchFacingDateSC merchFacingDateSC;
    private Gallery mGallery;
    private TouchImageView mSelectedImageView;
    private GalleryImageAdapter mGalImageAdapter;
    private long mOutletId;
    private long mOlCardId;
    /**
     * Holds the default and selected place, the chosen date and the selected image position, and
     * is serialized under BUNDLE_GALERY_STATE so it survives recreation.
     */
    private GalleryState mState;
    private File mTempImageFile;
    private DataProxy mDataProxy = new DataProxy();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;

        // Ids come from the hosting activity's intent extras, not from fragment arguments.
        Bundle args = getActivity().getIntent().getExtras();

        mOlCardId = args.getLong("KEY_OLCARD_ID");
        mOutletId = args.getLong("KEY_OUTLET_ID");

        mState = savedInstanceState != null
                ? (GalleryState) savedInstanceState.getSerializable(BUNDLE_GALERY_STATE)
                : new GalleryState();

        // The default place is always taken again from the intent, while a selected place restored
        // from saved state is kept unless it is empty.
        mState.mDefaultFacingPlaceId = args.getString(MerchandisingConstants.Keys.KEY_MERCH_PLACING);
        mState.mSelectedFacingPlaceId = TextUtils.isEmpty(mState.mSelectedFacingPlaceId) ? args.getString(MerchandisingConstants.Keys.KEY_MERCH_PLACING) : mState.mSelectedFacingPlaceId;

        // Built for the selected place, so the date filter first offers dates belonging to that
        // place.
        merchFacingDateSC = DbPhotoFilter.getFacingDate(mState.mSelectedFacingPlaceId);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_merchandising_facing_places_photos_title);

        View layout = inflater.inflate(R.layout.merch_photos_frg, null);
        mSelectedImageView = (TouchImageView) layout.findViewById(R.id.merch_placing_photos_selected_image);
        mGallery = (Gallery) layout.findViewById(R.id.merch_placing_photos_gallery);

        mGallery.setOnItemSelectedListener(this);

        // The first load passes a null date and the card id; filter changes later reload through
        // refreshGallery.
        mGalImageAdapter = new GalleryImageAdapter(getActivity(), getPhotoList(null, mState.mSelectedFacingPlaceId, String.valueOf(mOlCardId)));
        mGallery.setAdapter(mGalImageAdapter);
        // Restores the saved position without animation.
        mGallery.setSelection(mState.mSelectedImagePosition, false);
        // With fling callbacks off, onItemSelected fires once the fling stops instead of for every
        // item passed, so the large image is not reloaded repeatedly.
        mGallery.setCallbackDuringFling(false);

        mSelectedImageView.setMaxZoom(3f);

        View addPhoto = layout.findViewById(R.id.merch_placing_photos_add_photo);
        addPhoto.setOnClickListener((view) -> startCamera());

        container.addView(layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        mGalImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGalImageAdapter.clearCache();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_PIC_REQUEST) {
            // Rotation is built up by the fall-through: ROTATE_180 enters the middle case and adds
            // 90 twice, giving 180, while any other orientation or a read error leaves 0.
            int rotation = 0;
            try {
                ExifInterface exif = new ExifInterface(getTempImageFile().getAbsolutePath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // cases fall through: 270 -> 180 -> 90 degrees
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotation += 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotation += 90;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotation += 90;
                        break;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // A bitmap too large for memory is caught as OutOfMemoryError and reported with a
            // toast instead of crashing the fragment.
            Bitmap bitmap = null;
            try {
                bitmap = CameraImageUtils.readBitmapFromFile(getTempImageFile().getPath());
                if (bitmap != null) {
                    ContentValues photoContentValues = new ContentValues();
                    photoContentValues.put("Photo",
                            CameraImageUtils.scaleAndRotateImage(bitmap, rotation));
                    // The photo is always filed under the default place from the intent, whatever
                    // place the filter currently shows.
                    photoContentValues.put("FP_Id",
                            mState.mDefaultFacingPlaceId);
                    photoContentValues.put("OLCard_Id",
                            mOlCardId);
                    mDataProxy.insertImage(photoContentValues);
                    // Bitmaps are recycled by hand only before Honeycomb.
                    if (!Commons.hasHoneycomb())
                       bitmap.recycle();
                }
            } catch (OutOfMemoryError ex) {
                Toast.makeText(getActivity(), getString(R.string.label_camera_cant_save_photo_insufficient_space_msg),
                        Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }

            // Runs whether or not the photo was saved, so the temporary capture never stays on
            // storage.
            GalleryCleaner.clean(getActivity(), getTempImageFile());
            getTempImageFile().delete();

            if (!Commons.hasJellyBeanMR2()) {
                // older devices: reopen the camera for the next photo
                startCamera();
            }

            // After a capture both filters go back to defaults: the default place, and the date
            // list rebuilt for that place with its first entry chosen.
            mState.mSelectedFacingPlaceId = mState.mDefaultFacingPlaceId;
            Filter facingPlaceFilter = getFilter(FILTER_ID_FACING_PLACE);
            this.setDefaultValueFilterValue(facingPlaceFilter);

            Filter facingDateFilter = getFilter(FILTER_ID_FACING_DATE);
            merchFacingDateSC.update(mState.mDefaultFacingPlaceId);
            ((ListAdapter)facingDateFilter.getFilterExtraData()).setItems(merchFacingDateSC.getItems());
            this.setDefaultValueFilterValue(facingDateFilter);

            // Reloads for the default place and then selects the last position in the list.
            mGalImageAdapter.resetList(getPhotoList(mState.mFacingDate, mState.mDefaultFacingPlaceId, String.valueOf(mOlCardId)));
            setSelectedImage(mGalImageAdapter.getCount() - 1);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(BUNDLE_GALERY_STATE, mState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);
        // Search and sort are removed because this screen filters only by place and date.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> items = super.getFiltersList();
        // Filters are built only the first time; the gallery is still refreshed on every call.
        if (!hasFilters()) {
            items.put(FILTER_ID_FACING_PLACE, initFacingPlaceFilter());
            items.put(FILTER_ID_FACING_DATE, initFacingDateFilter());
        }
        refreshGallery();
        return items;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_merchandising_facing_places_photos_title;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_ID_FACING_DATE:
                // Clearing the date filter leaves mFacingDate null.
                mState.mFacingDate = filter.getFilterValue() == null ? null : ((ListItemValueModel)filter.getFilterValue()).filterStringId;
                break;
            case FILTER_ID_FACING_PLACE:
                // A cleared place filter falls back to the default place.
                mState.mSelectedFacingPlaceId = filter.getFilterValue() == null ? mState.mDefaultFacingPlaceId : ((ListItemValueModel)filter.getFilterValue()).filterStringId;
                // The date list is rebuilt for the new place and its first date selected, so the
                // chosen date always belongs to the current place.
                Filter facingDateFilter = getFilter(FILTER_ID_FACING_DATE);
                merchFacingDateSC.update(mState.mSelectedFacingPlaceId);
                ((ListAdapter) facingDateFilter.getFilterExtraData()).setItems(merchFacingDateSC.getItems());
                this.setDefaultValueFilterValue(facingDateFilter);
                break;
        }
        refreshGallery();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Reset returns to the default place and its first date before reloading.
        mState.mSelectedFacingPlaceId = mState.mDefaultFacingPlaceId;
        Filter facingDateFilter = getFilter(FILTER_ID_FACING_DATE);
        merchFacingDateSC.update(mState.mSelectedFacingPlaceId);
        ((ListAdapter)facingDateFilter.getFilterExtraData()).setItems(merchFacingDateSC.getItems());
        this.setDefaultValueFilterValue(facingDateFilter);
        refreshGallery();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setSelectedImage(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Records the position, shows that image, clears any zoom left from the previous image and
     * updates the scroll arrows.
     */
    private void setSelectedImage(int index) {
        mState.mSelectedImagePosition = index;
        mSelectedImageView.setImageDrawable(mGalImageAdapter.getImage(mState.mSelectedImagePosition));
        mSelectedImageView.resetScale();
        changeBorderForSelectedImage(mState.mSelectedImagePosition);
    }

    /**
     * Re-queries with the current state and selects the first photo; an empty result clears the
     * large image.
     */
    private void refreshGallery() {
        mGalImageAdapter.resetList(getPhotoList(mState.mFacingDate, mState.mSelectedFacingPlaceId, String.valueOf(mOlCardId)));
        if (mGalImageAdapter.getCount() > 0) {
            setSelectedImage(0);
        } else if (mSelectedImageView != null) {
            mSelectedImageView.setImageDrawable(null);
        }
    }

    /**
     * The place list holds the facing places of the outlet in mOutletId.
     */
    private Filter initFacingPlaceFilter() {
        ListAdapter adapter = new ListAdapter(
                getActivity(), DbPhotoFilter.getFacingPlace(mOutletId));
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_FACING_PLACE, FILTER_TAG)
                .setFilterName(getString(R.string.label_merchandising_facing_place))
                .setFilterExtraData(adapter)
                .setFilterDefaultLabel(getString(R.string.label_merchandising_not_selected))
                .build();
        this.setDefaultValueFilterValue(filter);
        return filter;
    }

    /**
     * Uses the date list already built for the selected place in onCreate or in the last update.
     */
    private Filter initFacingDateFilter() {
        ListAdapter adapter = new ListAdapter(
                getActivity(), merchFacingDateSC.getItems()) ;
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_FACING_DATE, FILTER_TAG)
                .setFilterName(getString(R.string.label_merchandising_facing_places_photos_date_filter))
                .setFilterExtraData(adapter)
                .build();
        this.setDefaultValueFilterValue(filter);
        return filter;
    }

    /**
     * For the date filter this selects the first entry and copies its id into mState.mFacingDate,
     * leaving the state unchanged when there are no dates. For the place filter it relabels the
     * entry matching the default place with the "not selected" text and makes it the filter's
     * default value.
     */
    private void setDefaultValueFilterValue(Filter filter) {
        if(null!=filter) {
            ListAdapter adapter = (ListAdapter) filter.getFilterExtraData();
            switch (filter.getFilterId()) {
                case FILTER_ID_FACING_DATE:
                    // When the filter has no adapter yet, a new one is built and installed on the
                    // registered filter before it is used below.
                    if (null == filter.getFilterExtraData()) {
                        adapter = new ListAdapter(getActivity(),
                                merchFacingDateSC.getItems());
                        getFilter(FILTER_ID_FACING_DATE).resetFilterExtraData(adapter);
                    }
                    if (adapter.getCount() > 0) {
                        adapter.setSelection(0);
                        ListItemValueModel item = adapter.getItem(0);
                        filter.setFilterValue(adapter.getItem(0));
                        mState.mFacingDate = item.filterStringId;
                    }
                    break;

                case FILTER_ID_FACING_PLACE:
                    if (null == filter.getFilterExtraData()) {
                        adapter = new ListAdapter(
                                getActivity(), DbPhotoFilter.getFacingPlace(mOutletId));
                        getFilter(FILTER_ID_FACING_PLACE).resetFilterExtraData(adapter);
                    }
                    // Stops at the first match; if no entry matches the default place, the
                    // filter's default is left as it was.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ListItemValueModel item = adapter.getItem(i);
                        if (item.filterStringId.equals(mState.mDefaultFacingPlaceId)) {
                            String nameFP = getString(R.string.label_merchandising_not_selected);
                            item.filterValue = nameFP;
                            filter.changeDefaultValue(item);
                            break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * With 3 images, position 0 hides the left arrow and shows the right (2 > 0), and position 2
     * shows the left arrow and hides the right.
     */
    private void changeBorderForSelectedImage(int positionSelectedImg) {
        getView().findViewById(R.id.gallery_arrow_left).setVisibility(positionSelectedImg == 0 ? View.INVISIBLE : View.VISIBLE);
        getView().findViewById(R.id.gallery_arrow_right).setVisibility(mGalImageAdapter.getCount() - 1 > positionSelectedImg ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Needs mounted external storage; otherwise only a toast is shown. GalleryCleaner.prepare runs
     * here, and clean runs after the result arrives.
     */
    private void startCamera() {
        Boolean isSDPresent = android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent) {

            GalleryCleaner.prepare(getActivity());

            Uri fileProviderUri = FileProviderUtils.getFileProviderUri(getContext(), getTempImageFile());

            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera writes the full image into the temp file through a FileProvider uri, and
            // the flag lets it access that uri.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProviderUri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
        } else {
            Toast.makeText(getActivity(), getString(R.string.msg_no_sd_card),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new File object is made when none is cached or the cached file no longer exists; the path
     * is always the storage parent plus CAMERA_TEMP_FILE.
     */
    private File getTempImageFile() {
        if(mTempImageFile == null || !mTempImageFile.exists())
            mTempImageFile = new File(StorageHelper.getParentFile(getContext()) + MerchPhotoFragment.CAMERA_TEMP_FILE);

        return mTempImageFile;
    }

    private static final String CAMERA_TEMP_FILE = "/camera_temp_image.jpg";

    /**
     * Collects the Photo_id values in cursor order, giving an empty list when there are no rows.
     */
    private ArrayList<String> getPhotoList(String facingDate, String NfpId, String olCardId) {
        ArrayList<String> listPhotos = new ArrayList<>();
        try (Cursor cs = mDataProxy.getPhotosListCursor(facingDate, NfpId, olCardId)) {
            if (cs.moveToFirst()) {
                do {
                    listPhotos.add(cs.getString(cs.getColumnIndex("Photo_id")));
                } while (cs.moveToNext());
            }
        }
        return listPhotos;
    }
}
