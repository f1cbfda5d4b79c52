/*
 * Hosts a ContentFragment that takes and lists photos for one recognition scene of the current
 * outlet card, and titles the screen with the scene name. onCreateActivity reads the card id,
 * photo limit and scene id from the intent and loads the scene row. It then builds the content
 * entity id as card id, slash, scene id, the form that the photo-count query in DbImageRecognition
 * splits apart. Each photo's sensor metadata is written by
 * DbImageRecognition.addImageRecognitionMetaData, which is set as the fragment's photo listener.
 */
package com.solroren.sw.SWE.visit.navigation.image_recognition;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition.ImageRecognitionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.image_recognition.db.DbImageRecognition;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;

public class ImageRecognitionSceneActivity extends ToolbarActivity{
    private long mOlCardId;
    private boolean isEditEnabled;
    private ImageRecognitionModel mModel;
    private ContentFragment mFragment;
    public static final String FRG_TAG_CONTENT = "FRG_TAG_CONTENT";
    public static final String EXTRA_PHOTOS_LIMIT = "PhotosLimit";
    public static final String EXTRA_MODEL_ID = "ModelId";
    public static final String STARTED_FROM_OUTLET_MENU = "StartedFromOlMenu";

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        // The navigation drawer stays closed and cannot be swiped open on this screen.
        return DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setActivityLayout(R.layout.act_visit_new_photo);

        // getExtras() is used without a check, so the activity must be started with extras; the
        // card id is -1 when the key is absent.
        mOlCardId = getIntent().getExtras().getLong("KEY_OLCARD_ID", -1);
        // Editing is enabled unless a non-empty STARTED_FROM_OUTLET_MENU extra was sent.
        isEditEnabled = TextUtils.isEmpty(getIntent().getExtras().getString(STARTED_FROM_OUTLET_MENU));
        int countLimit = getIntent().getExtras().getInt(EXTRA_PHOTOS_LIMIT);
        String modelId = getIntent().getExtras().getString(EXTRA_MODEL_ID);
        // The outlet comes from the outlet card row marked for editing, not from the intent.
        long outletId = DbImageRecognition.getCurrentOutletId();
        mModel = DbImageRecognition.getImagerecognitionScene(outletId, mOlCardId, modelId);
        // For card 123 and scene "FP7" the entity id is "123/FP7".
        String entityId = mOlCardId + "/" + mModel.id;

        // After recreation the fragment manager already holds the tagged fragment, so it is reused
        // instead of a second one being added.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRG_TAG_CONTENT);
        if (fragment == null) {
            mFragment = ContentFragment.getInstance(new EntityArg(entityId, ContentTypes.ImageRecognition.getValue())
                    , isEditEnabled, false, countLimit, true, "");
            getSupportFragmentManager().beginTransaction().add(
                    R.id.activity_frame_layout, mFragment, FRG_TAG_CONTENT).commit();
        } else {
            mFragment = (ContentFragment) fragment;
        }
        // This runs on every creation, so both a new and a reused fragment get the listener.
        mFragment.setOnMakePhotoListener(DbImageRecognition::addImageRecognitionMetaData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is the scene name from the row loaded in onCreateActivity.
        mActivityToolbar.setTitle(mModel.name);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_outlet_menu_image_recognition;
    }
}
