/*
 * Reads and edits the reasons a contract's participation was declined. The reasons are kept as a
 * working set in tblPRCancelInfo_E until they are committed to tblPRCancelInfo.
 * checkContractDeclineParticipation adds or removes single working rows. getDeclineReasons lists
 * every reason with Status=2, each flagged by whether the contract has a working row for it.
 * finalSaveContractDeclineParticipationAll copies the whole working set across and then empties
 * it.
 */
package com.solroren.sw.SWE.db.units.Pricing;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class DbContractParticipationDecline {
    private static final String REASON_ID = "Reason_Id";
    private static final String REASON_NAME     = "Name";
    private static final String ISCHECKED      = "IsChecked";

    /**
     * Sentinel for a null or negative reason id; checkContractDeclineParticipation writes nothing
     * when it sees it.
     */
    private static final Integer NO_REASON = Integer.MAX_VALUE;
    /**
     * The LEFT JOIN keeps every reason row. (Reason_id & 0)+1 turns a matched working row into 1
     * and a missing one into NULL, which ifnull maps to 0; e.g. reason 7 selected for the contract
     * gives IsChecked=1.
     */
    private static final String sCANCEL_REASONS_QUERY =
            "SELECT " +
            "cr.Reason_Id,cr.Name," +
            "ifnull((cie.Reason_id & 0)+1,0) AS "+ISCHECKED+" " +
            "FROM tblPRCancelReasons cr " +
            "LEFT JOIN tblPRCancelInfo_E cie ON cr.Reason_Id=cie.Reason_Id AND cie.OlContractId=? " +
            "WHERE cr.Status=2 ORDER BY cr.Name COLLATE LOCALIZED";

    public static DeclineReasonsList getDeclineReasons(long contractId){
        DeclineReasonsList data = new DeclineReasonsList(contractId);
        try (Cursor c = MainDbProvider.query(sCANCEL_REASONS_QUERY, contractId)) {
            while (c.moveToNext()) {
                DeclineReasonPropertiesStructure property = new DeclineReasonPropertiesStructure(contractId,
                        c.getInt(c.getColumnIndex(REASON_ID)),
                        c.getString(c.getColumnIndex(REASON_NAME)));
                property.isChecked = c.getInt(c.getColumnIndex(ISCHECKED))!=0;
                data.add(property);
            }
        }
        // A second query reads the free-text CustomCancelReason from the contract row; when that
        // row is absent, setComment is not called.
        try(Cursor c = MainDbProvider.query(DbOutletContract.getOutletContractUri(contractId))) {
            if (c.moveToNext()) {
                data.setComment(c.getString(c.getColumnIndex("CustomCancelReason")));
            }
        }

        return data;
    }

    public static boolean hasDeclineReasons() {
        // Contract id 0 only affects IsChecked, and the LEFT JOIN drops no reasons, so this is
        // true whenever any reason has Status=2.
        return MainDbProvider.hasRows(sCANCEL_REASONS_QUERY, 0);
    }

    public static void deleteWorkingSet(){
        MainDbProvider.execSQL("DELETE FROM tblPRCancelInfo_E");
    }

    public static void deleteWorkingContractDeclineParticipation(long contractId){
        MainDbProvider.execSQL("DELETE FROM tblPRCancelInfo_E WHERE OlContractId=?", contractId);
    }

    public static void finalSaveContractDeclineParticipationAll(){
        // The copy must run before deleteWorkingSet, or the working rows are lost uncommitted.
        // REPLACE overwrites a committed row that conflicts on a unique key instead of failing.
        MainDbProvider.execSQL("REPLACE INTO tblPRCancelInfo (OlContractId,Reason_Id,Status,Dlm) " +
                               "SELECT OlContractId,Reason_Id,Status,Dlm FROM tblPRCancelInfo_E");
        deleteWorkingSet();
    }

    static void checkContractDeclineParticipation(long contractId, Integer reasonId, boolean isAdd){
        // Null or negative ids become NO_REASON, so such calls make no change in either branch.
        if(reasonId == null || reasonId < 0) reasonId = NO_REASON;
        if(isAdd){
            if(!reasonId.equals(NO_REASON)) {
                // Dlm is stamped with the local current time as a Julian day.
                MainDbProvider.execSQL("REPLACE INTO tblPRCancelInfo_E (OlContractId,Reason_Id,Status,Dlm) " +
                                       "SELECT ?,?,2,julianday('now','localtime')", contractId, reasonId);
            }
        }else {
            if(!reasonId.equals(NO_REASON)) {
                MainDbProvider.execSQL("DELETE FROM tblPRCancelInfo_E WHERE OlContractId=? AND Reason_Id=?", contractId, reasonId);
            }
        }
    }
}
