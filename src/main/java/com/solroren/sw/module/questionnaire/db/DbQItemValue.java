/*
 * Stores and reads questionnaire answers in two scratch tables: tmpResponsesSingleD holds one
 * value per item and step, and tmpResponsesTableD holds one value per item, row reference and
 * step. Most methods fill bracketed placeholders in static SQL templates and run the text through
 * MainDbProvider, while the update and table-cell writes bind parameters instead. Writes prefix
 * each value with a type marker chosen from the item's ValueType in tblDocumentItems, and reads
 * pass the stored string back to Value.initFromDbString. Saving an item that has a dependent
 * section scope marks answers in those sections Deleted=1, and switchResponses and
 * restoreResponses later reset that flag.
 */
package com.solroren.sw.module.questionnaire.db;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DBVisitPhotosClassification;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.SectionItem;
import com.solroren.sw.module.questionnaire.components.SectionItemFactory;
import com.solroren.sw.module.questionnaire.components.Value;
import com.solroren.sw.module.questionnaire.enums.CDBContentState;
import com.solroren.sw.module.questionnaire.enums.MDBContentState;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireFilterHolder;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireHeaderFilterHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static constants and static methods, so all state lives in the database reached
 * through MainDbProvider.
 */
public class DbQItemValue
{
    /**
     * Separator placed after each display name and after each value inside the Fields column built
     * for built-in business objects, so one extra field reads as name, divider, value, divider.
     */
    public static final String FIELDS_DIVIDER                  = "☀☁";
    /**
     * Answer columns in the table query are named Field0, Field1 and so on, numbered by each
     * item's position in the list passed to getTableItemResponseValues.
     */
    public static final String ITEM_FIELD_NAME_PREFIX          = "Field";
    /**
     * If an item's dependent scope SQL contains this marker, both set methods skip marking
     * dependent answers deleted.
     */
    public static final String DEPEND_REPEATABLE_SECTIONS = "StepCountChanged";

    /**
     * Reads the current edit; the NOTNULL filter makes a stored NULL answer return no row, so the
     * reader reports false and leaves the value unchanged.
     */
    private static final String sGET_ITEM_VALUE_QUERY = "SELECT ResponseValue, PreResponseValue, ExternalCode FROM tmpResponsesSingleD WHERE Item_id='[itemId]' AND StepNumber=[stepNumber] AND ResponseValue NOTNULL";

    /**
     * The constant empty PreResponseValue column lets the two-argument reader find that column by
     * name for table cells.
     */
    private static final String sGET_SUBITEM_VALUE_QUERY = "SELECT ResponseValue, '' PreResponseValue FROM tmpResponsesTableD WHERE Item_id='[itemId]' AND StepNumber=[stepNumber] AND Reference_id='[referenceId]'";

    /**
     * Reads saved responses for review; [condition] picks the visit or the session, and
     * PreResponseValue is a fixed single space rather than the stored one.
     */
    private static final String sGET_REVIEW_ITEM_VALUE_QUERY = "SELECT ResponseValue, ' ' PreResponseValue, rs.ExternalCode ExternalCode FROM tblResponsesSingleD rs INNER JOIN tblQuestionnaireResponse qr ON qr.Response_Id = rs.Response_Id WHERE Item_id = '[itemId]' AND StepNumber=[stepNumber] AND [condition]";

    /**
     * Update by bound parameters: the first ? feeds the ValueType lookup, and the next seven build
     * row i. The LEFT JOIN copies Selected and MappedValue from the row being replaced, and
     * Deleted is reset to 0. Type 0 prefixes even an empty string, giving 'S_', while the other
     * types turn '' into NULL through nullif. Types 4, 5 and 6 all use 'T_'.
     */
    private static final String sSET_ITEM_VALUE_QUERY = "REPLACE INTO tmpResponsesSingleD (Response_Id,Item_id,ResponseValue,PreResponseValue,Selected,ExternalCode,Deleted, MappedValue, ResponseValueId, StepNumber) " + "SELECT i.Response_Id, i.Item_id, CASE (SELECT ValueType FROM tblDocumentItems WHERE Item_id=?)" + "WHEN 0 THEN 'S_' || i.ResponseValue " + "WHEN 1 THEN 'I_' || nullif(i.ResponseValue,'') " + "WHEN 2 THEN 'D_' || nullif(i.ResponseValue,'') " + "WHEN 3 THEN 'B_' || nullif(i.ResponseValue,'') " + "WHEN 6 THEN 'T_' || nullif(i.ResponseValue,'') " + "WHEN 4 THEN 'T_' || nullif(i.ResponseValue,'') " + "WHEN 5 THEN 'T_' || nullif(i.ResponseValue,'') " + "END ResponseValue,i.PreResponseValue,p.Selected,i.ExternalCode,0, p.MappedValue,i.ResponseValueId, i.StepNumber FROM " + "( SELECT ? Response_Id, ? Item_id, ? ResponseValue, ? ExternalCode, ? ResponseValueId, ? PreResponseValue, ? StepNumber ) i " + "LEFT JOIN tmpResponsesSingleD p ON p.Response_Id=i.Response_Id AND p.Item_id=i.Item_id AND p.StepNumber=i.StepNumber ";

    /**
     * Insert template filled by text replacement; [responseValue] and [stepNumber] go in unquoted,
     * so the caller supplies NULL, a quoted string or a CASE expression. As in the update,
     * Selected and MappedValue come from any existing row with the same response, item and step.
     */
    private static final String sINSERT_ITEM_VALUE_QUERY = "REPLACE INTO tmpResponsesSingleD (Response_Id,Item_id,ResponseValue,PreResponseValue,Selected,MappedValue, ExternalCode, ResponseValueId, StepNumber) " + "SELECT i.Response_Id, i.Item_id, i.ResponseValue, i.PreResponseValue, p.Selected, p.MappedValue, i.ExternalCode, i.ResponseValueId, i.StepNumber FROM " + "( SELECT '[responseId]' Response_Id,'[itemId]' Item_id, [responseValue] ResponseValue,'[preResponseValue]' PreResponseValue,'[externalCode]' ExternalCode,'[responseValueId]' ResponseValueId, [stepNumber] StepNumber ) i " + "LEFT JOIN tmpResponsesSingleD p ON p.Response_Id=i.Response_Id AND p.Item_id=i.Item_id AND p.StepNumber=i.StepNumber ";

