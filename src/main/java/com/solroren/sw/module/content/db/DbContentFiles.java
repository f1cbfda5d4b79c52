/*
 * Manages a working copy of attached content: content records, their files, entity links,
 * photo-type links and viewed marks. The copy is edited in the _E tables and then either merged
 * into the main tables or dropped. Init methods copy the rows for whatever is being edited into
 * _E, give copied questionnaire content fresh ids and fire Notifier events; registration, removal
 * and comment methods then change mostly _E rows. getSaveQueries and getCancelQueries build the
 * ordered SQL that ends an edit, and backupWorkingSet and restoreWorkingSet snapshot _E into the
 * _B tables and back. All SQL is text templates whose bracketed placeholders are replaced before
 * execution, with quoted string values passed through escapeSqlLiteral.
 */
package com.solroren.sw.module.content.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.controller.AbsCommonController;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.module.ModuleRequest;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.photo_report.DbPhotoReportContentHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper;
import com.solroren.sw.module.content.photo_report.image_recognition_app.db.DbIrApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds only static members and keeps no Java state besides the constant SQL and the two bridges;
 * all working state lives in the _E, _B and h database tables.
 */
public abstract class DbContentFiles {

    /**
     * Bridge read once at class load to turn the named transaction codes into numbers inside
     * sDELETE_VIEWED_INFO_FOR_MERCHANDISING_DATA, with 0 as the default. It must stay declared
     * above that constant, because the constant's initializer reads it.
     */
    private static DataBridge sETransactions = ModuleManager.getInstance().getDataBridge("eTransactions");
    /**
     * Supplies the NOT_EXECUTED and UNKNOWN codes baked into sPREPARE_OUTLET_TASK_COMPLETION_TABLE
     * at class load, defaulting to 1 and 0. Later changes in the bridge do not reach that string.
     */
    private static DataBridge sTaskCompletion = ModuleManager.getInstance().getDataBridge("TaskCompletionModel");

