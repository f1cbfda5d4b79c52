/*
 * Holds the flow for opening a camera and leaves the context, the photo-limit check and the
 * permission check to subclasses. startCameraWithPermission asks checkPermission for camera and
 * storage access. Only when that returns true does startCamera run, which stops if the photo limit
 * is reached and otherwise picks the system camera or the app's own screen from a user preference.
 * A FileNotFoundException while preparing the output file becomes an alert dialog.
 */
package com.solroren.sw.module.content.camera;

import android.content.Context;

import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.R;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class OpenCameraHelper implements OpenCamInterface {
    /**
     * Shared with subclasses, which put these values into their launch intents.
     */
    ContentFragment.ContentFileSaveHelper fileSaveHelper;
    int photosLimit;
    protected int entityTypeId;

    OpenCameraHelper(ContentFragment.ContentFileSaveHelper fileSaveHelper,int photosLimit, int entityTypeId){
        this.fileSaveHelper = fileSaveHelper;
        this.photosLimit = photosLimit;
        this.entityTypeId = entityTypeId;
    }

    abstract boolean isPhotosLimit();

    abstract Context getContext();

    abstract boolean checkPermission(Permissions permissions, int requestCode);

    private void startCamera() throws FileNotFoundException {
        // Returns silently here; nothing else in this class reports that the limit was reached.
        if (isPhotosLimit())
            return;
        if (UserPrefs.getObj().USE_STANDARD_CAMERA_APP.get()) {
            startDefaultCamera();
        } else {
            startOurCamera();
        }
    }

    /**
     * запрашиваем разрешение на камеру и запускаем
     */
    public void startCameraWithPermission() {
        Permissions neededPermissions = Permissions.getPermissionsToCameraAndSDCard();
        // Points the permission snackbar at the content list view.
        neededPermissions.setToSnackBarView(R.id.content_expandable_list_view);
        if (checkPermission(neededPermissions, 1001)) {
            try {
                startCamera();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ContentUtils.showFileNotCreatedAlertDialog(getContext());
            }
        }
    }

    File getFileWithExtension(String extension) throws FileNotFoundException {
        // Output file for the capture, chosen by extension such as "jpg"; its
        // FileNotFoundException propagates to the caller.
        return fileSaveHelper.getOutputFile(extension);
    }
}
