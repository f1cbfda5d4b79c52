/*
 * Stores and reads two audit values of a calendar event, a merch id and a date, as rows of
 * tblEventItems keyed by event id and item type 2 or 3. SQL is built from string templates whose
 * bracketed placeholders are filled with String.replace, with text values quote-escaped first.
 * saveAuditData clears each type's status-2 rows before inserting the new one. For a new event it
 * removes those rows outright, and otherwise it marks them Status 9. The getters read the stored
 * ItemId back, and isDayAuditMode checks whether any session event has both values.
 */
package com.solroren.sw.supervisor.calendar.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;

public class DbAudit {

    private static final int ITEM_TYPE_AUDIT_MERCH = 2;
    private static final int ITEM_TYPE_AUDIT_DATE = 3;

    /**
     * Rows written here get Status 2, the value that the delete, cancel and day-audit queries look
     * for.
     */
    private static final String SQL_SAVE_AUDIT_MERCH =
            "INSERT OR REPLACE INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) " +
            "SELECT '[EventId]', " + ITEM_TYPE_AUDIT_MERCH + ", '[AuditMerch]', 2 ";

    private static final String SQL_SAVE_AUDIT_DATE =
            "INSERT OR REPLACE INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) " +
            "SELECT '[EventId]', " + ITEM_TYPE_AUDIT_DATE + ", '[AuditDate]', 2 ";

    private static final String DELETE_AUDIT_ITEMS =
            "DELETE FROM tblEventItems " +
            " WHERE EventId='[EventId]' AND Status=2 AND ItemTypeId=[ItemTypeId]";

    /**
     * Status 9 replaces a physical delete once the event's sync status is not new.
     */
    private static final String CANCEL_AUDIT_ITEMS =
            "UPDATE tblEventItems " +
            "SET Status = 9" +
            " WHERE EventId = '[EventId]' AND Status = 2 AND ItemTypeId = [ItemTypeId]";

    private static final String SQL_GET_AUDIT =
            "SELECT ItemId " +
            "FROM tblEventItems " +
            "WHERE ItemTypeId = [ItemTypeId] AND EventId = '[EventId]' ";

    /**
     * Yields a row when some event in tblEventExecutionSessionH_E has both a status-2 merch item
     * and a status-2 date item; either one alone is not enough.
     */
    private static final String SQL_IS_DAY_AUDIT_MODE =
            "SELECT 1 " +
            "FROM tblEventExecutionSessionH_E eh " +
            "INNER JOIN tblEventItems em ON em.ItemTypeId = " +
                    ITEM_TYPE_AUDIT_MERCH + " AND em.EventId = eh.EventId AND em.Status = 2 " +
            "INNER JOIN tblEventItems ed ON ed.ItemTypeId = " +
                    ITEM_TYPE_AUDIT_DATE + " AND ed.EventId = eh.EventId AND ed.Status = 2";


    public static void saveAuditData(EventModel model) {

        String eventId = escapeLiteral(model.mEventId);
        String auditMerch = escapeLiteral(model.getAuditMerch());
        Double auditDate = model.getAuditDate();

        // With both values null nothing is cleared. If only one is set, the other type's old rows
        // are still cleared below and nothing replaces them: merch 'M1' with no date leaves only a
        // merch row.
        if (auditMerch == null && auditDate == null)
            return;

        //Delete old items
        prepareToSaveAuditItems(
                DELETE_AUDIT_ITEMS.replace("[ItemTypeId]", String.valueOf(ITEM_TYPE_AUDIT_MERCH)),
                CANCEL_AUDIT_ITEMS.replace("[ItemTypeId]", String.valueOf(ITEM_TYPE_AUDIT_MERCH)),
                model);

        if (auditMerch != null)
            MainDbProvider.execSQL(SQL_SAVE_AUDIT_MERCH
                    .replace("[EventId]", eventId)
                    .replace("[AuditMerch]", auditMerch));

        //Delete old items
        prepareToSaveAuditItems(
                DELETE_AUDIT_ITEMS.replace("[ItemTypeId]", String.valueOf(ITEM_TYPE_AUDIT_DATE)),
                CANCEL_AUDIT_ITEMS.replace("[ItemTypeId]", String.valueOf(ITEM_TYPE_AUDIT_DATE)),
                model);

        if (auditDate != null)
            MainDbProvider.execSQL(SQL_SAVE_AUDIT_DATE
                    .replace("[EventId]", eventId)
                    .replace("[AuditDate]", String.valueOf(auditDate)));
    }

    /**
     * @param deleteSqlQuery - used if the event's sync status is new
     * @param cancelSqlQuery - used otherwise
     * @param model - EventModel
     */
    private static void prepareToSaveAuditItems(String deleteSqlQuery,
                                                String cancelSqlQuery,
                                                EventModel model) {
        // The query is chosen by the event's sync status, the same way for both item types.
        String sql = SyncStatusFlag.isNew(model.mSyncStatus)
                ? deleteSqlQuery
                : cancelSqlQuery;
        MainDbProvider.execSQL(sql.replace("[EventId]", escapeLiteral(model.mEventId)));
    }

    public static String getAuditMerch(String eventId) {
        return getAudit(eventId, ITEM_TYPE_AUDIT_MERCH);
    }

    public static Double getAuditDate(String eventId) {
        String audit = getAudit(eventId, ITEM_TYPE_AUDIT_DATE);
        // Double.valueOf reverses the String.valueOf used when saving, so 45000.5 is stored as
        // '45000.5' and read back as 45000.5. Stored text that is not a number throws
        // NumberFormatException.
        return audit != null
                ? Double.valueOf(audit)
                : null;
    }

    public static boolean isDayAuditMode() {
        return MainDbProvider.hasRows(SQL_IS_DAY_AUDIT_MODE);
    }

    private static String getAudit(String eventId, int auditItemTypeId) {
        return MainDbProvider.queryForString(SQL_GET_AUDIT
                .replace("[EventId]", escapeLiteral(eventId))
                .replace("[ItemTypeId]", String.valueOf(auditItemTypeId)));
    }

    /**
     * Doubles single quotes so a value can sit inside a '...' SQL literal, so a'b becomes a''b.
     * Null stays null, and String.replace then throws NullPointerException, so ids passed in must
     * be non-null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
