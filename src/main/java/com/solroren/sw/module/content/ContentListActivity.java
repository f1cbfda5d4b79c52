/*
 * Shows a list of content items for a facing place and opens a tapped file in another app. The
 * list comes from DbMSContent, using two strings read from the launching intent's extras under
 * FP_TAG and FP_STANDARD_TAG. It is reloaded on each resume, and whenever Notifier signals
 * DbMSContent.TAG while the activity is in the foreground. A tap skips group rows and unusable
 * files, builds a view intent with a FileProvider URI and a MIME type, tries to start it, and then
 * marks the content file as viewed.
 */
package com.solroren.sw.module.content;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.content.ContentItem;
import com.solroren.sw.corelib.content.FileProviderUtils;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.db.DbMSContent;

import java.net.URLConnection;
import java.util.List;

public class ContentListActivity extends ToolbarActivity implements AdapterView.OnItemClickListener {

    public static final String FP_TAG = "ContentListActivity.FP_TAG";
    public static final String FP_STANDARD_TAG = "ContentListActivity.FP_STANDARD_TAG";

    private ContentAdapter mAdapter;
    /**
     * Held in a field because each evaluation of a method reference makes a new Runnable; passing
     * this same instance to both observe and unobserve lets the pause call remove the one
     * registered on resume.
     */
    private final Runnable mUpdateList = this::updateList;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().setTitle(R.string.label_content);

        // The adapter is built here once; later loads replace its items through updateList instead
        // of making a new adapter.
        mAdapter = new ContentAdapter(this, getContentItems());

        ListView listView = new ListView(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(mAdapter);

        FrameLayout frameLayoutRoot = findViewById(R.id.activity_frame_layout);
        frameLayoutRoot.addView(listView);
    }

    private List<ContentItem> getContentItems() {
        // The activity must be started with extras: with none, getExtras returns null and the
        // reads below throw.
        Bundle arguments = getIntent().getExtras();
        String factingPlace = arguments.getString(FP_TAG);
        String facingPlaceStandard = arguments.getString(FP_STANDARD_TAG);
        return DbMSContent.getContentListCO(factingPlace, facingPlaceStandard);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops list reloads while paused; this is paired with the registration in onResume.
        Notifier.unobserve(DbMSContent.TAG, mUpdateList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Notifier.observe(DbMSContent.TAG, mUpdateList);
        // Also reloads at once, so changes made while paused appear without waiting for a
        // notification.
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentItem item = mAdapter.getItem(position);

        if (item.itemType == DbMSContent.ITEM_TYPE_GROUP) //this is the group
            return;

        if (!item.readyToUse) { //file is not fully downloaded
            showMessage(this, R.string.label_information_content_partly_downloaded_file_error, item.name);
            return;
        }


        if (TextUtils.isEmpty(item.localPath)) {
            showMessage(this, R.string.label_information_content_local_path_error, "");
            return;
        }

        Intent targetFileIntent = new Intent(Intent.ACTION_VIEW);

        // A stored content type wins; otherwise the type is guessed from the extension in the
        // local path, and it may be null for an unknown extension.
        String type = TextUtils.isEmpty(item.contentType) ? URLConnection.getFileNameMap().getContentTypeFor(item.localPath) : item.contentType;
        targetFileIntent.setDataAndType(FileProviderUtils.getFileProviderUri(this, item.localPath), type);
        // Grants the receiving app read access to the FileProvider URI, without which it could not
        // open the file.
        targetFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(targetFileIntent);
        } catch (ActivityNotFoundException e) {
            showMessage(this, R.string.label_activity_not_found_error, item.name);
        } catch (Exception e) {
            showMessage(this, R.string.label_activity_open_file_error, item.name);
        } catch (Throwable ignore) {
        }

        // fromInt maps unknown ids to Undefined, so a non-null value always reaches the call
        // below. The mark runs after the try block, so the file is marked viewed even when no app
        // could open it.
        ContentTypes doNot_AcceptNull_on_this_method = ContentTypes.fromInt(item.entityTypeId);
        DbContentFiles.markContentFileAsViewed(doNot_AcceptNull_on_this_method, null, item.contentFileId);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_content;
    }

    private void showMessage(Context context, int res, String package_name) {
        // Appends a space and the name only when the name is non-empty, so the empty name passed
        // for the local-path error gives the bare message.
        Toast.makeText(context, context.getString(res) + (TextUtils.isEmpty(package_name) ? "" : (" " + package_name)), Toast.LENGTH_LONG).show();
    }

    private void updateList() {
        mAdapter.setItems(getContentItems());
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }
}
