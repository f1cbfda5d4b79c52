/*
 * Edits the photo type and comment of one or more just-taken photos, picks the content record they
 * belong to, and writes the result to the database on save. Intent extras fill the entity, content
 * and file state first, and saved instance state then overrides part of it. Spinner, radio group,
 * comment field, gallery and expandable type list are then built from that state. Save either
 * renames the files for the chosen entity type or moves the single file to the chosen content,
 * then stores comment and types. Back outside review mode deletes the new file rows and local
 * files instead. A required-type alert survives recreation through mNeedAlert.
 */
package com.solroren.sw.module.content;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.module.content.adapter.PhotoTypeExpandableAdapter;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.model.PhotoModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoTypeAndCommentActivity extends AppCompatActivity {

    /**
     * Keys for the nested bundle read from the launching intent; every other value in
     * initVariables comes from that inner bundle.
     */
    public static final String EXTRAS_BUNDLE = "EXTRAS_BUNDLE";
    public static final String TOOLBAR_TITLE_NAME_RES = "TOOLBAR_TITLE_NAME_RES";
    public static final String EXTRA_IS_FROM_TASK = "EXTRA_IS_FROM_TASK";
    public static final String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";

    /**
     * Called by the expandable adapter on a group click so the activity can recompute the height
     * of the type list container.
     */
    public interface GroupExpandClickListener {
        void onGroupClick(int groupPosition);
    }

    private static final String BUNDLE_SAVED_ENTITY_TYPE_ID = "BUNDLE_SAVED_ENTITY_TYPE_ID";
    private static final String BUNDLE_SAVED_CONTENT_ID = "BUNDLE_SAVED_CONTENT_ID";
    private static final String BUNDLE_VISIBLE_KEYBOARD = "BUNDLE_VISIBLE_KEYBOARD";
    private static final String BUNDLE_SAVED_NEED_ALERT = "BUNDLE_SAVED_NEED_ALERT";
    private static final String BUNDLE_SAVED_ENTITY_ID = "BUNDLE_SAVED_ENTITY_ID";
    private static final String BUNDLE_CHILD_ITEM_NUMBER = "BUNDLE_CHILD_ITEM_NUMBER";
    private static final String BUNDLE_PARENT_ITEM_NUMBER = "BUNDLE_PARENT_ITEM_NUMBER";
    private static final String BUNDLE_DIVIDERS_NUMBER = "BUNDLE_DIVIDERS_NUMBER";
    private static final String BUNDLE_DIVIDERS_HEIGHT_PX = "BUNDLE_DIVIDERS_HEIGHT_PX";

    /**
     * Row heights in the units passed to ContentUtils.dpToPx; with the row counts they size
     * mPhotoTypesLayout.
     */
    private static final int CHILD_ITEM_HEIGHT = 50;
    private static final int PARENT_ITEM_HEIGHT = 60;

    private Toolbar mActivityToolbar;
    private PhotoTypeExpandableAdapter mExpandableListAdapter;
    private ExpandableListView mExpandableListView;
    private EditText mCommentEditText;
    private RadioButton mRadioBtnLeft;
    private RadioButton mRadioBtnRight;
    private RadioGroup mRadioGroup;
    private ContentFileModel mFile;/*current selected file*/
    private ArrayList<ContentFileModel> mRecentlySavedFiles;

    private Spinner mContentSpinner;
    private List<String> mContentFileNames;
    private List<String> mContentFileIds;
    private ArrayAdapter<String> mSpinnerArrayAdapter;
    private PhotoModel mModel;
    private boolean mIsFromTask;
    private boolean mIsFromContent = true;

    private boolean mIsReviewMode; /*flag shows view mode*/

    /**
     * Fallback photo type id for the multi-file save path when there is no single-file model;
     * nothing in this class assigns it.
     */
    private int mListFilesTypeId = 0;

    private int mEntityTypeId = ContentTypes.Empty.getValue();
    private String mActivityId = "";

    private String mEntityId = "";
    /**
     * Replaced by a spinner choice, a saved state value, or the id of newly created content when
     * the entity has none.
     */
    private String mContentId = "[NO_ID]";
    private boolean mIsPhotoTypeRequired;
    private boolean mNeedAlert;
    private boolean mIsCancelable;
    private LinearLayout mPhotoTypesLayout;

    /**
     * Counters kept in saved state so the list container gets the same height after recreation
     * instead of being recomputed from the adapter.
     */
    private int parentItemNumber = 0;
    private int childItemNumber = 0;
    private int dividersNumber = 0;
    private int dividersHeightPx;
    private RecyclerView mRecyclerView;
    private boolean mIsVisibleKeyboard;
    private boolean mIsSavedFiles;
    private int mTitleId;
    private ArrayList<String> mSavedFilesPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_type_and_comment);

        initVariables(savedInstanceState);
        initToolbar();
        initViews(savedInstanceState);

        Logger.log(Event.EditPhotoTypesAndComment, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.log(Event.EditPhotoTypesAndComment, Activity.Open);
    }

    @Override
    public void onBackPressed() {
        // The alert branch does not call super, so the screen stays open until a type is checked.
        Logger.log(Event.EditPhotoTypesAndComment, Activity.Back);
        // Back is blocked only when opened from content, not cancelable, and a required photo type
        // is still unselected. In every other case outside review mode the new file rows and their
        // local files are discarded.
        if ((mIsFromContent && !mIsCancelable)
                && (isPhotoTypeRequiredAndAvailable() && getNumberSelectedPhotosTypes() < 1)) {
            showAlert();
        } else {
            if (!mIsReviewMode) {
                DbContentFiles.deleteContentFiles(getContentFilesIds());
                deleteFiles();
            }
            super.onBackPressed();
        }

        // Runs on both branches, so the keyboard is hidden even when back is blocked by the alert.
        if (mIsVisibleKeyboard) {
            extraHideSoftKeyboard();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-attached on every resume so each view in the form hides the keyboard on touch, except
        // the comment field.
        setupUI(findViewById(R.id.container_photos_types_form));
        // Shows the required-type alert again after recreation if it was still open when state was
        // saved.
        if (mNeedAlert) {
            showAlert();
        }
    }

    /**
     * Order matters: intent values first, then saved state overrides entity type, content id,
     * entity id and layout counters. The final cancelable and review flags are read again from the
     * intent bundle.
     */
    private void initVariables(Bundle savedInstanceState) {
        mTitleId = R.string.act_photo_type_comment_label_visit_photo;
        Bundle bundle = getIntent().getExtras().getBundle(EXTRAS_BUNDLE);
        if (bundle != null) {
            mTitleId = bundle.getInt(TOOLBAR_TITLE_NAME_RES, mTitleId);
            mIsFromTask = bundle.getBoolean(EXTRA_IS_FROM_TASK, mIsFromTask);
            mEntityTypeId = bundle.getInt("VISIT_START_END_ENTITY_TYPE_ID", mEntityTypeId);
            mEntityId = bundle.getString("VISIT_START_END_OL_CARD_ID", mEntityId);
            mActivityId = bundle.getString("KEY_ACTIVITY_ID");
            // An Empty entity type marks a launch from outside content; the type then defaults to
            // task completion for tasks, otherwise visit start.
            if (mEntityTypeId == ContentTypes.Empty.getValue()) {
                mIsFromContent = false;
                if (mIsFromTask) {
                    mEntityTypeId = ContentTypes.OutletTaskCompletionContent.getValue();
                } else {
                    mEntityTypeId = ContentTypes.VisitStart.getValue();
                }
            }

            mContentId = bundle.getString(EXTRA_CONTENT_ID, mContentId);

            mFile = bundle.getParcelable("VISIT_START_END_PHOTO");
            mRecentlySavedFiles = bundle.getParcelableArrayList("ContentFragment.BUNDLE_RECENTLY_SAVED_FILES");

            // A single photo passed alone is wrapped in a one-element list so later code can
            // always iterate mRecentlySavedFiles.
            if (mRecentlySavedFiles == null && mFile != null) {
                mRecentlySavedFiles = new ArrayList<>();
                mRecentlySavedFiles.add(mFile);
            }

            mIsSavedFiles = (mRecentlySavedFiles != null) && (!mRecentlySavedFiles.isEmpty());
            if (mIsSavedFiles) {
                // Outside content the entity id is taken from the first file's content id,
                // replacing the value from the intent.
                if (!mIsFromContent) {
                    mEntityId = mRecentlySavedFiles.get(0).contentId;
                }
                // Paths are copied before any renaming, so mSavedFilesPaths keeps the original
                // locations that renameFilesNames moves files from.
                for (ContentFileModel file: mRecentlySavedFiles){
                    mSavedFilesPaths.add(file.localPath);
                }

                // mFile is set only for exactly one saved file; with two or more it keeps the
                // intent value, and the multi-file save path needs it null.
                if (mRecentlySavedFiles.size() == 1) {
                    mFile = mRecentlySavedFiles.get(0);
                }
            }

            if (mFile != null) {
                mModel = getPhotoModel(mFile.contentFileId, mFile.comment);
            }
        }

        if (savedInstanceState != null) {
            mEntityTypeId = savedInstanceState.getInt(BUNDLE_SAVED_ENTITY_TYPE_ID);
            mContentId = savedInstanceState.getString(BUNDLE_SAVED_CONTENT_ID);
            mNeedAlert = savedInstanceState.getBoolean(BUNDLE_SAVED_NEED_ALERT);
            mEntityId = savedInstanceState.getString(BUNDLE_SAVED_ENTITY_ID);
            // Falls back to the user preference when the saved state has no value for this key.
            mIsPhotoTypeRequired = savedInstanceState.getBoolean("VISIT_START_END_IS_PHOTO_TYPE_REQUIRED", UserPrefs.getObj().IS_PHOTO_TYPE_REQUIRED.get());
            parentItemNumber = savedInstanceState.getInt(BUNDLE_PARENT_ITEM_NUMBER);
            childItemNumber = savedInstanceState.getInt(BUNDLE_CHILD_ITEM_NUMBER);
            dividersNumber = savedInstanceState.getInt(BUNDLE_DIVIDERS_NUMBER);
            dividersHeightPx = savedInstanceState.getInt(BUNDLE_DIVIDERS_HEIGHT_PX);
            mIsVisibleKeyboard =  savedInstanceState.getBoolean(BUNDLE_VISIBLE_KEYBOARD);
        } else {
            // For these three entity types a photo type is never required on a fresh start.
            if (mEntityTypeId == ContentTypes.FacingPlacesStart.getValue() ||
                    mEntityTypeId == ContentTypes.FacingPlacesEnd.getValue() ||
                    mEntityTypeId == ContentTypes.OutletTaskCompletionContent.getValue()) {
                mIsPhotoTypeRequired = false;
            } else {
                mIsPhotoTypeRequired = UserPrefs.getObj().IS_PHOTO_TYPE_REQUIRED.get();
            }
        }

        // Cancelable when the intent allows it (default true) or when a type is not required or
        // not available; so only a required, available type with an explicit false blocks back.
        mIsCancelable = bundle.getBoolean("VISIT_START_END_IS_CANCELABLE", true) || !isPhotoTypeRequiredAndAvailable();
        mIsReviewMode = bundle.getBoolean("VISIT_START_END_REVIEW_MODE", false);
    }

    private void initToolbar() {
        mActivityToolbar = findViewById(R.id.activity_photo_type_comment_toolbar);
        setSupportActionBar(mActivityToolbar);
        getSupportActionBar().setTitle(mTitleId);

        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mActivityToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    private void initViews(Bundle savedInstanceState) {
        mRadioGroup = findViewById(R.id.container_radiobuttons_entity);
        // The start/end radio choice is shown only when the screen was opened from outside both
        // content and tasks.
        if (mIsFromContent || mIsFromTask) {
            mRadioGroup.setVisibility(View.GONE);
        } else {
            mRadioBtnLeft = findViewById(R.id.radiobtn_left);
            mRadioBtnRight = findViewById(R.id.radiobtn_right);
            // Visit start or Empty preselects the left button, any other type the right one; the
            // check is done before the listener is set, so it does not reload content data.
            RadioButton definedRadioButton =
                    (mEntityTypeId == ContentTypes.VisitStart.getValue() || mEntityTypeId == ContentTypes.Empty.getValue()) ?
                            mRadioBtnLeft : mRadioBtnRight;

            mRadioGroup.check(definedRadioButton.getId());
            mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }

        mContentSpinner = findViewById(R.id.content_spinner);
        setupContentSpinner(0);

        mCommentEditText = findViewById(R.id.act_edit_photos_types_visit_photo_comment);
        setupCommentView();

        mRecyclerView = findViewById(R.id.act_photo_types_gallery_recycler_view);
        setupPhotoGallery();

        mPhotoTypesLayout = findViewById(R.id.container_photos_types_recycler_view);

        mExpandableListView = findViewById(R.id.act_edit_photos_types_expandable_list_view);
        setupPhotoTypeExpList(savedInstanceState);
    }

    /**
     * position is used only when mContentId is not among the loaded ids; for example ids [a, b]
     * with mContentId b selects index 1.
     */
    private void setupContentSpinner(int position) {
        initContentData(false);
        mSpinnerArrayAdapter = new ArrayAdapter<>(
                this,
                R.layout.simple_list_item_1,
                mContentFileNames);
        mSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mContentSpinner.setAdapter(mSpinnerArrayAdapter);
        mContentSpinner.setSelection(mContentFileIds.contains(mContentId) ? mContentFileIds.indexOf(mContentId) : position);

        if (mIsReviewMode) {
            mContentSpinner.setEnabled(false);
        } else {
            mContentSpinner.setOnItemSelectedListener(mOnSpinnerItemSelectedListener);
        }
    }

    /**
     * With isCreated true the existing lists are refilled in place, because mSpinnerArrayAdapter
     * holds those same list objects and notifyDataSetChanged only sees changes made to them. The
     * false case assigns new lists and is used before the adapter exists.
     */
    private void initContentData(boolean isCreated) {
        ArrayList<String> contentFileIds = DbContent.getContentIdsByEntity(mEntityId, mEntityTypeId);

        createContentIfNeed(contentFileIds);

        if (isCreated) {
            mContentFileIds.clear();
            mContentFileNames.clear();
            mContentFileIds.addAll(contentFileIds);
            mContentFileNames.addAll(DbContent.getContentNamesByEntity(mEntityId, mEntityTypeId));
        } else {
            mContentFileIds = contentFileIds;
            mContentFileNames = DbContent.getContentNamesByEntity(mEntityId, mEntityTypeId);
        }
    }

    /**
     * Guarantees at least one content id, so spinner position 0 and mContentFileIds.get(0) in the
     * radio listener always have an entry.
     */
    private void createContentIfNeed(ArrayList<String> contentFileIds) {
        if (contentFileIds.isEmpty()) {
            mContentId = createNewContent(mEntityId, mEntityTypeId);
            contentFileIds.add(mContentId);
        }
    }

    private void setupPhotoGallery() {
        if (mIsSavedFiles) {
            LinearLayoutManager linearLayout = new LinearLayoutManager(
                    mRecyclerView.getContext(),
                    LinearLayoutManager.HORIZONTAL,
                    false);

            mRecyclerView.setLayoutManager(linearLayout);
            // SnapHelper.attachToRecyclerView throws if the RecyclerView already has an
            // OnFlingListener, so any existing one is cleared first.
            mRecyclerView.setOnFlingListener(null);
            StartSnapHelper snapHelper = new StartSnapHelper();
            snapHelper.attachToRecyclerView(mRecyclerView);

            HorizontalGalleryAdapter horizontalGalleryAdapter = new HorizontalGalleryAdapter(
                    this,
                    mSavedFilesPaths);
            mRecyclerView.setAdapter(horizontalGalleryAdapter);
        }
    }

    private void setupCommentView() {
        if (mModel != null) {
            mCommentEditText.setText(mModel.comment);
        }

        mCommentEditText.setEnabled(!mIsReviewMode);
    }

    /**
     * The adapter receives the single file's id, or null in multi-file mode, plus the saved state
     * it restores its checked items from.
     */
    private void setupPhotoTypeExpList(Bundle savedInstanceState) {
        mExpandableListAdapter = new PhotoTypeExpandableAdapter(
                this,
                mFile == null ? null : mFile.contentFileId,
                mIsReviewMode,
                savedInstanceState,
                null);

        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListAdapter.setGroupClickListener(mOnGroupExpandClickListener);

        // On a fresh start the list begins with only group rows: for example 4 groups give 3
        // dividers and 0 child rows.
        if (savedInstanceState == null) {
            dividersHeightPx = mExpandableListView.getDividerHeight();
            parentItemNumber = mExpandableListAdapter.getGroupCount();
            dividersNumber = parentItemNumber - 1;
        }

        // Height is dpToPx(groups * 60 + children * 50) minus dividers times divider height; for
        // example 4 groups, 0 children, 3 dividers of 2 px give dpToPx(240) - 6.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                mPhotoTypesLayout.getLayoutParams().width,
                ContentUtils.dpToPx(parentItemNumber * PARENT_ITEM_HEIGHT
                        + childItemNumber * CHILD_ITEM_HEIGHT)
                        - dividersNumber * dividersHeightPx);

        mPhotoTypesLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter writes its checked-item state here so setupPhotoTypeExpList can hand it back
        // after recreation.
        mExpandableListAdapter.saveState(outState);
        outState.putInt(BUNDLE_SAVED_ENTITY_TYPE_ID, mEntityTypeId);
        outState.putString(BUNDLE_SAVED_CONTENT_ID, new String(mContentId));
        outState.putString(BUNDLE_SAVED_ENTITY_ID, new String(mEntityId));
        outState.putBoolean(BUNDLE_SAVED_NEED_ALERT, mNeedAlert);
        outState.putBoolean("VISIT_START_END_IS_PHOTO_TYPE_REQUIRED", mIsPhotoTypeRequired);
        outState.putInt(BUNDLE_CHILD_ITEM_NUMBER, childItemNumber);
        outState.putInt(BUNDLE_PARENT_ITEM_NUMBER, parentItemNumber);
        outState.putInt(BUNDLE_DIVIDERS_NUMBER, dividersNumber);
        outState.putInt(BUNDLE_DIVIDERS_HEIGHT_PX, dividersHeightPx);
        outState.putBoolean(BUNDLE_VISIBLE_KEYBOARD, mIsVisibleKeyboard);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // In review mode no save action exists, so the screen can only be left with back, which
        // then deletes nothing.
        if (!mIsReviewMode) {
            menu.add(Menu.NONE, R.id.ab_action_bar_save, Menu.NONE, R.string.pager_content_outlet_menu_save)
                    .setIcon(R.drawable._ic_ab_done)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ab_action_bar_save) {
            onClickSave();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Outside content the files get new names and the chosen content id; from content only the
     * single file is moved to the spinner's content. Both paths then save comment and types before
     * finishing.
     */
    private void onClickSave() {
        if (isPhotoTypeRequiredAndAvailable() && getNumberSelectedPhotosTypes() < 1) {
            showAlert();
        } else {
            if (!mIsFromContent) {
                updateFilesStorageAndDB();
            } else {
                if (mFile != null) {
                    DbContentFiles.updateContentId(mFile.contentFileId, mContentId);
                }
            }

            savePhotoTypesAndComment();
            finish();
        }
    }

    /**
     * Single-file path: comment, visit photo row and type links are written for mFile only; mModel
     * is non-null here because initVariables builds it whenever mFile is set.
     */
    private void savePhotoTypesAndComment() {
        if (mFile != null) {
            mFile.comment = mCommentEditText.getText().toString();
            DbContentFiles.updateComment(
                    mFile.comment,
                    DatabaseUtils.sqlEscapeString(mFile.contentFileId));

            DBVisitPhotosClassification.updateVisitPhotoTable(
                    mModel.photoTypeId,
                    mFile.comment,
                    mFile.contentFileId,
                    mFile.name,
                    mActivityId);

            setResult(RESULT_OK);

            String[] filesIds = {mFile.contentFileId};
            // Every checked type id is linked to the file, so two checked types give two links for
            // one file.
            int[] typeIds = mExpandableListAdapter.getCheckedItemsIds();
            DBVisitPhotosClassification.updateContentFilesByPhotoTypes(filesIds, typeIds);

            extraHideSoftKeyboard();
        } else {
            String fileIds = ContentUtils.getFileIdsStr(mRecentlySavedFiles);
            String comment = mCommentEditText.getText().toString();

            DbContentFiles.updateComment(comment, fileIds);
            // The visit photo table gets one type id for all files, while the type links below use
            // every checked id.
            DBVisitPhotosClassification.updateVisitPhotoTableForList(
                    getCurrentTypeID(),
                    comment,
                    fileIds,
                    mActivityId);

            int[] typeIds = mExpandableListAdapter.getCheckedItemsIds();
            String[] filesIds = new String[mRecentlySavedFiles.size()];
            for (int i = 0; i < mRecentlySavedFiles.size(); i++) {
                filesIds[i] = mRecentlySavedFiles.get(i).contentFileId;
            }
            DBVisitPhotosClassification.updateContentFilesByPhotoTypes(filesIds, typeIds);

            setResult(RESULT_OK);
            extraHideSoftKeyboard();
        }
    }

    /**
     * The models must be renamed before the disk files, since renameFilesNames takes the new path
     * from each model's localPath.
     */
    private void updateFilesStorageAndDB() {
        updateFilesInDb();
        renameFilesNames();
    }

    private void updateFilesInDb() {
        updateContentFileModels();
        DbContent.updateContentFileNamesAndContentId(mRecentlySavedFiles);
    }

    private String createNewContent(String entityId, int entityType) {
        String currentTime = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(new Date());

        return DbContent.registerNewContentForMdb(currentTime, entityId, entityType);
    }

    /**
     * Index i pairs the original path captured in initVariables with the model's new path; an
     * existing target is left untouched and the original file stays where it was.
     */
    private void renameFilesNames() {
        for (int i = 0; i < mRecentlySavedFiles.size(); i++) {
            File compressed = new File(mSavedFilesPaths.get(i));
            File newFile = new File(mRecentlySavedFiles.get(i).localPath);

            if (!newFile.exists()) {
                compressed.renameTo(newFile);
            }
        }
    }

    /**
     * Files are located by the models' current localPath; this runs from back before any renaming.
     */
    private void deleteFiles() {
        for (ContentFileModel file : mRecentlySavedFiles) {
            File f = new File(file.localPath);

            if (f.exists()) {
                f.delete();
            }
        }
    }

    /**
     * The first occurrence of the Empty type's number in the base name is replaced by the chosen
     * entity type's number. Name, unique name and local path then swap every occurrence of the old
     * base name, and each file joins mContentId.
     */
    private void updateContentFileModels() {
        for (ContentFileModel file : mRecentlySavedFiles) {
            String oldFileName = ContentUtils.getFileNameWithoutExtension(file.name);
            String oldUniqueName = file.uniqueName;
            String oldLocalPath = file.localPath;
            String newFileName = oldFileName.replaceFirst(
                    String.valueOf(ContentTypes.Empty.getValue()),
                    String.valueOf(mEntityTypeId));

            file.contentId = mContentId;
            file.name = file.name.replace(oldFileName, newFileName);
            file.uniqueName = oldUniqueName.replace(oldFileName, newFileName);
            file.localPath = oldLocalPath.replace(oldFileName, newFileName);
        }
    }

    private GroupExpandClickListener mOnGroupExpandClickListener = new GroupExpandClickListener() {
        @Override
        public void onGroupClick(int groupPosition) {
            // childItemNumber grows by the given groupPosition value, and dividers grow by
            // groupPosition - 1 for positive values or groupPosition + 1 for negative ones. For
            // example 2 adds 2 children and 1 divider, while 0 leaves the dividers unchanged.
            parentItemNumber = mExpandableListAdapter.getGroupCount();
            childItemNumber += groupPosition;

            if (groupPosition != 0) {
                dividersNumber += groupPosition + (groupPosition > 0 ? -1 : 1);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    mPhotoTypesLayout.getLayoutParams().width,
                    ContentUtils.dpToPx(parentItemNumber * PARENT_ITEM_HEIGHT
                            + childItemNumber * CHILD_ITEM_HEIGHT)
                            - dividersNumber * dividersHeightPx);

            mPhotoTypesLayout.setLayoutParams(layoutParams);
        }
    };

    /**
     * Returns an empty list when no files were saved, so the delete on back then has no ids to
     * remove.
     */
    private ArrayList<String> getContentFilesIds() {

        ArrayList<String> codes = new ArrayList<>();
        if (mIsSavedFiles) {
            for (ContentFileModel file : mRecentlySavedFiles) {
                codes.add(file.contentFileId);
            }
        }

        return codes;
    }

    AdapterView.OnItemSelectedListener mOnSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Spinner positions match mContentFileIds indices because names and ids are loaded
            // together for the same entity.
            mContentId = mContentFileIds.get(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * True only when the type is required by state and DbContentFiles reports types available;
     * both save and back use it.
     */
    private boolean isPhotoTypeRequiredAndAvailable() {
        return mIsPhotoTypeRequired
                && DbContentFiles.isTypeAvailable();
    }

    RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener =
            (radioGroup, checkedId) -> {
                // Left means visit start, right visit end; content data is reloaded in place for
                // the new type and the first entry is selected.
                mEntityTypeId = checkedId == mRadioBtnLeft.getId() ?
                        ContentTypes.VisitStart.getValue() :
                        ContentTypes.VisitEnd.getValue();

                initContentData(true);
                mSpinnerArrayAdapter.notifyDataSetChanged();
                mContentSpinner.setSelection(0);
                mContentId = mContentFileIds.get(0);
            };

    /**
     * Holds the file id as imageId together with the comment used to prefill the comment field.
     */
    private PhotoModel getPhotoModel(String filePath, String comment) {
        PhotoModel model = new PhotoModel();
        model.imageId = filePath;
        model.comment = comment;

        return model;
    }

    /**
     * A count of zero with a required, available type triggers the alert on save and on back.
     */
    private int getNumberSelectedPhotosTypes() {
        return mExpandableListAdapter.getCheckedItemsIds().length;
    }

    /**
     * Recurses through every child so each view gets the listener; returning false lets the
     * touched view still handle the event normally.
     */
    private void setupUI(View view) {
        view.setOnTouchListener((v, event) -> {
            if (view instanceof EditText) {
                mIsVisibleKeyboard = true;
                mCommentEditText.setCursorVisible(true);
            } else {
                extraHideSoftKeyboard();
            }

            return false;
        });

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Also hides the cursor and clears the flag, so onBackPressed does not hide the keyboard
     * twice.
     */
    public void extraHideSoftKeyboard() {
        ContentUtils.hideSoftKeyboard(this);
        if (mCommentEditText != null) {
            mCommentEditText.setCursorVisible(false);
        }
        mIsVisibleKeyboard = false;
    }

    /**
     * A single file uses its model's type id; multiple files use mListFilesTypeId.
     */
    private int getCurrentTypeID() {
        return mModel != null ? mModel.photoTypeId : mListFilesTypeId;
    }

    /**
     * mNeedAlert is set before showing and cleared only by OK, so onResume shows the alert again
     * after recreation; setCancelable(false) leaves OK as the only way out.
     */
    private void showAlert() {
        mNeedAlert = true;
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.msg_visit_photo_type_required)
                .setCancelable(false)
                .setNegativeButton(R.string.button_ok, (dialog, which) -> mNeedAlert = false)
                .create();

        alertDialog.show();
    }
}
