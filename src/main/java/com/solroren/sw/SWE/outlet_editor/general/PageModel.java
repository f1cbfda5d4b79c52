package com.solroren.sw.SWE.outlet_editor.general;

import androidx.fragment.app.Fragment;

/**
 * A page of the outlet editor: its title and the class of its fragment.
 */
public class PageModel {
    public final String mTitle;
    public final Class<? extends Fragment> mFragmentClass;

    public PageModel(String title, Class<? extends Fragment> fragmentClass) {
        mTitle = title;
        mFragmentClass = fragmentClass;
    }
}
