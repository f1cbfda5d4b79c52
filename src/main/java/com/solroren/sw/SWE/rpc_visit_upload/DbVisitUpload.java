/*
 * Holds the SQL behind visit uploading and runs it through MainDbProvider's static helpers. Upload
 * requests live in the visitSync table. Each edited visit (tblOutletCardH.Edit=1) gets a row with
 * status 0 and an XML requestBody built entirely inside SQLite. createNewRequest first merges
 * staged content rows from the _E tables into the global content tables, then trims visitSync and
 * inserts the new rows, both inside one transaction. The other methods read visitSync back:
 * whether a visit already has a request, how long to wait before the first upload, and the newest
 * unsent request.
 */
package com.solroren.sw.SWE.rpc_visit_upload;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import javax.annotation.Nullable;

public class DbVisitUpload {

    private DbVisitUpload() {
        // prevent direct instantiation
    }

    /**
     * Yields a row as soon as any staged content link has entity type 9, 17 or 18; the same three
     * types filter every content statement below.
     */
    private static final String SQL_HAS_CONTENT_TO_SYNC =
            "SELECT 1 FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18) LIMIT 1";

    /**
     * Clears SyncStatus only in the global tblContent, for content linked by staged rows of those
     * types; the staged tables are untouched, and hasContentToSync checks only that links exist,
     * so its answer does not change after this runs.
     */
    private static final String SQL_MARK_CONTENT_AS_SYNCED =
            "UPDATE tblContent SET SyncStatus=0 WHERE ContentID IN(SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18))";

    /**
     * Run in array order. The first three statements set Status=9 on staged content, links and
     * photo-type rows whose content (or, for photo types, whose file) has no staged file with
     * Status=2. The rest copy staged rows into the global tables with REPLACE, overwriting rows
     * that clash on a unique key. Files and content are copied only when the staged status differs
     * from the global one, with a missing global row counting as -1: a staged file with Status 2
     * and no global row is copied, one whose global row already has Status 2 is skipped.
     */
    private static final String[] SQL_PREPARE_CONTENT = new String[] {
            // merge loaded uncompleted content transmission states into global state tables
            "UPDATE tblContent_E SET Status=9 WHERE ContentID NOT IN(SELECT ContentID FROM tblContentFiles_E WHERE Status=2)",
            "UPDATE tblContentByEntity_E SET Status=9 WHERE ContentID NOT IN(SELECT ContentID FROM tblContentFiles_E WHERE Status=2)",
            "UPDATE tblContentFilesByPhotoType_E SET Status=9 WHERE ContentFileID NOT IN(SELECT ContentFileID FROM tblContentFiles_E WHERE Status=2)",
            "REPLACE INTO tblContentFiles (ContentFileID, ContentID, ContentFileName, ContentFileUniqueName, Hash, PhotoTypeId, Status, Comment, ReadyToUse, State, TransferDirection, ContentType, LocalPath, Activity_Id) SELECT t.ContentFileID, t.ContentID, t.ContentFileName, t.ContentFileUniqueName, t.Hash, t.PhotoTypeId, t.Status, t.Comment, t.ReadyToUse, t.State, t.TransferDirection, t.ContentType, t.LocalPath, t.Activity_Id FROM tblContentFiles_E t LEFT JOIN tblContentFiles p ON t.ContentFileID=p.ContentFileID WHERE t.ContentID IN(SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18)) AND t.Status!=ifnull(p.Status,-1)",
            "REPLACE INTO tblContentFilesByPhotoType(ContentFileID, PhotoTypeId, Status) SELECT ContentFileID, PhotoTypeId, Status FROM tblContentFilesByPhotoType_E WHERE ContentFileID IN(SELECT f.ContentFileID FROM tblContentFiles_E f, tblContentByEntity_E e WHERE f.ContentID=e.ContentID AND e.EntityTypeId IN(9,17,18))",
            "REPLACE INTO tblContentByEntity (ContentID, EntityTypeId, EntityId, Status) SELECT ContentID, EntityTypeId, EntityId, Status FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18)",
            "REPLACE INTO tblContent (ContentID, ContentName, Description, Status, ReadyToUse, SyncStatus) SELECT t.ContentID, t.ContentName, t.Description, t.Status, t.ReadyToUse, t.SyncStatus FROM tblContent_E t LEFT JOIN tblContent p ON t.ContentID=p.ContentID WHERE t.ContentID IN(SELECT ContentID FROM tblContentByEntity_E WHERE EntityTypeId IN(9,17,18)) AND t.Status!=ifnull(p.Status,-1)",
    };

