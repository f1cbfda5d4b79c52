/*
 * Fragment base that, on each start, looks up the subclass's name string in English and reports it
 * to SalesWorksTracker; a null name skips reporting.
 */
package com.solroren.sw.corelib.tracking;

import androidx.fragment.app.Fragment;

import com.solroren.sw.corelib.utils.Utils;

/**
 * SWFragment
 */
public abstract class SWFragment extends Fragment {
    @Override
    public void onStart() {
        super.onStart();
        Integer nameStringId = getFragmentName();
        if (nameStringId != null) {
            String name = Utils.getStringInEnglishLocale(nameStringId,getActivity());
            SalesWorksTracker.getInstance().activityStart(name);
        }
    }

    public abstract Integer getFragmentName();
}
