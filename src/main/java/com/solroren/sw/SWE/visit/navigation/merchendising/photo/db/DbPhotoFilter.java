/*
 * Builds the SQL for two photo filter lists, facing places of an outlet and photo dates of one
 * facing place, by substituting values into query templates. It runs the SQL through FiltersDao
 * and maps each row to a ListItemValueModel. Both queries return FilterStringId, FilterValue and
 * FilterIntId columns.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.photo.db;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbPhotoFilter {

    /**
     * Lists the outlet's linked facing places that have at least one photo in any of the three
     * photo tables; FilterIntId is always 0.
     */
    public static final String sGET_FACING_PLACE = "SELECT " +
            "FP_Id FilterStringId, " +
            "FP_ShortName FilterValue, " +
            "0 FilterIntId " +
            "FROM tblFacingPlaces " +
            "WHERE FP_id IN(SELECT FP_id FROM tblMSFacingLinks WHERE Ol_id=[outlet_id]) " +
            "AND EXISTS(" +
            "SELECT 1 FROM hMSPhotos WHERE FP_Id=tblFacingPlaces.FP_Id UNION ALL " +
            "SELECT 1 FROM tblMSPhotos_E WHERE FP_Id=tblFacingPlaces.FP_Id UNION ALL " +
            "SELECT 1 FROM tblMSPhotosD WHERE FP_Id=tblFacingPlaces.FP_Id)";


    /**
     * UNION removes dates that repeat across the three tables. Priority is always 1, so rows sort
     * by FilterValue descending, and because SQLite date() yields YYYY-MM-DD text the newest date
     * comes first.
     */
    public static final String sGET_FACING_DATE = "SELECT " +
            "date(DLM) FilterStringId, " +
            "date(DLM) FilterValue, 0 FilterIntId, 1 Priority " +
            "FROM tblMSPhotosD " +
            "WHERE FP_Id = '[placing]' " +
            "UNION SELECT date(DLM), date(DLM), 0, 1 FROM tblMSPhotos_E " +
            "WHERE FP_Id = '[placing]' " +
            "UNION SELECT date(DLM), date(DLM), 0, 1 FROM hMSPhotos " +
            "WHERE FP_Id = '[placing]'" +
            "ORDER BY Priority, FilterValue DESC;";

    public static List<ListItemValueModel> getFacingPlace(long currentOutletId) {

        // The id is numeric, so it is inserted without quotes.
        String places = sGET_FACING_PLACE.replace("[outlet_id]", Long.toString(currentOutletId));
        return FiltersDao.get()
                .getListItemValueModels(places)
                .asList(ListItemValueModel::new);
    }

    public static MerchFacingDateSC getFacingDate(String facingPlace) {
        return new MerchFacingDateSC(facingPlace);
    }

    /**
     * Keeps the built query, so the list can be reloaded with getItems or pointed at another
     * facing place with update without creating a new object.
     */
    public static class MerchFacingDateSC {
        private String mSqlCmd;

        private MerchFacingDateSC(String facingPlace) {
            update(facingPlace);
        }

        /**
         * A null facingPlace throws NullPointerException. For example, A'1 becomes A''1 before
         * substitution.
         */
        public void update(String facingPlace) {
            // escape quotes so the value stays inside the SQL string literal
            mSqlCmd = sGET_FACING_DATE.replace("[placing]", facingPlace.replace("'", "''"));
        }

        /**
         * Runs the query on every call; nothing is cached between calls.
         */
        public List<ListItemValueModel> getItems() {
            return FiltersDao.get()
                    .getListItemValueModels(mSqlCmd)
                    .asList(ListItemValueModel::new);
        }
    }
}