    /**
     * Index 0 trims the queue before index 1 inserts: with max rowid 2500 it deletes rowids below
     * 500, keeping 2001 rows. Index 1 inserts one status-0 row per visit with Edit=1. The body
     * opens with the card element and, when a GPS row exists, gps. Optional fields are wrapped in
     * ifnull because concatenating NULL yields NULL, so a NULL value drops just that element. When
     * [shortMode] is 1 the CASE appends nothing. Otherwise it appends distribution and facing rows
     * with Edit=1 (facing only where IsPresent plus Price exceeds zero), then the survey, content
     * and pos sections.
     */
    private static final String[] SQL_CREATE_NEW_REQUEST = new String[] {
            // keep only the most recent 2000 requests
            "DELETE FROM visitSync WHERE rowid<(SELECT max(rowid)-2000 FROM visitSync)",

            // add new upload request
            "INSERT INTO visitSync (OlCard_id, status, requestBody) SELECT gv.OlCard_Id, 0, (SELECT '<visit><card><OlCard_id>'||v.OlCard_id||'</OlCard_id><Ol_id>'||v.Ol_id||'</Ol_id><OlCardDate>'||datetime(v.OlCardDate)||'</OlCardDate><BeginTime>'||datetime(v.BeginTime)||'</BeginTime><EndTime>'||datetime(v.EndTime)||'</EndTime><Inaccessible>'||v.Inaccessible||'</Inaccessible>'||ifnull('<Reason_id>'||v.Reason_id||'</Reason_id>', '')||'<DistributionCaptureMode>'||v.DistributionCaptureMode||'</DistributionCaptureMode>'||ifnull('<Comments>'||v.Comments||'</Comments>', '')||ifnull('<CommentsDestination>'||v.CommentsDestination||'</CommentsDestination>', '')||ifnull('<Route_Id>'||v.Route_Id||'</Route_Id>', '')||ifnull('<VisitTimeSec>'||v.VisitTimeSec||'</VisitTimeSec>', '')||'<FacingCaptureMode>'||v.FacingCaptureMode||'</FacingCaptureMode><Cust_id>'||v.Cust_id||'</Cust_id><OlCardType>'||v.OlCardType||'</OlCardType><QuickOrder>'||v.QuickOrder||'</QuickOrder>'||ifnull('<OrgStructureID>'||v.OrgStructureID||'</OrgStructureID>', '')||ifnull('<DelegatedOrgStructureID>'||v.DelegatedOrgStructureID||'</DelegatedOrgStructureID>', '')||ifnull('<EndTimeChange>'||v.EndTimeChange||'</EndTimeChange>', '')||'</card>'||ifnull('<gps><OlCard_id>'||g.OLCard_Id||'</OlCard_id><IsFake>'||g.IsFake||'</IsFake><DLM>'||datetime(g.DLM)||'</DLM>'||ifnull('<Latitude>'||g.Latitude||'</Latitude>', '')||ifnull('<Longitude>'||g.Longitude||'</Longitude>', '')||ifnull('<FinishLatitude>'||g.FinishLatitude||'</FinishLatitude>', '')||ifnull('<FinishLongitude>'||g.FinishLongitude||'</FinishLongitude>', '')||'</gps>','')||'</visit>' FROM tblOutletCardH v LEFT JOIN tblOutletCardGPS g ON g.OLCard_Id=v.OLCard_Id WHERE v.OLCard_Id=gv.OLCard_Id LIMIT 1)||CASE WHEN [shortMode] THEN '' ELSE (SELECT ifnull('<distribution>'||group_concat('<r><Product_id>'||d.Product_id||'</Product_id><IsPresent>'||d.IsPresent||'</IsPresent><IsSetup>'||d.IsSetup||'</IsSetup>'||ifnull('<Price>'||d.Price||'</Price>', '')||ifnull('<OutOfStockReason>'||d.OutOfStockReason||'</OutOfStockReason>', '')||'</r>','')||'</distribution>', '') FROM tblOutletDistribution d WHERE d.OLCard_Id=gv.OLCard_Id AND d.Edit=1)||(SELECT ifnull('<facing>'||group_concat('<r><Product_id>'||f.Product_id||'</Product_id><IsPresent>'||f.IsPresent||'</IsPresent><IsSetup>'||f.IsSetup||'</IsSetup>'||ifnull('<Price>'||f.Price||'</Price>', '')||'</r>','')||'</facing>', '') FROM tblOutletFacing f WHERE f.OLCard_Id=gv.OLCard_Id AND f.Edit=1 AND (f.IsPresent + ifnull(f.Price,0.0))>0.0)||ifnull('<survey>'||(SELECT group_concat('<rh><Visit_Id>'||q.Visit_Id||'</Visit_Id><Response_Id>'||r.Response_Id||'</Response_Id><Document_Id>'||r.Document_Id||'</Document_Id><Status>'||r.Status||'</Status>'||ifnull('<SourceResponse_ID>'||r.SourceResponse_ID||'</SourceResponse_ID>', '')||'</rh>','') FROM tmpQuestionnaireResponse q, tmpResponsesH r WHERE q.Visit_Id=gv.OLCard_Id AND q.Response_Id=r.Response_Id)||ifnull((SELECT group_concat('<rs><Response_Id>'||r.Response_Id||'</Response_Id><Item_ID>'||r.Item_ID||'</Item_ID><StepNumber>'||r.StepNumber||'</StepNumber>'||ifnull('<ResponseValue>'||r.ResponseValue||'</ResponseValue>', '')||ifnull('<ExternalCode>'||r.ExternalCode||'</ExternalCode>', '')||ifnull('<ResponseValueId>'||r.ResponseValueId||'</ResponseValueId>', '')||'</rs>','') FROM tmpQuestionnaireResponse q, tblResponsesSingleD_E r WHERE q.Draft=0 AND q.Visit_Id=gv.OLCard_Id AND q.Response_Id=r.Response_Id AND r.StepNumber>0),'')||ifnull((SELECT group_concat('<rt><Response_Id>'||r.Response_Id||'</Response_Id><Item_ID>'||r.Item_ID||'</Item_ID><Reference_Id>'||r.Reference_Id||'</Reference_Id><StepNumber>'||r.StepNumber||'</StepNumber>'||ifnull('<ResponseValue>'||r.ResponseValue||'</ResponseValue>', '')||ifnull('<ExternalCode>'||r.ExternalCode||'</ExternalCode>', '')||ifnull('<ResponseValueId>'||r.ResponseValueId||'</ResponseValueId>', '')||'</rt>','') FROM tmpQuestionnaireResponse q, tblResponsesTableD_E r WHERE q.Draft=0 AND q.Visit_Id=gv.OLCard_Id AND q.Response_Id=r.Response_Id AND r.StepNumber>0),'')||'</survey>', '')||ifnull('<content>'||(SELECT group_concat('<content><ContentID>'||c.ContentID||'</ContentID>'||ifnull('<ContentName>'||c.ContentName||'</ContentName>', '')||ifnull('<Description>'||c.Description||'</Description>', '')||'<EntityTypeId>'||e.EntityTypeId||'</EntityTypeId><EntityId>'||e.EntityId||'</EntityId><Status>'||c.Status||'</Status></content>','') FROM tblContent_E c, tblContentByEntity_E e WHERE c.ContentID=e.ContentID AND e.EntityTypeId IN(9,17,18) AND c.ContentID IN(SELECT ContentID FROM tblContentFiles_E))||ifnull((SELECT group_concat('<file><ContentFileID>'||f.ContentFileID||'</ContentFileID><ContentID>'||f.ContentID||'</ContentID><ContentFileName>'||f.ContentFileName||'</ContentFileName><ContentFileUniqueName>'||f.ContentFileUniqueName||'</ContentFileUniqueName><Status>'||f.Status||'</Status>'||ifnull('<Hash>'||f.Hash||'</Hash>', '')||ifnull('<Comment>'||f.Comment||'</Comment>', '')||ifnull('<Activity_ID>'||f.Activity_ID||'</Activity_ID>', '')||'</file>','') FROM tblContentByEntity_E e, tblContentFiles_E f WHERE e.EntityTypeId IN(9,17,18) AND e.ContentID=f.ContentID),'')||ifnull((SELECT group_concat('<filePhotoType><ContentFileID>'||t.ContentFileID||'</ContentFileID><PhotoTypeId>'||t.PhotoTypeId||'</PhotoTypeId><Status>'||t.Status||'</Status></filePhotoType>','') FROM tblContentByEntity_E e, tblContentFiles_E f, tblContentFilesByPhotoType_E t WHERE e.EntityTypeId IN(9,17,18) AND e.ContentID=f.ContentID AND f.ContentFileID=t.ContentFileID),'')||'</content>', '')||ifnull('<pos>'||nullif(ifnull((SELECT group_concat('<pos><POS_ID>'||p.POS_ID||'</POS_ID>'||ifnull('<ScanCode>'||p.ScanCode||'</ScanCode>', '')||ifnull('<LastDateOfConfirmation>'||datetime(p.LastDateOfConfirmation)||'</LastDateOfConfirmation>', '')||'</pos>','') FROM tblPOS_E p WHERE p.SyncStatus&1),'')||ifnull((SELECT group_concat('<outletPos><OL_ID>'||p.OL_ID||'</OL_ID><POS_ID>'||p.POS_ID||'</POS_ID><SetupQty>'||p.SetupQty||'</SetupQty><OrderQty>'||p.OrderQty||'</OrderQty><Status>'||p.Status||'</Status>'||ifnull('<LastSetupDate>'||datetime(p.LastSetupDate)||'</LastSetupDate>', '')||ifnull('<LastOrderDate>'||datetime(p.LastOrderDate)||'</LastOrderDate>', '')||'</outletPos>','') FROM tblOutletPOS_E p WHERE p.SyncStatus&1),'')||ifnull((SELECT group_concat('<outletPosM><OLCard_id>'||p.OLCard_id||'</OLCard_id><POS_Id>'||p.POS_Id||'</POS_Id><SetupQty>'||p.SetupQty||'</SetupQty><RemoveQty>'||p.RemoveQty||'</RemoveQty><OrderQty>'||p.OrderQty||'</OrderQty><ConfirmedQty>'||p.ConfirmedQty||'</ConfirmedQty>'||ifnull('<Comment>'||p.Comment||'</Comment>', '')||ifnull('<UnconfirmedReason_Id>'||p.UnconfirmedReason_Id||'</UnconfirmedReason_Id>', '')||'</outletPosM>','') FROM tblOutletPOSM_E p WHERE p.OLCard_Id=gv.OLCard_Id),''), '')||'</pos>', '') END FROM tblOutletCardH gv WHERE gv.Edit=1",
    };

