/*
 * Shows a group's photos in a pager and keeps the caller's result current while the user views or
 * deletes them. onCreate reads the extras, and a saved state overrides the list, the refresh flag
 * and the page. Every shown page goes through onPageShown, which sets the title and may mark the
 * file as viewed. A deletion goes from the menu through confirmDelete to deleteCurrentPhoto. The
 * adapter reads mFiles directly, so the list and the pager must be changed together.
 * setResultIntent runs after every change, so any way of leaving returns the latest refresh flag.
 */
package com.solroren.sw.module.content.photo_slider;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.databinding.ActScreenSliderBinding;
import com.solroren.sw.module.content.db.DbContentFiles;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Full-screen slider over the photos of a content group, one zoomable page each, opened at the
 * photo the user tapped. A tap on a photo hides or shows the bar. Photos seen here count as viewed
 * when the group is only viewed; where the group takes new files, the shown photo can be deleted.
 * The result tells the caller whether its list needs a refresh.
 */
public class FullScreenPhotoSliderActivity extends AppCompatActivity implements ScreenSlideFragment.ChangeStateActionBar {

    /**
     * These keys name the intent extras; the list, page and refresh keys also serve as saved-state
     * keys.
     */
    public static final String BUNDLE_ADD_ABILITY = "FullScreenPhotoSliderActivity.BUNDLE_ADD_ABILITY";
    public static final String BUNDLE_ENTITY_TYPE_ID = "FullScreenPhotoSliderActivity.BUNDLE_ENTITY_TYPE_ID";
    public static final String BUNDLE_ENTITY_ID = "FullScreenPhotoSliderActivity.BUNDLE_ENTITY_ID";
    public static final String BUNDLE_IS_MAIN_TABLE = "FullScreenPhotoSliderActivity.BUNDLE_IS_MAIN_TABLE";
    public static final String BUNDLE_OUTLET_ID = "FullScreenPhotoSliderActivity.BUNDLE_OUTLET_ID";
    public static final String BUNDLE_CONTENT_FILE_LIST = "FullScreenPhotoSliderActivity.BUNDLE_CONTENT_FILE_LIST";
    public static final String BUNDLE_POSITION_PAGE = "FullScreenPhotoSliderActivity.BUNDLE_POSITION_PAGE";
    /**
     * Also the key of the result extra that setResultIntent writes.
     */
    public static final String BUNDLE_STATE_NEED_REFRESH = "FullScreenPhotoSliderActivity.BUNDLE_STATE_NEED_REFRESH";

    private static final int MENU_ITEM_DELETE = 1;

