/*
 * Opens a camera from a Fragment, so results come back to that Fragment's onActivityResult. The
 * base class decides whether to start at all and which camera to use; this class supplies the
 * fragment's context, the photo-limit check and the permission check. It then launches either the
 * system capture intent with request code 10 or CameraScreen with request code 30.
 */
package com.solroren.sw.module.content.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentUtils;

import java.io.FileNotFoundException;

public class FragmentOpenCameraHelper extends OpenCameraHelper{
    private Fragment mFragment;

    public FragmentOpenCameraHelper(Fragment fragment, ContentFragment.ContentFileSaveHelper saveHelper, int maxPhotos, int fileType) {
        super(saveHelper, maxPhotos, fileType);
        this.mFragment = fragment;
    }

    @Override
    protected boolean isPhotosLimit() {
        // photosLimit and entityTypeId come from the base constructor, and the check runs against
        // the fragment's activity.
        return ContentUtils.isPhotosLimit(photosLimit, entityTypeId, mFragment.getActivity());
    }

    @Override
    protected Context getContext() {
        return mFragment.getContext();
    }

    /**
     * стандартная камера
     */
    @Override
    public void startDefaultCamera() throws FileNotFoundException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file comes from the save helper; a FileNotFoundException from it reaches
        // startCameraWithPermission, which shows an alert.
        Uri uri = FileProviderUtils.getFileProviderUri(getContext(), getFileWithExtension("jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Grants the receiving camera app read access to the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mFragment.startActivityForResult(intent, 10);
    }

    /**
     * наша камера
     */
    @Override
    public void startOurCamera() {
        Intent intent = new Intent(getContext(), CameraScreen.class);
        // fileSaveHelper travels as an Intent extra, so its type must match one of putExtra's
        // overloads for this to compile.
        intent.putExtra("BUNDLE_SAVE_HELPER", fileSaveHelper);
        intent.putExtra("BUNDLE_PHOTOS_LIMIT", photosLimit);
        intent.putExtra("BUNDLE_ENTITY_TYPE", entityTypeId);
        mFragment.startActivityForResult(intent, 30);
    }

    @Override
    protected boolean checkPermission(Permissions permissions, int requestCode) {
        // Passes the fixed code 1001 rather than requestCode; the base class also passes 1001, so
        // the two agree.
        return Permissions.checkPermission(mFragment, permissions, 1001);
    }
}