    /**
     * [visitId] is replaced with the decimal id; any visitSync row for the visit counts, whatever
     * its status, so a queued but unsent request already makes hasSentData true.
     */
    private static final String SQL_HAS_SENT_DATA = "SELECT 1 FROM visitSync WHERE OlCard_id=[visitId] LIMIT 1";
    /**
     * Milliseconds until ten minutes after BeginTime, measured against local now and floored at 10
     * seconds, for edited visits with no visitSync row yet. Example: BeginTime 3 minutes ago gives
     * 600-180=420 s, so 420000; BeginTime 15 minutes ago gives -300, raised to 10, so 10000.
     */
    private static final String SQL_GET_FIRST_UPLOAD_DELAY = "SELECT max(strftime('%s', BeginTime, '+10 minutes') - strftime('%s','now', 'localtime'), 10)*1000 delay FROM tblOutletCardH WHERE Edit=1 AND NOT EXISTS(SELECT 1 FROM visitSync v WHERE v.OlCard_id=tblOutletCardH.OlCard_id)";
    /**
     * Picks the edited visit with the highest OlCard_id and takes its newest visitSync row,
     * returning it only while that row's status is 0; requestId is the SQLite rowid. Example: rows
     * 10 (status 0) and 11 (status 1) for that visit return nothing, because only row 11 is
     * checked.
     */
    private static final String SQL_GET_RECENT_UNSENT_REQUEST = "SELECT rowid requestId, requestBody FROM visitSync WHERE rowid=(SELECT max(rowid) FROM visitSync WHERE OlCard_id=(SELECT max(OlCard_id) FROM tblOutletCardH WHERE Edit=1)) AND status=0";

