/*
 * Builds the list of outlet editor pages and creates their fragments. The constructor fixes the
 * page order: general, contacts, routes, custom fields (only when any exist), requisites,
 * characteristics, and photos when image editing is allowed or the outlet already has image
 * content. getItem builds a ContentFragment for the photos position and instantiates the page
 * class for every other page, hands it the outlet and registers it by position. initFragments runs
 * getItem for every page up front, and the adapter also acts as the photos page's save helper.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.outlet_editor.characteristics.CharacteristicsFragment;
import com.solroren.sw.SWE.outlet_editor.customfields.CustomFieldsFragment;
import com.solroren.sw.SWE.outlet_editor.db.Outlet;
import com.solroren.sw.SWE.outlet_editor.general.GeneralFragment;
import com.solroren.sw.SWE.outlet_editor.general.PageModel;
import com.solroren.sw.SWE.outlet_editor.route.RoutesFragment;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.db.DbContent;

import java.util.ArrayList;

public class OutletPagerAdapter extends FragmentPagerAdapter implements ContentFragment.OutletChangesSaveHelper {

    private static final String TAG = FragmentPagerAdapter.class.getSimpleName();
    private Outlet mOutlet;
    private boolean mIsCreate;
    private boolean mIsStartedFromSupervisor;
    /**
     * Keyed by page position. The photos page is never added because it is not a
     * BaseEditOutletFragment.
     */
    private SparseArray<BaseEditOutletFragment> registeredFragments = new SparseArray<>();
    private ArrayList<PageModel> mAllPages = new ArrayList<>();
    /**
     * -1 means there is no photos page; no position is -1, so getItem never takes the photos
     * branch in that case.
     */
    private int mContentFragmentIndex = -1;

    public OutletPagerAdapter(FragmentManager fm, Context context, Outlet outlet, boolean isCreate, boolean isStartedFromSupervisor) {
        super(fm);
        mOutlet = outlet;
        mIsCreate = isCreate;
        mIsStartedFromSupervisor = isStartedFromSupervisor;

        mAllPages.add(new PageModel(context.getString(R.string.label_outlet_general_caption), GeneralFragment.class));
        mAllPages.add(new PageModel(context.getString(R.string.label_outlet_contacts_caption), ContactFragment.class));
        mAllPages.add(new PageModel(context.getString(R.string.label_route_title), RoutesFragment.class));


        if (DbOutletCustFields.hasCustomFields()) {
            mAllPages.add(new PageModel(context.getString(R.string.label_outlet_menu_outlet_cust_fields), CustomFieldsFragment.class));
        }

        mAllPages.add(new PageModel(context.getString(R.string.label_outlet_requisites_caption), RequisitesFragment.class));
        mAllPages.add(new PageModel(context.getString(R.string.label_outlet_characteristics), CharacteristicsFragment.class));

        if (isImagesEditingAllowed() ||
                DbContent.hasCdbContentRows(String.valueOf(mOutlet.getOutletId()), ContentTypes.OutletImages.getValue())) {
            mAllPages.add(new PageModel(context.getString(R.string.label_outlet_menu_outlet_photos), ContentFragment.class));
            // The photos page is always appended last, so its index is the final position.
            mContentFragmentIndex = mAllPages.size() - 1;
        }
        initFragments();
    }

    private void initFragments() {
        for (int i = 0; i < mAllPages.size(); i++) {
            // The result is discarded; the call only fills registeredFragments. When
            // FragmentPagerAdapter calls getItem again later, put replaces the entry at the same
            // key.
            getItem(i);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment newFragment = null;
        try {
            if (position == mContentFragmentIndex) {
                boolean canEdit = isImagesEditingAllowed();
                newFragment = ContentFragment.getInstance(new EntityArg(String.valueOf(mOutlet.getOutletId()), ContentTypes.OutletImages.getValue()), canEdit, "");
                ((ContentFragment) newFragment).setOutletChangesSaveHelper(this);
            } else {
                // The page class needs a no-argument constructor. On any failure the error is
                // logged and null is returned.
                newFragment = mAllPages.get(position).mFragmentClass.newInstance();
                ((BaseEditOutletFragment) newFragment).setOutlet(mOutlet, mIsCreate, mIsStartedFromSupervisor);
                registeredFragments.put(position, (BaseEditOutletFragment) newFragment);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to instantiate fragment " + e.getMessage());
        }
        return newFragment;
    }

    private boolean isImagesEditingAllowed() {
        // Requires bit value 2 in the outlet's edit mode and the PHOTO_FOR_OUTLET user preference.
        return (DbOutlet.getOutletEditMode(mOutlet.getOutletId()) & 2) > 0
                && UserPrefs.getObj().PHOTO_FOR_OUTLET.get();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mAllPages.get(position).mTitle;
    }

    @Override
    public int getCount() {
        return mAllPages.size();
    }


    public SparseArray<BaseEditOutletFragment> getRegisteredFragments() {
        return registeredFragments;
    }

    @Override
    public void saveOutletChanges() {
        // Called by ContentFragment. It saves every fragment that reports ready, without the
        // validation the activity's save runs first.
        for (int i = 0; i < registeredFragments.size(); i++) {
            BaseEditOutletFragment fragment = registeredFragments.get(i);
            if (fragment.isReadyToSave()) {
                fragment.saveData();
            }
        }
    }
}
