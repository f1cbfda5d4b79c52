/*
 * Supplies the three pages of a repair request, its document, the equipment and the placing, to
 * the ViewPager of DetailRequestActivity. A status picked in the activity is handed on with
 * setNewStatus; the next notifyDataSetChanged shows it on the document page.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solroren.sw.SWE.R;

public class DetailRequestAdapter extends FragmentPagerAdapter {
    public static final int FRAGMENT_DOCUMENT = 0;
    public static final int FRAGMENT_EQUIPMENT = 1;
    public static final int FRAGMENT_PLACING = 2;

    private final Context mContext;
    private final String mPosRepairId;
    /**
     * -1 until a new status is picked.
     */
    private int mNewStatus = -1;

    public DetailRequestAdapter(FragmentManager fm, Context context, String posRepairId) {
        super(fm);
        mContext = context;
        mPosRepairId = posRepairId;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case FRAGMENT_EQUIPMENT:
                return EquipmentRequestFragment.newInstance(mPosRepairId);
            case FRAGMENT_PLACING:
                return PlacingRequestFragment.newInstance(mPosRepairId);
            default:
                return DocumentRequestFragment.newInstance(mPosRepairId);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The document page shows the status, so it takes the new one in place.
        if (object instanceof DocumentRequestFragment && mNewStatus != -1) {
            ((DocumentRequestFragment) object).refreshPage(mNewStatus);
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case FRAGMENT_EQUIPMENT:
                return mContext.getString(R.string.label_request_to_repair_equipment);
            case FRAGMENT_PLACING:
                return mContext.getString(R.string.label_request_to_repair_location);
            default:
                return mContext.getString(R.string.label_request_to_repair_document);
        }
    }

    public void setNewStatus(int newStatus) {
        mNewStatus = newStatus;
    }
}