    /**
     * Same bound-parameter layout as the single-item update, plus a ReferenceId after Item_id. No
     * join is made, so on REPLACE the columns not listed take their defaults.
     */
    private static final String sSET_SUBITEM_VALUE_QUERY = "REPLACE INTO tmpResponsesTableD (Response_Id,Item_id,Reference_id,ResponseValue,ExternalCode,ResponseValueId,StepNumber) " + "SELECT i.Response_Id,i.Item_id,i.ReferenceId," + "CASE (SELECT ValueType FROM tblDocumentItems WHERE Item_id=?)" + "WHEN 0 THEN 'S_' || i.ResponseValue " + "WHEN 1 THEN 'I_' || nullif(i.ResponseValue,'') " + "WHEN 2 THEN 'D_' || nullif(i.ResponseValue,'') " + "WHEN 3 THEN 'B_' || nullif(i.ResponseValue,'') " + "WHEN 6 THEN 'T_' || nullif(i.ResponseValue,'') " + "WHEN 4 THEN 'T_' || nullif(i.ResponseValue,'') " + "WHEN 5 THEN 'T_' || nullif(i.ResponseValue,'') " + "END ResponseValue," + "i.ExternalCode,i.ResponseValueId, i.StepNumber FROM ( SELECT ? Response_Id,? Item_id,? ReferenceId,? ResponseValue,? ExternalCode, ? ResponseValueId, ? StepNumber ) i";

    /**
     * Removes one table cell, keyed by response, item, row reference and step;
     * setTableSubItemResponseValue uses it when the cell value becomes null.
     */
    private static final String sDEL_SUBITEM_VALUE_QUERY = "DELETE FROM tmpResponsesTableD WHERE Response_Id=? AND Item_id=? AND Reference_id=? AND StepNumber = ? ";

    private static final String sGET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_UPDATE = "CASE (SELECT ValueType FROM tblDocumentItems WHERE Item_id=?)" + "WHEN 0 THEN 'S_' || i.ResponseValue " + "WHEN 1 THEN 'I_' || nullif(i.ResponseValue,'') " + "WHEN 2 THEN 'D_' || nullif(i.ResponseValue,'') " + "WHEN 3 THEN 'B_' || nullif(i.ResponseValue,'') " + "WHEN 6 THEN 'T_' || nullif(i.ResponseValue,'') " + "WHEN 4 THEN 'T_' || nullif(i.ResponseValue,'') " + "WHEN 5 THEN 'T_' || nullif(i.ResponseValue,'') " + "END ResponseValue,";

    /**
     * Creation-time type prefix with the item id and value inlined as text; unlike the update
     * query, type 0 also passes through nullif, so an empty string becomes NULL here instead of
     * 'S_'.
     */
    private static final String GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_CREATE = "CASE (SELECT ValueType FROM tblDocumentItems WHERE Item_id='[itemId]')" +
            "WHEN 0 THEN 'S_' || nullif('[Response_Value]','') " +
            "WHEN 1 THEN 'I_' || nullif('[Response_Value]','') " +
            "WHEN 2 THEN 'D_' || nullif('[Response_Value]','') " +
            "WHEN 3 THEN 'B_' || nullif('[Response_Value]','') " +
            "WHEN 6 THEN 'T_' || nullif('[Response_Value]','') " +
            "WHEN 4 THEN 'T_' || nullif('[Response_Value]','') " +
            "WHEN 5 THEN 'T_' || nullif('[Response_Value]','') " +
            "END ";

    /**
     * Content attached to an answer is keyed by EntityId, which is the item id followed directly
     * by the response id. [what] is set to COUNT(*) for the size or to c.ContentID for the list.
     */
    private static final String sGET_CONTENT_ID_BY_RESPONSE_ID = "SELECT [what] FROM tblContent_E c " +
            "INNER JOIN tblContentByEntity_E ce ON c.ContentID = ce.ContentID AND ce.EntityTypeId = " + ContentTypes.MdbContent.getValue() + " " +
            "LEFT JOIN tblContentFiles_E cf ON cf.ContentID = c.ContentID " +
            "WHERE cf.Status = 2 " +
            "AND ce.EntityId = '[item_id][response_id]'";

    /**
     * Substitute for 'tblPOS ' in business-object queries. It adds each POS row's group and
     * category ids and a HasContent flag that is 1 when any tblPOSImages row references that POS.
     */
    private static final String sPOS_GROUPS_CATEGORIES = "(SELECT p.*, pg.POSGroup_Id, pg.POSCategory_ID, EXISTS(SELECT 1 FROM tblPOSImages pi WHERE pi.POS_ID = p.POS_Id) HasContent FROM tblPOS p INNER JOIN tblPOSTypes pt ON p.POSType_Id = pt.POSType_Id INNER JOIN tblPOSGroups pg ON pt.POSGroup_Id = pg.POSGroup_Id)";