    /**
     * Removes saved viewed marks of entity types 4, 5 and 6 for the outlet of the card whose id
     * replaces [visitId], provided that card's Transactions is the visit or merchandising code.
     * LIMIT 1 makes the subquery yield a single Ol_id. If no card matches, Ol_id is compared with
     * NULL and nothing is deleted.
     */
    private static final String sDELETE_VIEWED_INFO_FOR_MERCHANDISING_DATA =
            "DELETE FROM tblContentFilesViewed "
                    + "WHERE EntityTypeId IN(4,5,6) AND "
                    + "Ol_id=(SELECT Ol_id "
                    + "       FROM tblOutletCardH "
                    + "       WHERE OlCard_id=[visitId] AND "
                    + "             Transactions IN("
                    + sETransactions.getInt("eTransactions.eVisit", 0)
                    + ","
                    + sETransactions.getInt("eTransactions.eMerchandising", 0)
                    + ") LIMIT 1)";
    public static final String[] sSAVE_CONTENT_FILE_CHANGES = {
            //delete output erased content
            "DELETE FROM tblContent WHERE "
                    + "ContentID IN(SELECT ContentID FROM tblContent_E) AND "
                    + "(SyncStatus=9 OR ContentID IN "
                    + "(SELECT ContentID FROM tblContentFiles_E WHERE "
                    + "NOT EXISTS (SELECT DISTINCT ContentID "
                    + "FROM tblContentFiles_E WHERE Status!=9))) "
                    + "/*[irSessionsIdsCondition]*/",
            "DELETE FROM tblContentByEntity WHERE "
                    + "ContentID IN(SELECT ContentID FROM tblContent_E) AND "
                    + "(NOT EXISTS(SELECT 1 FROM tblContent WHERE ContentID=tblContentByEntity.ContentID) OR "
                    + "ContentID IN (SELECT ContentID FROM tblContentFiles_E WHERE "
                    + "NOT EXISTS (SELECT DISTINCT ContentID FROM tblContentFiles_E WHERE "
                    + "Status!=9))) "
                    + "/*[irSessionsIdsCondition]*/",
            "DELETE FROM tblContentFilesByPhotoType WHERE ContentFileID IN (SELECT ContentFileId FROM tblContentFiles_E) ",
            "DELETE FROM tblContentFiles WHERE "
                    + "ContentID IN(SELECT ContentID FROM tblContent_E) AND "
                    + "NOT EXISTS(SELECT 1 FROM tblContent WHERE ContentID=tblContentFiles.ContentID) "
                    + "/*[irSessionsIdsCondition]*/",
            "UPDATE tblContentFiles SET Status=9 WHERE "
                    + "ContentID IN(SELECT ContentID FROM tblContent_E) AND "
                    + "ContentFileID IN(SELECT ContentFileID FROM tblContentFiles_E WHERE Status=9) "
                    + "/*[irSessionsIdsCondition]*/",
            "REPLACE INTO tblContentFiles "
                    + "(ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, PhotoTypeId, Status, Comment, ReadyToUse, State, TransferDirection, ContentType, LocalPath, Activity_Id) "
                    + "SELECT ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, PhotoTypeId, Status, Comment, ReadyToUse, State, TransferDirection, ContentType, LocalPath,Activity_Id "
                    + "FROM tblContentFiles_E "
                    + "WHERE State!=0 AND "
                    + "(NOT (Status=9 AND ContentID IN(SELECT ContentID FROM tblContent_E WHERE SyncStatus=9)) OR "
                    + "((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='DenyAccessToEditSavedVisits')=1 AND "
                    + "ContentID IN(SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18)))) "
                    + "/*[irSessionsIdsCondition]*/",
            "REPLACE INTO tblContentFilesByPhotoType"
                    + "(ContentFileID, PhotoTypeId) "
                    + "SELECT cfpt.ContentFileID, cfpt.PhotoTypeId "
                    + "FROM tblContentFilesByPhotoType_E cfpt",
            "REPLACE INTO tblContent "
                    + "(ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) "
                    + "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus "
                    + "FROM tblContent_E "
                    + "WHERE ((NOT (Status=9 AND SyncStatus=9) AND ContentID IN(SELECT ContentID FROM tblContentFiles WHERE Status!=9)) OR "
                    + "((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='DenyAccessToEditSavedVisits')=1 AND "
                    + "ContentID IN(SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18)) AND "
                    + "ContentID IN(SELECT ContentID FROM tblContentFiles))) "
                    + "/*[irSessionsIdsCondition]*/",
            "REPLACE INTO tblContentByEntity "
                    + "(ContentID, EntityTypeId, EntityId, Status) "
                    + "SELECT ContentID, EntityTypeId, EntityId, Status "
                    + "FROM tblContentByEntity_E "
                    + "WHERE ((NOT (Status=9 AND ContentID IN (SELECT ContentID FROM tblContent_E WHERE SyncStatus=9)) AND "
                    + "ContentID IN(SELECT ContentID FROM tblContentFiles))OR "
                    + "((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='DenyAccessToEditSavedVisits')=1 AND "
                    + "EntityTypeId IN(9,17,18) AND "
                    + "ContentID IN(SELECT ContentID FROM tblContentFiles))) "
                    + "/*[irSessionsIdsCondition]*/",
            "DELETE FROM tblContentFiles_E WHERE EXISTS (SELECT 1 FROM tblContentFiles cf WHERE cf.ContentFileID=tblContentFiles_E.ContentFileID) "
    };
    /**
     * Prunes rows that lost all their files. Viewed marks, entity links and content records in
     * both the _E and _B tables are deleted when no file row in the matching _E or _B table refers
     * to them. A file marked Status 9 still counts, so content whose files were all removed
     * survives this step and is handled by the merge.
     */
    public static final String[] sDROP_EMPTY_CONTENT = {
            "DELETE FROM tblContentFilesViewed_E WHERE ContentFileID"
                    + " NOT IN( SELECT ContentFileID FROM tblContentFiles_E);",
            "DELETE FROM tblContentFilesViewed_B WHERE ContentFileID"
                    + " NOT IN( SELECT ContentFileID FROM tblContentFiles_B);",
            "DELETE FROM tblContentByEntity_E WHERE ContentID"
                    + " NOT IN( SELECT ContentID FROM tblContentFiles_E)"
                    + "/*[irSessionsIdsCondition]*/;",
            "DELETE FROM tblContentByEntity_B WHERE ContentID"
                    + " NOT IN( SELECT ContentID FROM tblContentFiles_B);",
            "DELETE FROM tblContent_E WHERE ContentID"
                    + " NOT IN( SELECT ContentID FROM tblContentFiles_E)"
                    + "/*[irSessionsIdsCondition]*/;",
            "DELETE FROM tblContent_B WHERE ContentID"
                    + " NOT IN( SELECT ContentID FROM tblContentFiles_B);"
    };
    /**
     * Clears viewed marks in the working and backup tables. Callers run it after the marks were
     * copied out, or when a working set is loaded, so marks from an earlier edit do not carry
     * over.
     */
    private static final String[] sDROP_TEMP_VIEWED_INFO_DATA = {
            "DELETE FROM tblContentFilesViewed_E",
            "DELETE FROM tblContentFilesViewed_B"
    };
    /**
     * Empties every working (_E) and backup (_B) content table. Other arrays and methods reuse
     * entries 0 to 3 by index, and those are the four _E tables, so reordering this array changes
     * what those callers clear.
     */
    private static final String[] sDISCARD_CONTENT_FILE_CHANGES = {
            "DELETE FROM tblContentByEntity_E",
            "DELETE FROM tblContentFiles_E",
            "DELETE FROM tblContent_E",
            "DELETE FROM tblContentFilesByPhotoType_E",
            "DELETE FROM tblContentByEntity_B",
            "DELETE FROM tblContentFiles_B",
            "DELETE FROM tblContent_B"
    };
    /**
     * The first four entries clear the working tables; body() skips them when not starting an
     * edit, so the INSERT OR IGNORE statements then add to rows already in _E. The link statement
     * gathers, by UNION ALL, links of: type 9 responses of the card in edit, of the visit in
     * tblVisits_E and of the event session; copies of saved responses; active task templates (10);
     * inventory items (12); sessions (26); and warehouse items (27). Content, files and photo-type
     * links are then copied for those ContentIDs, so the link statement must run first.
     */
    private static final String[] sSTART_EDIT_CONTENT_FILES = {
            //drop all outlet temporary content
            sDISCARD_CONTENT_FILE_CHANGES[0],
            sDISCARD_CONTENT_FILE_CHANGES[1],
            sDISCARD_CONTENT_FILE_CHANGES[2],
            sDISCARD_CONTENT_FILE_CHANGES[3],
            //fill content files for current outlet
            "INSERT OR IGNORE INTO tblContentByEntity_E (ContentID, EntityTypeId, EntityId, Status) "
                    + "SELECT ContentID, EntityTypeId, EntityId, Status "
                    + "FROM tblContentByEntity ce "
                    + "WHERE EntityTypeId=9 AND substr(EntityId,39,38) "
                    + "IN(SELECT qr.Response_id FROM tblOutletCardH ch, tblQuestionnaireResponse qr "
                    + "WHERE ch.Edit=1 AND ch.OlCard_id=qr.Visit_Id) "
                    + "UNION ALL "
                    //fill content files for bvisit
                    + "SELECT ContentID, EntityTypeId, EntityId, Status "
                    + "FROM tblContentByEntity ce "
                    + "WHERE EntityTypeId=9 AND substr(EntityId,39,38) "
                    + "IN(SELECT qr.Response_id FROM tblVisits_E v, tblQuestionnaireResponse qr "
                    + "WHERE v.BVisitID=qr.BVisitID) "
                    + "UNION ALL "
                    //fill content files for event
                    + "SELECT ContentID, EntityTypeId, EntityId, Status "
                    + "FROM tblContentByEntity ce "
                    + "WHERE EntityTypeId=9 AND substr(EntityId,39,38) "
                    + "IN(SELECT qr.Response_id FROM tblEventExecutionSessionH_E sh, tblQuestionnaireResponse qr "
                    + "WHERE sh.SessionId=qr.SessionId) "
                    + "UNION ALL "
                    //copy content of the latest saved responses of the current period to the new responses
                    + "SELECT ce.ContentID, ce.EntityTypeId, substr(ce.EntityId,1,38)||rn.Response_id, -ce.Status "
                    + "FROM tblContentByEntity ce, tblResponsesH ro, tblQuestionnaireOnVisit q, tmpResponsesH rn "
                    + "LEFT JOIN ( "
                    + "SELECT max(s.DLM) DLM, s.Document_id "
                    + "FROM tblResponsesH s "
                    + "GROUP BY s.Document_Id "
                    + ") dlm ON ro.Document_id = dlm.Document_id "
                    + "WHERE ce.EntityTypeId=9 AND substr(EntityId,39,38)=ro.Response_id AND "
                    + "ro.Document_id=q.Document_id AND q.Type=1 AND ro.DLM=dlm.DLM AND "
                    + "ro.Document_id=rn.Document_id AND "
                    + "date(ro.DLM) BETWEEN "
                    + "CASE q.Cycle "
                    + "WHEN 1 THEN date('now', 'localtime', 'start of day') "
                    + "WHEN 2 THEN date('now', 'localtime', 'start of day', '-7 day', 'weekday 0', '+1 day') "
                    + "WHEN 3 THEN date('now', 'localtime', 'start of day', '-14 day', 'weekday 0', '+1 day') "
                    + "WHEN 4 THEN date('now', 'localtime', 'start of month') "
                    + "WHEN 5 THEN date('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3 as text)||' month') "
                    + "ELSE date(q.ValidFromDate) END AND "
                    + "CASE q.Cycle "
                    + "WHEN 1 THEN date('now', 'localtime', 'start of day') "
                    + "WHEN 2 THEN date('now', 'localtime', 'start of day', 'weekday 0') "
                    + "WHEN 3 THEN date('now', 'localtime', 'start of day', 'weekday 0') "
                    + "WHEN 4 THEN date('now', 'localtime', 'start of month', '+1 month','-1 day') "
                    + "WHEN 5 THEN date('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') "
                    + "ELSE date(q.ValidToDate) END "
                    + "UNION ALL "
                    //fill content files for tasks
                    + "SELECT ContentID, EntityTypeId, EntityId, Status "
                    + "FROM tblContentByEntity ce "
                    + "WHERE EntityTypeId=10 AND EntityId IN "
                    + "(SELECT ts.TaskTemplateId FROM tblOutletTaskTemplates ts "
                    + "WHERE (ts.OrgStructureID=(SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1) "
                    + "OR ts.OrgStructureID IS NULL) AND date('now','localtime') "
                    + "BETWEEN date(ts.StartDate) AND date(ts.EndDate) )"
                    + "UNION ALL "
                    + "SELECT  ce.ContentID, ce.EntityTypeId, ce.EntityId, ce.Status  "
                    + "FROM tblContentByEntity ce "
                    + "INNER JOIN tblPOSInventoryItems pii ON pii.Inv_ID=ce.EntityId "
                    + "INNER JOIN tblOutletCardH ch ON ch.OLCard_Id=pii.OlCard_id AND ch.Edit=1 "
                    + "WHERE EntityTypeId=12 "
                    + "UNION ALL "
                    + "SELECT ce.ContentID, ce.EntityTypeId, ce.EntityId, ce.Status "
                    + "FROM tblContentByEntity ce "
                    + "INNER JOIN tblEventExecutionSessionH_E esh "
                    + "ON ce.EntityId=esh.SessionId WHERE ce.EntityTypeId = 26 "
                    + "UNION ALL "
                    + "SELECT  ce.ContentID, ce.EntityTypeId, ce.EntityId, ce.Status  "
                    + "FROM tblEventExecutionSessionH_E h, tblPOSWarehouseInventoryItems i, tblContentByEntity ce "
                    + "WHERE h.SessionId=i.SessionId AND ce.EntityTypeId=27 AND ce.EntityId=i.WI_ID",
            "INSERT OR IGNORE INTO tblContent_E "
                    + "(ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) "
                    + "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus "
                    + "FROM tblContent "
                    + "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            "INSERT OR IGNORE INTO tblContentFiles_E"
                    + "(ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath) "
                    + "SELECT ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath "
                    + "FROM tblContentFiles "
                    + "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            "INSERT OR IGNORE INTO tblContentFilesByPhotoType_E "
                    + "(ContentFileID, PhotoTypeId) "
                    + "SELECT cfpt.ContentFileID, cfpt.PhotoTypeId "
                    + "FROM tblContentFilesByPhotoType AS cfpt "
                    + "JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cfpt.ContentFileID"
    };
    /**
     * Copies photo-type links for every file in tblContentFiles_E; INSERT OR IGNORE keeps links
     * already present.
     */
    private static final String sINSERT_OR_IGNORE_CONTENT_FILES_BY_PHOHO_TYPES_INTO_E =
            "INSERT OR IGNORE INTO tblContentFilesByPhotoType_E (ContentFileID, PhotoTypeId) "
                    + "SELECT cfpt.ContentFileID, cfpt.PhotoTypeId "
                    + "FROM tblContentFilesByPhotoType AS cfpt "
                    + "JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cfpt.ContentFileID";
    /**
     * Deletes from the h tables the type 19 and 20 content for the outlet of the card in edit.
     * Rows are matched by EntityId = OL_Id + '/' + FP_Id over facing places that are linked to
     * that outlet and evaluated by a merchandising standard active today. Files and content go
     * first because both find their ContentIDs through hContentByEntity, which is cleared last;
     * the reverse order would leave them behind.
     */
    private static final String[] sDISCARD_FP_CONTENT_CHANGES = {
            // DELETE content files

            "DELETE FROM hContentFiles "
            + "WHERE ContentID IN (SELECT cf.ContentID FROM hContentFiles cf, "
            + "(SELECT cbe_e.ContentID "
            + " FROM hContentByEntity cbe_e, (SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc, "
            + "(SELECT FP_Id "
            + " FROM tblFacingPlaces fpl "
            + " WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) AND "
            + "  EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul "
            + "            WHERE "
            + "               fpmeul.MS_ID IN (SELECT MS_ID "
            + "               FROM tblMerchandisingStandards ms "
            + "               WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) "
            + "          AND "
            + "               fpl.FP_Id=fpmeul.FP_Id) ) fp "
            + " WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) "
            + " AND "
            + "(oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId) cbe "
            + " INNER JOIN (SELECT cbe_e.ContentID ContentID "
            + " FROM hContentByEntity cbe_e, (SELECT OL_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc "
            + " WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) cb "
            + " ON cf.ContentID = cb.ContentID "
            + " WHERE cf.ContentID = cbe.ContentID) ",

            // DELETE content

            "DELETE FROM hContent "
            + "WHERE ContentID IN (SELECT c_e.ContentID FROM hContent c_e, "
            + "(SELECT cbe_e.ContentID "
            + " FROM hContentByEntity cbe_e, (SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc, "
            + "(SELECT FP_Id "
            + " FROM tblFacingPlaces fpl "
            + " WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) AND "
            + "  EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul "
            + "            WHERE "
            + "               fpmeul.MS_ID IN (SELECT MS_ID "
            + "               FROM tblMerchandisingStandards ms "
            + "               WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) "
            + "          AND "
            + "               fpl.FP_Id=fpmeul.FP_Id) ) fp "
            + " WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) "
            + " AND "
            + "(oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId) cbe "
            + " INNER JOIN (SELECT cbe_e.ContentID ContentID "
            + " FROM tblContentByEntity_E cbe_e, (SELECT OL_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc "
            + " WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) cb "
            + " ON cb.ContentID = c_e.ContentID "
            + " WHERE c_e.ContentID = cbe.ContentID) ",


            // DELETE content by entity

            "DELETE FROM hContentByEntity "
            + "WHERE EntityId IN (SELECT cbe_e.EntityId "
            + " FROM hContentByEntity cbe_e, (SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc, "
            + "(SELECT FP_Id "
            + " FROM tblFacingPlaces fpl "
            + " WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) AND "
            + "  EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul "
            + "            WHERE "
            + "               fpmeul.MS_ID IN (SELECT MS_ID "
            + "               FROM tblMerchandisingStandards ms "
            + "               WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) "
            + "          AND "
            + "               fpl.FP_Id=fpmeul.FP_Id) ) fp "
            + " WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) AND "
            + "(oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId) "
    };
    /**
     * Parks working type 19 and 20 links in the h tables, together with their content and file
     * rows. A link's EntityId becomes OL_Id followed by the old EntityId from its 12th character
     * on. Each statement joins with the cards having Edit = 1, so with no such card nothing is
     * parked. REPLACE overwrites rows parked by an earlier cancel.
     */
    private static final String[] sBACKUP_CONTENT_FILE_CHANGES = {
            "REPLACE INTO hContentByEntity "
            + "(ContentID, EntityTypeId, EntityId, Status ) "
            + "SELECT cbe_e.ContentID, cbe_e.EntityTypeId, "
            + "oc.OL_Id || (substr(cbe_e.EntityId, 12)) EntityId, cbe_e.Status "
            + "FROM tblContentByEntity_E cbe_e, (SELECT OL_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc "
            + "WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20 ",
            "REPLACE INTO hContent "
            + "(ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus, SyncSessNo) "
            + "SELECT c_e.ContentID, c_e.ContentName, c_e.Description, c_e.Status, c_e.ReadyToUse, c_e.SyncStatus, c_e.SyncSessNo "
            + "FROM tblContent_E c_e INNER JOIN "
            + "(SELECT cbe_e.ContentID ContentID FROM tblContentByEntity_E cbe_e, (SELECT OL_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc "
            + "WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) cb ON "
                + "cb.ContentID = c_e.ContentID ",
            "REPLACE INTO hContentFiles(ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUSe, State, TransferDirection, ContentType, PhotoTypeId, LocalPath, Activity_Id) "
            + "SELECT cf_e.ContentFileID, cf_e.ContentID, cf_e.ContentFileName, cf_e.ContentFileUniqueName, cf_e.Hash, cf_e.Status, cf_e.Comment, cf_e.ReadyToUse, cf_e.State, cf_e.TransferDirection, cf_e.ContentType, cf_e.PhotoTypeId, cf_e.LocalPath, cf_e.Activity_Id "
            + "FROM tblContentFiles_E cf_e "
            + "INNER JOIN "
            + "(SELECT cbe_e.ContentID ContentID "
            + "FROM tblContentByEntity_E cbe_e, (SELECT OL_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) cb "
            + "ON "
            + "cf_e.ContentID = cb.ContentID "
    };
    private static final String sSAVE_VIEWED_INFO_DATA =
            "REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) "
                    + "SELECT EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID FROM tblContentFilesViewed_E";
    private static final String sSAVE_VIEWED_INFO_FOR_MERCHANDISING_DATA =
            "REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) "
                    + "SELECT EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID "
                    + "FROM tblContentFilesViewed_E "
                    + "WHERE EntityTypeId IN(4,5,6)";
    /**
     * Snapshot of the working set: clears the _B tables, then copies viewed marks, files, content
     * and links from _E. tblContentFilesByPhotoType_E has no _B copy, so photo-type links are not
     * part of the snapshot.
     */
    private static final String[] sBACKUP_WORKING_SET = {
            "DELETE FROM tblContentFilesViewed_B",
            "DELETE FROM tblContentByEntity_B",
            "DELETE FROM tblContentFiles_B",
            "DELETE FROM tblContent_B",
            "INSERT INTO tblContentFilesViewed_B (EntityTypeId, DateTo, Item_id, ContentFileID, Ol_id) "
                    + "SELECT EntityTypeId, DateTo, Item_id, ContentFileID, Ol_id FROM tblContentFilesViewed_E",
            "INSERT INTO tblContentFiles_B (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath,Activity_Id) "
                    + "SELECT ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath,Activity_Id FROM tblContentFiles_E",
            "INSERT INTO tblContent_B (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) "
                    + "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus FROM tblContent_E",
            "INSERT INTO tblContentByEntity_B (ContentID, EntityTypeId, EntityId, Status) "
                    + "SELECT ContentID, EntityTypeId, EntityId, Status FROM tblContentByEntity_E"
    };
    /**
     * Inverse of sBACKUP_WORKING_SET. It replaces the _E viewed marks, files, content and links
     * with the _B rows and leaves _B untouched, so the same snapshot can be restored again.
     */
    private static final String[] sRESTORE_WORKING_SET = {
            "DELETE FROM tblContentFilesViewed_E",
            "DELETE FROM tblContentByEntity_E",
            "DELETE FROM tblContentFiles_E",
            "DELETE FROM tblContent_E",
            "INSERT INTO tblContentFilesViewed_E (EntityTypeId, DateTo, Item_id, ContentFileID, Ol_id) "
                    + "SELECT EntityTypeId, DateTo, Item_id, ContentFileID, Ol_id FROM tblContentFilesViewed_B",
            "INSERT INTO tblContentFiles_E (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath,Activity_Id) "
                    + "SELECT ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath,Activity_Id FROM tblContentFiles_B",
            "INSERT INTO tblContent_E (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) "
                    + "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus FROM tblContent_B",
            "INSERT INTO tblContentByEntity_E (ContentID, EntityTypeId, EntityId, Status) "
                    + "SELECT ContentID, EntityTypeId, EntityId, Status FROM tblContentByEntity_B"
    };
    /**
     * Marks main-table files as removed with Status 9. [contentFileIds] receives a list already
     * joined with ',' by joinSqlLiterals, which the template's outer quotes complete; ids a and b
     * give IN('a','b').
     */
    private static final String sUNREGISTER_CONTENT_FILE_PERMANENT =
            "UPDATE tblContentFiles SET Status=9 WHERE ContentFileID IN('[contentFileIds]')";
    /**
     * Drops working-set file rows by id, using the same quoted list form.
     */
    private static final String sDELETE_CONTENT_FILE = "DELETE FROM tblContentFiles_E"
            + " WHERE ContentFileID IN('[contentFileIds]')";
    /**
     * Finds working files whose content has a link with negative Status. The response-copy branch
     * of sSTART_EDIT_CONTENT_FILES writes such links: it takes the latest saved response of the
     * same document (matching max DLM) dated inside the questionnaire's current cycle. It keeps
     * the first 38 characters of that link's EntityId, puts the new response id where the 38
     * starting at position 39 were, and negates Status. Sorting by ContentID lets body() give one
     * new ContentID per run of equal ids.
     */
    private static final String sGET_INVALID_IDS_QUERY = "SELECT ContentID, ContentFileID FROM tblContentFiles_E "
            + "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E WHERE Status<0) "
            + "ORDER BY ContentID, ContentFileID";
    /**
     * Gives a copied content a new id in both working tables. SyncStatus becomes 9 on the content,
     * and the link's Status is negated back to positive, so the link no longer matches
     * sGET_INVALID_IDS_QUERY.
     */
    private static final String[] sREPLACE_CONTENT_ID = {
            "UPDATE tblContent_E SET ContentID = '[newContentId]',SyncStatus = 9 WHERE ContentID='[oldContentId]'",
            "UPDATE tblContentByEntity_E SET ContentID = '[newContentId]',Status = (-Status) WHERE ContentID='[oldContentId]'"
    };
    /**
     * Moves one file to the new content under its own new id and sets TransferDirection to 0,
     * whereas registerContentFile writes 1 for new files.
     */
    private static final String sREPLACE_CONTENT_FILES_ID = "UPDATE tblContentFiles_E "
            + "SET ContentID = '[newContentId]',ContentFileID = '[newContentFileId]',TransferDirection = 0 "
            + "WHERE ContentFileID='[oldContentFileId]'";
    /**
     * Inserts a new working file with Status 2, empty Comment, ReadyToUse 1 and TransferDirection
     * 1, then rewrites its content's SyncStatus through SyncStatusFlag.qrySetNotSynced. No
     * tblContent_E row is created, so the update changes only content already in the working set.
     */
    private static final String[] sREGISTER_CONTENT_FILE = {
            "INSERT INTO tblContentFiles_E (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, TransferDirection, ContentType, LocalPath) "
                    + "SELECT '[newContentFileId]', '[contentId]', '[name]', '[uniqueName]', '[hash]', 2, '', 1, [state], 1, '[contentType]', '[localPath]' ",
            "UPDATE tblContent_E SET SyncStatus = " + SyncStatusFlag.qrySetNotSynced("SyncStatus")
                    + " WHERE ContentID='[contentId]'"
    };
    /**
     * Creates a completion row for the task in the table named by [insertTable], set as not
     * executed, with the user's org structure as executor and local time as execution date. The
     * NOT EXISTS checks tblOutletTaskCompletion even when the target is the _E table, so a task
     * with a saved row gets no new one. INSERT OR IGNORE also skips key clashes.
     */
    private static final String sPREPARE_OUTLET_TASK_COMPLETION_TABLE =
            "INSERT OR IGNORE INTO [insertTable] (TaskId, Ol_id, TaskTemplateId, Executed, ExecutorId, ExecutionComment,"
                    + " ExecutionDate, Confirmed, ConfirmatorId, ConfirmationComment, ConfirmationDate, ActualAmount, SyncStatus) "
                    + "SELECT '[taskId]',[Ol_id], '[taskTemplateId]', "
                    + sTaskCompletion.getInt("NOT_EXECUTED", 1)+", (SELECT mm.OrgStructureId FROM tblMobileModuleUser mm), "
                    + "NULL, julianday('now', 'localtime'),"
                    + sTaskCompletion.getInt("UNKNOWN", 0)+", NULL, NULL, NULL,NULL,1 "
                    + "WHERE NOT EXISTS (SELECT 1 FROM tblOutletTaskCompletion WHERE TaskId='[taskId]') ";
    /**
     * Adds, without clearing, one task's content (entity type 11, EntityId [taskId]) to the
     * working set, then content, files, photo-type links and a completion row. The content and
     * file copies take every ContentID in tblContentByEntity_E, so they also revisit rows linked
     * by an earlier init; INSERT OR IGNORE leaves those unchanged.
     */
    private static String[] sINIT_SPECIAL_CONTENT = {
            //fill content files for current task
            "INSERT OR IGNORE INTO tblContentByEntity_E (ContentID, EntityTypeId, EntityId, Status) "
                    + "SELECT ContentID, EntityTypeId, EntityId, Status "
                    + "FROM tblContentByEntity ce "
                    + "WHERE EntityTypeId=11 AND  EntityId='[taskId]' ",
            "INSERT OR IGNORE INTO tblContent_E"
                    + " (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) "
                    + "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus "
                    + "FROM tblContent "
                    + "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            "INSERT OR IGNORE INTO tblContentFiles_E"
                    + " (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath) "
                    + "SELECT ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath "
                    + "FROM tblContentFiles "
                    + "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            "INSERT OR IGNORE INTO tblContentFilesByPhotoType_E "
                    + "(ContentFileID, PhotoTypeId) "
                    + "SELECT cfpt.ContentFileID, cfpt.PhotoTypeId "
                    + "FROM tblContentFilesByPhotoType AS cfpt "
                    + "JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cfpt.ContentFileID",
            sPREPARE_OUTLET_TASK_COMPLETION_TABLE
    };
    /**
     * Loads facing-place content into the working set from two sources. One is rows parked in the
     * h tables, keyed OL_Id + '/' + FP_Id and rekeyed to OLCard_Id followed by EntityId from its
     * 11th character. The other is main-table rows already keyed OLCard_Id + '/' + FP_Id. A facing
     * place counts only if linked to the outlet in edit and evaluated by a standard active today.
     * The links go first, because the content statement joins with tblContentByEntity_E.
     */
    private static String[] sINIT_FP_REQUEST_CONTENT = {
            "REPLACE INTO tblContentByEntity_E ( ContentID, EntityTypeId, EntityId, Status ) "
            + "SELECT cbe_e.ContentID, cbe_e.EntityTypeId, "
            + "oc.OLCard_Id || (substr(cbe_e.EntityId,11)) EntityId, cbe_e.Status "
            + "FROM hContentByEntity cbe_e, (SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc, "
            + "(SELECT FP_Id "
            + " FROM tblFacingPlaces fpl "
            + " WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) AND "
            + "  EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul "
            + "            WHERE "
            + "               fpmeul.MS_ID IN (SELECT MS_ID "
            + "               FROM tblMerchandisingStandards ms "
            + "               WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time ) "
            + "          AND "
            + "               fpl.FP_Id=fpmeul.FP_Id) ) fp "
            + "WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) "
            + "AND "
            + "(oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId "
            + "UNION ALL "
            + "SELECT cbe.ContentID, cbe.EntityTypeId, cbe.EntityId EntityId, cbe.Status "
            + "FROM tblContentByEntity cbe, ( "
            + "SELECT OL_Id, OLCard_Id "
            + "FROM tblOutletCardH ch "
            + "WHERE ch.Edit = 1 "
            + ") oc, ( "
            + "SELECT FP_Id "
            + "FROM tblFacingPlaces fpl "
            + "WHERE "
            + "fpl.FP_Id IN ( "
            + "SELECT FP_id "
            + "FROM tblMSFacingLinks "
            + "WHERE OL_Id = ( "
            + "SELECT OL_Id "
            + "FROM tblOutletCardH "
            + "WHERE Edit = 1 "
            + ") "
            + ") "
            + " AND "
            + " EXISTS ( "
            + "SELECT 1 "
            + "FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul "
            + "WHERE "
            + "fpmeul.MS_ID IN ( "
            + "SELECT MS_ID "
            + "FROM tblMerchandisingStandards ms "
            + "WHERE julianday('now', 'localtime', 'start of day') "
            + "BETWEEN ms.Begin_Time AND ms.End_Time "
            + " ) "
            + " AND "
            + " fpl.FP_Id = fpmeul.FP_Id "
            + ") "
            + ") fp "
            + "WHERE (cbe.EntityTypeId = 19 OR cbe.EntityTypeId = 20) AND "
            + " (oc.OLCard_Id || '/' || fp.FP_Id) = cbe.EntityId; ",
            "REPLACE INTO tblContent_E (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus, SyncSessNo) "
            + "SELECT c_e.ContentID, c_e.ContentName, c_e.Description, c_e.Status, c_e.ReadyToUse, c_e.SyncStatus, c_e.SyncSessNo "
            + "FROM hContent c_e, "
            + "(SELECT cbe_e.ContentID "
            + " FROM hContentByEntity cbe_e, (SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc, "
            + "(SELECT FP_Id "
            + " FROM tblFacingPlaces fpl "
            + " WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) AND "
            + "  EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul "
            + "            WHERE "
            + "               fpmeul.MS_ID IN (SELECT MS_ID "
            + "               FROM tblMerchandisingStandards ms "
            + "               WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) "
            + "          AND "
            + "               fpl.FP_Id=fpmeul.FP_Id) " +
            " ) fp "
            + " WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) "
            + " AND "
            + "(oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId) cbe "
            + " INNER JOIN (SELECT cbe_e.ContentID ContentID "
            + " FROM tblContentByEntity_E cbe_e, (SELECT OL_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc "
            + " WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) cb "
            + " ON cb.ContentID = c_e.ContentID "
            + " WHERE c_e.ContentID = cbe.ContentID "
            + " UNION ALL "
            + "SELECT c.ContentID, c.ContentName, c.Description, c.Status, c.ReadyToUse, c.SyncStatus, c.SyncSessNo "
            + "FROM tblContent c, ( "
            + " SELECT cbe_e.ContentID "
            + " FROM tblContentByEntity cbe_e, ( "
            + " SELECT OL_Id, OLCard_Id "
            + " FROM tblOutletCardH ch "
            + " WHERE ch.Edit = 1 "
            + " ) oc, ( "
            + " SELECT FP_Id "
            + " FROM tblFacingPlaces fpl "
            + " WHERE fpl.FP_Id IN ( "
            + " SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id = ( "
            + " SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1 "
            + " ) "
            + " ) "
            + " AND "
            + " EXISTS ( "
            + " SELECT 1 "
            + " FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul "
            + " WHERE fpmeul.MS_ID IN ( "
            + " SELECT MS_ID FROM tblMerchandisingStandards ms "
            + " WHERE julianday('now', 'localtime', 'start of day') BETWEEN ms.Begin_Time AND ms.End_Time "
            + " ) "
            + " AND "
            + " fpl.FP_Id = fpmeul.FP_Id "
            + " ) "
            + " ) fp "
            + " WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) AND "
            + " (oc.OLCard_Id || '/' || fp.FP_Id) = cbe_e.EntityId "
            + ") cbe "
            + "INNER JOIN ( "
            + "SELECT cbe_e.ContentID ContentID "
            + "FROM tblContentByEntity cbe_e, ( "
            + "SELECT OL_Id, OLCard_Id "
            + "FROM tblOutletCardH ch "
            + "WHERE ch.Edit = 1 "
            + ") oc "
            + "WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20 "
            + ") cb ON cb.ContentID = c.ContentID "
            + "WHERE c.ContentID = cbe.ContentID ",
            "REPLACE INTO tblContentFiles_E"
            + "(ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUSe, State, TransferDirection, ContentType, PhotoTypeId, LocalPath, Activity_Id) "
            + "SELECT cf.ContentFileID, cf.ContentID, cf.ContentFileName, cf.ContentFileUniqueName, cf.Hash, cf.Status, cf.Comment, cf.ReadyToUse, cf.State, cf.TransferDirection, cf.ContentType, cf.PhotoTypeId, cf.LocalPath, cf.Activity_Id "
            + "FROM hContentFiles cf, "
            + "(SELECT cbe_e.ContentID "
            + " FROM hContentByEntity cbe_e, (SELECT OL_Id, OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc, "
            + "(SELECT FP_Id "
            + " FROM tblFacingPlaces fpl "
            + " WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) AND "
            + "  EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul "
            + "            WHERE "
            + "               fpmeul.MS_ID IN (SELECT MS_ID "
            + "               FROM tblMerchandisingStandards ms "
            + "               WHERE julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time) "
            + "          AND "
            + "               fpl.FP_Id=fpmeul.FP_Id) ) fp "
            + " WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) "
            + " AND "
            + "(oc.OL_Id || '/' || fp.FP_Id) = cbe_e.EntityId) cbe "
            + " INNER JOIN (SELECT cbe_e.ContentID ContentID "
            + " FROM hContentByEntity cbe_e, (SELECT OL_Id FROM tblOutletCardH ch WHERE ch.Edit = 1) oc "
            + " WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) cb "
            + " ON cf.ContentID = cb.ContentID "
            + " WHERE cf.ContentID = cbe.ContentID "
            + " UNION ALL "
            + "SELECT cf.ContentFileID, cf.ContentID, cf.ContentFileName, cf.ContentFileUniqueName, cf.Hash, cf.Status, cf.Comment, cf.ReadyToUse, cf.State, cf.TransferDirection, cf.ContentType, cf.PhotoTypeId, cf.LocalPath,cf.Activity_Id "
            + "FROM tblContentFiles cf, ( "
            + " SELECT cbe_e.ContentID "
            + " FROM tblContentByEntity cbe_e, ( "
            + " SELECT OL_Id, OLCard_Id "
            + " FROM tblOutletCardH ch "
            + " WHERE ch.Edit = 1 "
            + " ) oc, ( "
            + " SELECT FP_Id "
            + " FROM tblFacingPlaces fpl "
            + " WHERE fpl.FP_Id IN ( "
            + " SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id = ( "
            + " SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1 "
            + " ) "
            + " ) "
            + " AND "
            + " EXISTS ( "
            + " SELECT 1 "
            + " FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul "
            + " WHERE fpmeul.MS_ID IN ( "
            + " SELECT MS_ID FROM tblMerchandisingStandards ms "
            + " WHERE julianday('now', 'localtime', 'start of day') BETWEEN ms.Begin_Time AND ms.End_Time "
            + " ) "
            + " AND "
            + " fpl.FP_Id = fpmeul.FP_Id "
            + " ) "
            + " ) fp "
            + " WHERE (cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20) "
            + " AND "
            + " (oc.OLCard_Id || '/' || fp.FP_Id) = cbe_e.EntityId "
            + ") cbe "
            + "INNER JOIN ( "
            + "SELECT cbe_e.ContentID ContentID "
            + "FROM tblContentByEntity cbe_e, ( "
            + "SELECT OL_Id "
            + "FROM tblOutletCardH ch "
            + "WHERE ch.Edit = 1 "
            + ") oc "
            + "WHERE cbe_e.EntityTypeId = 19 OR cbe_e.EntityTypeId = 20 "
            + ") cb ON cf.ContentID = cb.ContentID "
            + "WHERE cf.ContentID = cbe.ContentID ",
            "INSERT OR IGNORE INTO tblContentFilesByPhotoType_E "
            + "(ContentFileID, PhotoTypeId) "
            + "SELECT cfpt.ContentFileID, cfpt.PhotoTypeId "
            + "FROM tblContentFilesByPhotoType AS cfpt "
            + "JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cfpt.ContentFileID"
    };
    /**
     * Every main and working content table and the viewed view; fired after a merge or a direct
     * main-table write so observers of either side reload.
     */
    private static final Notifier[] NOTIFY_ALL = {
            Notifier.tblContentFilesViewed,
            Notifier.tblContentFilesViewed_E,
            Notifier.vwContentFilesViewed,
            Notifier.tblContentFiles_E,
            Notifier.tblContent_E,
            Notifier.tblContentByEntity_E,
            Notifier.tblContentFiles,
            Notifier.tblContent,
            Notifier.tblContentByEntity,
            Notifier.tblContentFilesByPhotoType_E,
            Notifier.tblContentFilesByPhotoType
    };
    /**
     * Working-set tables and the viewed view; fired after changes confined to _E.
     */
    private static final Notifier[] NOTIFY_TEMP = {
            Notifier.tblContentFilesViewed_E,
            Notifier.vwContentFilesViewed,
            Notifier.tblContentFiles_E,
            Notifier.tblContent_E,
            Notifier.tblContentByEntity_E
    };
    /**
     * Only the viewed-state table and view; fired by the mark-as-viewed helpers and by
     * unregisterContentFiles.
     */
    private static final Notifier[] NOTIFY_VIEW_STATE_TEMP = {
            Notifier.tblContentFilesViewed_E,
            Notifier.vwContentFilesViewed
    };
    /**
     * Selects 1 for each working file not marked removed whose content is linked to entity type
     * [type_id]. The number is placed inside quotes and compared with the column as text.
     */
    private static final String sCONTENT_COUNT_BY_TYPE = "SELECT 1 "
            + "FROM tblContentFiles_E AS f "
            + "JOIN tblContentByEntity_E AS e "
            + "ON f.ContentID=e.ContentID "
            + "WHERE f.Status != 9 And e.EntityTypeId='[type_id]' ";
    /**
     * [IDS] is inserted unquoted and unescaped, so it must already be a valid SQL list. [COMMENT]
     * receives a fully quoted string.
     */
    private static final String UPDATE_COMMENT_FOR_LIST = "UPDATE tblContentFiles_E "
            + "SET Comment = [COMMENT] "
            + "WHERE ContentFileID IN ([IDS]);";

