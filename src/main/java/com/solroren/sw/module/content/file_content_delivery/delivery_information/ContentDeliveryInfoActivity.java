/*
 * Hosts FileContentDeliveryFragment inside the toolbar activity frame and uses the file content
 * delivery string as its title.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.synchronization.R;

public class ContentDeliveryInfoActivity extends ToolbarActivity {

    @Override
    protected void onCreateActivity(@Nullable Bundle savedInstanceState) {
        String tag = "FileContentDeliveryFragment";

        // Adds the fragment only if none is registered under the tag, so a recreated activity
        // keeps the fragment the FragmentManager restored instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            FileContentDeliveryFragment fragment = FileContentDeliveryFragment.getInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, fragment, tag)
                    .commit();
        }
    }

    @Override
    public Integer getActivityNameId() {
        // The title resource comes from the content module's R, while the frame id comes from the
        // synchronization module's R imported above.
        return com.solroren.sw.module.content.R.string.file_content_delivery_title;
    }

    @Override
    protected int getDrawerState(@Nullable Bundle savedInstanceState) {
        return 1;
    }

}
