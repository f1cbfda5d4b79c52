/*
 * Chooses which event categories a screen offers, builds the category filter list and indexes an
 * event's category items, passing the queries to EventDao and FiltersDao. The ITEM_TYPE constants
 * name the item kinds an event holds, with 2 and 3 matching the audit item types DbAudit writes to
 * tblEventItems. The TYPE constants select the category list in createCategoriesList.
 */
package com.solroren.sw.supervisor.calendar.db;

import android.util.SparseArray;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategory;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventCategoryItem;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventDao;
import com.solroren.dbProviders.mainDb.supervisor.calendar.EventType;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbEventCategoryType {

    public static final int ITEM_TYPE_OUTLETS_ID = 0;
    public static final int ITEM_TYPE_ATTENDEES_ID = 1;
    public static final int ITEM_TYPE_AUDIT_MERCH = 2;
    public static final int ITEM_TYPE_AUDIT_DATE = 3;
    public static final int ITEM_TYPE_WAREHOUSES_ID = 4;


    /**
     * Kept private but passed to EventDao, together with the public types, as arguments of the
     * category queries.
     */
    private static final int TYPE_COMMON_CALENDAR = 0;
    public static final int TYPE_AUDIT_TERRITORY = 1;
    public static final int TYPE_AUDIT_TA = 2;
    public static final int TYPE_ANOTHER_VISIT= 3;
    public static final int TYPE_CLONE_EVENT = 4;

    /**
     * rowid serves as the numeric filter id, Name as the shown value and EventCategoryId as the
     * string id. Categories with Status 9 are left out, and the rest are sorted by name with the
     * LOCALIZED collation.
     */
    private static final String GET_CATEGORIES_FOR_FILTER = "SELECT rowid FilterIntId," +
            " (Name) FilterValue," +
            "(EventCategoryId) FilterStringId" +
            " FROM tblEventCategories WHERE Status" + "<>9" +
            " ORDER BY Name COLLATE LOCALIZED ASC";

    public static List<EventCategory> createCategoriesList(int categoryType, String eventId) {
        List<EventCategory> list;

        // Any categoryType outside 1 to 4, including 0, falls to the default list; only
        // TYPE_CLONE_EVENT uses eventId.
        switch (categoryType) {
            case TYPE_AUDIT_TERRITORY:
                list = EventDao.get().getCategoriesAuditTerritory(
                        TYPE_COMMON_CALENDAR, TYPE_AUDIT_TA, TYPE_ANOTHER_VISIT);
                break;
            case TYPE_AUDIT_TA:
                list = EventDao.get().getCategoriesAuditTa();
                break;
            case TYPE_ANOTHER_VISIT:
                list = EventDao.get().getCategoriesVisitWithoutTt();
                break;
            case TYPE_CLONE_EVENT:
                list = EventDao.get().getCategoriesVisitForClone(eventId);
                break;
            default:
                list = EventDao.get().getCategories(TYPE_AUDIT_TA, TYPE_ANOTHER_VISIT);
                break;
        }
        return list;
    }

    private static List<ListItemValueModel> getListItemValueModelList(String sql) {
        // Each row from the filter query becomes a ListItemValueModel through its constructor.
        return FiltersDao.get().getListItemValueModels(sql)
                .asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getCategoryForFilter() {
        return getListItemValueModelList(GET_CATEGORIES_FOR_FILTER);
    }

    public static String getCategoryByType(String type) {
        return EventDao.get().getCategoryByType(type);
    }

    public static EventCategory getDefaultWithoutTTCategory() {
        return EventDao.get().getDefaultWithoutTTCategory();
    }

    public static SparseArray<EventCategoryItem> getEventCategoryItems(String eventId) {
        SparseArray<EventCategoryItem> categoryItems = new SparseArray<>();

        // try-with-resources closes the result set even if filling the array throws.
        try (ResultSet<EventCategoryItem> resultSet = EventDao.get().getEventCategoryItems(eventId)) {
            for (EventCategoryItem r : resultSet) {
                // Keyed by item type, so a later row with the same mItemTypeId replaces an earlier
                // one and at most one item per type is kept.
                categoryItems.put(r.mItemTypeId, r);
            }
        }

        return categoryItems;
    }

    public static EventCategory getEventCategory(String id) {
        return EventDao.get().getEventCategory(id);
    }

    public static EventType getEventTypeModel(String typeId) {
        return EventDao.get().getEventType(typeId);
    }
}