    private ActScreenSliderBinding mBinding;
    /**
     * Shared with SlidePagerAdapter. Items are removed on deletion and their isViewed flag is set
     * in place, so both changes survive in the saved state.
     */
    private ArrayList<ContentFileModel> mFiles;
    private boolean mAddAbility;
    private int mEntityTypeId;
    private String mEntityId;
    private boolean mIsMainTable;
    private long mOutletId;
    /**
     * Set to true once a file is marked viewed or deleted, and never set back to false.
     */
    private boolean mNeedRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBinding = ActScreenSliderBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        Bundle extras = getIntent().getExtras();
        mFiles = extras.getParcelableArrayList(BUNDLE_CONTENT_FILE_LIST);
        if (mFiles == null) {
            mFiles = new ArrayList<>();
        }
        mAddAbility = extras.getBoolean(BUNDLE_ADD_ABILITY, false);
        // -1 means no entity type, and onPageShown then marks nothing as viewed.
        mEntityTypeId = extras.getInt(BUNDLE_ENTITY_TYPE_ID, -1);
        mEntityId = extras.getString(BUNDLE_ENTITY_ID);
        mIsMainTable = extras.getBoolean(BUNDLE_IS_MAIN_TABLE, false);
        mOutletId = extras.getLong(BUNDLE_OUTLET_ID, -1);
        int position = extras.getInt(BUNDLE_POSITION_PAGE, 0);
        // The saved list replaces the extras' list because it holds this session's deletions and
        // viewed flags.
        if (savedInstanceState != null) {
            mFiles = savedInstanceState.getParcelableArrayList(BUNDLE_CONTENT_FILE_LIST);
            mNeedRefresh = savedInstanceState.getBoolean(BUNDLE_STATE_NEED_REFRESH);
            position = savedInstanceState.getInt(BUNDLE_POSITION_PAGE);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mBinding.screenSlidePagerNew.setAdapter(new SlidePagerAdapter());
        mBinding.screenSlidePagerNew.setOnPageSelectedListener(this::onPageShown);
        // Clamps the page into range: with 5 files, 7 becomes 4. With an empty list, min(7, -1) is
        // -1 and max gives 0, which onPageShown then ignores.
        position = Math.max(0, Math.min(position, mFiles.size() - 1));
        mBinding.screenSlidePagerNew.setCurrentItem(position);
        // Called directly so the opening page also gets its title and its viewed mark.
        onPageShown(position);
        // Set up front so that leaving with no change still returns RESULT_OK with the current
        // flag.
        setResultIntent();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(BUNDLE_CONTENT_FILE_LIST, mFiles);
        outState.putBoolean(BUNDLE_STATE_NEED_REFRESH, mNeedRefresh);
        // Saved so that a recreated screen reopens on the same photo.
        outState.putInt(BUNDLE_POSITION_PAGE, mBinding.screenSlidePagerNew.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Deletion is offered only when the group takes new files.
        if (mAddAbility) {
            MenuItem delete = menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, R.string.label_delete_photo);
            delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The result is already set, so finishing here needs no more work.
            finish();
            return true;
        } else if (item.getItemId() == MENU_ITEM_DELETE) {
            confirmDelete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChangeState() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (actionBar.isShowing()) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    private void onPageShown(int position) {
        // Guards against an empty list and an out-of-range page.
        if (position < 0 || position >= mFiles.size()) {
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title counts from 1: page index 2 of 5 gives the arguments 3 and 5.
            actionBar.setTitle(getString(R.string.label_photo_position, position + 1, mFiles.size()));
        }
        // Only a viewed group keeps track of what was seen.
        ContentFileModel file = mFiles.get(position);
        // Writes to the database at most once per file, because the flag set on the model stops
        // later visits from repeating the write.
        if (!mAddAbility && mEntityTypeId != -1 && !file.isViewed) {
            DbContentFiles.correctedMarkContentFileAsViewed(mEntityTypeId, mEntityId, file.contentFileId, mOutletId, mIsMainTable);
            file.isViewed = true;
            mNeedRefresh = true;
            setResultIntent();
        }
    }

    private void confirmDelete() {
        // With no photos there is nothing to delete, so no dialog is shown.
        if (mFiles.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg_delete_photo)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> deleteCurrentPhoto())
                .show();
    }

    private void deleteCurrentPhoto() {
        int position = mBinding.screenSlidePagerNew.getCurrentItem();
        // Removes the photo on the current page; the database entry is unregistered only after the
        // list and the pager agree.
        ContentFileModel file = mFiles.remove(position);
        // The pager is told at once, even when the screen closes: a layout before it is gone
        // must not find fewer pages than it was told of.
        mBinding.screenSlidePagerNew.getAdapter().notifyDataSetChanged();
        DbContentFiles.unregisterContentFiles(Collections.singletonList(file.contentFileId));
        mNeedRefresh = true;
        setResultIntent();
        // Deleting the last photo closes the screen, and the result is already set.
        if (mFiles.isEmpty()) {
            finish();
            return;
        }
        // The page is read again after the change, because the current item may move when the last
        // page is removed.
        onPageShown(mBinding.screenSlidePagerNew.getCurrentItem());
    }

    private void setResultIntent() {
        Intent result = new Intent();
        result.putExtra(BUNDLE_STATE_NEED_REFRESH, mNeedRefresh);
        setResult(RESULT_OK, result);
    }

    /**
     * Every change to mFiles must be followed by notifyDataSetChanged on this adapter.
     */
    private class SlidePagerAdapter extends FragmentStatePagerAdapter {

        SlidePagerAdapter() {
            // Only the visible page's fragment is resumed; its neighbours stay created but not
            // resumed.
            super(getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each page's fragment is built from the file and its index at the time it is created.
            return ScreenSlideFragment.getInstance(mFiles.get(position), position);
        }

        @Override
        public int getCount() {
            return mFiles.size();
        }

        /**
         * Pages are rebuilt after a deletion, so each shows the photo now at its position.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
