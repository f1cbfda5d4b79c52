/*
 * Shows one POS photo full-size by hosting a QuestionnairePosPhotoViewerFragment, and switches
 * between full-screen and normal mode each time the fragment reports a tap. mIsFullScreen holds
 * the current mode and is written to saved state. On recreation it is restored by toggling, which
 * also hides or shows the bars to match. The fragment is found by tag so that a restored one is
 * reused rather than replaced.
 */
package com.solroren.sw.module.questionnaire.pos_photo;

import static com.solroren.sw.module.questionnaire.pos_photo.QuestionnairePosContentActivity.QUESTIONNAIRE_POS_IMAGES_ID;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.module.questionnaire.R;

public class QuestionnairePosPhotoViewerActivity extends AppCompatActivity implements QuestionnairePosPhotoViewerFragment.ChangeStateActionBar {

    private static final String BUNDLE_IS_FULL_SCREEN = "BUNDLE_IS_FULL_SCREEN";
    /**
     * True while the window is full screen and the action bar is hidden.
     */
    private boolean mIsFullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The saved value is stored negated because onChangeState flips it back. For example,
            // a saved true becomes false here and is flipped to true, which calls hideActionBars.
            // The restored mode is therefore reapplied to the window.
            mIsFullScreen = !savedInstanceState.getBoolean(BUNDLE_IS_FULL_SCREEN, false);
            onChangeState();
        }

        setContentView(R.layout.questionnaire_act_content_layout);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(com.solroren.sw.module.content.R.string.label_content);
        }
        // The fragment is looked up by the tag it was added with, so a fragment the system
        // restored is found again.
        QuestionnairePosPhotoViewerFragment fragment = (QuestionnairePosPhotoViewerFragment) getSupportFragmentManager()
                .findFragmentByTag(QuestionnairePosPhotoViewerFragment.BUNDLE_FRAGMENTS_TAG);

        if (fragment == null) {

            // A missing extra gives 0, unlike the -1 used by QuestionnairePosContentFragment.
            fragment = QuestionnairePosPhotoViewerFragment.getInstance(getIntent().getIntExtra(QUESTIONNAIRE_POS_IMAGES_ID, 0));

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_frame_layout, fragment, QuestionnairePosPhotoViewerFragment.BUNDLE_FRAGMENTS_TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_IS_FULL_SCREEN, mIsFullScreen);
    }

    @Override
    public void onChangeState() {
        // Each call flips the mode and then applies it to the window and the action bar.
        mIsFullScreen = !mIsFullScreen;
        if (mIsFullScreen) {
            hideActionBars();
        } else {
            showActionBars();
        }
    }

    private void showActionBars() {
        // FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN are always set as opposites, so exactly
        // one of them is active after each change.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getSupportActionBar().show();
    }

    private void hideActionBars() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getSupportActionBar().hide();
    }
}
