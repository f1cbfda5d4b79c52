/*
 * Loads questionnaire lists from the local database and turns each result row into a QProps,
 * collected in a QPropsList. Three SQL shapes exist: a general list of Type=1 questionnaires valid
 * today, with a flag for whether a response already falls in the current cycle window; a list for
 * the given organizations, matched by organization type; and a visit list of Type=0 questionnaires
 * for one outlet and customer. All three must return the same six columns in the order the IDX_
 * constants give. The public overloads pick the query, and one shared cursor loop builds the
 * result.
 */
package com.solroren.sw.module.questionnaire.units;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.questionnaire.QProps;
import com.solroren.sw.module.questionnaire.QPropsList;

public class DbQList {
    /**
     * Cursor column positions shared by every query here: Document_id, Name, Details,
     * IsObligatory, HasActualResponses, Cycle.
     */
    private static final int IDX_DOCUMENT_ID = 0;
    private static final int IDX_NAME = 1;
    private static final int IDX_DETAILS = 2;
    private static final int IDX_IS_OBLIGATORY = 3;
    private static final int IDX_HAS_ACTUAL_RESPONSES = 4;
    private static final int IDX_CYCLE = 5;
    public static final String NAME = "Name";

    public static QPropsList getQPList() {
        // Passing four nulls fails the all-non-null test in the private overload, so this always
        // runs the general Type=1 query.
        return getQPList(null, null, null, null);
    }

    /**
     * contractIds is pasted into an SQL IN list as raw text, so it must be a comma-separated list
     * of organization ids such as "3,8"; a null becomes the text null and matches nothing.
     */
    public static QPropsList getQPList(String contractIds) {
        QPropsList result = new QPropsList();
        String query = getUriQListForOrganizationType(contractIds);
        // try-with-resources closes the cursor even when a row fails to map.
        try (Cursor cursor = MainDbProvider.query(query)) {
            while (cursor.moveToNext()) {
                // HasActualResponses arrives as 0/1 from the query and becomes a boolean, while
                // IsObligatory and Cycle stay ints.
                QProps prop = new QProps(cursor.getString(IDX_DOCUMENT_ID), cursor.getString(IDX_NAME),
                        cursor.getString(IDX_DETAILS), cursor.getInt(IDX_IS_OBLIGATORY),
                        cursor.getInt(IDX_HAS_ACTUAL_RESPONSES) != 0, cursor.getInt(IDX_CYCLE));
                result.add(prop);
            }
        }
        return result;
    }

    private static QPropsList getQPList(Long outletId, Boolean isObligatory, Long olCardId, Integer Cust_id) {
        QPropsList result = new QPropsList();
        String uri;
        // n selects Type=1 questionnaires valid today whose Destination is not 1; c turns each
        // Cycle into a julian-day window. For a Wednesday, cycle 2 runs from this Monday (now -7
        // days, next Sunday, +1 day) to the coming Sunday. Cycle 3 starts a week earlier. Cycle 4
        // is the calendar month. Cycle 5 is the quarter: for August, (8-1)/3*3 = 6, so July 1 to
        // September 30. Other cycles use the validity dates. HasActualResponses is true when the
        // newest response for the document (by max DLM) falls on a day inside that window.
        String tmp = "SELECT n.Document_id Document_id, Name, Details, IsObligatory,"
                + "EXISTS(SELECT 1 FROM tblResponsesH r WHERE r.Document_id=n.Document_id"
                + " AND r.DLM=(SELECT MAX(DLM) FROM tblResponsesH WHERE Document_id=r.Document_id)"
                + " AND julianday(r.DLM, 'start of day') BETWEEN c.DateFrom AND c.DateTo) HasActualResponses"
                + ", c.Cycle Cycle FROM ("
                + "SELECT d.Document_id, Name, Details, IsObligatory FROM "
                + "tblDocuments h,"
                + " tblQuestionnaireOnVisit d WHERE h.Document_ID=d.Document_ID AND d.Type=1"
                + " AND date('now','localtime') BETWEEN date(d.ValidFromDate) AND date(d.ValidToDate)"
                + " AND d.Destination <> 1 "
                + ")" +
                " n, (" +
                "SELECT Document_Id, " +

                "CASE Cycle " +
                "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                "WHEN 2 THEN julianday('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') " +
                "WHEN 3 THEN julianday('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') " +
                "WHEN 4 THEN julianday('now', 'localtime', 'start of month') " +
                "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') " +
                "ELSE ValidFromDate " +
                "END DateFrom," +

                "CASE Cycle " +
                "WHEN 1 THEN julianday('now', 'localtime', 'start of day') " +
                "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') " +
                "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') " +
                "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', DATE('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') " +
                "ELSE ValidToDate " +
                "END DateTo, Cycle " +

                "FROM tblQuestionnaireOnVisit" +
                ") c WHERE n.Document_id=c.Document_id";

        // The visit query is used only when all four arguments are set; any null falls back to the
        // general query.
        if (isObligatory != null && olCardId != null && outletId != null && Cust_id != null)
            uri = getUriQListForVizit(outletId, isObligatory, olCardId, Cust_id);
        else {
            uri = tmp;
        }

        try (Cursor cursor = MainDbProvider.query(uri)) {
            while (cursor.moveToNext()) {
                QProps prop = new QProps(cursor.getString(IDX_DOCUMENT_ID), cursor.getString(IDX_NAME),
                        cursor.getString(IDX_DETAILS), cursor.getInt(IDX_IS_OBLIGATORY),
                        cursor.getInt(IDX_HAS_ACTUAL_RESPONSES) != 0, cursor.getInt(IDX_CYCLE));
                result.add(prop);
            }
        }
        return result;
    }