    /**
     * Marks a file viewed for merchandising using the main tables, not _E. It takes the smallest
     * of entity types 4, 5 and 6 that the file's content is linked to, a fixed DateTo of
     * '9999-99-99', and the outlet of the card in edit, or 0 without one. GROUP BY folds several
     * links into one row; a file with no such link inserts nothing.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_MERCHANDISING = "REPLACE INTO tblContentFilesViewed_E "
            + "("
            + "EntityTypeId, "
            + "DateTo, "
            + "Ol_id, "
            + "ContentFileID"
            + ") "
            + "SELECT "
            + "min(e.EntityTypeId),"
            + "'9999-99-99', "
            + "ifnull((SELECT Ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1),0),"
            + "f.ContentFileID "
            + "FROM  tblContentFiles f, tblContentByEntity e "
            + "WHERE f.ContentFileID='[contentFileId]' "
            + "AND f.ContentID=e.ContentID AND e.EntityTypeId IN(4,5,6) "
            + "GROUP BY f.ContentFileID";
    /**
     * Writes a viewed mark straight into the main table. DateTo is date(), the current UTC date as
     * text, except for entity type 7, which stores the julianday of local time, a number.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_IN_MAIN_TABLE = "REPLACE INTO tblContentFilesViewed "
            + "("
            + "EntityTypeId, "
            + "DateTo, "
            + "Ol_id, "
            + "Item_id, "
            + "ContentFileID"
            + ") "
            + "SELECT "
            + "[typeId],"
            + "CASE WHEN [typeId]!=7 THEN date() ELSE julianday('now','localtime') END,"
            + "[Ol_id],"
            + "'[entityId]',"
            + "'[contentFileId]' ";
    /**
     * Marks a product file viewed under entity type 0, dated by the card in edit and tied to its
     * outlet. With no card in edit the SELECT returns no row and nothing is inserted.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_PRODUCT = "REPLACE INTO tblContentFilesViewed_E "
            + "("
            + "EntityTypeId, "
            + "DateTo, "
            + "Ol_id, "
            + "ContentFileID"
            + ") "
            + "SELECT "
            + "0,"
            + "date(OlCardDate),"
            + "Ol_id,"
            + "'[contentFileId]' "
            + "FROM tblOutletCardH WHERE Edit=1 LIMIT 1";
    /**
     * Returns the photo-type names linked to one working file, ordered by PhotoTypeId. The WHERE
     * on the joined table drops types with no link, so the LEFT JOIN acts as an inner join.
     */
    private static final String sGET_PHOTOS_TYPES = "SELECT pt.PhotoTypeName "
            + "FROM tblPhotosTypes pt "
            + "LEFT JOIN tblContentFilesByPhotoType_E cfpt ON pt.PhotoTypeId = cfpt.PhotoTypeId "
            + "WHERE cfpt.ContentFileID = '[ContentFileID]' "
            + "ORDER BY pt.PhotoTypeId";
    /**
     * Removes files from the working set: flags their content not synced, marks the files Status
     * 9, marks 9 on stitched files made from any of them, and drops their photo-type links. The
     * content update runs first and finds ContentIDs through tblContentFiles_E.
     */
    private static final String[] sUNREGISTER_CONTENT_FILE = {
            "UPDATE tblContent_E SET SyncStatus = " + SyncStatusFlag.qrySetNotSynced("SyncStatus")
                    + " WHERE ContentID IN (SELECT ContentID FROM tblContentFiles_E WHERE ContentFileID IN('[contentFileIds]'))",
            "UPDATE tblContentFiles_E "
                    + "SET Status=9 "
                    + "WHERE ContentFileID IN('[contentFileIds]')",
            "UPDATE tblContentFiles_E "
                    + "SET Status=9 "
                    + "WHERE ContentFileID IN('[contentFileIds]')",
            "UPDATE tblContentFiles_E SET Status=9 WHERE ContentFileID IN ( "
                    + "SELECT original.StitchedContentFIleID FROM tblContentFilesStitched original "
                    + "WHERE original.OriginalContentFileID IN ('[contentFileIds]') ) ",
            "DELETE FROM tblContentFilesByPhotoType_E WHERE ContentFileID IN ('[contentFileIds]')"
    };
    /**
     * Marks a survey item's file viewed as entity type 8 through three UNION ALL branches. For a
     * Type 0 questionnaire, date and outlet come from subquery c, which unions the card in edit
     * with the first event session (whose smallest ItemId stands in as Ol_id). The LIMIT 1 there
     * applies to that whole inner union, so c holds at most one row. For Type 1 with no
     * tblVisits_E row, DateTo is the end of the current cycle (cycle 5 in May gives 30 June) and
     * Ol_id is 0. For Type 1 with a visit, BVisitID is stored as Ol_id.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_SURVEY = "REPLACE INTO tblContentFilesViewed_E "
            + "("
            + "EntityTypeId, "
            + "DateTo, "
            + "Ol_id, "
            + "Item_id, "
            + "ContentFileID"
            + ") "
            + "SELECT "
            + "8,"
            + "c.DateTo,"
            + "c.Ol_id,"
            + "di.Item_Id,"
            + "'[contentFileId]' "
            + "FROM "
            + "tblDocumentItems di, "
            + "tblDocumentSections ds, "
            + "tmpResponsesH rh, "
            + "tblQuestionnaireOnVisit q, "
            + "(SELECT date(OlCardDate) DateTo, Ol_id FROM tblOutletCardH WHERE Edit=1"
            + " UNION ALL "
            + "SELECT date(h.BeginDate), min(cast(d.ItemId AS bigint)) "
            + "FROM tblEventExecutionSessionH_E h, tblEventExecutionSessionD_E d "
            + "WHERE h.SessionId=d.SessionId LIMIT 1) c "
            + "WHERE di.Item_Id='[surveyItemId]' AND "
            + "di.Section_Id=ds.Section_Id AND "
            + "ds.Document_Id=q.Document_Id AND "
            + "rh.Document_Id=q.Document_Id AND "
            + "q.Type=0 "
            + "UNION ALL "
            + "SELECT 8,date(CASE q.Cycle "
            + "WHEN 1 THEN julianday('now', 'localtime', 'start of day') "
            + "WHEN 2 THEN julianday('now', 'localtime', 'start of day', 'weekday 0') "
            + "WHEN 3 THEN julianday('now', 'localtime', 'start of day', 'weekday 0', '+7 days') "
            + "WHEN 4 THEN julianday('now', 'localtime', 'start of month', '+1 month','-1 day') "
            + "WHEN 5 THEN julianday('now', 'localtime', 'start of year','+'||cast((strftime('%m', date('now','localtime'))-1)/3*3+3 as text)||' month', '-1 day') "
            + "ELSE q.ValidToDate END) DateTo,0,di.Item_Id,'[contentFileId]' "
            + "FROM tblDocumentItems di, tblDocumentSections ds, tmpResponsesH rh, tblQuestionnaireOnVisit q "
            + "WHERE NOT EXISTS(SELECT 1 FROM tblVisits_E) AND di.Item_Id='[surveyItemId]' AND "
            + "di.Section_Id=ds.Section_Id AND "
            + "ds.Document_Id=q.Document_Id AND "
            + "rh.Document_Id=q.Document_Id AND "
            + "q.Type=1 "
            //for bvisits
            + "UNION ALL "
            + "SELECT 8,v.DateTo,v.BVisitID,di.Item_Id,'[contentFileId]' "
            + "FROM "
            + "(SELECT date(StartTime) DateTo, BVisitID FROM tblVisits_E LIMIT 1) v,"
            + "tblDocumentItems di, "
            + "tblDocumentSections ds, "
            + "tmpResponsesH rh, "
            + "tblQuestionnaireOnVisit q "
            + "WHERE di.Item_Id='[surveyItemId]' AND "
            + "di.Section_Id=ds.Section_Id AND "
            + "ds.Document_Id=q.Document_Id AND "
            + "rh.Document_Id=q.Document_Id AND "
            + "q.Type=1";
    /**
     * Marks a task template's file viewed as entity type 10 with a fixed DateTo. Ol_id is the
     * outlet of the card in edit or, without one, the smallest ItemId of the current event session
     * cast to an integer.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_TASK = "REPLACE INTO tblContentFilesViewed_E "
            + "("
            + "EntityTypeId, "
            + "DateTo, "
            + "Ol_id, "
            + "Item_id, "
            + "ContentFileID"
            + ") "
            + "SELECT "
            + "10,"
            + "'9999-99-99',"
            + "ifnull((SELECT och.Ol_id "
            + "FROM tblOutletCardH och WHERE och.Edit = 1 LIMIT 1), (SELECT min(cast(d.ItemId AS bigint)) " +
            "FROM tblEventExecutionSessionH_E h, tblEventExecutionSessionD_E d " +
            " WHERE h.SessionId=d.SessionId)), "
            + "'[taskTemplateId]',"
            + "'[contentFileId]' ";
    /**
     * Same scheme for visit photos under entity type 11; the [taskTemplateId] placeholder carries
     * the entity id passed to markVisitPhotoAsViewed.
     */
    private static final String sMARK_AS_VIEWED_PHOTO_FOR_VISIT = "REPLACE INTO tblContentFilesViewed_E "
            + "("
            + "EntityTypeId, "
            + "DateTo, "
            + "Item_id, "
            + "ContentFileId, "
            + "Ol_id"
            + ") "
            + "SELECT "
            + "11, "
            + "'9999-99-99', "
            + "'[taskTemplateId]', "
            + "'[contentFileId]', "
            + "ifnull((SELECT och.Ol_id FROM tblOutletCardH och WHERE och.Edit = 1 LIMIT 1), " +
            "(SELECT min(cast(d.ItemId AS bigint)) FROM tblEventExecutionSessionH_E h, tblEventExecutionSessionD_E d " +
            "WHERE h.SessionId=d.SessionId))";
    /**
     * Records an information file as viewed directly in the main table, with entity type 1, a
     * fixed DateTo and Ol_id 0, so the mark persists without a save.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_INFORMATION = "REPLACE INTO tblContentFilesViewed "
            + "("
            + "EntityTypeId, "
            + "DateTo, "
            + "Item_id, "
            + "ContentFileID, "
            + "Ol_id"
            + ") "
            + "VALUES (1, '9999-99-99', '[informationId]', '[contentFileId]', 0)";
    /**
     * Totals the Status 2 files (the status registerContentFile writes) of entity type 31 content
     * linked to responses of the card in edit. It sums three counts: main links with main files,
     * working links with working files, and main links with working files. The response id is the
     * 38 characters of EntityId starting at position 39.
     */
    private static final String sCONTENT_PHOTO_REPORT_COUNT = "WITH qr AS ( "
		+ "SELECT qr.Response_Id Response_Id "
		+ "FROM tblOutletCardH och INNER JOIN tmpQuestionnaireResponse qr ON och.OLCard_Id = qr.Visit_Id "
		+ "WHERE och.Edit = 1 "
		+ ") "
		+ "SELECT sum(contentCount) "
		+ "FROM ( "
		+ "SELECT count(cf.ContentFileID) contentCount "
		+ "FROM qr INNER JOIN tblContentByEntity cbe ON cbe.entityTypeId = 31 AND substr(cbe.EntityId, 39, 38) = qr.Response_Id INNER JOIN tblContentFiles cf ON cf.ContentID = cbe.ContentID "
		+ "WHERE cf.Status = 2 "
		+ "UNION ALL SELECT count(cf.ContentFileID) "
		+ "FROM qr INNER JOIN tblContentByEntity_E cbe ON cbe.entityTypeId = 31 AND substr(cbe.EntityId, 39, 38) = qr.Response_Id INNER JOIN tblContentFiles_E cf ON cf.ContentID = cbe.ContentID "
		+ "WHERE cf.Status = 2 "
		+ "UNION ALL SELECT count(cf.ContentFileID) "
		+ "FROM qr INNER JOIN tblContentByEntity cbe ON cbe.entityTypeId = 31 AND substr(cbe.EntityId, 39, 38) = qr.Response_Id INNER JOIN tblContentFiles_E cf ON cf.ContentID = cbe.ContentID "
		+ "WHERE cf.Status = 2 "
		+ ")";
    /**
     * Moves one working file under another content id; no other row is checked or created.
     */
    private static final String UPDATE_CONTENT_ID = "UPDATE tblContentFiles_E "
            + "SET ContentID = '[ContentID]' "
            + "WHERE ContentFileID = '[ContentFileID]';";
    /**
     * Clears the four working tables, then loads the content of one request, matched by entity
     * type and EntityId, with its files and photo-type links. The plain INSERTs rely on the
     * clearing step having emptied the tables they write.
     */
    private static String[] sINIT_OUTLET_REQUEST_CONTENT = {
            //drop all outlet temporary content
            sDISCARD_CONTENT_FILE_CHANGES[0],
            sDISCARD_CONTENT_FILE_CHANGES[1],
            sDISCARD_CONTENT_FILE_CHANGES[2],
            sDISCARD_CONTENT_FILE_CHANGES[3],
            "INSERT INTO tblContentByEntity_E "
                    + "(ContentID, EntityTypeId, EntityId, Status) "
                    + "SELECT ContentID, EntityTypeId, EntityId, Status "
                    + "FROM tblContentByEntity ce "
                    + "WHERE EntityTypeId = [entity_type_id] AND EntityId = '[request_id]' ",
            "INSERT INTO tblContent_E"
                    + " (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) "
                    + "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus "
                    + "FROM tblContent "
                    + "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            "INSERT INTO tblContentFiles_E"
                    + " (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath) "
                    + "SELECT ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath "
                    + "FROM tblContentFiles "
                    + "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            "INSERT OR IGNORE INTO tblContentFilesByPhotoType_E "
                    + "(ContentFileID, PhotoTypeId) "
                    + "SELECT cfpt.ContentFileID, cfpt.PhotoTypeId "
                    + "FROM tblContentFilesByPhotoType AS cfpt "
                    + "JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cfpt.ContentFileID"
    };
    /**
     * Loads the start and end content of one entity into the working set without clearing first;
     * initVisitImagesContent prepends the clearing statements itself.
     */
    private static String[] sINIT_OUTLET_START_VISIT_CONTENT = {
            "INSERT INTO tblContentByEntity_E "
                    + "(ContentID, EntityTypeId, EntityId, Status) "
                    + "SELECT ContentID, EntityTypeId, EntityId, Status "
                    + "FROM tblContentByEntity ce "
                    + "WHERE EntityTypeId IN ([entity_type_start_id], [entity_type_end_id]) AND EntityId = '[request_id]' ",
            "INSERT INTO tblContent_E"
                    + " (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) "
                    + "SELECT ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus "
                    + "FROM tblContent "
                    + "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            "INSERT INTO tblContentFiles_E"
                    + " (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, PhotoTypeId, ReadyToUse, State, TransferDirection, ContentType, LocalPath) "
                    + "SELECT ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, PhotoTypeId, ReadyToUse, State, TransferDirection, ContentType, LocalPath "
                    + "FROM tblContentFiles "
                    + "WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E)",
            "INSERT OR IGNORE INTO tblContentFilesByPhotoType_E "
                    + "(ContentFileID, PhotoTypeId) "
                    + "SELECT cfpt.ContentFileID, cfpt.PhotoTypeId "
                    + "FROM tblContentFilesByPhotoType AS cfpt "
                    + "JOIN tblContentFiles_E cfe ON cfe.ContentFileID = cfpt.ContentFileID"
    };
    /**
     * Refills the working set with questionnaire content of the card in edit. It copies type 9
     * links, and QuestionnairePhotoReport links whose image-recognition session (SessionId equal
     * to ContentId) does not have ProcessState above 1. The LEFT JOIN leaves irs.SessionId NULL
     * when no such session exists, which is what ISNULL tests. Content and files follow for those
     * two types only; photo-type links are not copied.
     */
    private static String[] sRESTORE_QUASTIONNAIRE_TEMPORARY_CONTENT_REQUESTS = {
            "WITH visitResponses AS ( "
            + "SELECT qr.Response_id FROM tblOutletCardH ch, tblQuestionnaireResponse qr WHERE ch.Edit = 1 AND ch.OlCard_id = qr.Visit_Id "
            + ")"
            + "INSERT OR IGNORE INTO tblContentByEntity_E ( ContentID, EntityTypeId, EntityId, Status) "
            + "SELECT cbe.ContentID, cbe.EntityTypeId, cbe.EntityId, cbe.Status FROM tblContentByEntity cbe "
            + "LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId = cbe.ContentId AND cbe.EntityTypeId = 31 AND irs.ProcessState > 1 "
            + "WHERE ( EntityTypeId = 9 AND substr(EntityId, 39, 38) IN (SELECT Response_id FROM visitResponses )) "
            + "OR ( EntityTypeId = " + ContentTypes.QuestionnairePhotoReport.getValue() + " AND substr(EntityId, 39, 38) IN ( SELECT Response_id FROM visitResponses ) AND irs.SessionId ISNULL) ",
            "INSERT OR IGNORE INTO tblContent_E ( ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus, SyncSessNo ) " +
            "SELECT c.ContentID, c.ContentName, c.Description, c.Status, c.ReadyToUse, c.SyncStatus, c.SyncSessNo FROM tblContent c " +
            "WHERE ContentID IN ( SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId IN (9, " + ContentTypes.QuestionnairePhotoReport.getValue() + "))",
            "INSERT OR IGNORE INTO tblContentFiles_E" +
            " (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, Status, Comment, ReadyToUse, State, PhotoTypeId, TransferDirection, ContentType, LocalPath) " +
            "SELECT cf.ContentFileID, cf.ContentID, cf.ContentFileName, cf.ContentFileUniqueName, cf.Hash, cf.Status, cf.Comment, cf.ReadyToUse, cf.State, cf.PhotoTypeId, cf.TransferDirection, cf.ContentType, cf.LocalPath " +
            "FROM tblContentFiles cf " +
            "WHERE ContentID IN ( SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId IN (9, " + ContentTypes.QuestionnairePhotoReport.getValue() + "))"
    };
    /**
     * Deletes type 9 content of responses of the card in edit from the main tables. Links go last
     * because the file and content deletes find their ContentIDs through tblContentByEntity.
     */
    public static String[] sDELETE_QUASTIONNAIRE_CONTENT_REQUESTS = {
            "DELETE FROM tblContentFiles " +
            "WHERE ContentID IN " +
            "( SELECT cbe.ContentID FROM ( SELECT * FROM tblContentByEntity c WHERE c.EntityTypeId = 9 ) cbe ," +
            " ( SELECT qr.Response_Id ResponseId FROM tblQuestionnaireResponse qr, ( SELECT OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1 ) tt WHERE tt.OLCard_Id = qr.Visit_Id ) ri " +
            "WHERE ri.ResponseId = substr(cbe.EntityId, 39, 38)  );",
            "DELETE FROM tblContent " +
            "WHERE ContentID IN " +
            "( SELECT cbe.ContentID FROM ( SELECT * FROM tblContentByEntity c WHERE c.EntityTypeId = 9 ) cbe ," +
            " ( SELECT qr.Response_Id ResponseId FROM tblQuestionnaireResponse qr, ( SELECT OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1 ) tt WHERE tt.OLCard_Id = qr.Visit_Id ) ri " +
            "WHERE ri.ResponseId = substr(cbe.EntityId, 39, 38)  ); ",
            "DELETE FROM tblContentByEntity " +
            "WHERE EntityId IN " +
            "( SELECT cbe.EntityId FROM ( SELECT * FROM tblContentByEntity c WHERE c.EntityTypeId = 9 ) cbe ," +
            " ( SELECT qr.Response_Id ResponseId FROM tblQuestionnaireResponse qr, ( SELECT OLCard_Id FROM tblOutletCardH ch WHERE ch.Edit = 1 ) tt WHERE tt.OLCard_Id = qr.Visit_Id ) ri " +
            "WHERE ri.ResponseId = substr(cbe.EntityId, 39, 38)  ); "
    };

