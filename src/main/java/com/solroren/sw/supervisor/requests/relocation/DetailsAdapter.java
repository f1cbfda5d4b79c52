/*
 * Supplies the four tabs of the request details pager and picks the detail fragment for each
 * position from the request type. mFragmentsTypes maps a position to a fragment type id, and
 * mTabTitles holds the matching titles in the same order, so the two lists must stay aligned.
 * Fragments are cached by position both when getItem creates them and when the FragmentManager
 * hands back an existing one in instantiateItem. That cache lets olReceiverIdChanged and
 * equipmentChanged reach the tab fragments currently shown.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.SWE.R;

public class DetailsAdapter extends FragmentPagerAdapter {
    /**
     * These are fragment type ids, not positions: FRAGMENT_OL_RECEIVER_INFO is 4 but sits at
     * position 2 for relocations, and getFragmentTypeByPosition converts between them.
     */
    public static final int FRAGMENT_EQUIPMENT = 0;
    public static final int FRAGMENT_OL_INFO = 1;
    public static final int FRAGMENT_WAREHOUSE_INFO = 2;
    public static final int FRAGMENT_REQUEST_INFO = 3;
    public static final int FRAGMENT_OL_RECEIVER_INFO = 4;

    /**
     * Indexed by position; its size of four matches each type list built in the constructor.
     */
    private Fragment[] mFragments = new Fragment[4];
    private int[] mFragmentsTypes;

    private String[] mTabTitles;

    private String mRequestId;
    private DetailsActivity.RequestType mRequestType;
    private int mStatus;

    public DetailsAdapter(FragmentManager fm, Context context, String requestId, DetailsActivity.RequestType requestType, int status) {
        super(fm);
        mRequestId = requestId;
        mRequestType = requestType;
        mStatus = status;
        mTabTitles = initTitles(context);
        // Install and deinstall share the same fragment types and differ only in titles;
        // relocation swaps the warehouse tab for the receiving outlet tab.
        switch (mRequestType) {
            case INSTALL:
                mFragmentsTypes = new int[]{FRAGMENT_EQUIPMENT, FRAGMENT_OL_INFO, FRAGMENT_WAREHOUSE_INFO, FRAGMENT_REQUEST_INFO};
                break;
            case DEINSTALL:
                mFragmentsTypes = new int[]{FRAGMENT_EQUIPMENT, FRAGMENT_OL_INFO, FRAGMENT_WAREHOUSE_INFO, FRAGMENT_REQUEST_INFO};
                break;
            case RELOCATE:
                mFragmentsTypes = new int[]{FRAGMENT_EQUIPMENT, FRAGMENT_OL_INFO, FRAGMENT_OL_RECEIVER_INFO, FRAGMENT_REQUEST_INFO};
                break;
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // A fragment is created once per position and then reused; a type id with no case gives
        // null.
        if (mFragments[position] == null) {
            switch (mFragmentsTypes[position]) {
                case FRAGMENT_EQUIPMENT:
                    fragment = DetailEquipmentFragment.getInstance(mRequestId, mRequestType, mStatus);
                    break;
                case FRAGMENT_OL_INFO:
                    fragment = DetailOutletInfoFragment.getInstance(mRequestId, mRequestType, false, mStatus);
                    break;
                case FRAGMENT_OL_RECEIVER_INFO:
                    fragment = DetailOutletInfoFragment.getInstance(mRequestId, mRequestType, true, mStatus);
                    break;
                case FRAGMENT_WAREHOUSE_INFO:
                    fragment = DetailWarehouseInfoFragment.getInstance(mRequestId, mRequestType);
                    break;
                case FRAGMENT_REQUEST_INFO:
                    fragment = DetailRequestInfoFragment.getInstance(mRequestId, mRequestType);
                    break;
                default:
                    fragment = null;
                    break;
            }
            mFragments[position] = fragment;
        } else {
            fragment = mFragments[position];
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // After recreation, the FragmentManager can return an existing fragment without calling
        // getItem, so the cache is refreshed here to point at the fragment actually attached.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return mFragmentsTypes.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabTitles[position];
    }

    /**
     * Used by DetailsActivity to decide which edit buttons the current tab gets.
     */
    public int getFragmentTypeByPosition(int position) {
        return mFragmentsTypes[position];
    }

    /**
     * The title order for each request type must match the fragment types set in the constructor.
     */
    private String[] initTitles(Context context) {
        String[] titles = null;
        switch (mRequestType) {
            case INSTALL:
                titles = new String[]{context.getResources().getString(R.string.label_relocation_request_equipment),
                        context.getResources().getString(R.string.label_relocation_request_ol_info_receiver),
                        context.getResources().getString(R.string.label_relocation_request_warehouse_sender),
                        context.getResources().getString(R.string.label_relocation_request)};
                break;
            case DEINSTALL:
                titles = new String[]{context.getResources().getString(R.string.label_relocation_request_equipment),
                        context.getResources().getString(R.string.label_relocation_request_ol_info_sender),
                        context.getResources().getString(R.string.label_relocation_request_warehouse_receiver),
                        context.getResources().getString(R.string.label_relocation_request)};
                break;
            case RELOCATE:
                titles = new String[]{context.getResources().getString(R.string.label_relocation_request_equipment),
                        context.getResources().getString(R.string.label_relocation_request_ol_info_sender),
                        context.getResources().getString(R.string.label_relocation_request_ol_info_receiver),
                        context.getResources().getString(R.string.label_relocation_request)};
                break;
        }
        return titles;
    }

    /**
     * Position 2 holds the receiving outlet tab only for relocations, hence the type check. Ids of
     * 0 or below, such as ERROR_NO_ID, are ignored, and so is a tab not yet created.
     */
    public void olReceiverIdChanged(long olId) {
        Fragment fragment = mFragments[2];
        if (mRequestType == DetailsActivity.RequestType.RELOCATE) {
            if (olId > 0 && fragment instanceof DetailOutletInfoFragment) {
                ((DetailOutletInfoFragment) fragment).changeOlId(olId);
            }
        }
    }

    /**
     * Equipment sits at position 0 for every type, but only install requests forward the new pos
     * id. Ids not above 0 and an uncreated tab are skipped.
     */
    public void equipmentChanged(int posId) {
        Fragment fragment = mFragments[0];
        if (mRequestType == DetailsActivity.RequestType.INSTALL) {
            if (posId > 0 && fragment instanceof DetailEquipmentFragment) {
                ((DetailEquipmentFragment) fragment).changePosId(posId);
            }
        }
    }
}
