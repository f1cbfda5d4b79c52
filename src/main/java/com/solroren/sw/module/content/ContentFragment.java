/*
 * Shows and edits the photos and videos attached to one entity. Content groups and their files
 * appear in an expandable list, or, in the IRV2 photo report mode, in a RecyclerView with a matrix
 * adapter. onCreate reads the getInstance arguments and any saved state. onCreateView builds the
 * list from the mdb, cdb or photo report source, and the adapters report user actions back through
 * the listener interfaces this class implements. A capture starts in onAddNewContentFile, passes a
 * permission check and one of the camera launchers, and returns in onActivityResult, where
 * ContentFileSaveHelper registers the files before refresh reloads the list. A retained
 * SaveStateFragment keeps the expanded group indices, and a support ActionMode drives multiselect
 * deletion.
 */
package com.solroren.sw.module.content;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.dbProviders.mainDb.content.ContentModel;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.dialog.OkCancelDialog;
import com.solroren.sw.corelib.ui.dialog.OkCancelDialogBuilder;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.utils.GalleryCleaner;
import com.solroren.sw.corelib.utils.HashUtil;
import com.solroren.sw.module.content.adapter.ContentFileListAdapter;
import com.solroren.sw.module.content.adapter.ContentListExpandableAdapter;
import com.solroren.sw.module.content.camera.CameraScreen;
import com.solroren.sw.module.content.camera.ResizeManager;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.dialog.NewPhotoTypeAndCommentDialogFragment;
import com.solroren.sw.module.content.image_stitcher.DbImageStitcher;
import com.solroren.sw.module.content.image_stitcher.StitchStatus;
import com.solroren.sw.module.content.manager.ContentFileHelper;
import com.solroren.sw.module.content.manager.db.DbContentManager;
import com.solroren.sw.module.content.photo_puzzle_content.content.ContentListMatrixAdapter;
import com.solroren.sw.module.content.photo_puzzle_content.content.DbPhotoPuzzle;
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.MatrixActivity;
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel;
import com.solroren.sw.module.content.photo_report.ImageRecognitionDialogFragment;
import com.solroren.sw.module.content.photo_report.OnSendListener;
import com.solroren.sw.module.content.photo_report.PhotoReportHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.responses_processing.IrResponsesProcessor;
import com.solroren.sw.module.content.photo_slider.FullScreenPhotoSliderActivity;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

/**
 * The adapters are built with this fragment as their click, edit, delete and checkbox listener, so
 * every list action lands in one of the overrides below. ActionMode.Callback runs the multiselect
 * delete bar, and OnSendListener receives the choice made in the image recognition send dialog.
 */