    /**
     * Deletes one request's content from the main tables, links last for the same reason.
     * Comparing with = against a subquery uses the first ContentID it returns.
     */
    private static String[] sDELETE_OUTLET_REQUEST_CONTENT = {
            "DELETE FROM tblContent WHERE ContentID = (SELECT ContentID FROM tblContentByEntity WHERE EntityTypeId = [entity_type_id] AND EntityId = '[request_id]') ",
            "DELETE FROM tblContentFiles WHERE ContentID = (SELECT ContentID FROM tblContentByEntity WHERE EntityTypeId = [entity_type_id] AND EntityId = '[request_id]') ",
            "DELETE FROM tblContentByEntity WHERE EntityTypeId = [entity_type_id] AND EntityId = '[request_id]' "
    };

    /**
     * Loads into the working set without first clearing what is already there.
     */
    public static void initWorkingSet() {
        initWorkingSet(false);
    }

    /**
     * Opens a transaction only when none is active, so the copy and the rekeying in body() commit
     * or roll back together, or join the caller's transaction.
     */
    public static void initWorkingSet(boolean startEdit) {
        if (!MainDbProvider.inTransaction()) {
            MainDbProvider.runInTransaction(() -> body(startEdit));
        } else {
            body(startEdit);
        }
    }

    /**
     * Loads the working set, gives copied questionnaire content fresh ids, clears leftover viewed
     * marks, and then notifies observers of the working tables.
     */
    private static void body(boolean startEdit) {
        // With startEdit the whole array runs; otherwise copyOfRange(…, 4, …) skips the four
        // DELETEs. In the response-copy branch the date window per Cycle is: 1, today; 2, Monday
        // to Sunday of this week (Wednesday the 10th minus 7 is the 3rd, next Sunday the 7th, plus
        // one gives Monday the 8th, ending Sunday the 14th); 3, Monday of last week to this
        // Sunday; 4, this month; 5, this quarter (in May, (5-1)/3*3 = 3 months after the start of
        // year gives 1 April to 30 June); otherwise ValidFromDate to ValidToDate.
        if (startEdit)
            MainDbProvider.execBlock(sSTART_EDIT_CONTENT_FILES);
        else
            MainDbProvider.execBlock(Arrays.copyOfRange(sSTART_EDIT_CONTENT_FILES,
                    4, sSTART_EDIT_CONTENT_FILES.length));
        // Rekeys each flagged row. For example, rows (A,f1), (A,f2), (B,f3) arrive in that order:
        // A gets one new ContentID X, f1 and f2 both move to X under new file ids, and B then gets
        // its own Y. Try-with-resources closes the cursor even if an update throws.
        try (Cursor cursor = MainDbProvider.query(sGET_INVALID_IDS_QUERY)) {
            if (cursor.moveToFirst()) {
                String previousContentId = "";
                String newContentId = "";
                do {
                    String oldContentId = cursor.getString(0);
                    String oldContentFileId = cursor.getString(1);

                    //if this content we haven't processed yet, create a new value for it
                    if (!oldContentId.equals(previousContentId)) {
                        previousContentId = oldContentId;
                        newContentId = Commons.makeNewGuidForDB();
                        // The content and its links are rekeyed once per group. The file update
                        // below matches by file id, so it does not depend on whether this step
                        // already ran.
                        for (String query : sREPLACE_CONTENT_ID) {
                            // Old ids come from the database and are escaped because they sit
                            // inside quotes; ids from Commons.makeNewGuidForDB are inserted as
                            // they are.
                            query = query.replace("[oldContentId]", escapeSqlLiteral(oldContentId));
                            query = query.replace("[newContentId]", newContentId);
                            MainDbProvider.execSQL(query);
                        }
                    }

                    //set the new id to the content
                    String query = sREPLACE_CONTENT_FILES_ID;
                    query = query.replace("[oldContentId]", escapeSqlLiteral(oldContentId));
                    query = query.replace("[newContentId]", newContentId);
                    query = query.replace("[oldContentFileId]", escapeSqlLiteral(oldContentFileId));
                    // Each file gets its own new id, even when it shares content with the previous
                    // row.
                    query = query.replace("[newContentFileId]", Commons.makeNewGuidForDB());
                    MainDbProvider.execSQL(query);
                } while (cursor.moveToNext());
            }
        }

        // Clears viewed marks in both _E and _B only after the load and rekeying have finished.
        MainDbProvider.execBlock(sDROP_TEMP_VIEWED_INFO_DATA);
        Notifier.fireEvents(NOTIFY_TEMP);
    }

