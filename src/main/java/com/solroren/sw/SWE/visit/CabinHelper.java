/*
 * Caches, for one outlet at a time, freezer-inventory figures read from an external content
 * provider, and decides from them whether two ordering activities must be blocked. The single
 * shared instance keeps its state between calls, so init must run first for the current outlet.
 * init resets every field, and only when the inventory preference is on does it look up the outlet
 * code and query the provider for the refused flag and the done and all counts. When no row comes
 * back, or anything throws, the failed flag is set. The other methods just read the cached fields.
 */
package com.solroren.sw.SWE.visit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class CabinHelper {

    private static final String    COLUMN_REFUSED         = "refused";
    private static final String    COLUMN_ALL             = "all";
    private static final String    COLUMN_DONE            = "done";
    private static final CabinHelper sINSTANCE            = new CabinHelper();
    private static final String[]  sActivities            = new String[]{
            "act_Ordering",
            "act_OrderingDistribution"};

    private boolean mRefused                              = false;
    private int     mAllFreezersCount                     = -1;
    private int     mDoneFreezersCount                    = -1;
    private boolean mCabinFailed                          = false;

    public static CabinHelper get() {
        return sINSTANCE;
    }


    public void init(Context context, long olId) {
        mCabinFailed = false;
        mRefused = false;
        mAllFreezersCount = -1;
        mDoneFreezersCount = -1;
        // With the feature off, both counts stay -1, so needBlockCabinActivities returns false (-1
        // < -1 is false) and isCabinFailed returns false.
        if (!UserPrefs.getObj().IS_INVENTORY_SA_ENABLED.get())
            return;
        // The outlet code from the local tblOutlets table becomes the last path segment of the
        // provider URI.
        Uri uri = Uri.parse("content://inventory.provider.example/done/" + DbEntity.getCurrentOutletCodeId(olId));
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // Only the first row is read, and any further rows are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                mRefused = cursor.getInt(cursor.getColumnIndex(COLUMN_REFUSED)) != 0;
                mDoneFreezersCount = cursor.getInt(cursor.getColumnIndex(COLUMN_DONE));
                mAllFreezersCount = cursor.getInt(cursor.getColumnIndex(COLUMN_ALL));
            }
            else {
                mCabinFailed = true;
            }
        }
        catch (Exception e) {
            mCabinFailed = true;
            e.printStackTrace();
        }
    }

    public boolean isCabinFailed() {
        return mCabinFailed;
    }

    /**
     * Blocks only when the visit was not refused and some freezers are still open. For example,
     * done 2 and all 3 gives true, done 3 and all 3 gives false, and refused gives false whatever
     * the counts.
     */
    public boolean needBlockCabinActivities() {
        return !mRefused && mDoneFreezersCount < mAllFreezersCount;
    }

    public int getAllFreezersCount() {
        return mAllFreezersCount;
    }

    public int getDoneFreezersCount() {
        return mDoneFreezersCount;
    }

    /**
     * Exact, case-sensitive match against the two ordering activity tags in sActivities.
     */
    public boolean isCabinActivity(String tag) {
        boolean isCabinActivity = false;
        for (String activity : sActivities){
            if(activity.equals(tag)){
                isCabinActivity = true;
                break;
            }
        }
        return isCabinActivity;
    }

    static class DbEntity {
        /**
         * The caller owns the returned cursor and must close it.
         */
        public static Cursor getCurrentOutletIdCursor() {
            String sql = "SELECT o.Ol_Code OL_Code FROM tblOutletCardH och INNER JOIN tblOutlets o ON o.OL_Id=och.OL_Id WHERE och.Edit=1 ";
            return MainDbProvider.query(sql);
        }

        /**
         * Returns the first column of the first row, or an empty string when the outlet id has no
         * row; the id is concatenated straight into the SQL.
         */
        public static String getCurrentOutletCodeId(long olId) {
            String sql = "SELECT o.Ol_Code OL_Code FROM tblOutlets o WHERE o.OL_Id=" + olId;
            try (Cursor cursor = MainDbProvider.query(sql)) {
                return (cursor.moveToFirst() ? cursor.getString(0) : "");
            }
        }
    }
}