    /**
     * Soft delete of answers to non-read-only items in the listed sections. With [deleted]=1, as
     * every caller here passes, the CASE keeps the values and only sets Deleted=1.
     * [STEP_CONDITION] is either empty or limits the update to one step.
     */
    private static final String sMARK_DELETE_SINGLE_ITEM_RESPONSES_QUERY = "UPDATE tmpResponsesSingleD " + "SET ResponseValue = (CASE WHEN Deleted AND [deleted]=0 THEN NULL ELSE ResponseValue END)," + "ExternalCode = (CASE WHEN Deleted AND [deleted]=0 THEN NULL ELSE ExternalCode END)," + "ResponseValueId = (CASE WHEN Deleted AND [deleted]=0 THEN NULL ELSE ResponseValueId END), Deleted=1 " + "WHERE Item_Id IN (SELECT Item_Id from tblDocumentItems WHERE IsReadOnly = 0 AND Section_Id IN ([SECTION_IDS]))" + " [STEP_CONDITION]";
    /**
     * Rows already flagged Deleted have their value, external code and value id cleared before the
     * flag is reset to 0, so a restored answer comes back empty. [SECTION_IDS] must list step
     * number concatenated with section id to match StepNumber||Section_Id; for step 2 and section
     * S the entry is '2S'.
     */
    private static final String sRESTORE_SINGLE_ITEM_RESPONSES_QUERY = "UPDATE tmpResponsesSingleD " + "SET ResponseValue = (CASE WHEN Deleted THEN NULL ELSE ResponseValue END)," + "ExternalCode = (CASE WHEN Deleted THEN NULL ELSE ExternalCode END)," + "ResponseValueId = (CASE WHEN Deleted THEN NULL ELSE ResponseValueId END), Deleted=0 " + "WHERE StepNumber||Item_Id IN (SELECT rsd.StepNumber || d.Item_Id FROM tblDocumentItems d " + "INNER JOIN tmpResponsesSingleD rsd ON d.Item_Id = rsd.Item_Id " + "WHERE rsd.StepNumber || d.Section_Id IN ([SECTION_IDS]))";
    /**
     * Table-cell counterpart of the single-item soft delete; only ResponseValue can be nulled, and
     * only when [deleted] is 0.
     */
    private static final String sMARK_DELETE_TABLE_ITEM_RESPONSES_QUERY = "UPDATE tmpResponsesTableD " + "SET ResponseValue = (CASE WHEN Deleted AND [deleted]=0 THEN NULL ELSE ResponseValue END), Deleted=1 " + "WHERE Item_Id IN (SELECT Item_Id from tblDocumentItems WHERE IsReadOnly = 0 AND Section_Id IN ([SECTION_IDS])) [STEP_CONDITION]";
    /**
     * Table-cell counterpart of the single-item restore, using the same step-plus-section keys in
     * [SECTION_IDS].
     */
    private static final String sRESTORE_TABLE_ITEM_RESPONSES_QUERY = "UPDATE tmpResponsesTableD SET ResponseValue = (CASE WHEN Deleted THEN NULL ELSE ResponseValue END), Deleted=0 " + "WHERE StepNumber||Item_Id IN (SELECT rtd.StepNumber || d.Item_Id FROM tblDocumentItems d " + "INNER JOIN tmpResponsesTableD rtd ON d.Item_Id = rtd.Item_Id " + "WHERE rtd.StepNumber || d.Section_Id IN ([SECTION_IDS]))";
    /**
     * The first SELECT rewrites the existing cells of the listed items at the step onto
     * themselves. Each appended UNION ALL subquery then adds a default cell for business-object
     * rows that still have none.
     */
    private static final String sBaseGenResponsesQuery = "REPLACE INTO tmpResponsesTableD (Response_id,Item_id,Reference_id,ResponseValue,ResponseValueId, StepNumber) " + "SELECT Response_id, Item_id, Reference_id, ResponseValue, ResponseValueId, StepNumber FROM tmpResponsesTableD " + "WHERE Item_id IN([itemIds]) AND StepNumber=[stepNumber] [itemsDefaulValueSubqueries]";

    /**
     * The enum members are read once so their getValue results can be built into the state queries
     * below when the class loads.
     */
    private static final CDBContentState CDB_NOT_DELIVERED = CDBContentState.NotDelivered;
    private static final CDBContentState CDB_NOT_VIEWED = CDBContentState.NotViewed;
    private static final CDBContentState CDB_VIEWED = CDBContentState.Viewed;

    private static final MDBContentState MDB_NOT_DELIVERED = MDBContentState.NotDelivered;
    private static final MDBContentState MDB_DELIVERED = MDBContentState.Delivered;
    private static final MDBContentState MDB_CAN_CREATE = MDBContentState.CanCreate;

    private static final int CDB_CONTENT_TYPE_VALUE = ContentTypes.CdbContent.getValue();
    private static final int MDB_CONTENT_TYPE_VALUE = ContentTypes.MdbContent.getValue();

    /**
     * The checks run in order. Any active file of the item that is not ReadyToUse gives
     * NotDelivered. Otherwise, any active file with no vwContentFilesViewed record for this item
     * gives NotViewed. Otherwise the state is Viewed, which also covers an item with no files.
     */
    private static final String GET_CDB_CONTENT_STATE =
                            "SELECT " +
                                    "CASE " +
                                            //check has not delivered files
                                    "WHEN EXISTS( " +
                                                    "SELECT 1 FROM tblContentByEntity e, tblContentFiles f " +
                                                    "WHERE e.EntityTypeId=" + CDB_CONTENT_TYPE_VALUE + " AND e.EntityId='[item_id]' AND e.Status=2 " +
                                                    "AND e.ContentID=f.ContentID " +
                                                    "AND f.Status=2 AND f.ReadyToUse=0" +
                                            ")" +
                                    "THEN " + CDB_NOT_DELIVERED.getValue() + " " +
                                            //check has not viewed files
                                    "WHEN EXISTS(" +
                                                    "SELECT 1 FROM tblContentByEntity e, tblContentFiles f " +
                                                    "WHERE e.EntityTypeId=" + CDB_CONTENT_TYPE_VALUE + " AND e.EntityId='[item_id]' AND e.Status=2 " +
                                                    "AND e.ContentID=f.ContentID " +
                                                    "AND f.Status=2 " +
                                                    "AND NOT EXISTS(" +
                                                                    "SELECT 1 FROM vwContentFilesViewed vc " +
                                                                    "WHERE vc.ContentFileID=f.ContentFileID " +
                                                                    "AND vc.Item_id='[item_id]' " +
                                                                    "AND vc.EntityTypeId=e.EntityTypeId" +
                                                    ")) " +
                                    "THEN " + CDB_NOT_VIEWED.getValue() + " ELSE " + CDB_VIEWED.getValue() +
                            " END State";
    /**
     * Counts the answer's files with Status 2. Delivered counts those whose TransferDirection is
     * neither 1 nor NULL, because nullif turns 1 into NULL and count skips NULL. No files gives
     * CanCreate, and all counted gives Delivered. Example: 3 files with one at direction 1 give
     * Delivered=2, so the state is NotDelivered.
     */
    private static final String GET_MDB_CONTENT_STATE =
                            "SELECT CASE " +
                            "WHEN mdb.ContentFiles = 0 " +
                            "THEN " + MDB_CAN_CREATE.getValue() + " ELSE CASE WHEN mdb.Delivered = mdb.ContentFiles " +
                            "THEN " + MDB_DELIVERED.getValue() + " ELSE " + MDB_NOT_DELIVERED.getValue() +
                            " END " +
                            "END State " +
                            "FROM (" +
                                "SELECT count(cf.ContentFileID) ContentFiles, count(nullif(cf.TransferDirection, 1)) Delivered " +//count delivered
                                "FROM tblContent_E c " +
                                "INNER JOIN tblContentByEntity_E ce ON c.ContentID = ce.ContentID AND ce.EntityTypeId = " + MDB_CONTENT_TYPE_VALUE + " " +
                                "LEFT JOIN tblContentFiles_E cf ON cf.ContentID = c.ContentID " +
                                "WHERE cf.Status = 2 " +
                                "AND ce.EntityId = '[item_id][response_id]'" +
                            ")mdb";