    /**
     * Loads one task's content and completion row. Ids are escaped, Ol_id is inserted as a number
     * that defaults to 0, and persist chooses the saved completion table over the working one.
     * Statements without a placeholder pass through unchanged.
     */
    public static void initSpecialContent(DataBridge dataBridge, boolean persist) {
        String[] init = new String[sINIT_SPECIAL_CONTENT.length];
        for (int i = 0; i < init.length; i++) {
            init[i] = sINIT_SPECIAL_CONTENT[i]
                    .replace("[taskId]", escapeSqlLiteral(dataBridge.getString("taskId", "")))
                    .replace("[taskTemplateId]", escapeSqlLiteral(dataBridge.getString("taskTemplateId", "")))
                    .replace("[Ol_id]", String.valueOf(dataBridge.getLong("Ol_id", 0L)));
            init[i] = init[i].replace("[insertTable]",
                    persist ? "tblOutletTaskCompletion" : "tblOutletTaskCompletion_E");
        }
        MainDbProvider.execBlock(init);
        Notifier.fireEvents(NOTIFY_TEMP);
    }

    /**
     * Copies facing-place content from the h tables and the main tables into the working set, then
     * deletes the parked h rows. The copy must come first, because the delete removes its source.
     */
    public static void initFpContent() {
        MainDbProvider.execBlock(sINIT_FP_REQUEST_CONTENT);
        MainDbProvider.execBlock(sDISCARD_FP_CONTENT_CHANGES);
    }

