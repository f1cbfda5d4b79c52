/*
 * Hosts the ContentFragment for one outlet's photos and decides whether they can be edited, saved
 * or cancelled. onCreate reads the outlet id, recovery, read-only and edit-mode extras, prepares
 * the outlet data bridge, and may initialize the outlet's image content in the database before
 * adding the fragment once. Edit rights come from bit 2 of the edit mode, a valid outlet id and
 * the B_MARS_MODE preference being off. The save menu writes pending changes by running the SQL
 * statements from DbContentFiles.ContentController and closes; going back can instead run its
 * cancel statements after the user confirms. createIntent builds the matching extras, with
 * read-only set when the mobile module runs in Supervisor mode.
 */
package com.solroren.sw.module.content.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

/**
 * A class to show outlet's images content
 * 
 */
public class OutletContentActivity extends AppCompatActivity
{
    public static final String EXTRA_OUTLET_ID = "outlet id";
    public static final String EXTRA_RECOVERY_MODE = "recovery mode";
    public static final String EXTRA_READ_ONLY = "EXTRA_READ_ONLY";
    public static final String EXTRA_EDIT_MODE = "edit_mode";

    private boolean mSaveEnabled;
    private boolean mIsRecoveryMode;
    private boolean mReadOnlyContent;
    private long mOutletId;
    private int mOutletEditMode;
    private DataBridge mOutlDataBridge;
    private Toolbar mActivityToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_outlet_content_activity);

        final Intent intent = getIntent();

        mReadOnlyContent = intent.getExtras().getBoolean(EXTRA_READ_ONLY, false);
        mIsRecoveryMode = intent.getBooleanExtra(EXTRA_RECOVERY_MODE, false);
        // -1 is the default when no id is passed, and isEditEnabled then returns false.
        mOutletId = intent.getLongExtra(EXTRA_OUTLET_ID, -1);
        mOutlDataBridge = ModuleManager.getInstance().getDataBridge(
                            "SalesWorks.Mobile.Visit.Outlet");
        // The outlet id is put before prepareData so the bridge prepares data for this outlet.
        mOutlDataBridge.put("outlet", mOutletId);
        mOutletEditMode = intent.getIntExtra(EXTRA_EDIT_MODE, 0);
        mOutlDataBridge.prepareData();
        mActivityToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(mActivityToolbar);
        getSupportActionBar().setTitle(R.string.label_outlet_content_menu_outlet_photos);
        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mActivityToolbar.setNavigationOnClickListener(v -> onBackPressed());

        // The savedInstanceState check keeps a recreated activity from running the initialization
        // again; recovery mode always runs it.
        if (mIsRecoveryMode || (isEditEnabled() && savedInstanceState == null))
            DbContentFiles.initOutletImagesContent(String.valueOf(mOutletId));

        // 1 - editable content, 0 - read only
        int entityType = !mReadOnlyContent ? 1 
                                          : 0;

        EntityArg entityArg = new EntityArg(
                entityType,
                String.valueOf(mOutletId),
                new Integer[] { ContentTypes.OutletImages.getValue() });

        FragmentManager fm = getSupportFragmentManager();

        // After recreation the FragmentManager restores the fragment, so a new one is added only
        // the first time.
        if (fm.findFragmentById(R.id.fragment_outlet_content_container) == null)
        {

            ContentFragment contentFragment = ContentFragment.getInstance(
                    entityArg,
                    isEditEnabled(),
                    "");
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_outlet_content_container, contentFragment);
            // commitNow adds the fragment at once, before onCreate continues.
            ft.commitNow();
        }

        checkSaveEnabled();
    }

    private void saveImageContentChanges()
    {
        DbContentFiles.ContentController controller = new DbContentFiles.ContentController();
        // The statements run in the order the controller returns them; the null argument is passed
        // as given.
        for (String sql : controller.getSQLtoSave(null))
        {
            MainDbProvider.execSQL(sql);
        }
    }

    private void cancelImagesContentChanges()
    {
        DbContentFiles.ContentController controller = new DbContentFiles.ContentController();
        for (String sql : controller.getSQLtoCancel(null))
        {
            MainDbProvider.execSQL(sql);
        }
    }

    private boolean isEditEnabled()
    {
        // Example: edit mode 3 gives 3 & 2 = 2, so editing is allowed; edit mode 1 gives 0, so it
        // is not.
        return mOutletId != -1 && (mOutletEditMode & 2) > 0
                && !Preferences.getObj().B_MARS_MODE.get();
    }

    private void checkSaveEnabled()
    {
        // Evaluated once in onCreate; it also needs bit 2, the GPS preference on, no coordinates
        // reported by the outlet data bridge and B_MARS_MODE off.
        mSaveEnabled = (mOutletEditMode & 2) > 0
                && UserPrefs.getObj().USE_GPS.get()
                && !mOutlDataBridge.getBoolean(
                        "DbOutletCoordinates.hasCoordinates", false)
                && !Preferences.getObj().B_MARS_MODE.get();
    }

    @Override
    public void onBackPressed()
    {
        // The prompt is not cancelable, so the user must choose: Yes runs the cancel SQL and
        // closes, No just closes the dialog and stays.
        if (mSaveEnabled && isEditEnabled())
        {
            AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
            abuilder.setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msg_cancel_content)
                    .setPositiveButton(R.string.label_yes, (dialog, which) ->
                    {
                        cancelImagesContentChanges();
                        dialog.dismiss();
                        finish();
                    })
                    .setNegativeButton(R.string.label_no,
                            (dialog, which) -> dialog.dismiss())
                    .setCancelable(false).show();
        } else
        {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The save menu is offered only in recovery or edit mode; returning true still shows an
        // empty menu otherwise.
        if (mIsRecoveryMode || isEditEnabled())
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.outlet_content_pager_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        int id = item.getItemId();
        if (android.R.id.home == id)
        {
            onBackPressed();
            return true;
        }
        else if (R.id.pager_save == id)
        {
            // Saving writes the changes and closes without asking.
            saveImageContentChanges();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static Intent createIntent(Context context, long outlId, int editMode)
    {
        // Recovery mode defaults to false.
        return createIntent(context, outlId, false, editMode);
    }

    public static Intent createIntent(Context context, long outlId, boolean recoveryMode, int editMode)
    {
        Intent intent = new Intent(context, OutletContentActivity.class);

        intent.putExtra(EXTRA_OUTLET_ID, outlId);
        intent.putExtra(EXTRA_RECOVERY_MODE, recoveryMode);
        // Read-only is decided when the intent is built, from the mobile module mode at that
        // moment.
        intent.putExtra(EXTRA_READ_ONLY,
                Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor);
        intent.putExtra(EXTRA_EDIT_MODE, editMode);
        return intent;
    }

}
