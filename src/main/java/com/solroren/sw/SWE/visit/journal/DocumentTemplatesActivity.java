package com.solroren.sw.SWE.visit.journal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.journal.dialog.DocumentTemplatesSaveDialog;
import com.solroren.sw.SWE.visit.journal.templates.JournalTemplatesFragment;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * The document templates of the outlet, opened from the order total of a visit (extras
 * "BUNDLE_ORDER_NO" and "OUTLET_ID"): the order can be saved as a new template with the button
 * under the list, or put into an existing one through the template's "edit name". The list shows
 * its own toolbar, so the activity's is hidden.
 */
public class DocumentTemplatesActivity extends ToolbarActivity {
    private static final String FRAGMENT_TAG = "DocumentTemplatesActivity.FRAGMENT_TAG";

    private long mOrderNo;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        mOrderNo = getIntent().getLongExtra("BUNDLE_ORDER_NO", JournalTemplatesFragment.EMPTY_ORDER_NO);
        long outletId = getIntent().getLongExtra("OUTLET_ID", 0);
        getSupportActionBar().hide();
        View content = LayoutInflater.from(this).inflate(R.layout.act_document_templates, null);
        ((FrameLayout) findViewById(R.id.activity_frame_layout)).addView(content);
        content.findViewById(R.id.act_document_templates_save).setOnClickListener(v -> showSaveDialog());
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.act_document_templates_container,
                            JournalTemplatesFragment.getInstance(outletId, JournalTemplatesFragment.EMPTY_ROUTE_ID, mOrderNo, false),
                            FRAGMENT_TAG)
                    .commit();
        }
        DocumentTemplatesSaveDialog dialog = (DocumentTemplatesSaveDialog) getSupportFragmentManager().findFragmentByTag(DocumentTemplatesSaveDialog.TAG);
        if (dialog != null) {
            dialog.setOnRefreshListener(this::refreshTemplates);
        }
    }

    private void showSaveDialog() {
        DocumentTemplatesSaveDialog dialog = DocumentTemplatesSaveDialog.getDialog(mOrderNo, null, null);
        dialog.setOnRefreshListener(this::refreshTemplates);
        dialog.show(getSupportFragmentManager(), DocumentTemplatesSaveDialog.TAG);
    }

    private void refreshTemplates() {
        JournalTemplatesFragment fragment = (JournalTemplatesFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment != null) {
            fragment.refreshList();
        }
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return DRAWER_STATE_OFF;
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_document_templates_templates;
    }
}