    /**
     * Re-adds questionnaire and photo-report content of the card in edit to the working set
     * without clearing it; INSERT OR IGNORE leaves rows already in _E as they are.
     */
    public static void restoreTemporaryQuestionnaireContent() {
        MainDbProvider.execBlock(sRESTORE_QUASTIONNAIRE_TEMPORARY_CONTENT_REQUESTS);
    }

    /**
     * Reloads the working set with one OutletImages request's content, like
     * initOutletRequestContent with the type fixed.
     */
    public static void initOutletImagesContent(String requestId) {
        String[] init = new String[sINIT_OUTLET_REQUEST_CONTENT.length];
        for (int i = 0; i < init.length; i++) {
            init[i] = sINIT_OUTLET_REQUEST_CONTENT[i]
                    .replace("[entity_type_id]", String.valueOf(ContentTypes.OutletImages.getValue()))
                    .replace("[request_id]", escapeSqlLiteral(requestId));

        }
        MainDbProvider.execBlock(init);
    }

    /**
     * Clears the working tables and loads the VisitStart and VisitEnd content of one entity.
     */
    public static void initVisitImagesContent(String requestId) {
        List<String> execList = new ArrayList<>();
        // sINIT_OUTLET_START_VISIT_CONTENT has four statements, so subList takes the first four
        // discard statements, which clear the _E tables. Changing either array's length changes
        // which tables get cleared.
        execList.addAll(Arrays.asList(sDISCARD_CONTENT_FILE_CHANGES).subList(0, sINIT_OUTLET_START_VISIT_CONTENT.length));
        for (String query : sINIT_OUTLET_START_VISIT_CONTENT) {
            query = query.replace("[entity_type_start_id]", String.valueOf(ContentTypes.VisitStart.getValue()));
            query = query.replace("[entity_type_end_id]", String.valueOf(ContentTypes.VisitEnd.getValue()));
            query = query.replace("[request_id]", escapeSqlLiteral(requestId));

            execList.add(query);
        }
        MainDbProvider.execBlock(execList.toArray(new String[0]));
    }