    /**
     * IsObligatory and HasActualResponses are fixed at 0 here. A document matches when a
     * tblDocumentSubjects row with ItemTypeId 2 equals an organization's OrganizationTypeID. With
     * no DISTINCT, the document appears once for each listed organization that matches.
     */
    private static String getUriQListForOrganizationType(String contractIds) {
        String tmp = "SELECT d.Document_id Document_id" +
                ", d.Name, d.Details, 0 IsObligatory" +
                ", 0 HasActualResponses, qv.Cycle Cycle" +
                " FROM tblDocuments d, tblQuestionnaireOnVisit qv, tblDocumentSubjects ot, tblOrganizations o" +
                " WHERE d.Document_id=qv.Document_id AND qv.Type=1" +
                " AND julianday('now','localtime','start of day') BETWEEN qv.ValidFromDate AND qv.ValidToDate" +
                " AND d.Document_id=ot.Document_id AND ot.ItemTypeId=2 AND ot.ItemId=o.OrganizationTypeID" +
                " AND o.OrganizationID IN (" + contractIds + ")";
        return tmp;
    }

    /**
     * Selects Type=0 questionnaires valid today that have a subject row with ItemTypeId 0 for this
     * outlet and one with ItemTypeId 4 for the customer, plus the preference-driven customer and
     * owner checks. The outlet id is concatenated directly, while [Cust_id] and [isObligatory] are
     * left as placeholders for the final replace.
     */
    private static String getUriQListForVizit(long Ol_id, boolean isObligatory, long OLCard_id, int Cust_id) {
        String tmp = "SELECT d.Document_id, Name, Details, IsObligatory" +
                ", 0 hasActualResponses, d.Cycle Cycle FROM " +
                "tblDocuments h, tblQuestionnaireOnVisit d " +
                "WHERE h.Document_ID=d.Document_ID AND d.Type=0 " +
                "AND julianday('now','localtime','start of day') BETWEEN d.ValidFromDate AND d.ValidToDate " +
                "AND EXISTS(" +
                "SELECT 1 FROM tblDocumentSubjects m, tblDocumentSubjects mc LEFT JOIN tblOutletOwners oo ON oo.Ol_id=" +
                Ol_id +
                " AND oo.OrgStructureID=m.OrgStructureID WHERE h.Document_ID=m.Document_ID" +
                " AND m.ItemTypeId=0 AND m.ItemId=" + Ol_id +
                " AND h.Document_ID=mc.Document_ID AND mc.ItemTypeId=4 AND ([Cust_id]=-1" +
                " OR cast(mc.ItemId as int)=[Cust_id]) AND (NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364" +
                " AND prefValue=1) OR cast(mc.ItemId as int) IN(SELECT c.cust_id FROM tblCustomers c, tblOutlets o " +
                "WHERE o.ol_id=" +
                Ol_id + " AND o.cust_id=c.cust_id AND (c.WarehouseBaseID IS NOT NULL OR NOT EXISTS(" +
                "SELECT 1 FROM tblOutletWarehouses owi, tblWarehouses wi WHERE owi.ol_id=" + Ol_id +
                " AND owi.W_id=wi.W_id))" +
                "UNION SELECT w.cust_id FROM " +
                "tblOutletWarehouses ow, tblWarehouses w WHERE ow.ol_id=" + Ol_id + " AND ow.W_id=w.W_id))" +
                " AND ((SELECT PrefValue!='1' FROM tblPreferences WHERE Pref_id=480) OR oo.Ol_id)" +
                ")[isObligatory]";

        String template;
        String inputLine;
        // The obligatory clause keeps IsObligatory documents that must be filled at every visit,
        // or that already have a response on this visit whose outlet card has Edit=0, or that have
        // no response today on another visit at the same outlet.
        if (isObligatory) {
            inputLine = " AND d.IsObligatory!=0" +
                    " AND (d.NeedOfFillingInAtEveryVisit!=0" +
                    " OR EXISTS(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och" +
                    " WHERE h.Document_id=rh.Document_id AND rh.Response_id=rq.Response_id AND rq.Visit_id=och.OLCard_id" +
                    " AND rq.Visit_id=[olCardId] AND och.Edit=0)OR NOT EXISTS(SELECT 1 FROM tblResponsesH rh, tblQuestionnaireResponse rq, tblOutletCardH och" +
                    " WHERE h.Document_id=rh.Document_id AND rh.Response_id=rq.Response_id AND rq.Visit_id=och.OLCard_id" +
                    " AND rq.Visit_id!=[olCardId] AND och.Ol_id=[outletId] AND date(och.OlCardDate)=date('now','localtime')))";
            // The placeholders inside the clause are filled before it is inserted, so the inserted
            // text carries concrete ids.
            template = inputLine.replace("[olCardId]", String.valueOf(OLCard_id));
            template = template.replace("[outletId]", String.valueOf(Ol_id));
        } else template = "";
        // [isObligatory] is replaced first with the clause or with an empty string. A Cust_id of
        // -1 makes the customer test "-1=-1", which accepts any customer.
        return tmp.replace("[isObligatory]", template).replace("[outletId]", String.valueOf(Ol_id)).replace("[olCardId]", String.valueOf(OLCard_id)).replace("[Cust_id]", String.valueOf(Cust_id));
    }
}
