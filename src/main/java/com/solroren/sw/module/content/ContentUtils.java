/*
 * Static helpers used across the content module: SQL-quoted id lists, file-name parsing and type
 * checks, dp and pixel conversion, launching PhotoTypeAndCommentActivity with its bundle keys,
 * hiding the keyboard, and photo limit checks that tell the user when a limit is reached. Photo
 * launches that pass a save helper first register the saved file and may resize it before the
 * activity starts. Task launches add a toolbar title and a task flag to the bundle.
 */
package com.solroren.sw.module.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.camera.ResizeManager;
import com.solroren.sw.module.content.db.DbContentFiles;

import java.util.ArrayList;
import java.util.List;

public final class ContentUtils {

    final static String CONTENT_NO_ID = "[NO_ID]";

    /**
     * Joins the ids as SQL string literals separated by ", ": ids a and b give 'a', 'b'.
     * sqlEscapeString doubles any quote inside an id, and an empty list gives an empty result.
     */
    public static String getFileIdsStr(ArrayList<ContentFileModel> file_ids) {
        StringBuilder sb = new StringBuilder();

        for (ContentFileModel model : file_ids) {
            sb
                    .append(DatabaseUtils.sqlEscapeString(model.contentFileId))
                    .append(", ");
        }
        // Drops the trailing ", " left by the loop; the length check keeps the delete from running
        // on an empty builder.
        if (sb.length() > 0) {
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.toString();
    }

    public static void showFileNotCreatedAlertDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.label_content_error_create_file)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Prefixes every string with the given char and puts the delimiter only between items: for a
     * and b with ", " and '#', the result is #a, #b.
     */
    public static String getTextWithDelimiterAndSpecificFirstSymbol(List<String> strings, String delimiter, char nameSymbolFirst) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            if (i > 0) {
                text.append(delimiter);
            }
            text.append(nameSymbolFirst).append(strings.get(i));
        }
        return text.toString();
    }

    /**
     * The name must contain a dot, since lastIndexOf returns -1 otherwise and substring then
     * throws. Only the part after the last dot is cut, so a.b.jpg gives a.b.
     */
    public static String getFileNameWithoutExtension(String filename){
        return filename.substring(0, filename.lastIndexOf("."));
    }

    /**
     * Keeps the text between the first and last underscore and the text after the last one, joined
     * by a space. With trimming, IMG_Shelf_front.jpg becomes IMG_Shelf_front, then Shelf front.
     * Names with fewer than two underscores come back unchanged apart from the trim, and null or
     * empty input comes back as given.
     */
    public static String generateTitleFromFileName(String fileName, final boolean isTrimPrefixAndPostfix) {
        if (!TextUtils.isEmpty(fileName)) {
            if (isTrimPrefixAndPostfix) {
                fileName = getFileNameWithoutExtension(fileName);
            }
            int firstUnderscore = fileName.indexOf("_");
            int lastUnderscore = fileName.lastIndexOf("_");
            if (firstUnderscore != -1 && lastUnderscore != -1 && lastUnderscore > firstUnderscore) {
                String preTitle = fileName.substring(firstUnderscore + 1, lastUnderscore);
                String preComment = fileName.substring(lastUnderscore + 1);
                fileName = preTitle + " " + preComment;
            }
        }
        return fileName;
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates the result: 5 dp at density 1.5 gives 7.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(float px) {
        // The inverse of dpToPx, also truncating: 7 px at density 1.5 gives 4.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static void startPhotoTypeCommentActivity(Context context, Bundle extra) {
        Intent intent = new Intent(context, PhotoTypeAndCommentActivity.class);
        // The extras travel nested under one key instead of being merged into the intent.
        intent.putExtra("EXTRAS_BUNDLE", extra);
        context.startActivity(intent);
    }

    public static void startPhotoTypeCommentActivity(Context context, Bundle extra, ContentFragment.ContentFileSaveHelper helper) {
        // The file is registered before the recently saved list is read; get(0) below needs that
        // list to be non-empty.
        helper.registerFile();
        resizePhoto(helper.getRecentlySavedFiles().get(0));

        // A bundle passed in by the caller is changed in place.
        if (extra == null) {
            extra = new Bundle();
        }
        extra.putParcelableArrayList("ContentFragment.BUNDLE_RECENTLY_SAVED_FILES", helper.getRecentlySavedFiles());
        startPhotoTypeCommentActivity(context, extra);
    }


    public static void startPhotoTypeCommentActivityForTask(Context context, Bundle extra, int titleId) {
        startPhotoTypeCommentActivity(context, determineBundleForTask(extra, titleId));
    }

    public static void startPhotoTypeCommentActivityForTask(Context context, Bundle extra, int titleId, ContentFragment.ContentFileSaveHelper helper) {
        startPhotoTypeCommentActivity(context, determineBundleForTask(extra, titleId), helper);
    }

    /**
     * Resize content file if need
     */
    private static void resizePhoto(ContentFileModel contentFileModel) {
        // Resizes only when an output size is set or the image quality is below 100; with size 0
        // and quality 100 the file is left as saved.
        if (UserPrefs.getObj().OUTPUT_PHOTO_SIZE.get() != 0||
                UserPrefs.getObj().IMAGE_QUALITY.get() < 100) {
            ResizeManager.FileSpec fileSpec = new ResizeManager.FileSpec(contentFileModel.contentFileId, contentFileModel.localPath);
            new ResizeManager().processSingleFile(fileSpec);
        }
    }

    private static Bundle determineBundleForTask(Bundle extra, int titleId) {
        extra = determineBundleTitle(extra, titleId);
        // Marks the bundle so the started activity can tell it came from a task.
        extra.putBoolean("EXTRA_IS_FROM_TASK", true);
        return extra;
    }

    /**
     * Returns the bundle it was given, or a new one when that is null, with the title resource id
     * stored in it.
     */
    public static Bundle determineBundleTitle(Bundle bundle, int titleId) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("TOOLBAR_TITLE_NAME_RES", titleId);
        return bundle;
    }

    public static boolean hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        // With nothing focused, a new view keeps the call below from needing a null check; a view
        // that is not attached to a window has no window token.
        if (view == null) {
            view = new View(activity);
        }

        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Always returns true, whatever happened above.
        return true;
    }

    public static boolean isVideoFile(String fileName){
        // True when ".mp4" appears anywhere in the name; the match is case-sensitive, so .MP4
        // gives false.
        return fileName != null && fileName.lastIndexOf(".mp4") != -1;
    }

    public static boolean isImageFile(String fileName) {
        // The same contains-style, case-sensitive check, for .jpg, .jpeg and .png.
        return fileName != null &&
                (fileName.lastIndexOf(".jpg") != -1 || fileName.lastIndexOf(".jpeg") != -1 || fileName.lastIndexOf(".png") != -1);
    }

    public static boolean isPhotosLimit(int photosLimit, int entityType, Context context) {
        // A limit of 0 means unlimited. Otherwise reaching the limit, for example 5 stored photos
        // of this entity type against a limit of 5, shows a toast and returns true.
        if(photosLimit != 0){
            int currentPhotos = DbContentFiles.getContentCountByType(entityType);
            if(currentPhotos >= photosLimit){
                Toast.makeText(context, context.getResources().getString(R.string.msg_photo_visit_limit, String.valueOf(photosLimit)), Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        return false;
    }

    public static boolean isPhotoReportLimit(Context context, View anchor, View viewContainer) {
        int photoReportLimit = UserPrefs.getObj().IR_PHOTO_LIMIT.get();
        // a positive limit restricts photo adding
        if(photoReportLimit > 0) {
            // Counts photo-report files as a whole, not one entity type; 5 stored against a limit
            // of 5 already blocks adding more.
            int currentReportPhotos = DbContentFiles.getPhotoReportContentCount();
            if (currentReportPhotos >= photoReportLimit) {
                Snackbar bar = Snackbar
                        .make(viewContainer, context.getResources().getString(R.string.msg_photo_visit_limit, String.valueOf(photoReportLimit)), Snackbar.LENGTH_SHORT)
                        .setTextColor(ContextCompat.getColor(context, R.color._color_white));
                // The anchor is optional; without it the snackbar shows at its default place
                // within the container.
                if (anchor != null) {
                    bar.setAnchorView(anchor);
                }
                bar.show();
                return true;
            }
        }
        return false;
    }
}