    /**
     * Reloads the working set with the content linked to one entity type and request id; the
     * template array clears the four working tables itself.
     */
    public static void initOutletRequestContent(int entityTypeId, String requestId) {
        String[] init = new String[sINIT_OUTLET_REQUEST_CONTENT.length];
        for (int i = 0; i < init.length; i++) {
            init[i] = sINIT_OUTLET_REQUEST_CONTENT[i]
                    .replace("[entity_type_id]", String.valueOf(entityTypeId))
                    .replace("[request_id]", escapeSqlLiteral(requestId));

        }
        MainDbProvider.execBlock(init);
    }

    /**
     * Removes one request's content, files and links directly from the main tables, bypassing the
     * working set, and fires no Notifier events.
     */
    public static void deleteOutletRequestContent(int entityTypeId, String request_id) {
        String[] delete = new String[sDELETE_OUTLET_REQUEST_CONTENT.length];

        for (int i = 0; i < delete.length; i++) {
            delete[i] = sDELETE_OUTLET_REQUEST_CONTENT[i]
                    .replace("[entity_type_id]", String.valueOf(entityTypeId))
                    .replace("[request_id]", escapeSqlLiteral(request_id));
        }

        MainDbProvider.execBlock(delete);
    }

    /**
     * Merges the working set into the main tables, in its own transaction unless one is already
     * open, so a failing statement rolls back the whole merge.
     */
    public static void saveWorkingSet(final Long visitId) {
        if (!MainDbProvider.inTransaction()) {
            MainDbProvider.runInTransaction(() -> saveWorkingSetBody(visitId));
        } else {
            saveWorkingSetBody(visitId);
        }
    }

    private static void saveWorkingSetBody(final Long visitId) {
        ArrayList<String> queries = getSaveQueries(visitId);
        MainDbProvider.execBlock(queries.toArray(new String[queries.size()]));
        // All observers are told only after the whole script has run.
        Notifier.fireEvents(NOTIFY_ALL);
    }

    /**
     * Builds the ordered save script without running it, so ContentController can place it inside
     * a larger save. A null visitId skips clearing merchandising viewed marks. The script prunes
     * empty content, moves viewed marks, merges the working set, then may clear the working tables
     * and image-recognition leftovers.
     */
    public static ArrayList<String> getSaveQueries(final Long visitId) {
        final ArrayList<String> queries = new ArrayList<>();

        // Pruning runs first, so links and content that no file refers to are gone from _E and _B
        // before the merge reads them.
        queries.addAll(Arrays.asList(sDROP_EMPTY_CONTENT));

        //update viewed list
        queries.add("REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) "
                + "SELECT EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID "
                + "FROM tblContentFilesViewed_E");
        // Both viewed tables are emptied right after the copy so the same marks are not copied
        // again by a later save.
        queries.add(sDROP_TEMP_VIEWED_INFO_DATA[0]);
        queries.add(sDROP_TEMP_VIEWED_INFO_DATA[1]);
        // Runs after the copy above, so merchandising marks just copied for that visit's outlet
        // are deleted too. For example, visitId 42 turns the condition into OlCard_id=42.
        if (visitId != null) {
            queries.add(sDELETE_VIEWED_INFO_FOR_MERCHANDISING_DATA.replace("[visitId]",
                    Long.toString(visitId)));
        }

        // In the first two deletes the NOT EXISTS is not tied to the outer row. It is true only
        // when no row of tblContentFiles_E has a Status other than 9, so that branch removes
        // content only when every working file is marked removed. The file copy skips State 0
        // rows. It also skips removed files of content whose working SyncStatus is 9, unless the
        // DenyAccessToEditSavedVisits option is 1 and the content is linked to entity type 9, 17
        // or 18.
        queries.addAll(Arrays.asList(sSAVE_CONTENT_FILE_CHANGES));

        // Asks another module whether a supervisor session is still open. The working tables are
        // cleared only when a response arrives saying there is none; with no responder, or with an
        // open session, they keep their rows after the merge.
        final ModuleRequest hasUnfinishedSessionRequest
                = new ModuleRequest("SalesWorks.Supervisor.hasUnfinishedSession");
        ModuleManager.getInstance().sendRequest(hasUnfinishedSessionRequest);
        if (hasUnfinishedSessionRequest.hasResponse()
                && !hasUnfinishedSessionRequest.getBoolean("hasSession")) {
            queries.addAll(Arrays.asList(
                    sDISCARD_CONTENT_FILE_CHANGES[0],
                    sDISCARD_CONTENT_FILE_CHANGES[1],
                    sDISCARD_CONTENT_FILE_CHANGES[2],
                    sDISCARD_CONTENT_FILE_CHANGES[3]
            ));
        }

        // With external image recognition enabled, adds cleanup of empty photo-report sessions,
        // and with the mobile IR app also its image and result cleanup; these run after the merge.
        if (UserPrefs.getObj().USE_EXTERNAL_IMAGE_RECOGNITION.get()) {
            queries.addAll(new ArrayList<>(Arrays.asList(
                    DbPhotoReportContentHelper.getCleanEmptySessionsQuery())));
            if (IrAppHelper.useIrMobileApp()) {
                queries.add(DbIrApp.getCleanContentFileImagesQuery());
                queries.addAll(Arrays.asList(DbIrApp.getCleanImgRecognitionResultsQueries()));
            }
        }

        return queries;
    }

    /**
     * Ends an edit as cancelled and clears the working tables.
     */
    public static void cancelWorkingSet() {
        cancelWorkingSet(true);
    }

    /**
     * Unlike saveWorkingSet, this opens no transaction and fires no Notifier events.
     */
    public static void cancelWorkingSet(boolean isEditing) {
        ArrayList<String> queries = getCancelQueries(isEditing);
        MainDbProvider.execBlock(queries.toArray(new String[queries.size()]));
    }

    /**
     * Empties viewed marks and the four working tables. It neither parks facing-place content in
     * the h tables nor adds the image-recognition cleanup that getCancelQueries does.
     */
    public static void cancelWorkingCacheTables() {
        ArrayList<String> queries = new ArrayList<>();
        //clear all tables
        queries.add(sDROP_TEMP_VIEWED_INFO_DATA[0]);
        queries.add(sDROP_TEMP_VIEWED_INFO_DATA[1]);
        queries.add(sDISCARD_CONTENT_FILE_CHANGES[0]);
        queries.add(sDISCARD_CONTENT_FILE_CHANGES[1]);
        queries.add(sDISCARD_CONTENT_FILE_CHANGES[2]);
        queries.add(sDISCARD_CONTENT_FILE_CHANGES[3]);
        MainDbProvider.execBlock(queries.toArray(new String[queries.size()]));
    }

    /**
     * Empties all seven working and backup tables, the _B snapshot included, but leaves viewed
     * marks alone.
     */
    public static void cleanTmpContent() {
        MainDbProvider.execBlock(sDISCARD_CONTENT_FILE_CHANGES);
    }


    /**
     * Cancel script for ContentController, treating the set as being edited.
     */
    public static ArrayList<String> getCancelQueries() {
        return getCancelQueries(true);
    }

    /**
     * Builds the cancel script. Merchandising viewed marks (types 4, 5 and 6) are kept in the main
     * table even on cancel, and every other working mark is dropped. Facing-place content is
     * parked in the h tables before any clearing, so initFpContent can bring it back. With
     * isEditing false the working tables keep their rows.
     */
    public static ArrayList<String> getCancelQueries(boolean isEditing) {
        ArrayList<String> queries = new ArrayList<>();

        //update viewed list
        queries.add("REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID) "
                + "SELECT EntityTypeId, DateTo, Ol_id, Item_id, ContentFileID "
                + "FROM tblContentFilesViewed_E WHERE EntityTypeId IN(4,5,6)");
        queries.add(sDROP_TEMP_VIEWED_INFO_DATA[0]);
        queries.add(sDROP_TEMP_VIEWED_INFO_DATA[1]);

        //update content list
        //backup current data
        queries.add(sBACKUP_CONTENT_FILE_CHANGES[0]);
        queries.add(sBACKUP_CONTENT_FILE_CHANGES[1]);
        queries.add(sBACKUP_CONTENT_FILE_CHANGES[2]);
        if (isEditing) {
            //clear all tables
            queries.add(sDISCARD_CONTENT_FILE_CHANGES[0]);
            queries.add(sDISCARD_CONTENT_FILE_CHANGES[1]);
            queries.add(sDISCARD_CONTENT_FILE_CHANGES[2]);
            queries.add(sDISCARD_CONTENT_FILE_CHANGES[3]);
            // Image-recognition cleanup is added only together with clearing the working tables.
            if (IrAppHelper.useIrMobileApp()) {
                queries.add(DbIrApp.getCleanContentFileImagesQuery());
                queries.addAll(Arrays.asList(DbIrApp.getCleanImgRecognitionResultsQueries()));
            }
        }
        return queries;
    }

    /**
     * Takes a _B snapshot of the working set, replacing any earlier snapshot.
     */
    public static void backupWorkingSet() {
        MainDbProvider.execBlock(sBACKUP_WORKING_SET);
    }

    /**
     * Puts the _B snapshot back into the working tables; photo-type links are not part of it.
     */
    public static void restoreWorkingSet() {
        MainDbProvider.execBlock(sRESTORE_WORKING_SET);
    }

    /**
     * @param typeId        ContentTypes
     * @param entityId      id of the entity the file belongs to;
     *                      not used for products and merchandising content
     * @param contentFileId id of the viewed file
     */
    public static void markContentFileAsViewed(ContentTypes typeId, String entityId, String contentFileId) {
        // Chooses the viewed-mark query by content type. A null typeId makes the switch throw
        // NullPointerException; several types record nothing; a type not listed throws
        // IllegalArgumentException. Product, merchandising, survey, task and visit marks go to
        // tblContentFilesViewed_E and reach the main table when a save copies them (merchandising
        // marks on cancel too). Information and outlet-request marks go to tblContentFilesViewed
        // at once.
        switch (typeId) {
            case Products:
                markProductContentAsViewed(contentFileId);
                break;
            case FacingPlaces:
            case GeneralFacingPlaces:
            case MerchStandards:
                markMerchandisingContentAsViewed(contentFileId);
                break;
            case Information:
                markInformationContentAsViewed(entityId, contentFileId);

                // Fired after the mark is stored, so listeners see it already recorded.
                final ModuleEvent usedEvent = new ModuleEvent("SalesWorks.Mobile.MarkInformationViewed");
                ModuleManager.getInstance().notifyEvent(usedEvent);
                break;
            case CdbContent:
                markSurveyContentAsViewed(entityId, contentFileId);
                break;
            case OutletTaskContent:
                markTaskContentAsViewed(entityId, contentFileId);
                break;
            case QuestionnairePhotoReport:
                break;
            case EventVisit:
                markVisitPhotoAsViewed(entityId, contentFileId);
                break;
            case MdbContent:
                break;
            case ApplicationOutletCreate:
            case ApplicationOutletEdit:
            case ApplicationOutletDeActivation:
                markOutletRequestContentAsViewed(entityId, contentFileId);
                break;
            case PromoContent:
                break;
            case OutletTaskCompletionContent:
                break;
            case OutletImages:
                break;
            case VisitStart:
                break;
            case VisitEnd:
                break;
            default:
                throw new IllegalArgumentException("Unsupported type of entity: " + typeId.toString());
        }
    }