    public static boolean hasSentData(long visitId) {
        return MainDbProvider.hasRows(SQL_HAS_SENT_DATA.replace("[visitId]", Long.toString(visitId)));
    }

    static boolean hasContentToSync() {
        return MainDbProvider.hasRows(SQL_HAS_CONTENT_TO_SYNC);
    }

    static void markContentAsSynced() {
        MainDbProvider.execSQL(SQL_MARK_CONTENT_AS_SYNCED);
    }

    static void createNewRequest(boolean shortMode) {
        // Inside a caller's transaction both blocks run directly; otherwise they go to
        // runInTransaction. The merge comes first because its Status=9 updates change staged
        // values that the request body then reads.
        if (MainDbProvider.inTransaction()) {
            MainDbProvider.execBlock(SQL_PREPARE_CONTENT);
            // [shortMode] is replaced textually with 1 or 0 for the CASE test. The survey section
            // is dropped when the visit has no header rows, and its answers come only from
            // non-draft responses with StepNumber above 0. The content section is dropped when no
            // staged content has a file. Content and pos read all staged rows of those types, or
            // with SyncStatus bit 1 set, not just this visit's. Only outletPosM filters by visit,
            // and nullif drops pos when all three lists are empty.
            MainDbProvider.execBlock(SQL_CREATE_NEW_REQUEST[0], SQL_CREATE_NEW_REQUEST[1].replace("[shortMode]", shortMode ? "1" : "0"));
        } else {
            MainDbProvider.runInTransaction(
                    () -> {
                        MainDbProvider.execBlock(SQL_PREPARE_CONTENT);
                        MainDbProvider.execBlock(SQL_CREATE_NEW_REQUEST[0], SQL_CREATE_NEW_REQUEST[1].replace("[shortMode]", shortMode ? "1" : "0"));
                    }
            );
        }
    }

    static long getFistUploadDelay() {
        return MainDbProvider.queryForInt(SQL_GET_FIRST_UPLOAD_DELAY);
    }

    /**
     * Snapshot of one visitSync row; the constructor reads the cursor's current row by the aliases
     * in SQL_GET_RECENT_UNSENT_REQUEST, so the names must stay in step.
     */
    static class Request {
        private final long requestId;
        private final String requestBody;

        Request(Cursor c) {
            requestId = c.getLong(c.getColumnIndex("requestId"));
            requestBody = c.getString(c.getColumnIndex("requestBody"));
        }

        public long getRequestId() {
            return requestId;
        }

        public String getRequestBody() {
            return requestBody;
        }
    }

    /**
     * Nullable: nothing comes back when the latest edited visit has no visitSync row or its newest
     * row is no longer status 0.
     */
    @Nullable
    static Request getRecentUnsentRequest() {
        return MainDbProvider.queryFor(Request::new, SQL_GET_RECENT_UNSENT_REQUEST);
    }
}