    /**
     * Parallel with sSPECIAL_BO_TABLE_FILTERS: the filter at index i is applied when the BO table
     * name matches entry i, ignoring case, so both arrays must keep the same length and order.
     */
    private static final String[] sSPECIAL_BO_TABLES = new String[] { "tblRoutes", "tblProductCategory", "tblProductTypes", "tblPOSGroups", "tblWarehouses", "tblWarehouseTypes", "tblUnits" };

    /**
     * Each filter starts with AND because it follows the configured WHERE filter in the generated
     * query.
     */
    private static final String[] sSPECIAL_BO_TABLE_FILTERS = new String[] { " AND NOT Route_Id IN(-2,-1)", " AND ProdCategory_Id!=0", " AND ProductType_Id!=0", " AND POSGroup_Id!=-1", " AND W_Id!='ALL'", " AND WType_Id!=-1", " AND UNIT_Id!=0" };

    /**
     * Index 0 toggles table cells and index 1 toggles single answers for one item and step;
     * switchResponses fills and runs both together.
     */
    private static final String[] sSWITCH_RESPONSE = new String[]{
                            "UPDATE tmpResponsesTableD SET Deleted=[deleted] WHERE Item_Id = '[item_id]' AND StepNumber = [stepNumber]",
                            "UPDATE tmpResponsesSingleD SET Deleted=[deleted] WHERE Item_Id = '[item_id]' AND StepNumber = [stepNumber]"};

    /**
     * Loads one single-item answer into value and the item's external code. With hide set, it
     * reads saved responses filtered by visit id, or by session id when the visit id is 0 or the
     * call is a courtesy call. Otherwise it reads the current-edit table. Returns true only when a
     * row was found.
     */
    public static boolean getSingleItemResponseValue(
            @NonNull String sItemId, @NonNull Value<?> value,
            @NonNull SectionItem item, String sessionId, long visitId, boolean hide,
            boolean isCourtesyCall)
    {
        String sq;
        if (hide) {
            String condition = (visitId != 0 && !isCourtesyCall) ? "qr.Visit_Id = " + visitId :
                    "qr.SessionId = '" + Utils.fixField(sessionId) + "'";
            sq = sGET_REVIEW_ITEM_VALUE_QUERY
                    .replace("[itemId]", Utils.fixField(sItemId))
                    .replace("[stepNumber]", String.valueOf(item.getStepNumber()))
                    .replace("[condition]", condition);
        } else {
            sq = sGET_ITEM_VALUE_QUERY
                    .replace("[itemId]", Utils.fixField(sItemId))
                    .replace("[stepNumber]", String.valueOf(item.getStepNumber()));
        }
        // Uses the three-column reader because both queries return ExternalCode in column 2.
        return realGetItemResponseValue(sq, value, item);
    }

    /**
     * Reads one table cell into value. A null row key does nothing, and when no row exists value
     * keeps whatever it held; the found flag is discarded.
     */
    public static void getSingleItemResponseValue(@NonNull String sItemId, int stepNumber, @Nullable String sRowKey, @NonNull Value<?> value)
    {
        String sq;
        if (sRowKey != null) {
            sq = sGET_SUBITEM_VALUE_QUERY.replace("[itemId]", Utils.fixField(sItemId)).replace("[stepNumber]", String.valueOf(stepNumber)).replace("[referenceId]", Utils.fixField(sRowKey));
            realGetItemResponseValue(sq, value);
        }
    }

