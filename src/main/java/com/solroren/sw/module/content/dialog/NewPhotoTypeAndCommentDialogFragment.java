/*
 * Shows a dialog where the user picks photo types from an expandable list and enters a comment for
 * one content file or for a batch of recently saved files, then writes both to the database.
 * onCreate reads the fragment arguments and works out whether a photo type is required and whether
 * the dialog may be cancelled. onCreateView builds the list adapter and the error label from that
 * state. save() checks the selection, updates the comment, visit-photo and type tables, notifies
 * the DataChangeListener and dismisses. In review mode Save and the comment field are disabled.
 */
package com.solroren.sw.module.content.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.adapter.PhotoTypeExpandableAdapter;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.model.PhotoModel;

import java.util.ArrayList;

public class NewPhotoTypeAndCommentDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String PHOTO_KEY = "VISIT_START_END_PHOTO";
    public static final String PHOTO_KEY_LIST = "VISIT_START_END_PHOTO_LIST";
    public static final String OL_CARD_ID = "VISIT_START_END_OL_CARD_ID";
    public static final String IS_START_IMAGE = "VISIT_START_END_IS_START_IMAGE";
    public static final String IS_REVIEW_MODE = "VISIT_START_END_REVIEW_MODE";
    public static final String IS_CANCELABLE = "VISIT_START_END_IS_CANCELABLE";
    public static final String IS_PHOTO_TYPE_REQUIRED = "VISIT_START_END_IS_PHOTO_TYPE_REQUIRED";
    public static final String ENTITY_TYPE_ID = "VISIT_START_END_ENTITY_TYPE_ID";
    public static final String KEY_ACTIVITY_ID = "KEY_ACTIVITY_ID";
    /**
     * The [ID] placeholder is replaced with an SQL-escaped file id in getPhotoModel before the
     * query runs.
     */
    private static final String SELECT_PHOTO_MODEL = "SELECT PhotoTypeId FROM tblContentFiles_E WHERE ContentFileID = [ID]";

    private EditText mCommentEditText;
    private PhotoModel mModel;
    private ArrayList<ContentFileModel> recentlySavedFiles;
    private boolean mIsStartImage;
    private boolean mIsReviewMode;
    private boolean mIsCancelable;
    private DataChangeListener mListener;
    /**
     * Used as the type id for batch saves, because mModel is built only when a single file is
     * given; this class never changes it from 0.
     */
    private int mListFilesTypeId = 0;
    private PhotoTypeExpandableAdapter mExpandableListAdapter;
    private ExpandableListView mExpandableListView;
    private String mEntityId;
    private TextView mErrorTextView;
    private boolean mIsPhotoTypeRequired;
    private ContentFileModel mFile;
    private String mActivityId = "";

    /**
     * Bound to this instance and handed to the adapter, so every check change re-runs the error
     * check; onCreateView sets it to null when no type is required.
     */
    private CheckChangeListener mOnCheckChangeListener = this::showHidePhotoTypeError;

    public NewPhotoTypeAndCommentDialogFragment() {
    }

    public static NewPhotoTypeAndCommentDialogFragment getInstance() {

        return new NewPhotoTypeAndCommentDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntityId = getArguments().getString(OL_CARD_ID);
        mIsStartImage = getArguments().getBoolean(IS_START_IMAGE);
        mIsReviewMode = getArguments().getBoolean(IS_REVIEW_MODE);

        mActivityId = getActivity().getIntent().getStringExtra(KEY_ACTIVITY_ID);

        // On first creation the flag comes from the entity type, and three content types never
        // require a photo type; after recreation the saved value is restored, so the requirement
        // does not change mid-edit even if the user preference has changed.
        if (savedInstanceState == null) {
            int entityTypeId = getArguments().getInt(ENTITY_TYPE_ID, -1);
            if (entityTypeId == ContentTypes.FacingPlacesStart.getValue() ||
                    entityTypeId == ContentTypes.FacingPlacesEnd.getValue() ||
                    entityTypeId == ContentTypes.OutletTaskCompletionContent.getValue()) {
                mIsPhotoTypeRequired = false;
            } else {
                mIsPhotoTypeRequired = UserPrefs.getObj().IS_PHOTO_TYPE_REQUIRED.get();
            }
        } else {
            mIsPhotoTypeRequired = savedInstanceState.getBoolean(IS_PHOTO_TYPE_REQUIRED, UserPrefs.getObj().IS_PHOTO_TYPE_REQUIRED.get());
        }

        Parcelable item = getArguments().getParcelable(PHOTO_KEY);
        mFile = (ContentFileModel) item;

        ArrayList<Parcelable> parcelableList = getArguments().getParcelableArrayList(PHOTO_KEY_LIST);
        recentlySavedFiles = (ArrayList) parcelableList;

        // A list with exactly one file is treated as the single-file case, so mFile takes that
        // file and the batch list is cleared; save() then uses the per-file branch.
        if (recentlySavedFiles != null)
            if (recentlySavedFiles.size() == 1) {
                mFile = recentlySavedFiles.get(0);
                recentlySavedFiles = null;
            }

        // mModel is built only when there is a single file; for batch edits it stays null and
        // getCurrentTypeID falls back to mListFilesTypeId.
        if (mFile != null) {
            mModel = getPhotoModel(mFile.contentFileId, mFile.name);
            mModel.comment = mFile.comment;
        }

        // Cancelable when the argument allows it (default true) or when no type can be required;
        // for example, IS_CANCELABLE=false with a required and available type makes both
        // back-press and the Cancel button inactive.
        mIsCancelable = getArguments().getBoolean(IS_CANCELABLE, true) || !isPhotoTypeRequiredAndAvailable();
        setCancelable(mIsCancelable);
    }

    private PhotoModel getPhotoModel(String photoId, String filePath) {
        PhotoModel photoModel = new PhotoModel();
        photoModel.imageId = photoId;

        String pathQuery = SELECT_PHOTO_MODEL.replace("[ID]", DatabaseUtils.sqlEscapeString(photoId));
        // Looks up the stored PhotoTypeId for this file; the model's current photoTypeId is passed
        // along with the query.
        photoModel.photoTypeId = MainDbProvider.queryForInt(photoModel.photoTypeId, pathQuery, new Object[0]);
        return photoModel;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // hide keyboard on first show
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(STYLE_NO_TITLE);

        View rootView = inflater.inflate(R.layout.dialog_photo_type_and_comment_new, container, false);

        Button btnSave = rootView.findViewById(R.id.visit_photo_button_save);
        btnSave.setOnClickListener(this);
        btnSave.setEnabled(!mIsReviewMode);

        rootView.findViewById(R.id.visit_photo_button_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.visit_photo_button_cancel).setEnabled(mIsCancelable);
        getDialog().setCanceledOnTouchOutside(false);

        mExpandableListView = rootView.findViewById(R.id.frg_edit_photos_types_expandable_list_view);


        // Without a required type, no listener is passed, so checking items never toggles the
        // error label.
        if (!isPhotoTypeRequiredAndAvailable()) {
            mOnCheckChangeListener = null;
        }

        // The adapter gets savedInstanceState, which lets it restore the checked items written by
        // saveState in onSaveInstanceState.
        mExpandableListAdapter = new PhotoTypeExpandableAdapter(getActivity(),
                mFile == null ? null : mFile.contentFileId, mIsReviewMode, savedInstanceState, mOnCheckChangeListener);
        mExpandableListView.setAdapter(mExpandableListAdapter);
        mExpandableListView.setGroupIndicator(null);

        mErrorTextView = rootView.findViewById(R.id.text_photo_type_error);

        // If a type is required, the error is shown at once when nothing is pre-checked; otherwise
        // the label is GONE and takes no space.
        if (isPhotoTypeRequiredAndAvailable()) {
            showHidePhotoTypeError();
        } else {
            mErrorTextView.setVisibility(View.GONE);
        }

        mCommentEditText = rootView.findViewById(R.id.visit_photo_comment);

        if (mModel != null)
            mCommentEditText.setText(mModel.comment);

        mCommentEditText.setEnabled(!mIsReviewMode);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Must run before super so the adapter's checked state and the required flag go into the
        // same bundle that onCreate and onCreateView read back.
        mExpandableListAdapter.saveState(outState);
        outState.putBoolean(IS_PHOTO_TYPE_REQUIRED, mIsPhotoTypeRequired);
        super.onSaveInstanceState(outState);
    }

    private int getCurrentTypeID() {
        // A single file uses its stored type id; a batch uses mListFilesTypeId.
        return mModel != null ? mModel.photoTypeId : mListFilesTypeId;
    }

    private int getNumberSelectedPhotosTypes() {
        return mExpandableListAdapter.getCheckedItemsIds().length;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.visit_photo_button_cancel == id) {
            dismiss();

        } else if (R.id.visit_photo_button_save == id) {
            save();
        }
    }

    private void save() {
        // Blocks saving while a type is required, types exist and none is checked; the dialog
        // stays open with the error shown.
        if (isPhotoTypeRequiredAndAvailable() && getNumberSelectedPhotosTypes() < 1) {
            showPhotoTypeError();
        } else {
            if (mFile != null) {
                mFile.comment = mCommentEditText.getText().toString();

                // The single id is SQL-escaped here, while the batch branch passes the string
                // built by ContentUtils.getFileIdsStr.
                DbContentFiles.updateComment(mFile.comment, DatabaseUtils.sqlEscapeString(mFile.contentFileId));

                DBVisitPhotosClassification.updateVisitPhotoTable(mModel.photoTypeId, mFile.comment, mFile.contentFileId, mFile.name, mActivityId);

                // Replaces the file's type links with the ids checked in the adapter; an empty
                // array is possible when no type is required.
                DBVisitPhotosClassification.updateContentFilesByPhotoTypes(new String[]{mFile.contentFileId}, mExpandableListAdapter.getCheckedItemsIds());

                if (mListener != null)
                    mListener.onDataChanged();

                // The keyboard is hidden before dismiss, while the comment field still has its
                // window token.
                hideKeybaord();
                dismiss();

            } else if (recentlySavedFiles != null) {

                String fileIdsStr = ContentUtils.getFileIdsStr(recentlySavedFiles);
                String comment = mCommentEditText.getText().toString();

                DbContentFiles.updateComment(comment, fileIdsStr);

                DBVisitPhotosClassification.updateVisitPhotoTableForList(getCurrentTypeID(), comment, fileIdsStr, mActivityId);

                int[] checkedItems = mExpandableListAdapter.getCheckedItemsIds();
                // Collects the raw content file ids so that all files in the batch get the same
                // checked types.
                String[] fileIdsArry = new String[recentlySavedFiles.size()];
                for (int i = 0; i < recentlySavedFiles.size(); i++) {
                    fileIdsArry[i] = recentlySavedFiles.get(i).contentFileId;
                }
                DBVisitPhotosClassification.updateContentFilesByPhotoTypes(fileIdsArry, checkedItems);

                if (mListener != null)
                    mListener.onDataChanged();

                hideKeybaord();
                dismiss();
            }
        }
    }

    private void hideKeybaord() {
        if (mCommentEditText != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
        }
    }

    private boolean isPhotoTypeRequiredAndAvailable() {
        return mIsPhotoTypeRequired && DbContentFiles.isTypeAvailable();
    }

    private void showPhotoTypeError() {
        mErrorTextView.setVisibility(View.VISIBLE);
        // setError adds the error indicator and message text to the label as well as making it
        // visible.
        mErrorTextView.setError(getString(R.string.msg_visit_photo_type_required));
    }

    private void hidePhotoTypeError() {
        // INVISIBLE keeps the label's space, so the layout does not jump as items are checked and
        // unchecked.
        mErrorTextView.setVisibility(View.INVISIBLE);
    }

    private void showHidePhotoTypeError() {
        if (getNumberSelectedPhotosTypes() < 1) {
            showPhotoTypeError();
        } else {
            hidePhotoTypeError();
        }
    }

    // Setter method for to add data changes listener into this dialog
    public void setChangeListener(DataChangeListener listener) {
        mListener = listener;
    }

    // Interface for classes where we want add data change listener
    public interface DataChangeListener {
        void onDataChanged();
    }

    public interface CheckChangeListener {
        void onCheckChange();
    }

}