    /**
     * When isTask is true, the mark goes straight to the main table with the caller's outlet id.
     * Otherwise ContentTypes.fromInt turns the number into an enum for the type dispatch.
     */
    public static void correctedMarkContentFileAsViewed(int typeId, String entityId,
                                                        String contentFileId, long olId, boolean isTask) {

        if (isTask)
            markContentFileInMainTable(typeId, entityId, contentFileId, olId);
        else
            markContentFileAsViewed(ContentTypes.fromInt(typeId), entityId, contentFileId);
    }

    /**
     * @param typeId entity type id
     * @return 1 if the working set has not deleted content of this type, 0 otherwise
     */
    public static int getContentCountByType(int typeId) {
        return MainDbProvider.queryForInt(sCONTENT_COUNT_BY_TYPE.replace("[type_id]", String.valueOf(typeId)));
    }

    /**
     * Counts photo-report files of the visit in edit across saved and working tables.
     */
    public static int getPhotoReportContentCount() {
        return MainDbProvider.queryForInt(sCONTENT_PHOTO_REPORT_COUNT);
    }

    /**
     * Adds a new file to the working set and flags its content not synced; the content must
     * already have a tblContent_E row for the flag to change anything.
     */
    public static void registerContentFile(ContentFileModel content) {
        String[] prepared = new String[sREGISTER_CONTENT_FILE.length];
        for (int i = 0; i < prepared.length; i++) {
            // Every value except state is escaped because the template wraps it in quotes. A null
            // id, name, unique name, hash or local path throws NullPointerException in
            // escapeSqlLiteral, while a null contentType becomes an empty string.
            prepared[i] = sREGISTER_CONTENT_FILE[i].replace("[newContentFileId]", escapeSqlLiteral(content.contentFileId));
            prepared[i] = prepared[i].replace("[contentId]", escapeSqlLiteral(content.contentId));
            prepared[i] = prepared[i].replace("[state]", Integer.toString(content.state));
            prepared[i] = prepared[i].replace("[name]", escapeSqlLiteral(content.name));
            prepared[i] = prepared[i].replace("[uniqueName]", escapeSqlLiteral(content.uniqueName));
            prepared[i] = prepared[i].replace("[hash]", escapeSqlLiteral(content.hash));
            prepared[i] = prepared[i].replace("[contentType]", content.contentType == null ? "" : escapeSqlLiteral(content.contentType));
            prepared[i] = prepared[i].replace("[localPath]", escapeSqlLiteral(content.localPath));
        }
        MainDbProvider.execBlock(prepared);
        // Only working-table observers are told.
        Notifier.fireEvents(NOTIFY_TEMP);
    }

    /**
     * Marks the listed files removed in the working set; ids a and b become a','b, giving
     * IN('a','b'). Only viewed-state observers are notified.
     */
    public static void unregisterContentFiles(List<String> contentFileId) {
        String[] idList = new String[sUNREGISTER_CONTENT_FILE.length];
        String joinedIds = joinSqlLiterals(contentFileId);
        for (int i = 0; i < sUNREGISTER_CONTENT_FILE.length; i++) {
            idList[i] = sUNREGISTER_CONTENT_FILE[i]
                    .replace("[contentFileIds]", joinedIds);
        }
        MainDbProvider.execBlock(idList);
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    /**
     * Marks the listed files removed in the main table, then drops them from the working set; no
     * Notifier events are fired.
     */
    public static void unregisterContentFilesPermanent(List<String> contentFileId) {
        String joinedIds = joinSqlLiterals(contentFileId);
        MainDbProvider.execSQL(sUNREGISTER_CONTENT_FILE_PERMANENT
                .replace("[contentFileIds]", joinedIds));
        MainDbProvider.execSQL(sDELETE_CONTENT_FILE
                .replace("[contentFileIds]", joinedIds));
    }

    /**
     * Drops the listed files from the working set only; main-table rows and photo-type links stay.
     */
    public static void deleteContentFiles(List<String> contentFileId) {
        String joinedIds = joinSqlLiterals(contentFileId);
        MainDbProvider.execSQL(sDELETE_CONTENT_FILE.replace("[contentFileIds]", joinedIds));
    }

    /**
     * Needs no entity id; the query finds the file's merchandising entity types itself.
     */
    private static void markMerchandisingContentAsViewed(String contentFileId) {
        String query = sMARK_AS_VIEWED_CONTENT_FILE_FOR_MERCHANDISING.replace("[contentFileId]",
                escapeSqlLiteral(contentFileId));
        MainDbProvider.execSQL(query);
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    /**
     * Outlet and date come from the card in edit; without one nothing is stored.
     */
    private static void markProductContentAsViewed(String contentFileId) {
        String query = sMARK_AS_VIEWED_CONTENT_FILE_FOR_PRODUCT.replace("[contentFileId]",
                escapeSqlLiteral(contentFileId));
        MainDbProvider.execSQL(query);
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    /**
     * Stores the information id as Item_id in the main table.
     */
    private static void markInformationContentAsViewed(String itemId, String contentFileId) {
        String query = sMARK_AS_VIEWED_CONTENT_FILE_FOR_INFORMATION.replace("[informationId]",
                escapeSqlLiteral(itemId)).replace("[contentFileId]", escapeSqlLiteral(contentFileId));
        MainDbProvider.execSQL(query);
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    /**
     * itemId is the survey item; the query resolves its questionnaire, period and outlet.
     */
    private static void markSurveyContentAsViewed(String itemId, String contentFileId) {
        String query = sMARK_AS_VIEWED_CONTENT_FILE_FOR_SURVEY.replace("[surveyItemId]", escapeSqlLiteral(itemId))
                .replace("[contentFileId]", escapeSqlLiteral(contentFileId));
        MainDbProvider.execSQL(query);
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    /**
     * itemId is stored as Item_id under entity type 10.
     */
    private static void markTaskContentAsViewed(String itemId, String contentFileId) {
        String query = sMARK_AS_VIEWED_CONTENT_FILE_FOR_TASK.replace("[taskTemplateId]",
                escapeSqlLiteral(itemId)).replace("[contentFileId]", escapeSqlLiteral(contentFileId));
        MainDbProvider.execSQL(query);
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    /**
     * itemId is stored as Item_id under entity type 11.
     */
    private static void markVisitPhotoAsViewed(String itemId, String contentFileId) {
        String query = sMARK_AS_VIEWED_PHOTO_FOR_VISIT.replace("[taskTemplateId]",
                escapeSqlLiteral(itemId)).replace("[contentFileId]", escapeSqlLiteral(contentFileId));
        MainDbProvider.execSQL(query);
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    /**
     * Outlet-request marks share entity type 1 and Ol_id 0 with information marks; only Item_id
     * tells them apart.
     */
    private static void markOutletRequestContentAsViewed(String itemId, String contentFileId) {
        String query = sMARK_AS_VIEWED_CONTENT_FILE_FOR_OUTLET_REQUEST.replace("[requestId]",
                escapeSqlLiteral(itemId)).replace("[contentFileId]", escapeSqlLiteral(contentFileId));
        MainDbProvider.execSQL(query);
        Notifier.fireEvents(NOTIFY_VIEW_STATE_TEMP);
    }

    /**
     * Written straight to the main table with the request id as Item_id.
     */
    private static final String sMARK_AS_VIEWED_CONTENT_FILE_FOR_OUTLET_REQUEST = "REPLACE INTO tblContentFilesViewed "
            + "("
            + "EntityTypeId, "
            + "DateTo, "
            + "Item_id, "
            + "ContentFileID, "
            + "Ol_id"
            + ") "
            + "VALUES (1, '9999-99-99', '[requestId]', '[contentFileId]', 0)";

    /**
     * Writes one viewed mark into the main table with a caller-supplied type and outlet, then
     * notifies all observers because a main table changed.
     */
    public static void markContentFileInMainTable(int typeId, String entityId,
                                                  String contentFileId, long ol_id) {
        MainDbProvider.execSQL(sMARK_AS_VIEWED_CONTENT_FILE_IN_MAIN_TABLE
                .replace("[typeId]", String.valueOf(typeId))
                .replace("[entityId]", escapeSqlLiteral(entityId))
                .replace("[contentFileId]", escapeSqlLiteral(contentFileId))
                .replace("[Ol_id]", String.valueOf(ol_id)));
        Notifier.fireEvents(NOTIFY_ALL);
    }

    /**
     * True when at least one photo type is defined.
     */
    public static boolean isTypeAvailable() {
        return MainDbProvider.hasRows("SELECT 1 FROM tblPhotosTypes");
    }

    /**
     * comment is escaped and quoted by DatabaseUtils.sqlEscapeString. commentIds is inserted as
     * is, so it must already be a quoted, comma-separated list such as 'a','b'.
     */
    public static void updateComment(String comment, String commentIds) {
        String query = UPDATE_COMMENT_FOR_LIST
                .replace("[IDS]", commentIds)
                .replace("[COMMENT]", DatabaseUtils.sqlEscapeString(comment));

        MainDbProvider.execSQL(query);
    }

    /**
     * Moves one working file under newContentId; both ids are escaped for their quoted places.
     */
    public static void updateContentId(String contentFileId, String newContentId) {
        MainDbProvider.execSQL(UPDATE_CONTENT_ID.replace("[ContentID]", escapeSqlLiteral(newContentId))
                .replace("[ContentFileID]", escapeSqlLiteral(contentFileId)));
    }

    /**
     * Each row's first column becomes one list entry, in PhotoTypeId order.
     */
    public static List<String> getPhotosTypes(String contentFileId) {
        String query = sGET_PHOTOS_TYPES.replace("[ContentFileID]", escapeSqlLiteral(contentFileId));
        return MainDbProvider.queryForList((cursor) -> cursor.getString(0), query);
    }

    /**
     * Doubles single quotes so a value can sit inside a SQL string literal, e.g. it's becomes
     * it''s. It adds no outer quotes; the templates supply them. A null value throws
     * NullPointerException.
     */
    private static String escapeSqlLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Escapes each id and joins them with ',' so the template's own outer quotes complete the
     * list; x and y'z give x','y''z and then IN('x','y''z'). Null entries are passed to
     * TextUtils.join unescaped.
     */
    private static String joinSqlLiterals(List<String> values) {
        List<String> escaped = new ArrayList<>(values.size());
        for (String value : values) {
            escaped.add(value == null ? null : escapeSqlLiteral(value));
        }
        return TextUtils.join("','", escaped);
    }

    /**
     * Lets the controller framework include content in its own save or cancel. It returns the
     * scripts without running them, ignores contentValues, saves with no visit id and cancels as
     * editing.
     */
    public static class ContentController extends AbsCommonController {
        @Override
        public List<String> getSQLtoSave(ContentValues contentValues) {
            return DbContentFiles.getSaveQueries(null);
        }

        @Override
        public List<String> getSQLtoCancel(ContentValues contentValues) {
            return DbContentFiles.getCancelQueries();
        }
    }
}