    /**
     * Builds the row query for a table section: one row per record of the section's business
     * object, with one FieldN answer column and one ValidErrorN column per item. The business
     * object comes from the first item's section, and that item's response id keys every join.
     * maxResponseAcceptCount serves as the step number throughout. Returns null after a toast when
     * no BO definition exists or SQL fails. The returned SqlCmd only carries the text and runs
     * nothing.
     */
    public static @Nullable SqlCmd getTableItemResponseValues(@NonNull List<SectionItem>items, int maxResponseAcceptCount, int curAnswerCount, int boTypeId, @NonNull QuestionnaireFilterHolder filters, @NonNull QuestionnaireHeaderFilterHolder headerFilters, boolean isReadOnlyMode)
    {
        // Only the first item drives the BO lookup and the response id.
        if (items == null || items.size() <= 0) return null;
        final SectionItem item = items.get(0);

        String boDisplayField = null;
        String keyFieldName = null;

        String additionalFilter = "";

        String orderBy = "";
        String boSort = "";
        String sqSelectFields = "";
        String sqFields = "";
        String itemIds = "";
        String itemsDefaulValueSubqueries = "";
        String boQuery = "";

        // Built-in business objects (boTypeId above 0) take extra WHERE text and an ORDER BY from
        // DbBOFilter. Configured ones leave both empty and append dbo.SortOrder to the end of the
        // generated query instead.
        if (boTypeId > 0) {

            String BO = DbBOFilter.getAdditionalFilter(boTypeId, filters);
            additionalFilter = BO;

            String SortBO = "ORDER BY " + DbBOFilter.getSortSql(filters);
            orderBy = SortBO;
        } else {
            boSort = "||ifnull(dbo.SortOrder, '')";
        }

        // BO type 1 takes the content flag from products, type 2 from the POS subquery
        String sqSelectField = "SELECT 'SELECT [boKeyPrefix]'||dbo.KeyFieldName||' Reference_id,'||dbo.DisplayFieldName||' Name, "
                + ((boTypeId == 1) ?
                  ("EXISTS(SELECT 1 FROM tblContentByEntity WHERE EntityTypeId=" + ContentTypes.Products.getValue() + " AND EntityId = cast(Product_Id as text)) HasContent, ") :
                  ((boTypeId == 2) ?
                    ("HasContent, ") :
                    ("0 HasContent, ")
                  )
                );

        // The query returns SQL text in its first column: SELECT [boKeyPrefix]KeyFieldName
        // Reference_id, DisplayFieldName Name, HasContent, Fields FROM DBTableName WHERE Filter,
        // followed by placeholders filled later. For built-in types, Fields joins every
        // tblDocumentBOFields entry except the display field as name, divider, value, divider.
        // With no extra field, the LEFT JOIN row yields the text null plus two dividers.
        // Configured types get an empty Fields string.
        sqSelectField	+= "''''' || "
                + ((boTypeId > 0) ?
                    (" '||' || group_concat('''' || ifnull(dbof.DisplayName, 'null') || '''' || '|| ''" + FIELDS_DIVIDER + "'' ||"
                        +" ifnull(' || ifnull(dbof.FieldName, 'null') || ', '''')|| ''" + FIELDS_DIVIDER + "'' ', '||' ) || ")
                    : "")
                + "' Fields  FROM '||DBTableName||' WHERE '||Filter||' [default_filter] [additional_filter] [order_by]' [boSort]"
                + ", DBTableName, KeyFieldName FROM tblDocumentBO dbo "
                + ((boTypeId > 0) ?
                    ("LEFT JOIN(SELECT * FROM tblDocumentBOFields ORDER BY SortOrder) dbof ON dbo.BO_Id = dbof.BO_Id AND dbof.FieldName <> dbo.DisplayFieldName ")
                    : "")
                + "WHERE dbo.Bo_id = (SELECT s.bo_id FROM tblDocumentItems i, tblDocumentSections s WHERE i.Item_ID='" + item.getItemId() + "' AND i.Section_ID=s.Section_ID LIMIT 1)";

        // For configured types this concatenates SortOrder onto the generated text inside the same
        // SQL expression; for built-in types it becomes empty.
        sqSelectField = sqSelectField.replace("[boSort]", boSort);

        try (Cursor c = MainDbProvider.query(sqSelectField))
            {
                if (c != null && c.moveToFirst()) {
                    // Column 0 is the generated query, column 1 is DBTableName and column 2 is
                    // KeyFieldName.
                    String savedQuery = c.getString(0);
                    boDisplayField = c.getString(1);
                    keyFieldName = c.getString(2);
                    // boDisplayField ends up holding the table name minus anything up to its first
                    // dot; for example, 'x.tblUnits' becomes 'tblUnits'. It serves as the table in
                    // the key-type probe.
                    boDisplayField = boDisplayField.substring(boDisplayField.indexOf('.') + 1);
                    // Receives the raw DBTableName, which may still carry the dotted prefix that
                    // fixHardcodedItemsInBO strips from the query text.
                    savedQuery = fixHardcodedItemsInBO(savedQuery, c.getString(1));
                    boQuery = savedQuery;
                    // [boKeyPrefix] is left for later because its value depends on the key-type
                    // probe below.
                    boQuery = boQuery.replace("[additional_filter]", additionalFilter).replace("[order_by]", orderBy);
                } else {
                    // pair not found
                    Toast.makeText(CoreApplication.getContext(), R.string.msg_incorrect_questionnaire_request_data, Toast.LENGTH_SHORT).show();
                    // Returning null tells the caller that no table can be built.
                    return null;
                }
            }

            // check for int/string KeyField
            String boKeyFieldQuery = "SELECT CASE WHEN EXISTS(select 1 from " + boDisplayField
                    + " where lower(typeof(" + keyFieldName + "))='integer') THEN 'I_' ELSE 'S_' END r_type";
            String d_prefix;


            // Built-in BOs always get 'I_' keys. Configured ones probe the table: if any row holds
            // an integer key, every reference gets 'I_'; otherwise, including for an empty table,
            // they get 'S_'. The prefix is two characters long, which the ValidError columns strip
            // with substr(...,3).
            if (boTypeId > 0) {
                //for build in BO (Product, POS)
                d_prefix = "'I_'||";
            } else {
                try (Cursor boKeyCursor = MainDbProvider.query(boKeyFieldQuery))
                {
                    if (boKeyCursor != null && boKeyCursor.moveToFirst()) {
                        d_prefix = "'" + boKeyCursor.getString(0) + "'||";
                    } else {
                        // wrong KeyFieldName or DisplayFieldName
                        d_prefix = "'S_'||";
                    }
                } catch (SQLException ex) {
                    // wrong KeyFieldName or DisplayFieldName
                    Toast.makeText(CoreApplication.getContext(), R.string.msg_incorrect_questionnaire_request_data, Toast.LENGTH_SHORT).show();
                    // A failing probe, such as a missing table or key column, aborts the whole
                    // query with a toast and null.
                    return null;
                }
            }
            boQuery = boQuery.replace("[boKeyPrefix]", d_prefix);

            if (boTypeId == 0) {
                // Only configured BOs are validated. If validation fails, a toast is shown and the
                // text is cut before the first ' order ' found ignoring case, which also drops the
                // character before it. When no such marker exists, the query stays as it was.
                if (!MainDbProvider.validateSql(boQuery)) {
                    Toast.makeText(CoreApplication.getContext(), R.string.msg_incorrect_questionnaire_request_to_sort_data_data, Toast.LENGTH_SHORT).show();
                    // incorrect Sort field: remove it
                    String sortMarker = " order ";
                    int sortPos = boQuery.toLowerCase().indexOf(sortMarker);
                    if (sortPos > 0) {
                        boQuery = boQuery.substring(0, sortPos - 1);
                    }
                }
            }

            // 'dummy' starts the IN list so each item can append with a leading comma; for items A
            // and B the list becomes 'dummy','A','B'.
            itemIds = "'dummy'";
            int i = 0;
            for (SectionItem qitem : items) {
                String sqDefaultValue = qitem.getDbDefaultValueStr();
                // Spinner and multiple-choice items derive a value id from the default with its
                // type prefix removed; other controls store null.
                final String internalCode =
                        qitem.mControlType == SectionItemFactory.CTRL_TYPE_SPINNER || qitem.mControlType == SectionItemFactory.CTRL_TYPE_MULTIPLE_CHOICE ?
                                qitem.makeInternalCode(Value.cutoffDbPrefix(sqDefaultValue))
                                : null;
                String sqResponseValueId = internalCode == null ? "null" : ("'" + internalCode + "'");
                itemIds += ",'" + qitem.getItemId() + "'";
                // For i=0 with default 'S_x', this adds ", ifnull(r0.ResponseValue,'S_x') Field0",
                // so a row without a stored cell shows the default.
                sqSelectFields += String.format(", ifnull(r%d.ResponseValue,'%s') %s%d", i, sqDefaultValue, ITEM_FIELD_NAME_PREFIX, i);
                // Each join uses the first item's response id and step maxResponseAcceptCount, and
                // matches the row by Reference_id.
                sqFields += String.format("LEFT JOIN tmpResponsesTableD r%d ON r%d.Response_id='%s' AND r%d.Item_id='%s' AND b.Reference_id=r%d.Reference_id AND r%d.StepNumber=%d ", i, i, item.mResponseId, i, qitem.getItemId(), i, i, maxResponseAcceptCount);
                // Default cells are generated only when editing and only for items with a
                // non-empty default. Each UNION ALL adds one cell per BO row that has no stored
                // cell for this item and step.
                if (!isReadOnlyMode && sqDefaultValue.length() > 0)
                    itemsDefaulValueSubqueries += String.format(" UNION ALL SELECT '%s', '%s', b.Reference_id, '%s', %s, %d FROM (%s) b WHERE NOT EXISTS(SELECT 1 FROM tmpResponsesTableD WHERE Response_id='%s' AND Item_id='%s' AND Reference_id=b.Reference_id AND StepNumber=%d )",
                            item.mResponseId, qitem.getItemId(), sqDefaultValue, sqResponseValueId, maxResponseAcceptCount, boQuery, item.mResponseId, qitem.getItemId(), maxResponseAcceptCount);
                ++i;
            }

            final String sqlErr = "null";
            int nn = 0;

            // A second pass adds one ValidErrorN column per item. It holds the item's validation
            // expression with [key] replaced by the reference stripped of its two-character prefix
            // ('I_15' gives '15'), or null when the item has no rule.
            for (SectionItem qitem : items) {
                sqSelectFields += " , (" + (TextUtils.isEmpty(qitem.getValidationRuleExpr())
                                               ? " " + sqlErr + " " :
                        qitem.getValidationRuleExpr().replace("[key]", "substr(b.Reference_id,3)"))
                        + ") ValidError" + nn;
                ++nn;
            }
        final String sq;

        try
            {
            // Seeding runs before the row query is returned, so its LEFT JOINs find the default
            // cells; read-only mode writes nothing.
            if (!isReadOnlyMode)
                MainDbProvider.execSQL(sBaseGenResponsesQuery.replace("[itemIds]", itemIds).replace("[stepNumber]", String.valueOf(maxResponseAcceptCount)).replace("[itemsDefaulValueSubqueries]", itemsDefaulValueSubqueries));
            // WHERE 1 is always true, so the header filter text alone decides which rows remain.
            sq = "SELECT b.* [items_values] FROM ([bo_subquery]) b [items_subqueries] WHERE 1 [filters]"
                    .replace("[items_values]", sqSelectFields)
                    .replace("[items_subqueries]", sqFields)
                    .replace("[bo_subquery]", boQuery)
                    .replace("[filters]", headerFilters.getHeaderFilterQuery());

            return new SqlCmd() {
                @Override
                public String getSqlCommand() {
                    return sq;
                }
            };
        } catch (SQLException ignored) {
            // Reached when the seeding statement throws; no query is returned.
            Toast.makeText(CoreApplication.getContext(), R.string.msg_incorrect_questionnaire_request_data, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Saves one single-item answer. The first save inserts through the text template and sets
     * mHasAnswer, so later saves take the bound-parameter update. In either case, if the item has
     * dependent scope SQL without the repeatable-step marker, answers in those sections are then
     * marked deleted.
     */
    public static void setSingleItemResponseValue(@NonNull SectionItem item)
    {
        if (!item.mHasAnswer) { // Add response
            final String sq;
            // A null value is written as SQL NULL; otherwise the CASE expression adds the type
            // prefix at insert time.
            final String sqValue = item.getValue().isNull() ? "NULL " : GET_RESPOSE_VALUE_WITH_DB_PREFIX_FOR_CREATE.replace("[itemId]", Utils.fixField(item.mItemId)).replace("[Response_Value]", Utils.fixField(item.getValue().getStrValue()));
            final String sqResponseValueId = item.makeInternalCode(item.getValue().getStrValue());

            // When answer filling is on and a pre-response exists, the pre-response string is
            // stored as the value, quoted and without a type prefix, and its value id replaces the
            // computed one. The pre-response is kept as PreResponseValue only when answer tip is
            // on.
            sq = sINSERT_ITEM_VALUE_QUERY
                    .replace(
                            "[responseId]", Utils.fixField(item.mResponseId)
                    ).replace(
                            "[itemId]", Utils.fixField(item.mItemId)
                    ).replace("[stepNumber]", String.valueOf(item.getStepNumber()))
                    .replace(
                            "[responseValue]", (
                                    (item.mAnswerFilling && !TextUtils.isEmpty(item.mPreResponseString)) ? "'" + Utils.fixField(item.mPreResponseString) + "'" : sqValue
                            )
                    ).replace(
                            "[preResponseValue]", (
                                    (item.mAnswerTip && !TextUtils.isEmpty(item.mPreResponseString)) ? Utils.fixField(item.mPreResponseString) : ""
                            )
                    ).replace(
                            "[externalCode]", (
                                    !TextUtils.isEmpty(item.mValueExternalCode) ? Utils.fixField(item.mValueExternalCode) : ""
                            )
                    ).replace(
                            "[responseValueId]", (
                                    (item.mAnswerFilling && !TextUtils.isEmpty(item.mPreResponseValueId)) ? Utils.fixField(item.mPreResponseValueId) : (
                                            (sqResponseValueId == null) ? "" : Utils.fixField(sqResponseValueId)
                                    )
                            )
                    );

            MainDbProvider.execSQL(sq);
            // From here on, this item takes the update path.
            item.mHasAnswer = true;
        }
        else { // Update response
            // The arguments follow the placeholders: item id for the ValueType lookup, then
            // response id, item id, value, external code, value id, pre-response (answer tip only)
            // and step.
            MainDbProvider.execSQL(sSET_ITEM_VALUE_QUERY,
                    item.mItemId,
                    item.mResponseId,
                    item.mItemId,
                    item.getValue().getStrValue(),
                    item.mValueExternalCode,
                    item.makeInternalCode(item.getValue().getStrValue()),
                    item.mAnswerTip ? item.mPreResponseString : null,
                    item.getStepNumber());
        }

        // Dependent answers are only flagged, not cleared, since [deleted] is 1. A repeatable
        // section limits this to the item's own step; otherwise every step is flagged.
        if (!TextUtils.isEmpty(item.mDependentSectionScopeSQL) && !item.mDependentSectionScopeSQL.contains(DEPEND_REPEATABLE_SECTIONS)) {
            String sqIsStepNumbers = "";
            if (item.isOnRepeatableSection()) {
                sqIsStepNumbers = "AND StepNumber = [stepNumber] ".replace("[stepNumber]", Integer.toString(item.getStepNumber()));
            }

            MainDbProvider.execSQL(
                    sMARK_DELETE_SINGLE_ITEM_RESPONSES_QUERY
                            .replace("[deleted]", "1")
                            .replace("[SECTION_IDS]", item.mDependentSectionScopeSQL)
                            .replace("[STEP_CONDITION]", sqIsStepNumbers)
            );
            MainDbProvider.execSQL(
                    sMARK_DELETE_TABLE_ITEM_RESPONSES_QUERY
                            .replace("[deleted]", "1")
                            .replace("[SECTION_IDS]", item.mDependentSectionScopeSQL)
                            .replace("[STEP_CONDITION]", sqIsStepNumbers)
            );
        }

    }

    /**
     * Finds the current answer in this document whose item shares ExternalCode and ValueType with
     * the items whose ExternalCode equals externalCode. It returns that answer without its type
     * prefix, or an empty string when none is found. externalCode goes into the SQL unquoted, so
     * it must be literal SQL text such as a number.
     */
    public static String getResponseValue(@NonNull String externalCode, @NonNull String documentId) {
        String filters =  MainDbProvider.queryForString(
                ("SELECT di.ListRuleExpr " +
                        "FROM tblDocumentItems di " +
                        "INNER JOIN tblDocumentSections ds ON ds.Section_Id = di.Section_Id " +
                        "INNER JOIN tblDocuments d ON d.Document_Id = ds.Document_Id " +
                        "WHERE di.Item_Id=[EXTERNAL_CODE] " +
                        "AND d.Document_Id = '[DOCUMENT_ID]'")
                .replace("[EXTERNAL_CODE]", externalCode)
                .replace("[DOCUMENT_ID]", documentId));

        Map<String, String> clmList = new HashMap<>();
        if (!TextUtils.isEmpty(filters)) {
            try (Cursor c = MainDbProvider.query(filters))
            {
                if (c != null) {
                    while (c.moveToNext()) {
                        String val = c.getString(0);
                        String clm = c.getString(1);
                        clmList.put(clm, val);
                    }
                }
            }
        }

        String stringResponseValue = MainDbProvider.queryForString(
                ("SELECT rsd.ResponseValue " +
                "FROM tmpResponsesSingleD rsd " +
                "INNER JOIN tblDocumentItems di ON rsd.Item_Id=di.Item_Id " +
                "AND di.Item_Id = rsd.Item_Id " +
                "INNER JOIN tblDocumentSections ds ON ds.Section_Id = di.Section_Id " +
                "INNER JOIN tblDocuments d  ON d.Document_Id = ds.Document_Id " +
                "INNER JOIN (SELECT ExternalCode,ValueType FROM tblDocumentItems WHERE ExternalCode = [EXTERNAL_CODE]) curr " +
                "ON di.ExternalCode=curr.ExternalCode " +
                "AND di.ValueType=curr.ValueType " +
                "WHERE d.Document_Id = '[DOCUMENT_ID]'")
                .replace("[EXTERNAL_CODE]", externalCode)
                .replace("[DOCUMENT_ID]", documentId));

        // A null result from the prefix cut becomes an empty string.
        final String responseValue = Value.cutoffDbPrefix(stringResponseValue);
        return responseValue == null ? "" : responseValue;
    }

    /**
     * Saves one table cell. A null value deletes the cell, and any other value replaces it with
     * its type prefix and value id; a null external code is stored as an empty string. The method
     * then applies the same dependent-section flagging as the single-item save.
     */
    public static void setTableSubItemResponseValue(final @NonNull SectionItem item)
    {
        boolean bIfDelete = item.getValue().isNull();

        if (bIfDelete) {
            MainDbProvider.execSQL(sDEL_SUBITEM_VALUE_QUERY,
                    item.mResponseId,
                    item.mItemId,
                    item.mRowKey,
                    item.getStepNumber());
        }
        else {
            MainDbProvider.execSQL(sSET_SUBITEM_VALUE_QUERY,
                    item.mItemId,
                    item.mResponseId,
                    item.mItemId,
                    item.mRowKey,
                    item.getValue().getStrValue(),
                    item.mValueExternalCode == null ? "" : item.mValueExternalCode,
                    item.makeInternalCode(item.getValue().getStrValue()),
                    item.getStepNumber());
        }

        // Same cascade as the single-item save: flag only, and per step for repeatable sections.
        if (!TextUtils.isEmpty(item.mDependentSectionScopeSQL) && !item.mDependentSectionScopeSQL.contains(DEPEND_REPEATABLE_SECTIONS)) {
            String sqIsStepNumbers = "";
            if (item.isOnRepeatableSection()) {
                sqIsStepNumbers = "AND StepNumber = [stepNumber] ".replace("[stepNumber]", Integer.toString(item.getStepNumber()));
            }

            MainDbProvider.execSQL(
                    sMARK_DELETE_SINGLE_ITEM_RESPONSES_QUERY
                            .replace("[deleted]", "1")
                            .replace("[SECTION_IDS]", item.mDependentSectionScopeSQL)
                            .replace("[STEP_CONDITION]", sqIsStepNumbers)
            );
            MainDbProvider.execSQL(
                    sMARK_DELETE_TABLE_ITEM_RESPONSES_QUERY
                            .replace("[deleted]", "1")
                            .replace("[SECTION_IDS]", item.mDependentSectionScopeSQL)
                            .replace("[STEP_CONDITION]", sqIsStepNumbers)
            );
        }
    }

    /**
     * Checking the item clears Deleted and unchecking sets it, on both tables at the given step.
     * Unlike restoreResponses, stored values are kept either way.
     */
    public static void switchResponses(@NonNull String sItemId, boolean bIfChecked, int stepNumber)
    {
        String[] queries = new String[sSWITCH_RESPONSE.length];
        for (int i = 0; i < queries.length; i++) {
            queries[i] = sSWITCH_RESPONSE[i]
                    .replace("[deleted]", bIfChecked ? "0" : "1")
                    .replace("[item_id]", Utils.fixField(sItemId))
                    .replace("[stepNumber]", String.valueOf(stepNumber));
        }

        // Both updates go to execBlock together as one batch.
        MainDbProvider.execBlock(queries);
    }

    /**
     * sectionIds is inserted as raw SQL list text whose entries are step number followed by
     * section id. Rows flagged deleted in those sections come back with their values cleared, and
     * all matching rows end with Deleted=0.
     */
    public static void restoreResponses(String sectionIds)
    {
        MainDbProvider.execBlock(new String[]{
                sRESTORE_SINGLE_ITEM_RESPONSES_QUERY.replace("[SECTION_IDS]", sectionIds),
                sRESTORE_TABLE_ITEM_RESPONSES_QUERY.replace("[SECTION_IDS]", sectionIds)});
    }

    public static CDBContentState getCDBContentState(String itemId) {
        // The state query yields one integer, which CDBContentState.fromInt maps back to the enum.
        String query = GET_CDB_CONTENT_STATE.replace("[item_id]", Utils.fixField(itemId));
        int state = realGetContentState(query);
        return CDBContentState.fromInt(state);
    }

    public static MDBContentState getMDBContentState(String itemId, String responseId) {
        // The item id is uppercased before it is joined with the response id, matching the
        // EntityId form used by the content-id queries; for 'ab1' and 'R9' the key is 'AB1R9'.
        String query = GET_MDB_CONTENT_STATE.replace("[item_id]", Utils.fixField(itemId.toUpperCase())).replace("[response_id]", Utils.fixField(responseId));
        int state = realGetContentState(query);
        return MDBContentState.fromInt(state);
    }

    public static String getContentIdsByResponseId(String itemId, String responseId) {
        // Counting first sizes the array; with no attached content, an empty string is returned
        // without a second query.
        int realSize = getCountContentIdsByResponseId(itemId, responseId);

        if (realSize > 0) {
            String stringQuery = sGET_CONTENT_ID_BY_RESPONSE_ID.replace("[what]", "c.ContentID").replace("[item_id]", Utils.fixField(itemId.toUpperCase())).replace("[response_id]", Utils.fixField(responseId));
            // DBVisitPhotosClassification formats the id list from the collected strings.
            return DBVisitPhotosClassification.generateStringFromArrayForQuery(getDataInArrayOfString(realSize, stringQuery));
        }
        return "";
    }

    /**
     * metod for getting table row count
     */
    private static int getCountContentIdsByResponseId(String itemId, String responseId) {
        // Same query as the id list with COUNT(*) in the select, so both see the same set of rows.
        String stringQuery = sGET_CONTENT_ID_BY_RESPONSE_ID.replace("[what]", "COUNT(*)").replace("[item_id]", Utils.fixField(itemId.toUpperCase())).replace("[response_id]", Utils.fixField(responseId));
        return getCountFromQuery(stringQuery);
    }

    //Start METOD QUERY
    private static int realGetContentState(String query) {
        // The state queries and the count query each return a single integer, so state reading
        // reuses the count helper.
        return getCountFromQuery(query);
    }

    private static int getCountFromQuery(String query) {
        return MainDbProvider.queryForInt(query);
    }

    private static String[] getDataInArrayOfString(int realSize, String query) {
        String[] stringData = new String[realSize];
        try (Cursor c = MainDbProvider.query(query))
        {
            if (c != null) {
                // Stops at realSize rows or at the end of the cursor; if fewer rows come back than
                // were counted, the remaining slots stay null.
                for (int i = 0; i < realSize && c.moveToNext(); i++) {
                    stringData[i] = c.getString(0);
                }
            }
        }
        return stringData;
    }

    //Finish METOD QUERY

        protected static boolean realGetItemResponseValue(@NonNull String sq, @NonNull Value<?> value, @NonNull SectionItem item) {
            // Expects the value in column 0, the pre-response in column 1 and the external code in
            // column 2. With no row, value and item stay untouched and false is returned; a NULL
            // external code clears the item's stored one.
            boolean bValid = false;

            try (Cursor c = MainDbProvider.query(sq))
            {
                if (c != null && c.moveToFirst()) {
                    value.initFromDbString(
                            c.getString(0),
                            c.getString(1));

                    item.setValueExternalCode(
                            c.isNull(2) ? null : c.getString(2));

                    bValid = true;
                }
            }

            return bValid;
        }

    private static boolean realGetItemResponseValue(@NonNull String sq, @NonNull Value<?> value) {
        boolean bValid = false;

        try (Cursor c = MainDbProvider.query(sq))
        {
            if (c != null && c.moveToFirst()) {
                String sPreResponseValue = "";
                // Looks up the pre-response column by name and falls back to an empty string when
                // the query lacks it; the external code is not read.
                int nColumnIndex = c.getColumnIndex("PreResponseValue");
                if (nColumnIndex != -1) {
                    sPreResponseValue = c.getString(nColumnIndex);
                }

                value.initFromDbString(c.getString(0), sPreResponseValue);

                bValid = true;
            }
        }

        return bValid;
    }

    /**
     * Prepares a generated BO query. It drops the dotted prefix from every occurrence of the table
     * name, swaps plain tblPOS for the group-and-category subquery, and fills [default_filter]
     * with the table's special filter or a single space. The trailing space in 'tblPOS ' keeps
     * names such as tblPOSGroups from matching.
     */
    private static String fixHardcodedItemsInBO(String query, String tableName) {

        if (tableName.contains(".")) {
            String sNewTableName = getTblNameWithoutAlias(tableName);
            query = query.replace(tableName, sNewTableName);
            tableName = sNewTableName;
        }

        // hardcode POSGroup_Id, POSCategory_ID into tblPOS
        query = query.replace("tblPOS ", sPOS_GROUPS_CATEGORIES);

        // Example: a table named TBLUNITS matches tblUnits ignoring case and receives ' AND
        // UNIT_Id!=0'.
        for (int i = 0; i < sSPECIAL_BO_TABLES.length; i++) {
            if (tableName.equalsIgnoreCase(sSPECIAL_BO_TABLES[i])) {
                return query.replace("[default_filter]", sSPECIAL_BO_TABLE_FILTERS[i]);
            }
        }

        return query.replace("[default_filter]", " ");
    }

    private static String getTblNameWithoutAlias(String sNewTableName) {
        // With no dot, indexOf gives -1, so the substring starts at 0 and the whole name is
        // returned.
        return sNewTableName.substring(sNewTableName.indexOf('.') + 1);
    }

}
