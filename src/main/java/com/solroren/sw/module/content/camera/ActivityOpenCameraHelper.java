/*
 * Launches a camera from an Activity, either the system image-capture app or the in-app
 * CameraScreen, through startActivityForResult, so results come back to that activity's
 * onActivityResult under request codes 10 and 30. The activity also serves as the context for the
 * photo-limit and permission checks.
 */
package com.solroren.sw.module.content.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentUtils;

import java.io.FileNotFoundException;

public class ActivityOpenCameraHelper extends OpenCameraHelper {

    private Activity mActivity;

    public ActivityOpenCameraHelper(Activity activity, ContentFragment.ContentFileSaveHelper saveHelper, int photosLimit,
                                    int entityTypeId) {
        super(saveHelper, photosLimit, entityTypeId);
        mActivity = activity;
    }

    @Override
    public void startDefaultCamera() throws FileNotFoundException {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getFileWithExtension and the FileProvider lookup are the only calls here that can throw
        // the declared FileNotFoundException. With EXTRA_OUTPUT set, the camera app writes the
        // JPEG into this content URI instead of returning it in the result intent.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getFileProviderUri(mActivity, getFileWithExtension("jpg")));
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivityForResult(captureIntent, 10);
    }

    @Override
    public void startOurCamera() {
        Intent ourCameraIntent = new Intent(mActivity, CameraScreen.class);
        ourCameraIntent.putExtra("BUNDLE_SAVE_HELPER", fileSaveHelper);
        ourCameraIntent.putExtra("BUNDLE_PHOTOS_LIMIT", photosLimit);
        ourCameraIntent.putExtra("BUNDLE_ENTITY_TYPE", entityTypeId);
        // Request code 30 keeps this result apart from the system-camera one (10). The three
        // extras carry the helper's save target, photo limit and entity type into CameraScreen.
        mActivity.startActivityForResult(ourCameraIntent, 30);
    }

    @Override
    protected boolean isPhotosLimit() {
        return ContentUtils.isPhotosLimit(photosLimit, entityTypeId, mActivity);
    }

    @Override
    protected boolean checkPermission(Permissions permission, int requestCameraCode) {
        return Permissions.checkPermission(mActivity, permission, 1001);
    }

    @Override
    protected Context getContext() {
        return mActivity;
    }
}