public class ContentFragment extends Fragment
    implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
    ContentListExpandableAdapter.OnGridChildItemClickListener, ContentListExpandableAdapter.OnContentFileEdit,
    ContentListExpandableAdapter.OnContentEdit, ExpandableListView.OnGroupExpandListener,
    ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupClickListener, ActionMode.Callback,
        ContentFileListAdapter.OnCheckboxClicked, OnSendListener {

    /**
     * Tag used both to show the "images not stitched" confirm dialog and to find it again in
     * onCreate after recreation, so its OK listener can be attached once more.
     */
    private static final String IMAGES_DONT_STITCHED_DIALOG_TAG = "ImagesDontStitchedDialogFragment";

    /**
     * Bit flags combined into mContentFilter: photo only is 2, and photo plus video is 2 | 1 = 3.
     */
    public static final int FILTER_ADD_PHOTO = 2;
    public static final int FILTER_ADD_VIDEO = 1;

    /**
     * typeId values for onAddNewContentFile: 0 leads to image capture with a jpg file, and any
     * other value leads to video capture with an mp4 file.
     */
    public static final int TYPE_NEW_IMAGE_FILE_ID = 0;
    public static final int TYPE_NEW_VIDEO_FILE_ID = 1;

    /**
     * Photos-limit value passed to ContentUtils.isPhotosLimit; it is also the default when the
     * PHOTOS_OF_THE_VISIT_LIMIT argument is missing.
     */
    public static final int UNLIMITED_PHOTO_OF_THE_VISIT = 0;

    private static final String BUNDLE_ENTITY_CONFIG_ID = "ContentFragment.BUNDLE_ENTITY_CONFIG_ID";
    private static final String ADD_ABILITY = "ContentFragment.ADD_ABILITY";
    private static final String VIDEO_RECORD_ABILITY = "ContentFragment.VIDEO_RECORD_ABILITY";
    private static final String BUNDLE_FILE_MODEL = "BUNDLE_FILE_MODEL";
    private static final String BUNDLE_FILE_PATH = "BUNDLE_FILE_PATH";
    private static final String BUNDLE_CONTENT_FILTER = "ContentFragment.BUNDLE_CONTENT_FILTER";
    private static final String BUNDLE_FILE_MODEL_FOR_DELETE = "BUNDLE_FILE_MODEL_FOR_DELETE";
    private static final String BUNDLE_CONTENT_FOR_EDIT = "BUNDLE_CONTENT_FOR_EDIT";
    private static final String BUNDLE_CONTENT_FOR_DELETE = "BUNDLE_CONTENT_FOR_DELETE";
    private static final String BUNDLE_CONTENT_POSITION_FOR_DELETE = "BUNDLE_CONTENT_POSITION_FOR_DELETE";
    private static final String BUNDLE_CONTENT_ID_TO_DEACTIVATE = "BUNDLE_CONTENT_ID_TO_DEACTIVATE";
    private static final String BUNDLE_EXPANDED_FOLDERS = "BUNDLE_EXPANDED_FOLDERS";
    private static final String BUNDLE_IS_MULTISELECT_ENABLED = "BUNDLE_IS_MULTISELECT_ENABLED";
    private static final String BUNDLE_IS_CHANGE_ORIENTATION = "BUNDLE_IS_CHANGE_ORIENTATION";
    private static final String BUNDLE_SHOW_DELETE_CONTENT_DIALOG = "BUNDLE_SHOW_DELETE_CONTENT_DIALOG";
    private static final String BUNDLE_PHOTO_FILE_SUFIX = "BUNDLE_PHOTO_FILE_SUFIX";
    public static final String BUNDLE_SELECTED_ITEMS = "ContentFragment.BUNDLE_SELECTED_ITEMS";
    private static final String BUNDLE_FILE_SAVE_HELPER = "ContentFragment.BUNDLE_FILE_SAVE_HELPER";
    public static final String BUNDLE_RECENTLY_SAVED_FILES = "ContentFragment.BUNDLE_RECENTLY_SAVED_FILES";
    private static final String BUNDLE_CAMERA_HAS_BEEN_SHOWN = "BUNDLE_CAMERA_HAS_BEEN_SHOWN";
    private static final String BUNDLE_IMAGE_RECOGNITION_ENABLE = "ContentFragment.BUNDLE_IMAGE_RECOGNITION_ENABLE";
    public static final String BUNDLE_META_DATA = "ContentFragment.BUNDLE_META_DATA";
    private static final String PHOTOS_OF_THE_VISIT_LIMIT = "ContentFragment.PHOTOS_OF_THE_VISIT_LIMIT";
    /**
     * Menu item id handled in onOptionsItemSelected by forwarding the item to
     * PhotoReportHelper.openIrMenu.
     */
    public static final int ACTION_BAR_OPEN_CAMERA_ON_STARTUP = 20;


    public static final String TAG_DIALOG_FRAGMENT = "TAG_DIALOG_FRAGMENT";
    private static final String TAG_SCENE_DEACTIVATE_DIALOG = "TAG_SCENE_DEACTIVATE_DIALOG";
    /**
     * Request code for the camera and storage permission; onRequestPermissionsResult retries
     * openCamera only for this code.
     */
    public static final int CODE_PERMISSION_CAMERA_SD_CARD = 1001;
    private static final int ACTION_BAR_ADD = 10;
    /**
     * Request codes for startActivityForResult; each one selects its own branch in
     * onActivityResult, so a new launcher needs its own distinct value there.
     */
    public static final int REQ_CODE_PICK_IMAGE_FILE = 10;
    public static final int REQ_CODE_PICK_VIDEO_FILE = 20;
    public static final int REQ_CODE_PICK_IMAGE_SEQ_FILE = 30;
    public static final int REQ_CODE_EDIT_FILE = 33;
    public static final int CODE_IR_PHOTO_MATRIX = 108;
    public static final int REQ_CODE_REVIEW_PHOTOS = 29;
    /**
     * Values compared with the USE_IR_CAMERA preference by the static use* checks further down.
     */
    private static final int CAMERA_IR_V1 = 0;
    private static final int CAMERA_IR_V2 = 1;
    private static final int CAMERA_INTELLIGENCE_RETAIL = 2;
    private static final int CAMERA_INTELLIGENCE_RETAIL_EXTERNAL = 3;
    private static final int CAMERA_AI_SR_APP = 4;

    private String mEntityId;
    private int mTypeId;
    /**
     * mPosition and mTypeId are set by onAddNewContentFile so that openCamera can run again
     * without arguments once permissions are granted.
     */
    private int mPosition;
    private boolean mAddAbility;
    private boolean mVideoRecordAbility;
    /**
     * Passed to the expandable adapter; onCreateView overwrites it from saved state after
     * recreation.
     */
    private int mContentFilter;
    /**
     * File whose comment dialog is open; saved under BUNDLE_FILE_MODEL_FOR_DELETE so
     * onActivityCreated can reopen the dialog after recreation.
     */
    private ContentFileModel mFileForEdit;
    private ContentModel mContentForEdit;
    /**
     * mContentForDelete and mContentPosition describe the group waiting for delete confirmation;
     * both are reset (position to -1) once the dialog is answered.
     */
    private ContentModel mContentForDelete;
    private int mContentPosition;
    private String mContentIdDeactivate;
    private ExpandableListView mListView;
    private RecyclerView mSimpleListView;
    private com.solroren.sw.module.content.photo_puzzle_content.content.ContentAdapter mAdapter;
    private EditText mNewContentEdit;
    private EditText mNewComment;
    private File mFile;
    private ContentFileModel mFileModel;
    private ContentFileHelper mHelper;
    private long mOutlet;
    /**
     * contentFileIds picked in multiselect; deleteElementsDialog deletes exactly this list, and
     * onDestroyActionMode empties it.
     */
    private ArrayList<String> mSelectedItems = new ArrayList<>();
    private AlertDialog mEditDialog;
    private AlertDialog mEditCommentDialog;
    private boolean mIsMultiselect;
    /**
     * Becomes true after any restore from saved state, because onSaveInstanceState stores true
     * unconditionally; it stops onCreateView auto-creating a first group and stops restore
     * expanding group 0.
     */
    private boolean mIsChangeOrientation;
    /**
     * Guards the photo report auto-open of the camera so it happens at most once per screen,
     * including across recreation.
     */
    private boolean mCameraHasBeenOpened;
    private ActionMode mActionMode;
    /**
     * Parcelled into the camera activity intents and into saved state; onActivityResult reads the
     * files it registered from recentlySavedFiles.
     */
    private ContentFileSaveHelper mFileSaveHelper;
    private SimpleDateFormat mDateFormatter;
    private OutletChangesSaveHelper mOutletChangesSaveHelper;

    /**
     * getInstance sets this field directly rather than through arguments; onSaveInstanceState
     * carries it across recreation.
     */
    private String mPhotoFileSufix = "";

    private OnMakePhotoListener mMakePhotoListener;
    private boolean mImageRecognitionEnable;
    private int mEntityTypeId;
    private int mPhotosLimit;
    private EntityArg mStartConfig;
    private PhotoReportHelper mPhotoReportHelper;
    private boolean mIsPhotoReport;
    private String mTitleName;
    private String mPhotoReportTitle;
    private Button mSendExitButton;
    private ResizeManager mResizeManager;
    private TextView mIrStatuses;
    private ViewGroup mContentView;
    private ContentDialogsViewModel mContentDialogsViewModel;
    /**
     * mIsMarsMode and mIsSalesWorksMode are read once in onCreate; isRedesign combines them to
     * choose the activity or the dialog for photo type and comment.
     */
    private boolean mIsMarsMode;
    private boolean mIsSalesWorksMode;
    private View mNoContentView;
    private boolean mReadOnly;
    /**
     * If this dialog is showing when state is saved, onCreate shows it again through
     * deleteElementsDialog.
     */
    private Dialog mDeleteContentDialog;

    /**
     * Registered in onResume and unregistered in onPause, only for photo reports with external
     * image recognition; the same condition guards both calls, so they stay paired.
     */
    private BroadcastReceiver mUploadFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (useIRV2()) {
                intent.getStringExtra("CONTENT_FILE_ID_TO_UPDATE");
                // Under IRV2 the whole list is reloaded; otherwise only the status text line is
                // updated.
                refresh();
            } else {
                updateIRStatusesOnUpload();
            }
        }
    };

    /**
     * Receives both response actions registered in onResume; outside IRV2, a non-empty
     * PAGES_TO_UPDATE extra counts as a successful recognition.
     */
    private BroadcastReceiver mResponsesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (useIRV2()) {
                intent.getStringExtra("CONTENT_IDS_TO_UPDATE");
                refresh();
            } else {
                boolean success = !TextUtils.isEmpty(intent.getStringExtra("PAGES_TO_UPDATE"));
                updateIRStatusesOnRecognizeFiles(success);
            }
        }
    };


    /**
     * Builds ContentFileModel records for captured files, registers them in the database and
     * collects them in recentlySavedFiles until the fragment clears that list. Being Parcelable,
     * it travels inside camera activity intents and saved state.
     */
    public static class ContentFileSaveHelper extends FileSaveHelper<ContentFileModel> {

        public static final Parcelable.Creator<ContentFileSaveHelper> CREATOR = new Parcelable.Creator<ContentFileSaveHelper>() {
            public ContentFileSaveHelper createFromParcel(Parcel source) {return new ContentFileSaveHelper(source);}
            public ContentFileSaveHelper[] newArray(int size) {return new ContentFileSaveHelper[size];}
        };
        /**
         * Folder named yyyyMMdd for the day the helper was built or unparcelled; both uniqueName
         * and getDirLocation use it.
         */
        private String mTodayFolder;
        private String mContentId;
        private int mState = DbContentManager.STATE_NEED_TO_UPLOAD;
        private int mEntityId;
        /**
         * Not parcelled; both constructors rebuild it from the application context.
         */
        private transient ContentFileHelper mContentHelper;
        private String mEntityIdStr;
        /**
         * Files registered since the last clear; onActivityResult copies and clears it after each
         * capture.
         */
        private ArrayList<ContentFileModel> recentlySavedFiles = new ArrayList<ContentFileModel>();

        public ContentFileSaveHelper(int entityId, String contentId, long outlet, int state) {
            mContentHelper = new ContentFileHelper(CoreApplication.getContext());
            // With outlet 42 and entityId 7 this gives "42_7"; when the outlet is
            // DbContent.WITHOUT_OL_ID it is just "7". getFileName puts it at the front of every
            // file name.
            mEntityIdStr = outlet != DbContent.WITHOUT_OL_ID ? outlet + "_" + String.valueOf(entityId) : String.valueOf(entityId);
            mEntityId = entityId;
            Date now = new Date();
            mTodayFolder = new SimpleDateFormat("yyyyMMdd").format(now);
            // Prepares the day folder before getDirLocation can be used to place files.
            mContentHelper.prepareDayFolder(mTodayFolder);
            mContentId = contentId;
            mState = state;
        }

        public ContentFileSaveHelper(int entityId, String contentId, long outlet) {
            this(entityId, contentId, outlet, DbContentManager.STATE_NEED_TO_UPLOAD);
        }

        /**
         * Builds a new record for a file given as a Uri; saveIntoDB calls it only when there is no
         * mFileModel to reuse.
         */
        @Override
        protected ContentFileModel getModel(String type, String name, Uri uri, Pair<Integer, Integer> pair) {
            ContentFileModel contentFileModel = new ContentFileModel();
            // A fresh GUID per file, so saving the same file twice yields two records.
            contentFileModel.contentFileId = Commons.makeNewGuidForDB();
            contentFileModel.contentId = mContentId;
            contentFileModel.state =  mState;
            contentFileModel.uniqueName = mTodayFolder + File.separator + name;
            contentFileModel.name = type;
            contentFileModel.type = 0;
            contentFileModel.localPath = uri.toString();
            contentFileModel.hash = HashUtil.getMD5Hash(CoreApplication.getContext().getContentResolver(), uri);

            // The name-based lookup is tried first; if it gives null or empty, getMimeType asks
            // the ContentResolver or MimeTypeMap.
            String sType = URLConnection.getFileNameMap().getContentTypeFor(uri.toString());
            contentFileModel.contentType = sType == null || sType.isEmpty() ? getMimeType(uri) : sType;

            // Row and column are -1 when the file has no photo puzzle position.
            contentFileModel.photoPuzzleRow = pair != null ? pair.first : -1;
            contentFileModel.photoPuzzleColumn = pair != null ? pair.second : -1;

            return contentFileModel;
        }

        /** Computes the mime type of the uri file */
        public String getMimeType(Uri uri) {
            String mimeType = null;
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                ContentResolver cr = CoreApplication.getContext().getContentResolver();
                mimeType = cr.getType(uri);
            } else {
                // The extension is lowercased before lookup, so "JPG" is looked up as "jpg".
                String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        fileExtension.toLowerCase());
            }
            return mimeType;
        }

        /**
         * Path variant of getModel: the hash is read from the file path, and the content type
         * comes only from the name map, so it stays null for unknown extensions.
         */
        @Override
        protected ContentFileModel getModel(String type, String name, String path, Pair<Integer, Integer> pair) {
            ContentFileModel contentFileModel = new ContentFileModel();
            contentFileModel.contentFileId =  Commons.makeNewGuidForDB();
            contentFileModel.contentId = mContentId;
            contentFileModel.state =  mState;
            contentFileModel.uniqueName = mTodayFolder + File.separator + name;
            contentFileModel.name = type;
            contentFileModel.type = 0;
            contentFileModel.localPath = path;
            contentFileModel.hash = HashUtil.getMD5Hash(path);
            contentFileModel.contentType = URLConnection.getFileNameMap().getContentTypeFor(path);

            contentFileModel.photoPuzzleRow = pair != null ? pair.first : -1;
            contentFileModel.photoPuzzleColumn = pair != null ? pair.second : -1;
            return contentFileModel;
        }

        /**
         * The read order must match writeToParcel exactly: entity id string, content id, state,
         * file model, entity id int. The day folder is recomputed from the current date, and
         * recentlySavedFiles starts empty because it is not parcelled.
         */
        public ContentFileSaveHelper(Parcel parcel) {
            mEntityIdStr = parcel.readString();
            mContentId = parcel.readString();
            mState = parcel.readInt();
            mFileModel = parcel.readParcelable(ContentFileModel.class.getClassLoader());
            mEntityId = parcel.readInt();
            mContentHelper = new ContentFileHelper(CoreApplication.getContext());
            Date now = new Date();
            mTodayFolder = new SimpleDateFormat("yyyyMMdd").format(now);
            mContentHelper.prepareDayFolder(mTodayFolder);
        }

        /**
         * Saves a file written to disk. It reuses mFileModel when one was prepared beforehand,
         * otherwise builds a model from the file path, then registers the model and records it as
         * the last file.
         */
        @Override
        public ContentFileModel saveIntoDB(File file, String type, String name, @Nullable Pair<Integer, Integer> pair) {

            ContentFileModel result = (mFileModel == null)
                    ? getModel(type, name, file.getAbsolutePath(), pair)
                    : mFileModel;

            // With a prepared model and no file, the file may still be being written by another
            // component, so its size is polled before hashing.
            if(mFileModel!=null && file==null) {
                // wait until the file has been written
                int count = 0;
                File fileFromModel = new File(result.localPath);
                long size = 0;
                int maxCount = 50;
                // At most 50 checks with 100 ms sleeps between them, about 5 seconds. The loop
                // ends early once the length is above zero, and any exception breaks out and
                // continues with whatever is on disk.
                while (count < maxCount && size == 0) {
                    try {
                        size = fileFromModel.length();
                        if (size == 0)
                            Thread.sleep(100);
                        ++count;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            // The hash is recomputed here even for a fresh model, so it reflects the file content
            // after the wait.
            result.hash = HashUtil.getMD5Hash(result.localPath);
            // A puzzle position means the file belongs to a photo matrix, so its cell and an
            // initial image recognition status are stored alongside it.
            if(pair != null) {
                DbPhotoPuzzle.savePhotoPuzzleContentPosition(result.contentFileId, pair);
                IrAppHelper.saveImageStatus(result.contentFileId);
            }
            DbContentFiles.registerContentFile(result);

            // Each saved record is appended; setLastFileId marks it as the most recent for the
            // base helper.
            recentlySavedFiles.add(result);
            setLastFileId(result.contentFileId);
            return result;
        }

        /**
         * Same steps as the File variant, but the content is read through the ContentResolver and
         * there is no wait for the file to be written.
         */
        @Override
        public ContentFileModel saveIntoDB(Uri uri, String type, String name, @Nullable Pair<Integer, Integer> pair) {
            ContentFileModel result = (mFileModel == null)
                    ? getModel(type,name, uri, pair)
                    : mFileModel;

            result.hash = HashUtil.getMD5Hash(CoreApplication.getContext().getContentResolver(), uri);
            if(pair != null){
                DbPhotoPuzzle.savePhotoPuzzleContentPosition(result.contentFileId, pair);
                IrAppHelper.saveImageStatus(result.contentFileId);
            }
            DbContentFiles.registerContentFile(result);

            recentlySavedFiles.add(result);
            setLastFileId(result.contentFileId);
            return result;
        }

        public String getContentId() {
            return mContentId;
        }

        /**
         * Produces names like "42_7_" followed by a yyyy-MM-dd_HH-mm-ss timestamp, so two captures
         * within the same second get the same base name.
         */
        @Override
        public String getFileName() {
            Date now = new Date();
            String curDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(now);
            return mEntityIdStr + "_" + curDate;
        }

        @Override
        public ArrayList<ContentFileModel> getRecentlySavedFiles() {
            return recentlySavedFiles;
        }

        /**
         * The content root from ContentFileHelper plus the day folder.
         */
        @Override
        public String getDirLocation() {
            return mContentHelper.getContentPath() + File.separator + mTodayFolder;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order must match the Parcel constructor; the content helper, day folder and
         * recently saved list are not written.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mEntityIdStr);
            dest.writeString(mContentId);
            dest.writeInt(mState);
            dest.writeParcelable(mFileModel, flags);
            dest.writeInt(mEntityId);
        }

        /**
         * Clears the recent list after the base removal, so a cancelled capture leaves no record
         * for later dialogs.
         */
        @Override
        public void removeFile() {
            super.removeFile();
            recentlySavedFiles.clear();
        }
    }

    /**
     * Headless fragment kept across configuration changes by setRetainInstance; it holds the
     * indices of expanded groups for the expandable list.
     */
    public static class SaveStateFragment extends Fragment {

        public static String TAG = "SaveStateFragment";
        /**
         * Group positions, not ids; restore, the expand and collapse handlers and
         * onSaveInstanceState read and write this list.
         */
        private ArrayList<Integer> mGroups = new ArrayList<>();

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }

    /**
     * Stores the standard arguments with image recognition off; the file suffix goes into a field
     * instead of the arguments.
     */
    public static ContentFragment getInstance(EntityArg startConfig, boolean addAbility, boolean videoRecordAbility,
                                              int photosLimit, String photoFileSufix) {
        ContentFragment contentFragment = new ContentFragment();

        Bundle bundle = new Bundle();
        initStandardBundle(startConfig, addAbility, videoRecordAbility, photosLimit, bundle, false);
        contentFragment.setArguments(bundle);
        contentFragment.mPhotoFileSufix = photoFileSufix;
        return contentFragment;
    }

    /**
     * Same as the previous factory, but useIRSS is stored as BUNDLE_IMAGE_RECOGNITION_ENABLE,
     * which onCreate reads only when there is no saved state.
     */
    public static ContentFragment getInstance(EntityArg startConfig, boolean addAbility, boolean videoRecordAbility,
                                              int photosLimit, boolean useIRSS, String photoFileSufix) {
        ContentFragment contentFragment = new ContentFragment();

        Bundle bundle = new Bundle();
        initStandardBundle(startConfig, addAbility, videoRecordAbility, photosLimit, bundle, useIRSS);
        contentFragment.setArguments(bundle);
        contentFragment.mPhotoFileSufix = photoFileSufix;
        return contentFragment;

    }

    /**
     * Defaults: video recording allowed and a photos limit of 0, which is
     * UNLIMITED_PHOTO_OF_THE_VISIT.
     */
    public static ContentFragment getInstance(EntityArg startConfig, boolean addAbility, String photoFileSufix) {
        return getInstance(startConfig, addAbility, true, 0, photoFileSufix);
    }

    /**
     * @param bundle - custom bundle
     */
    public static ContentFragment getInstance(EntityArg entityArg, boolean addAbility, Bundle bundle, String photoFileSufix) {
        // The caller's bundle receives the standard keys, overwriting any with the same names:
        // video allowed, limit 0 and recognition off. Any extra keys it carries, such as
        // TOOLBAR_TITLE_NAME_RES, stay readable through getArguments.
        ContentFragment contentFragment = new ContentFragment();
        initStandardBundle(entityArg, addAbility, true, 0, bundle, false);
        contentFragment.setArguments(bundle);
        contentFragment.mPhotoFileSufix = photoFileSufix;
        return contentFragment;
    }

    /**
     * Save params to created bundle
     */
    private static void initStandardBundle(EntityArg startConfig, boolean addAbility, boolean videoRecordAbility,
                                           int photosLimit, Bundle bundle, boolean imageRecognitionEnable) {

        // onCreate reads each of these keys back, so a key added here must also be read there.
        bundle.putParcelable(BUNDLE_ENTITY_CONFIG_ID, startConfig);
        bundle.putBoolean(ADD_ABILITY, addAbility);
        bundle.putBoolean(VIDEO_RECORD_ABILITY, videoRecordAbility);
        bundle.putInt(PHOTOS_OF_THE_VISIT_LIMIT, photosLimit);
        bundle.putBoolean(BUNDLE_IMAGE_RECOGNITION_ENABLE, imageRecognitionEnable);
    }

    /**
     * Restores working state from savedInstanceState when present, otherwise starts fresh from the
     * arguments. The abilities, limit, outlet and content filter are then derived from the
     * arguments and the entity config, and the action bar and dialog listeners are prepared.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new ContentFileHelper(getActivity());
        Bundle args = getArguments();
        mIsSalesWorksMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();
        EntityArg entityArg = null;
        // After recreation the config from saved state is used instead of the one in the
        // arguments.
        if (savedInstanceState != null) {
            entityArg = savedInstanceState.getParcelable(BUNDLE_ENTITY_CONFIG_ID);
        } else {
            entityArg = args.getParcelable(BUNDLE_ENTITY_CONFIG_ID);
        }
        mStartConfig = entityArg;
        mEntityId = mStartConfig.mEntityId;
        mEntityTypeId = mStartConfig.mEntityType;
        mIsPhotoReport = mEntityTypeId == ContentTypes.QuestionnairePhotoReport.getValue();
        if (savedInstanceState != null) {
            mFileModel = savedInstanceState.getParcelable(BUNDLE_FILE_MODEL);
            mImageRecognitionEnable = savedInstanceState.getBoolean(BUNDLE_IMAGE_RECOGNITION_ENABLE, false);
            if (mFileModel != null) {
                // The pending file is rebuilt from the model's uniqueName through the helper's
                // path lookup.
                mFile = new File(mHelper.getFilePath(mFileModel.uniqueName));
            }
            mIsMultiselect = savedInstanceState.getBoolean(BUNDLE_IS_MULTISELECT_ENABLED);
            mIsChangeOrientation = savedInstanceState.getBoolean(BUNDLE_IS_CHANGE_ORIENTATION);
            mSelectedItems = savedInstanceState.getStringArrayList(BUNDLE_SELECTED_ITEMS);
            mFileForEdit = savedInstanceState.getParcelable(BUNDLE_FILE_MODEL_FOR_DELETE);
            mContentForEdit = savedInstanceState.getParcelable(BUNDLE_CONTENT_FOR_EDIT);
            mContentForDelete = savedInstanceState.getParcelable(BUNDLE_CONTENT_FOR_DELETE);
            mContentPosition = savedInstanceState.getInt(BUNDLE_CONTENT_POSITION_FOR_DELETE);
            mContentIdDeactivate = savedInstanceState.getString(BUNDLE_CONTENT_ID_TO_DEACTIVATE);
            mFileSaveHelper = savedInstanceState.getParcelable(BUNDLE_FILE_SAVE_HELPER);
            mPhotoFileSufix = savedInstanceState.getString(BUNDLE_PHOTO_FILE_SUFIX);

            // Writes the saved expanded groups into the retained fragment; getFragment creates and
            // adds that fragment if it is not there yet.
            getFragment().mGroups = savedInstanceState.getIntegerArrayList(BUNDLE_EXPANDED_FOLDERS);

            // The delete-files dialog was open at save time, so it is shown again.
            if (savedInstanceState.getBoolean(BUNDLE_SHOW_DELETE_CONTENT_DIALOG, false)) {
                deleteElementsDialog();
            }
            mCameraHasBeenOpened = savedInstanceState.getBoolean(BUNDLE_CAMERA_HAS_BEEN_SHOWN, false);
            mPhotoReportHelper = new PhotoReportHelper(savedInstanceState);
            mTitleName = savedInstanceState.getString("ContentActivity.EXTRAS_KEY_TITLE_NAME", "");
            mPhotoReportTitle = savedInstanceState.getString("ContentActivity.EXTRAS_KEY_PHOTO_REPORT_TITLE", "");
        } else {
            // The helper gets the entity type as its int entity id and the entity id as its
            // content id. openDefaultCamera, openPhotoCamera and openIRCamera later overwrite the
            // content id with the chosen group's id.
            mFileSaveHelper = new ContentFileSaveHelper(
                    mStartConfig.getEntityType(), mEntityId, mStartConfig.getOutlet());

            // A photo report turns image recognition on whatever the argument says.
            mImageRecognitionEnable = mIsPhotoReport || args.getBoolean(BUNDLE_IMAGE_RECOGNITION_ENABLE);
            if (mIsPhotoReport) {
                mPhotoReportHelper = new PhotoReportHelper(mStartConfig.getPhotoReportInfo(),
                                                            mStartConfig.mIsReview);

                Activity activity = getActivity();
                if (activity!=null) {
                    Intent intent = activity.getIntent();
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        // The title name starts with a space; it becomes the action bar subtitle
                        // in getPhotoReportTitleView.
                        mTitleName = " " + extras.getString("ContentActivity.EXTRAS_KEY_TITLE_NAME","");
                        mPhotoReportTitle = extras.getString("ContentActivity.EXTRAS_KEY_PHOTO_REPORT_TITLE", "");
                    }
                }
            }
        }

        // These come from the arguments even after recreation, since they are not saved
        // separately.
        mAddAbility = args.getBoolean(ADD_ABILITY);
        mVideoRecordAbility = args.getBoolean(VIDEO_RECORD_ABILITY);
        mPhotosLimit = args.getInt(PHOTOS_OF_THE_VISIT_LIMIT, UNLIMITED_PHOTO_OF_THE_VISIT);

        mOutlet = mStartConfig.getOutlet();
        mReadOnly = mStartConfig.mReadOnlyContent;
        // Photo only (2) in Mars mode, without video recording, or in a photo report; otherwise
        // photo and video (2 | 1 = 3).
        mContentFilter = (mIsMarsMode || !mVideoRecordAbility || mIsPhotoReport)
                ? FILTER_ADD_PHOTO : FILTER_ADD_PHOTO | FILTER_ADD_VIDEO;
        setHasOptionsMenu(true);
        // For photo reports the plain title is replaced by a custom two-line view built from
        // mPhotoReportTitle and mTitleName.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (mIsPhotoReport) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setCustomView(getPhotoReportTitleView());
                actionBar.setDisplayShowCustomEnabled(true);
            }
        }
        mResizeManager = new ResizeManager();

        // A confirm dialog restored by the system has lost its OK lambda, so it is attached again
        // here.
        OkCancelDialog lastSendDialog = (OkCancelDialog) getChildFragmentManager().findFragmentByTag(IMAGES_DONT_STITCHED_DIALOG_TAG);
        if (lastSendDialog != null) {
            lastSendDialog.setOnOkListener(view -> showIRDialog());
        }
        // The ViewModel is scoped to the activity; its show-send-dialog event runs
        // showImagesDontStitchedDialog on this fragment.
        mContentDialogsViewModel = new ViewModelProvider(requireActivity()).get(ContentDialogsViewModel.class);
        mContentDialogsViewModel.observeShowSendDialog(this, this::showImagesDontStitchedDialog);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a page open each time the fragment becomes visible to the user.
        if (isVisibleToUser) {
            Logger.log(Event.ContentPage, com.solroren.sw.corelib.logging.Activity.Open);
        }
    }

    /**
     * Reading the mdb is allowed with the add ability or in read-only mode; with neither, the list
     * reads the cdb.
     */
    private boolean allowReadMdb() {
        return mAddAbility || mReadOnly;
    }

    /**
     * Adding needs the add ability and no read-only flag, so read-only wins over the add ability.
     */
    private boolean allowAddMdb() {
        return mAddAbility && !mReadOnly;
    }

    /**
     * Inflates the screen, picks the list type, may create the first group and start a capture,
     * and shows the photo report controls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The filter saved in onSaveInstanceState replaces the one computed in onCreate.
            mContentFilter =  savedInstanceState.getInt(BUNDLE_CONTENT_FILTER);
        }

        if (mIsPhotoReport) {
            // For photo reports, groups left without files are removed from the mdb before the
            // list loads.
            DbContent.unregisterEmptyContentsFromMdb();
        }

        View view = inflater.inflate(R.layout.frg_content, null);
        mNoContentView = view.findViewById(R.id.frg_content_no_content);
        initAdapter(view);
        // The formatter must exist before createNewContent below, because getNewContentName uses
        // it when recognition is off.
        mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean openCameraOnStart = Preferences.getObj().B_OPEN_CAMERA_AT_STARTUP.get();

        /**
         * For IR generate content automatically only when cdb is empty too
         */
        if (!mIsChangeOrientation && allowAddMdb() && DbContent.getMdbCount(mEntityId, mEntityTypeId) == 0 &&
                (!useIRV2() || openCameraOnStart && DbContent.getCdbCount(mEntityId, mEntityTypeId) == 0)) {

            // The condition groups as !useIRV2() || (openCameraOnStart && cdb count == 0). Without
            // IRV2 an empty mdb is enough; with IRV2 the camera-at-startup preference must be on
            // and the cdb must be empty too.
            createNewContent(getNewContentName());

            // For ImageRecognition entities a capture starts right away for group 0, the group
            // just created.
            if (mEntityTypeId == ContentTypes.ImageRecognition.getValue()) {
                // add first photo
                onAddNewContentFile(0,0);
            }
        }
        mSendExitButton = (Button) view.findViewById(R.id.frg_content_pager_send_exit);
        mIrStatuses = (TextView) view.findViewById(R.id.frg_content_ir_statuses);
        mContentView = (ViewGroup) view.findViewById(R.id.content_view);

        // The send/exit button row is hidden except in photo reports.
        if (!mIsPhotoReport) {
            view.findViewById(R.id.frg_content_button_container).setVisibility(View.INVISIBLE);
        } else {
            if (UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() && !useIRV2()) {
                mIrStatuses.setVisibility(View.VISIBLE);
                view.findViewById(R.id.frg_content_divider).setVisibility(View.VISIBLE);
            }
            updatePhotoReportButton();
            // Opens the camera once on entry to a photo report that has no file for its page yet.
            // The flag is set before the call, so a recreation does not open the camera again.
            if (!mCameraHasBeenOpened && !mReadOnly && !useIRV2() &&
                    Preferences.getObj().B_OPEN_CAMERA_AT_STARTUP.get() &&
                    !mPhotoReportHelper.hasContentFileForPage()) {
                mCameraHasBeenOpened = true;
                onAddNewContentFile(0, 0);
            }

            // Under IRV2 groups are added through this floating button instead of the menu item,
            // which onCreateOptionsMenu leaves out in that mode.
            if (allowAddMdb() && !mStartConfig.mIsReview && useIRV2()) {
                FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.frg_content_fab);
                fab.setVisibility(View.VISIBLE);
                fab.setOnClickListener(v -> createNewContent(getNewContentName()));
            }
        }

        // An image recognition dialog that survived recreation gets this fragment back as its send
        // listener.
        DialogFragment irDialog = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_DIALOG_FRAGMENT);
        if (irDialog != null) {
            ((ImageRecognitionDialogFragment) irDialog).setSendListener(this);
        }
        return view;
    }

    /**
     * Shows one of the two list views. The matrix adapter is used under IRV2; the expandable
     * adapter is used otherwise, with this fragment as its long-click and group expand/collapse
     * listener.
     */
    private void initAdapter(View view) {
        mListView = (ExpandableListView) view.findViewById(R.id.content_expandable_list_view);
        mSimpleListView = (RecyclerView) view.findViewById(R.id.content_simple_list_view);
        if (useIRV2()) {
            mListView.setVisibility(View.GONE);
            mSimpleListView.setVisibility(View.VISIBLE);
            mAdapter = new ContentListMatrixAdapter(getAdapterItems(), mStartConfig, mAddAbility,
                                                    mReadOnly, mOutlet, this, this, getContext());
            mSimpleListView.setLayoutManager(new LinearLayoutManager(getContext()));
            mSimpleListView.setAdapter((ContentListMatrixAdapter)mAdapter);
            updateNoContentView();
        } else {
            mListView.setVisibility(View.VISIBLE);
            mSimpleListView.setVisibility(View.GONE);
            mAdapter = new ContentListExpandableAdapter(getActivity(), getAdapterItems(), mAddAbility, mIsMultiselect,
                                                        mStartConfig, this, needDialogPhotoTypeAndComment(), this,
                                                        this, mOutlet, mContentFilter);
            mListView.setAdapter((ContentListExpandableAdapter)mAdapter);
            mListView.setOnItemLongClickListener(this);
            mListView.setOnGroupExpandListener(this);
            mListView.setOnGroupCollapseListener(this);
        }
    }

    /**
     * IRV2 needs three things at once: the IR_V2 camera preference, a photo report entity and
     * image recognition enabled.
     */
    private boolean useIRV2() {
        return useIRSS() && mIsPhotoReport && mImageRecognitionEnable;
    }

    /**
     * Check if CameraV1 enabled in preferences
     */
    public static boolean useCameraV1() {
        // The use* checks compare the USE_IR_CAMERA preference with the CAMERA_* values, so only
        // one of them can be true at a time.
        return UserPrefs.getObj().USE_IR_CAMERA.get() == CAMERA_IR_V1;
    }

    /**
     * Check if CameraV2 enabled in preferences
     */
    public static boolean useIRSS() {
        return UserPrefs.getObj().USE_IR_CAMERA.get() == CAMERA_IR_V2;
    }

    public static boolean useIRIntrtl() {
        UserPrefs.getObj().USE_IR_CAMERA.get().intValue();
        return false;
    }

    public static boolean useIRIntrtlApp() {
        return UserPrefs.getObj().USE_IR_CAMERA.get() == CAMERA_INTELLIGENCE_RETAIL_EXTERNAL;
    }

    public static boolean useAiShelfRecognitionApp() {
        return UserPrefs.getObj().USE_IR_CAMERA.get() == CAMERA_AI_SR_APP;
    }

    /**
     * Status text is shown only for photo reports with external recognition outside IRV2;
     * updateIRTotalAddedFiles uses the same guard.
     */
    private void updateIRStatuses() {
        if (mIsPhotoReport && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() && !useIRV2()) {
            mIrStatuses.setText(mPhotoReportHelper.updateAllStatuses(getContext()));
        }
    }

    private void updateIRTotalAddedFiles() {
        if(mIsPhotoReport && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() && !useIRV2()) {
            mIrStatuses.setText(mPhotoReportHelper.updateTotalAddedFiles(getContext()));
        }
    }

    /**
     * Has no guard of its own; it is called from the upload receiver, which onResume registers
     * only for photo reports with external recognition.
     */
    private void updateIRStatusesOnUpload() {
        mIrStatuses.setText(mPhotoReportHelper.updateOnUploadFile(getContext()));
    }

    private void updateIRStatusesOnRecognizeFiles(boolean success) {
        mIrStatuses.setText(mPhotoReportHelper.updateOnRecognizeFiles(getContext(), success));
    }

    /**
     * Folds the stitch statuses of all images for this visit into one status. None or Done goes
     * straight to the send dialog; any other status first asks for confirmation.
     */
    private void showImagesDontStitchedDialog() {
        StitchStatus status = StitchStatus.fold(DbImageStitcher.getStatusesFromDbForVisit(mEntityId).values());
        if (status == StitchStatus.None.INSTANCE || status == StitchStatus.Done.INSTANCE) {
            showIRDialog();
        } else {
            OkCancelDialog dontStitchedDialog = OkCancelDialogBuilder.builder(R.string.stitching_photo_status_confirm_dialog_message, R.string.content_button_send_exit_photo_report,
                    R.string.button_cancel)
                    .setAutoDismiss(true)
                    .setOkButtonListener(view -> showIRDialog())
                    .build();
            dontStitchedDialog.show(getChildFragmentManager(), IMAGES_DONT_STITCHED_DIALOG_TAG);
        }
    }

    /**
     * Reuses a dialog already shown under TAG_DIALOG_FRAGMENT or creates one, and sets this
     * fragment as its send listener in both cases.
     */
    public void showIRDialog() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DialogFragment irDialog = (DialogFragment) fragmentManager.findFragmentByTag(TAG_DIALOG_FRAGMENT);
        if (irDialog == null) {
            irDialog = ImageRecognitionDialogFragment.getInstance();
        }
        ((ImageRecognitionDialogFragment) irDialog).setSendListener(this);
        irDialog.show(fragmentManager, TAG_DIALOG_FRAGMENT);
    }

    /**
     * The helper's flag is true outside IRV2 and, under IRV2, only for export. A non-export IRV2
     * send keeps the screen open, so the button, list and empty view are refreshed.
     */
    @Override
    public void onSendClick(boolean isSendToExport) {
        mPhotoReportHelper.onButtonSendClick(getActivity(), !useIRV2() || isSendToExport);
        if (useIRV2() && !isSendToExport) {
            updatePhotoReportButton();
            refresh();
            updateNoContentView();
        }
    }

    /**
     * Photo reports with external recognition use the photo report list sorted by name; otherwise
     * the mdb or the cdb is read depending on allowReadMdb.
     */
    private ArrayList<ContentModel> getAdapterItems(){
        List<ContentModel> contentModels;

        if (mIsPhotoReport && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            contentModels = new ArrayList<>(DbContent.createPhotoReportList(mEntityId, mEntityTypeId));
            // ContentNameComparator orders names that differ only by number numerically, for
            // example "Scene 2" before "Scene 10".
            Collections.sort(contentModels, myComparator);
        } else if (allowReadMdb()) {
            contentModels = getMdbCursor();
        } else {
            contentModels = getCdbCursor();
        }

        return new ArrayList<>(contentModels);
    }

    /**
     * Reloads the adapter items. The expandable list also gets its adapter set again so it
     * rebuilds its groups.
     */
    private void refresh() {
        mAdapter.setItems(getAdapterItems());
        if (!useIRV2()) {
            mListView.setAdapter(((ContentListExpandableAdapter) mAdapter));
        }
    }

    /**
     * Reopens whichever edit, delete or deactivate dialog was open before recreation, using the
     * models restored in onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mFileForEdit != null) {
            showEditComment();
        }

        if (mContentForEdit != null) {
            editContent(mContentForEdit, false);
        }

        if (mContentForDelete != null) {
            showDeleteContent();
        }

        // A restored deactivate dialog lost its OK lambda, so deactivateContent is attached again.
        IRDialog deleteContentDialog = (IRDialog) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_SCENE_DEACTIVATE_DIALOG);
        if (deleteContentDialog!= null) {
            deleteContentDialog.setOnOkListener((dialog, which) -> deactivateContent());
        }

        // mIsMultiselect holds the saved action mode state, so after recreation the selection bar
        // and checkbox mode are restored.
        if ((savedInstanceState != null) && (mIsMultiselect)) {
            startActionMode();
            mAdapter.setMultiselect(true);
        }
    }

    /**
     * A config with several entity types reads all of them; otherwise review mode reads the cdb
     * and normal mode reads the mdb for the single type.
     */
    private List<ContentModel> getMdbCursor(){
        if (mStartConfig.mEntityTypes != null) {
            return DbContent.createMdbContentList(mEntityId, mStartConfig.getEntityTypes());
        } else {
            return mStartConfig.mIsReview ? DbContent.createCdbContentList(mEntityId, mEntityTypeId)
                        : DbContent.createMdbContentList(mEntityId, mEntityTypeId);
        }
    }

    private List<ContentModel> getCdbCursor() {
        if (mStartConfig.mEntityTypes != null) {
            return DbContent.createCdbContentList(mEntityId, mStartConfig.getEntityTypes());
        } else {
            return DbContent.createCdbContentList(mEntityId, mEntityTypeId);
        }
    }

    /**
     * Expands every saved group index that is still within the list. If none was expanded and this
     * is not a recreation, the first group is expanded by default.
     */
    private void restore(ExpandableListView listView, boolean isChangeOrientation) {
        boolean isClose = true;
        ArrayList<Integer> groups = getFragment().mGroups;
        for (int i = 0; i < listView.getCount(); i++) {
            if (groups.contains(i)) {
                listView.expandGroup(i);
                isClose = false;
            }
        }
        if (!isChangeOrientation && isClose && listView.getCount() > 0) {
            listView.expandGroup(0);
        }
    }

    /**
     * Finds the retained state fragment by tag or creates and adds it. The commit is asynchronous,
     * so the fragment returned is the one to use right away.
     */
    private SaveStateFragment getFragment() {
        SaveStateFragment fragment = (SaveStateFragment) getFragmentManager().findFragmentByTag(SaveStateFragment.TAG);
        if (fragment == null) {
            fragment = new SaveStateFragment();
            getFragmentManager().beginTransaction().add(fragment, SaveStateFragment.TAG).commit();
        }
        return fragment;
    }

    /**
     * The add-group item appears only when adding is allowed, outside review and outside IRV2. For
     * OutletImages entities it also needs the PHOTO_FOR_OUTLET preference.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (allowAddMdb() && !mStartConfig.mIsReview && !useIRV2()) {
            //outlet images - don't allow add
            if (UserPrefs.getObj().PHOTO_FOR_OUTLET.get() ||
                !(mEntityTypeId == ContentTypes.OutletImages.getValue())) {
                menu.add(0, ACTION_BAR_ADD, 0, R.string.label_add_new_content)
                    .setIcon(isRedesign() ? R.drawable.create_new_folder_24px_white : R.drawable._ic_ab_add)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        // Photo reports add the helper's own preference items, handled through
        // ACTION_BAR_OPEN_CAMERA_ON_STARTUP.
        if (mIsPhotoReport) {
            mPhotoReportHelper.addPrefMenu(menu);
        }
    }

    /**
     * Registers the recognition receivers and re-expands saved groups; onPause undoes the
     * registration under the same condition.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mImageRecognitionEnable && !useIRV2()) {
            mListView.setBackgroundColor(Color.WHITE);
        }

        Context context = getContext();
        if (mIsPhotoReport && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() && context != null) {
            context.registerReceiver(mUploadFileReceiver, new IntentFilter("UPDATE_IR_STATUSES"));
            IntentFilter filter = new IntentFilter("UPDATE_IR_RESPONSES");
            filter.addAction("UPDATE_IR_REASONS_SESSION_NO_RESULT");
            context.registerReceiver(mResponsesReceiver, filter);
        }

        // updateIRStatuses checks its own conditions, so it can be called here unconditionally.
        updateIRStatuses();
        if (!useIRV2()) {
            restore(mListView, mIsChangeOrientation);
            mListView.requestLayout();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ACTION_BAR_ADD:
                createNewContent(getNewContentName());
                return true;
            case ACTION_BAR_OPEN_CAMERA_ON_STARTUP:
                mPhotoReportHelper.openIrMenu(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The dialog is built on first use and reused. Its buttons read mContentForEdit when clicked,
     * so each call only updates that field and the text.
     */
    public void editContent(final ContentModel contentModel, boolean fromList) {
        mContentForEdit = contentModel;
        if (mEditDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View newContentView = inflater.inflate(R.layout.dialog_content_edit, null);
            mNewContentEdit = (EditText) newContentView.findViewById(R.id.dialog_content_edit_edit);
            InputFilter[] filterArray = new InputFilter[1];
            // Group names are capped at 50 characters.
            filterArray[0] = new InputFilter.LengthFilter(50);
            mNewContentEdit.setFilters(filterArray);
            String title = mContentForEdit.mContentName;
            mEditDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(!TextUtils.isEmpty(title) ? R.string.lable_edit_content : R.string.lable_new_content)
                    .setView(newContentView)
                    .setPositiveButton(R.string.label_sw_actionbar_v5_save,
                            (dialog, whichButton) -> {
                                String newName = mNewContentEdit.getText().toString();
                                if (!TextUtils.isEmpty(newName)) {
                                    // An empty name saves nothing but still closes the dialog and
                                    // clears the pending edit.
                                    saveContent(mContentForEdit, newName);
                                }
                                mContentForEdit = null;
                                hideKeyboard();
                            })
                    .setNegativeButton(android.R.string.cancel,
                            (dialog, whichButton) -> {
                                mContentForEdit = null;
                                hideKeyboard();
                            }
                    ).create();
            mEditDialog.setCanceledOnTouchOutside(true);
        }
        // Clearing and then appending leaves the cursor at the end. A name typed before a pause
        // (mTmpName) is preferred over the stored name.
        mNewContentEdit.setText("");
        mNewContentEdit.append((contentModel.mTmpName != null) ? contentModel.mTmpName : contentModel.mContentName);
        mEditDialog.show();
    }

    /**
     * Asks for photo type and comment for newly saved files and does nothing for a null or empty
     * list. Redesign mode opens PhotoTypeAndCommentActivity; otherwise a dialog fragment is shown.
     */
    private void showVisitStartEndEditDialog(ArrayList<? extends Parcelable> recentlySavedFiles) {
        if (recentlySavedFiles == null || recentlySavedFiles.size() == 0) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("VISIT_START_END_OL_CARD_ID", mEntityId);
        args.putInt("VISIT_START_END_ENTITY_TYPE_ID", mEntityTypeId);
        args.putBoolean("VISIT_START_END_IS_START_IMAGE", mEntityTypeId == ContentTypes.VisitStart.getValue());
        args.putBoolean("VISIT_START_END_REVIEW_MODE", mStartConfig.mIsReview);
        // The dialog cannot be dismissed without answering, so every new photo gets a type and
        // comment step.
        args.putBoolean("VISIT_START_END_IS_CANCELABLE", false);

        if (mEntityTypeId == ContentTypes.VisitStart.getValue()
                || mEntityTypeId == ContentTypes.VisitEnd.getValue()) {
            args.putString("KEY_ACTIVITY_ID", ETransportActivity.act_Visit.getName());
        }

        // The content id is taken from the first file. A list that is not made of ContentFileModel
        // only logs the cast failure and leaves EXTRA_CONTENT_ID out.
        if (isRedesign()) {
            ContentFileModel fileModel = null;
            try {
                fileModel = (ContentFileModel) recentlySavedFiles.get(0);
            } catch (ClassCastException castException) {
                castException.printStackTrace();
            }
            if (fileModel != null) {
                args.putString("EXTRA_CONTENT_ID", fileModel.contentId);
            }
            args.putParcelableArrayList(BUNDLE_RECENTLY_SAVED_FILES, recentlySavedFiles);
            extraDetermineBundle(args);
            startPhotoTypeAndCommentActivity(args);
        } else {
            args.putParcelableArrayList("VISIT_START_END_PHOTO_LIST", recentlySavedFiles);

            NewPhotoTypeAndCommentDialogFragment newPhotoTypeAndCommentDialogFragment = NewPhotoTypeAndCommentDialogFragment.getInstance();
            newPhotoTypeAndCommentDialogFragment.setArguments(args);
            // When the dialog changes a file, the adapter is told to redraw.
            newPhotoTypeAndCommentDialogFragment.setChangeListener(() -> {
                mAdapter.notifyDataSetChanged();
            });
            newPhotoTypeAndCommentDialogFragment.show(getActivity().getSupportFragmentManager(), NewPhotoTypeAndCommentDialogFragment.class.getName());
        }
    }

    /**
     * Determine bundle for title
     *
     * @param args - bundle with title
     */
    private void extraDetermineBundle(Bundle args) {
        // A resource id of 0 means the argument is absent, and no title is added.
        int bundleTitleNameRes = getArguments().getInt("TOOLBAR_TITLE_NAME_RES");

        if (bundleTitleNameRes != 0) {
            ContentUtils.determineBundleTitle(args, bundleTitleNameRes);
        }
    }

    /**
     * With recognition on, names a new scene one above the number of the last numbered scene.
     * Otherwise the current date and time, formatted as yyyy-MM-dd HH:mm:ss, is used as the name.
     */
    private String getNewContentName() {
        String newContentName;

        if (mImageRecognitionEnable) {
            String identifier = getString(R.string.label_image_recognition_content_scene_name);

            int scenesCount = mAdapter.getGroupCount();

            int lastSceneNumber = 1;
            // Scans from the last group backwards and stops at the first one whose name parses.
            // Groups that do not match are skipped, and if none parses the number stays 1.
            for(int i = scenesCount - 1; i >= 0; i--) {
                ContentModel scene = mAdapter.getGroup(i);
                if (scene != null) {
                    String sceneName = scene.mContentName;
                    if (sceneName.startsWith(identifier)) {
                        try {
                            if (sceneName.length() > identifier.length()) {
                                // The text after the identifier and one separator character is
                                // parsed. For identifier + " 3" this gives 3, so the new scene is
                                // numbered 4. A name like identifier + " 3a" fails parsing and the
                                // scan moves to earlier groups.
                                lastSceneNumber = 1 + Integer.valueOf(sceneName.substring(identifier.length() + 1, sceneName.length()));
                                break;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            newContentName = getString(R.string.label_image_recognition_content_scene_name) + " " + lastSceneNumber;
        } else {
            Date now = new Date();
            newContentName = mDateFormatter.format(now);
        }

        return newContentName;
    }

    /**
     * Shows the photo type and comment screen or the comment edit dialog
     */
    private void showEditComment() {
        // A null comment becomes empty so the dialog's equals("") check and the text append can
        // work on it.
        if (mFileForEdit != null && mFileForEdit.comment == null) {
            mFileForEdit.comment = "";
        }

        // Visit start/end, facing places, task completion and event visit entities use the photo
        // type and comment screen instead of the plain comment dialog.
        boolean isStandardDialog = !needDialogPhotoTypeAndComment();

        if (!isStandardDialog) {
            Bundle args = new Bundle();
            args.putString("VISIT_START_END_OL_CARD_ID", mEntityId);
            args.putInt("VISIT_START_END_ENTITY_TYPE_ID", mEntityTypeId);
            args.putBoolean("VISIT_START_END_IS_START_IMAGE", mEntityTypeId == ContentTypes.VisitStart.getValue());
            args.putBoolean("VISIT_START_END_REVIEW_MODE", mStartConfig.mIsReview);
            if (isRedesign()) {
                ArrayList<ContentFileModel> files = new ArrayList<>();
                files.add(mFileForEdit);

                args.putString("EXTRA_CONTENT_ID", mFileForEdit.contentId);
                args.putParcelable("VISIT_START_END_PHOTO", mFileForEdit);
                args.putParcelableArrayList(BUNDLE_RECENTLY_SAVED_FILES, files);
                extraDetermineBundle(args);
                startPhotoTypeAndCommentActivity(args);
            } else {
                NewPhotoTypeAndCommentDialogFragment newCommentDialogFragment = NewPhotoTypeAndCommentDialogFragment.getInstance();
                args.putParcelable("VISIT_START_END_PHOTO", mFileForEdit);
                newCommentDialogFragment.setArguments(args);
                newCommentDialogFragment.setChangeListener(() -> {
                    mAdapter.notifyDataSetChanged();
                });
                newCommentDialogFragment.show(getActivity().getSupportFragmentManager(), NewPhotoTypeAndCommentDialogFragment.class.getName());
            }
            // The file is handed to the other screen, so it is cleared and onActivityCreated does
            // not reopen anything for it.
            mFileForEdit = null;

        } else if (mEditCommentDialog == null) {
            // The plain comment dialog is built once; its show and dismiss listeners work on
            // whatever mFileForEdit is at that moment.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogElement = inflater.inflate(R.layout.dialog_content_file_comment_edit, null);
            mNewComment = (EditText) dialogElement.findViewById(R.id.dialog_content_file_edit_edit);
            InputFilter[] filterArray = new InputFilter[1];
            // Comments are capped at 250 characters.
            filterArray[0] = new InputFilter.LengthFilter(250);
            mNewComment.setFilters(filterArray);

            mEditCommentDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.lable_new_comment)
                    .setView(dialogElement)
                    .setPositiveButton(R.string.label_sw_actionbar_v5_save,
                            (dialog, whichButton) -> {
                                boolean contentUpdated = false;
                                String newFileName = mNewComment.getText().toString();
                                // A non-empty comment is saved only with the add ability and a
                                // non-zero status. Otherwise, for a file with non-zero syncStatus,
                                // the comment is removed.
                                if (!TextUtils.isEmpty(newFileName) && mAddAbility && mFileForEdit.status != 0) {
                                    saveComment(newFileName, mFileForEdit.contentFileId);
                                    contentUpdated = true;
                                } else if (mFileForEdit.syncStatus != 0) {
                                    DbContent.removeComment(mFileForEdit.contentFileId);
                                    contentUpdated = true;
                                }
                                if(contentUpdated) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            (dialog, whichButton) -> {/* ignore */}
                    ).create();
            mEditCommentDialog.setCanceledOnTouchOutside(true);
            // Any way of closing the dialog clears the file being edited and hides the keyboard.
            mEditCommentDialog.setOnDismissListener(dialogInterface -> {
                mFileForEdit = null;
                hideKeyboard();
            });

            mEditCommentDialog.setOnShowListener(dialogInterface -> {


                // Editing is enabled only with the add ability, a non-zero syncStatus, content
                // that is not read-only and a file from a temporary group. Otherwise the dialog
                // becomes read-only, without a save button.
                boolean enable = mAddAbility && mFileForEdit != null && mFileForEdit.syncStatus != 0
                        && !mStartConfig.mReadOnlyContent && mFileForEdit.mFromTmp;

                AlertDialog ad = (AlertDialog) dialogInterface;
                mNewComment.setEnabled(enable);
                ad.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(enable ? View.VISIBLE : View.GONE);

                mNewComment.setText("");
                mNewComment.append((mFileForEdit.tmpComment != null) ? mFileForEdit.tmpComment : mFileForEdit.comment);
                if (!enable) {
                    hideKeyboard();
                    mEditCommentDialog.setTitle(R.string.lable_view_comment);
                } else {
                    // The title depends on whether the stored comment is empty; the normalisation
                    // in showEditComment makes it non-null.
                    if (mFileForEdit.comment.equals("")) {
                        mEditCommentDialog.setTitle(R.string.lable_new_comment);
                    } else {
                        mEditCommentDialog.setTitle(R.string.lable_edit_comment);
                    }
                }
            });
        }
        // The other route has already opened its own screen, so only the plain dialog is shown
        // here.
        if (isStandardDialog) {
            mEditCommentDialog.show();
        }
    }

    /**
     * Redesign means SalesWorks mode without Mars mode.
     */
    private boolean isRedesign() {
        return mIsSalesWorksMode && !mIsMarsMode;
    }

    private void startPhotoTypeAndCommentActivity(Bundle args) {
        Intent photoTypeAndComment = new Intent(getActivity(), PhotoTypeAndCommentActivity.class);
        photoTypeAndComment.putExtra("EXTRAS_BUNDLE", args);
        // The result returns as REQ_CODE_EDIT_FILE, and onActivityResult redraws the list when it
        // is OK.
        startActivityForResult(photoTypeAndComment, REQ_CODE_EDIT_FILE);
    }

    /**
     * determine if need to show custom dialog
     */
    private boolean needDialogPhotoTypeAndComment() {
        return (mEntityTypeId == ContentTypes.VisitEnd.getValue()
                || mEntityTypeId == ContentTypes.VisitStart.getValue()
                || mEntityTypeId == ContentTypes.FacingPlacesStart.getValue()
                || mEntityTypeId == ContentTypes.FacingPlacesEnd.getValue())
                || (mEntityTypeId == ContentTypes.OutletTaskCompletionContent.getValue()
                    || mEntityTypeId == ContentTypes.EventVisit.getValue());
    }

    /**
     * Sets the window's soft input mode to always hidden rather than closing the keyboard through
     * the input manager.
     */
    public void hideKeyboard() {
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private void saveComment(String newFileName, String contentFileId) {
        DbContent.updateComment(newFileName, contentFileId);
    }

    /**
     * The name is written only with the add ability, but the list is reloaded in every case.
     */
    private void saveContent(ContentModel contentModel, String newName) {
        if (mAddAbility) {
            DbContent.saveContentNameMdb(contentModel.mContentId, newName);
        }
        refresh();
    }

    /**
     * Registers a new mdb group, ties it to the photo report session when relevant, and reloads.
     * It then expands the last group or, under IRV2, starts a capture for it.
     */
    private void createNewContent(String newContentText) {
        String contentId = DbContent.registerNewContentForMdb(newContentText, mEntityId, mEntityTypeId);

        if (mIsPhotoReport) {
            mPhotoReportHelper.savePhotoReportSession(contentId);
        }

        refresh();
        updateNoContentView();
        // The last group is expanded so its add controls are visible.
        if (!useIRV2() && !mListView.isGroupExpanded(mAdapter.getGroupCount() - 1)) {
            mListView.expandGroup(mAdapter.getGroupCount() - 1);
        }

        if (useIRV2()) {
            onAddNewContentFile(mAdapter.getGroupCount() - 1, 0);
        }
    }

    /**
     * The empty-state view is managed only under IRV2; it is hidden once the adapter has any
     * group.
     */
    private void updateNoContentView() {
        if (useIRV2()) {
            mNoContentView.setVisibility(useIRV2() && mAdapter.getGroupCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Clicks are handled through the adapter's own callbacks. Returning false here leaves long
     * clicks to the list's default handling.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * Opens a tapped file: images go to the photo slider for a result, and other files go to an
     * external viewer. A file that is not ready or not on disk only shows a toast.
     */
    @Override
    public void onItemClickListener(int groupPosition, int childPosition) {
        Logger.log(Event.Content, com.solroren.sw.corelib.logging.Activity.Click);
        ContentFileModel child = mAdapter.getChild(groupPosition, childPosition);
        ContentModel group = mAdapter.getGroup(groupPosition);
        boolean isImage = ContentUtils.isImageFile(child.localPath);
        if (!child.readyToUse) {
            Toast.makeText(getActivity(),
                    R.string.msg_content_not_available,
                    Toast.LENGTH_SHORT).show();
        } else {
            String path = child.localPath != null ? child.localPath : "";
            File file = new File(path);
            if (!file.exists()) {
                Toast.makeText(getActivity(),
                        R.string.msg_content_not_exists,
                        Toast.LENGTH_SHORT).show();
            } else {
                Bundle extras = null;
                try {
                    extras = getActivity().getIntent().getExtras();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
                // When the activity was started with an outlet id extra, that id and the
                // main-table flag are used; otherwise this fragment's outlet is used.
                boolean mainTable = extras != null && extras.containsKey("ContentActivity.EXTRAS_KEY_OUTLET_ID");
                long outletId = mainTable ? extras.getLong("ContentActivity.EXTRAS_KEY_OUTLET_ID") : mOutlet;
                Intent intent = getSpecialIntent(groupPosition, child, isImage, mainTable, outletId, group.mEntityTypeId);
                try {
                    if (isImage) {
                        startActivityForResult(intent, REQ_CODE_REVIEW_PHOTOS);
                    } else {
                        startActivity(intent);
                        // Without the add ability, opening a non-image file marks it as viewed
                        // before the list is redrawn.
                        if (!mAddAbility) {
                            DbContentFiles.correctedMarkContentFileAsViewed(group.mEntityTypeId, mEntityId, child.contentFileId, outletId, mainTable);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(),
                            getString(R.string.msg_no_program_find),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            getString(R.string.msg_error_open_file),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds the slider intent or an ACTION_VIEW intent. The viewer gets a FileProvider Uri with
     * read permission, and its content type falls back to the path-based guess when the stored
     * type is empty.
     */
    private Intent getSpecialIntent(int groupPosition, ContentFileModel child, boolean isImage, boolean mainTable, long outletId, int entityTypeId) {
        Intent intent;
        if (isImage) {
            ArrayList<ContentFileModel> files = getValidImageFiles(groupPosition);
            intent = new Intent(getActivity(), FullScreenPhotoSliderActivity.class);
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_ADD_ABILITY", mAdapter.allowAddMdb(groupPosition));
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_ENTITY_TYPE_ID", entityTypeId);
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_ENTITY_ID", mEntityId);
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_IS_MAIN_TABLE", mainTable);
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_OUTLET_ID", outletId);
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_CONTENT_FILE_LIST", files);
            // The start page is the child's index among the valid images of the group; indexOf
            // gives -1 if the child is not among them.
            intent.putExtra("FullScreenPhotoSliderActivity.BUNDLE_POSITION_PAGE", files.indexOf(child));
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            String contentType = TextUtils.isEmpty(child.contentType) ?
                    URLConnection.getFileNameMap().getContentTypeFor(child.localPath) : child.contentType;
            intent.setDataAndType(FileProviderUtils.getFileProviderUri(getContext(), child.localPath), contentType);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Keeps files of the group that exist on disk, are images and are ready to use, in adapter
     * order.
     */
    private ArrayList<ContentFileModel> getValidImageFiles(int groupPosition) {
        ArrayList<ContentFileModel> files = new ArrayList<>();
        List<ContentFileModel> allGroupHeaders = mAdapter.getAllChildOfGroup(groupPosition);
        for (ContentFileModel header : allGroupHeaders) {
            String path = (header.localPath != null) ? header.localPath : "";
            if (new File(path).exists() && ContentUtils.isImageFile(header.localPath) && header.readyToUse) {
                files.add(header);
            }
        }
        return files;
    }

    /**
     * Each request code has its own branch. Image and video picks, and the image sequence, are
     * handled only on OK; the matrix and the photo review are handled whatever the result. A
     * cancel that matches none of these removes the pending file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK &&
                (REQ_CODE_PICK_VIDEO_FILE == requestCode ||
                        REQ_CODE_PICK_IMAGE_FILE == requestCode)) {
            // photos taken with the standard camera app are resized here
            if (REQ_CODE_PICK_IMAGE_FILE == requestCode
                    && UserPrefs.getObj().IMAGE_QUALITY.get().intValue() < 100) {
                // Photos from the standard camera app are resized here when the quality preference
                // is below 100, before the file is registered.
                ResizeManager.FileSpec fileSpec = new ResizeManager.FileSpec(mFileSaveHelper.getFileModel().contentFileId,
                        mFileSaveHelper.getFileModel().localPath);
                mResizeManager.processSingleFile(fileSpec);
            }

            mFileSaveHelper.registerFile();
            refresh();

            if (needDialogPhotoTypeAndComment() && requestCode == REQ_CODE_PICK_IMAGE_FILE) {
                // A copy is passed because the recent list is cleared right after, while the
                // dialog keeps the copy.
                showVisitStartEndEditDialog((ArrayList<ContentFileModel>) mFileSaveHelper.recentlySavedFiles.clone());
            }
            mFileSaveHelper.recentlySavedFiles.clear();
        } else if (REQ_CODE_PICK_IMAGE_SEQ_FILE == requestCode && resultCode == Activity.RESULT_OK) {
            // Camera screen results carry their saved files in the BUNDLE_RECENTLY_SAVED_FILES
            // extra.
            ArrayList<ContentFileModel> contentFiles = updateContentFiles(data);
            if (needDialogPhotoTypeAndComment()) {
                showVisitStartEndEditDialog(contentFiles);
            }
            Logger.log(Event.VisitFormPhotos, com.solroren.sw.corelib.logging.Activity.Set);
        }else if (requestCode == CODE_IR_PHOTO_MATRIX) {
            updateContentFiles(data);
            DbContent.unregisterEmptyContentsFromMdb();
            refresh();
        } else if (requestCode == REQ_CODE_EDIT_FILE && resultCode == Activity.RESULT_OK) {
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == REQ_CODE_REVIEW_PHOTOS) {
            if (data != null) {
                boolean needRefresh = data.getBooleanExtra("FullScreenPhotoSliderActivity.BUNDLE_STATE_NEED_REFRESH", false);
                if (needRefresh) {
                    refresh();
                }
            }
        } else if (Activity.RESULT_CANCELED == resultCode){
            // Removes the file prepared for the capture and clears the helper's recent list.
            mFileSaveHelper.removeFile();
            mAdapter.notifyDataSetChanged();
        }

        // Every result can change the send state and the group count, so both are refreshed.
        updatePhotoReportButton();
        updateNoContentView();
    }

    /**
     * Reloads the list and returns the files from the result. With recognition on and a listener
     * set, each file is also reported with the result metadata.
     */
    private ArrayList<ContentFileModel> updateContentFiles(Intent data) {
        ArrayList<ContentFileModel> photoList =data.getParcelableArrayListExtra(BUNDLE_RECENTLY_SAVED_FILES);

        if (mImageRecognitionEnable && mMakePhotoListener != null && photoList != null) {
            MetaData metaData = data.getParcelableExtra(BUNDLE_META_DATA);
            for(ContentFileModel cfm : photoList) {
                // One MetaData object is reused, and its id is switched to each file before the
                // callback.
                metaData.setId(cfm.contentFileId);
                mMakePhotoListener.makePhoto(cfm.contentFileId, metaData);
            }
        }

        refresh();
        return photoList;
    }

    /**
     * Text typed in an open dialog is copied into tmpComment or mTmpName, so reopening after
     * recreation shows it again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mEditCommentDialog!=null && mEditCommentDialog.isShowing()) {
            mFileForEdit.tmpComment = mNewComment.getText().toString();
        }

        if (mEditDialog!=null && mEditDialog.isShowing()) {
            mContentForEdit.mTmpName = mNewContentEdit.getText().toString();
        }

        Context context = getContext();
        if (mIsPhotoReport && UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get() && context != null) {
            // Mirrors the registration in onResume; both calls depend on the same condition.
            context.unregisterReceiver(mUploadFileReceiver);
            context.unregisterReceiver(mResponsesReceiver);
        }
    }

    /**
     * Stores everything onCreate, onCreateView and onActivityCreated read back, including dialog
     * models and the file save helper.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mFile != null) {
            outState.putString(BUNDLE_FILE_PATH, mFile.getAbsolutePath());
            outState.putParcelable(BUNDLE_FILE_MODEL, mFileModel);
        }
        outState.putParcelable(BUNDLE_ENTITY_CONFIG_ID, mStartConfig);
        outState.putBoolean(BUNDLE_IMAGE_RECOGNITION_ENABLE, mImageRecognitionEnable);
        outState.putInt(BUNDLE_CONTENT_FILTER, mContentFilter);
        outState.putParcelable(BUNDLE_FILE_MODEL_FOR_DELETE, mFileForEdit);
        outState.putParcelable(BUNDLE_CONTENT_FOR_EDIT, mContentForEdit);
        outState.putParcelable(BUNDLE_CONTENT_FOR_DELETE, mContentForDelete);
        outState.putInt(BUNDLE_CONTENT_POSITION_FOR_DELETE, mContentPosition);
        outState.putString(BUNDLE_CONTENT_ID_TO_DEACTIVATE, mContentIdDeactivate);
        if (!useIRV2()) {
            // Saved only for the expandable list; onCreate reads it back as an Integer array list.
            outState.putSerializable(BUNDLE_EXPANDED_FOLDERS, getFragment().mGroups);
        }
        outState.putParcelable(BUNDLE_FILE_SAVE_HELPER, mFileSaveHelper);
        outState.putStringArrayList(BUNDLE_SELECTED_ITEMS, mSelectedItems);
        // Multiselect is saved as whether an action mode is active now.
        outState.putBoolean(BUNDLE_IS_MULTISELECT_ENABLED, mActionMode != null);
        // Marks any later restore as a recreation, which stops the first group from being created
        // again and group 0 from being expanded by default.
        outState.putBoolean(BUNDLE_IS_CHANGE_ORIENTATION, true);
        outState.putString(BUNDLE_PHOTO_FILE_SUFIX, mPhotoFileSufix);
        if (mDeleteContentDialog != null && mDeleteContentDialog.isShowing()) {
            outState.putBoolean(BUNDLE_SHOW_DELETE_CONTENT_DIALOG, true);
        }
        outState.putBoolean(BUNDLE_CAMERA_HAS_BEEN_SHOWN, mCameraHasBeenOpened);
        outState.putString("ContentActivity.EXTRAS_KEY_TITLE_NAME", mTitleName);
        outState.putString("ContentActivity.EXTRAS_KEY_PHOTO_REPORT_TITLE", mPhotoReportTitle);

        if (mPhotoReportHelper != null) {
            mPhotoReportHelper.onSaveInstanceState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Entry point for adding a file to a group. Position and type are kept in fields, and the
     * camera opens now if permissions are already granted; otherwise it opens from
     * onRequestPermissionsResult.
     */
    @Override
    public void onAddNewContentFile(int position, int typeId) {
        if (!useIRV2()) {
            mListView.expandGroup(position);
        }
        mPosition = position;
        mTypeId = typeId;

        // The permission prompt's snackbar is anchored to the content tab layout.
        Permissions controlPermissions = Permissions.getPermissionsToCameraAndSDCard();
        controlPermissions.setToSnackBarView(R.id.content_tab_layout);
        if (Permissions.checkPermission(this, controlPermissions, CODE_PERMISSION_CAMERA_SD_CARD)) {
            try{
                openCamera();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ContentUtils.showFileNotCreatedAlertDialog(getContext());
            }
        }
    }

    /**
     * Stops if the photo limit is reached. Pending outlet changes are saved before another screen
     * is opened.
     */
    private void openCamera() throws FileNotFoundException {
        if (ContentUtils.isPhotosLimit(mPhotosLimit, mEntityTypeId, getActivity())) return;

        if (mOutletChangesSaveHelper != null) {
            mOutletChangesSaveHelper.saveOutletChanges();
        }

        initCamera();
    }

    /**
     * Select camera depending on the settings
     */
    private void initCamera() throws FileNotFoundException {
        // A photo report image uses the report cameras; every other case uses the standard choice.
        if (mTypeId == TYPE_NEW_IMAGE_FILE_ID && mIsPhotoReport) {
            initPhotoReportCameras();
        } else {
            initStandardCamera();
        }
    }

    /**
     * Select camera for photo report. Photo camera or IR camera?
     */
    private void initPhotoReportCameras() {
        // The IR_V2 preference selects the matrix screen; otherwise the in-app camera is used.
        if (useIRSS()) {
            openIRCamera(mPosition);
        } else {
            openPhotoCamera(mPosition);
        }
    }

    /**
     * Select camera for content module. Photo camera or standard camera app?
     */
    private void initStandardCamera() throws FileNotFoundException {
        // Images use the in-app camera unless the standard camera app preference is on; video
        // always goes to the system capture intent.
        if (mTypeId == TYPE_NEW_IMAGE_FILE_ID && !UserPrefs.getObj().USE_STANDARD_CAMERA_APP.get()) {
            openPhotoCamera(mPosition);
        } else {
            openDefaultCamera(mPosition, mTypeId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The capture is retried only for this request code and only when validatePermission
        // accepts the results.
        if (requestCode == CODE_PERMISSION_CAMERA_SD_CARD) {
            if (Permissions.validatePermission(grantResults)) {
                try {
                    openCamera();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ContentUtils.showFileNotCreatedAlertDialog(getContext());
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Recomputes whether anything is waiting to be sent, then sets the button text and click
     * action: confirm first through the stitch check, or send at once.
     */
    private void updatePhotoReportButton() {
        if (mIsPhotoReport) {
            mPhotoReportHelper.updateHasSmToSend();
            mSendExitButton.setText(mPhotoReportHelper.getButtonSendExitTextNew());
            mSendExitButton.setOnClickListener(view -> {
                if (mPhotoReportHelper.toShowConfirmDialogNew()) {
                    showImagesDontStitchedDialog();
                } else {
                    onSendClick(false);
                }
            });
        }
    }

    /**
     * Launches the system image or video capture, writing into a file from the helper. The Uri
     * granted to the camera comes from FileProviderUtils.
     */
    private void openDefaultCamera(int position, int typeId) throws FileNotFoundException {
        String actionType = (typeId == TYPE_NEW_IMAGE_FILE_ID) ? MediaStore.ACTION_IMAGE_CAPTURE
                : MediaStore.ACTION_VIDEO_CAPTURE;
        Intent takePictureIntent = new Intent(actionType);
        ContentModel contentModel = mAdapter.getGroup(position);
        // The helper saves into the group chosen by position, so its content id is set before the
        // file is created.
        mFileSaveHelper.mContentId = contentModel.mContentId;
        // The gallery cleaner is prepared before the external camera runs.
        GalleryCleaner.prepare(getActivity());
        File f = getFile(typeId,contentModel.mContentId);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtils.getFileProviderUri(getContext(), f));
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        int reqCode = (typeId == TYPE_NEW_IMAGE_FILE_ID)
                ? REQ_CODE_PICK_IMAGE_FILE : REQ_CODE_PICK_VIDEO_FILE;
        startActivityForResult(takePictureIntent, reqCode);
    }

    /**
     * Launches the in-app camera with the helper parcelled into the intent. The result returns as
     * REQ_CODE_PICK_IMAGE_SEQ_FILE with the saved files in its extras.
     */
    private void openPhotoCamera(int position) {
        ContentModel contentModel = mAdapter.getGroup(position);

        // A photo report that has reached its limit does not open the camera.
        if (mIsPhotoReport && ContentUtils.isPhotoReportLimit(getActivity(), mSendExitButton, mContentView)) {
            return;
        }

        Intent intent = new Intent(getActivity(), CameraScreen.class);
        mFileSaveHelper.mContentId = contentModel.mContentId;
        intent.putExtra("BUNDLE_SAVE_HELPER", mFileSaveHelper);
        intent.putExtra("bundlePhotoFileSufix", mPhotoFileSufix);
        intent.putExtra("BUNDLE_PHOTOS_LIMIT", mPhotosLimit);
        intent.putExtra("BUNDLE_ENTITY_TYPE", mEntityTypeId);
        intent.putExtra("BUNDLE_IMAGE_RECOGNITION_ENABLE", mImageRecognitionEnable);
        startActivityForResult(intent, REQ_CODE_PICK_IMAGE_SEQ_FILE);
        // The in-app camera saves its own files, so no file is pending here.
        mFile = null;
    }

    // starts Matrix activity
    private void openIRCamera(int position) {
        // Reloads the group list rather than reading the adapter, and takes the group at position.
        List<ContentModel> groups = getAdapterItems();

        if (groups.size() > position) {
            ContentModel group = groups.get(position);

            mFileSaveHelper.mContentId = group.mContentId;

            Intent intent = new Intent(getActivity(), MatrixActivity.class);

            HelperModel helperModel = new HelperModel(mStartConfig, mAddAbility, mReadOnly, mOutlet, useIRV2());
            intent.putExtra("content_id", group.mContentId);
            intent.putExtra("BUNDLE_SAVE_HELPER", (Parcelable) mFileSaveHelper);
            intent.putExtra("report_helper", helperModel);

            startActivityForResult(intent, CODE_IR_PHOTO_MATRIX);
        } else {
            // A position outside the group list throws instead of starting the matrix.
            throw new IndexOutOfBoundsException("groupPosition must be in groups indices");
        }
    }

    /**
     * Deleting one file starts multiselect with that file already selected.
     */
    @Override
    public void onDeleteContentFile(String contentId) {
        mSelectedItems.add(contentId);
        startActionMode();
        mAdapter.setMultiselect(true);
    }

    /**
     * Returns output {@link File} with .jpg or .mp4 extension.
     */
    private File getFile(int typeId, String contentId) throws FileNotFoundException{
        // Image type gives jpg and any other type mp4; the helper builds the file with the photo
        // suffix.
        final String extension = (typeId == TYPE_NEW_IMAGE_FILE_ID) ? "jpg" : "mp4";
        return mFileSaveHelper.getOutputFile(extension, mPhotoFileSufix);
    }

    @Override
    public void onGroupExpand(int groupPos) {
        // Adds the group only if it is not already in the list, so each index appears once.
        if (!getFragment().mGroups.contains(groupPos)) {
            getFragment().mGroups.add(groupPos);
        }
    }

    @Override
    public void onGroupCollapse(int groupPos) {
        if (getFragment().mGroups.contains(groupPos)) {
            // The index is looked up first because remove(int) removes by position, not by value.
            int index = getFragment().mGroups.indexOf(groupPos);
            getFragment().mGroups.remove(index);
        }
    }

    /**
     * When a collapsed group is clicked, its stale index is dropped; returning false lets the list
     * expand it, and onGroupExpand then records it again.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (!parent.isGroupExpanded(groupPosition)) {
            int index = getFragment().mGroups.indexOf(groupPosition);
            if (index != -1) {
                getFragment().mGroups.remove(index);
            }
        }
        return false;
    }

    @Override
    public void onEditContent(int groupPosition) {
        editContent(mAdapter.getGroup(groupPosition), true);
    }

    @Override
    public void onDeleteContent(int groupPosition) {
        // Deleting needs the add ability and no read-only flag; the group and its position are
        // kept for the confirm dialog and across recreation.
        if (allowAddMdb()) {
            mContentForDelete = mAdapter.getGroup(groupPosition);
            mContentPosition = groupPosition;
            showDeleteContent();
        }
    }

    @Override
    public void onDeactivateContent(int groupPosition) {
        // The id is kept in a field so the dialog can be rebuilt in onActivityCreated.
        mContentIdDeactivate = mAdapter.getGroup(groupPosition).mContentId;
        showDeactivateContent();
    }

    private void showDeactivateContent() {
        IRDialog deleteContentDialog= IRDialog.newInstance(
                                            com.solroren.sw.corelib.R.string.label_warning,
                                            R.string.msg_deactivate_selected_content,
                                            R.string.delete_dialog_submit_button,
                                            R.string.delete_dialog_cancel_button);
        deleteContentDialog.setOnOkListener((dialog, which) -> deactivateContent());
        deleteContentDialog.show(getActivity().getSupportFragmentManager(), TAG_SCENE_DEACTIVATE_DIALOG);
    }

    private void deactivateContent() {
        // The id is wrapped in single quotes before it is passed to deactivateContentFromMdb. A
        // module event then tells the recognition sessions service to deactivate scenes.
        DbContent.deactivateContentFromMdb("'" + mContentIdDeactivate + "'");
        ModuleEvent event = new ModuleEvent("SalesWorks.ImageRecognitionSessionsService.DeactivateScenes");
        ModuleManager.getInstance().notifyEvent(event);
        // When the mobile recognition app is in use, results queued for the current response id
        // are processed after the deactivation.
        if (IrAppHelper.useIrMobileApp()) {
            IrResponsesProcessor.processIrResultsInQueue(mPhotoReportHelper.getResponseId());
        }

        refresh();
        updatePhotoReportButton();
        updateNoContentView();
    }

    /**
     * On confirm, the group's files are removed from the current selection and the group is
     * deleted from the mdb, then the views are refreshed.
     */
    private void showDeleteContent() {
        Dialog deleteDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_delete_selected_content)
                .setNegativeButton(android.R.string.no,
                        (dialog, which) -> {
                                            mContentForDelete = null;
                                            mContentPosition  = -1;
                })
                .setPositiveButton(R.string.button_ok,
                        (dialog, which) -> {
                            // This runs before refresh, while the adapter still holds the group,
                            // so the selected count shown in the action bar stays correct.
                            if (mActionMode != null && !mSelectedItems.isEmpty()) {
                                for (int i = 0; i < mAdapter.getItemModel(mContentPosition).getCount(); i++) {
                                    mSelectedItems.remove(mAdapter.getChild(mContentPosition, i).contentFileId);
                                }
                                mActionMode.setTitle(String.format("%s %d", getString(R.string.ab_label_selected), mSelectedItems.size()));
                            }
                            // The id is turned into the query form that unregisterContentsFromMdb
                            // expects, through generateStringFromArrayForQuery.
                            DbContent.unregisterContentsFromMdb(
                                    DBVisitPhotosClassification.generateStringFromArrayForQuery(
                                            new String[]{mContentForDelete.mContentId})
                            );
                            refresh();
                            updatePhotoReportButton();
                            updateIRTotalAddedFiles();
                            updateNoContentView();
                            mContentForDelete = null;
                            mContentPosition = -1;
                        }
                ).create();
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
    }

    @Override
    public void onEditCommentFile(int groupPosition, int childPosition) {
        mFileForEdit = mAdapter.getChild(groupPosition, childPosition);
        // The group's temporary flag is copied onto the file because the comment dialog checks it
        // to decide whether editing is allowed.
        mFileForEdit.mFromTmp = mAdapter.getGroup(groupPosition).mFromTmp;
        showEditComment();
    }

    /**
     * Inflates the delete menu; the expandable list also switches to multiple choice mode.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.content_delete_menu, menu);
        if (!useIRV2()) {
            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        return true;
    }

    /**
     * Returning false tells the action mode that the menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The delete item asks for confirmation; the action mode stays open until deletion is
        // confirmed.
        if (item.getItemId() == R.id.delete_elements) {
            deleteElementsDialog();
        }
        return false;
    }

    /**
     * Builds the photo report action bar view: a single-line title from mPhotoReportTitle and a
     * subtitle with an icon from mTitleName, both white and ending with an ellipsis when too long.
     */
    private View getPhotoReportTitleView() {
        LinearLayout parent = new LinearLayout(getActivity());
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText(mPhotoReportTitle);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextAppearance(getActivity(), R.style._TextAppearance_Toolbar_Title);
        title.setTextColor(getResources().getColor(android.R.color.white));
        TextView subTitle = new TextView(getActivity());
        subTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        subTitle.setTextAppearance(getActivity(), R.style.TextAppearance_Widget_AppCompat_Toolbar_Subtitle);
        subTitle.setTextColor(getResources().getColor(android.R.color.white));
        subTitle.setText(mTitleName);
        subTitle.setSingleLine(true);
        subTitle.setEllipsize(TextUtils.TruncateAt.END);
        subTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_photoreport, 0, 0, 0);
        subTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        parent.addView(title);
        parent.addView(subTitle);
        return parent;
    }

    /**
     * Confirming deletes every selected file, refreshes the views and ends the action mode, which
     * clears the selection. Cancelling keeps the selection.
     */
    private void deleteElementsDialog() {
        mDeleteContentDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_delete_selected_images)
                .setNegativeButton(android.R.string.no,
                        (dialog, which) -> {
                        })
                .setPositiveButton(R.string.button_ok,
                        (dialog, which) -> {
                            DbContentFiles.unregisterContentFiles(mSelectedItems);
                            refresh();
                            updatePhotoReportButton();
                            updateIRTotalAddedFiles();
                            if (mActionMode != null) {
                                mActionMode.finish();
                            }
                        }
                ).create();
        mDeleteContentDialog.setCanceledOnTouchOutside(true);
        mDeleteContentDialog.show();
    }

    /**
     * Runs however the action mode ends, so the checkboxes are turned off and the selection is
     * emptied.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mActionMode = null;
        mAdapter.setMultiselect(false);
        mSelectedItems.clear();
    }

    /**
     * Keeps mSelectedItems in step with the adapter checkboxes and updates the count in the action
     * bar title; it expects the action mode to be active.
     */
    @Override
    public void onCheckboxClicked(String contentId, boolean check) {
        if( check && !mSelectedItems.contains(contentId)) {
            mSelectedItems.add(contentId);
        } else {
            mSelectedItems.remove(contentId);
        }
        mActionMode.setTitle(String.format("%s %d", getString(R.string.ab_label_selected), mSelectedItems.size()));
    }

    @Override
    public boolean isChecked(String contentId) {
        return mSelectedItems.contains(contentId);
    }

    /**
     * Receives each newly saved file id with its metadata when image recognition is on.
     */
    public interface OnMakePhotoListener {
        void makePhoto(String contentId, MetaData metaData);
    }

    public void setOnMakePhotoListener(OnMakePhotoListener lis) {
        mMakePhotoListener = lis;
    }

    /**
     * Called by openCamera before any camera screen opens, so outlet edits are saved first.
     */
    public interface OutletChangesSaveHelper {
        void saveOutletChanges();
    }

    public void setOutletChangesSaveHelper(OutletChangesSaveHelper helper) {
        mOutletChangesSaveHelper = helper;
    }
    /**
     * Starts at most one action mode; the title shows the current selection count.
     */
    private void startActionMode() {
        if (mActionMode == null) {
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            mActionMode.setTitle(String.format("%s %d", getString(R.string.ab_label_selected), mSelectedItems.size()));
        }
    }

    Comparator<ContentModel> myComparator = new ContentNameComparator();
    /**
     * Names that are equal after removing their digits, ignoring case, are ordered by their
     * numbers. All others use plain case-sensitive string order.
     */
    class ContentNameComparator implements Comparator<ContentModel> {
        @Override
        public int compare(ContentModel c1, ContentModel c2) {

            String leftName = c1.mContentName.replaceAll("\\d", "");
            String rightName = c2.mContentName.replaceAll("\\d", "");

            return (leftName.equalsIgnoreCase(rightName))
                    ? extractInt(c1.mContentName) - extractInt(c2.mContentName)
                    : c1.mContentName.compareTo(c2.mContentName);
        }
        /**
         * Joins all digits of the name, so "A1b2" gives 12. No digits gives 0, and a number too
         * large for int gives Integer.MAX_VALUE.
         */
        int extractInt(String s) {
            int num = 0;
            String digits = s.replaceAll("\\D", "");
            try {
                num = digits.isEmpty() ? 0 : Integer.parseInt(digits);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                return Integer.MAX_VALUE;
            }
            return num;
        }
    }
}
