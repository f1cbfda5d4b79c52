package com.solroren.sw.SWE.van_selling;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.utils.FragmentHostActivity;

/**
 * Hosts DocumentDetailFragment for the van selling document in the intent (KEY_ID, KEY_TYPE, EXTRAS_DOCUMENT_TYPE).
 */
public class DocumentDetailActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new DocumentDetailFragment();
    }
}
