/*
 * Reads and writes the merchandising data of the outlet card that has Edit=1, which is the visit
 * being edited. The photo checks build one SQL query from a template, fill its placeholders in
 * checkPhotoQuery and hand it to MerchDao, which maps the rows to CheckMerchPhotoModel. The two
 * fill methods copy common and per-object results into the working _E tables with INSERT OR
 * IGNORE. They then fire the Notifier events of both tables. Every statement finds the visit
 * itself through Edit=1 instead of taking a card id.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.CheckMerchPhotoModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.MerchDao;
import com.solroren.sw.module.content.ContentTypes;

import java.util.List;

/**
 * Merchandising data of the visit being edited: which facing places want a photo before or after
 * the visit (and whether it was taken), and prefilling a standard's results from the outlet's last
 * visit or from hibernated data.
 */
public class DbMerchendising {

    /**
     * Photo options of the user, the outlet and each facing place of the visited outlet, as
     * MerchRequiredPhotoSC combines them, with the reminder option, and whether photos of the
     * place (content FacingPlacesStart / FacingPlacesEnd of "card/place") exist in the visit.
     * [fp_condition] narrows the places.
     */
    private static final String SQL_CHECK_MERCH_PHOTO =
            "WITH visit(OlCard_id, Ol_id) AS (SELECT OlCard_id, Ol_id FROM tblOutletCardH WHERE Edit=1), " +
            "places(Ol_id, FP_id, FPType_Id) AS (SELECT DISTINCT fl.Ol_id, fl.FP_id, fp.FPType_Id " +
            "FROM visit v, tblMSFacingLinks fl, tblFacingPlaces fp WHERE fl.Ol_id=v.Ol_id AND fl.FP_id=fp.FP_id), " +
            "photos(FP_id, EntityTypeId) AS (SELECT substr(cbe.EntityId, instr(cbe.EntityId, '/')+1), cbe.EntityTypeId " +
            "FROM visit v, tblContentByEntity_E cbe INNER JOIN tblContentFiles_E cf ON cf.ContentID=cbe.ContentID AND cf.Status!=9 " +
            "WHERE cbe.EntityId LIKE v.OlCard_id||'/%' AND cbe.Status!=9 " +
            "UNION ALL SELECT substr(cbe.EntityId, instr(cbe.EntityId, '/')+1), cbe.EntityTypeId " +
            "FROM visit v, tblContentByEntity cbe INNER JOIN tblContentFiles cf ON cf.ContentID=cbe.ContentID AND cf.Status!=9 " +
            "WHERE cbe.EntityId LIKE v.OlCard_id||'/%' AND cbe.Status!=9) " +
            "SELECT f.FPType_Id FPType_Id, f.FP_id FP_id, " +
            "c.BeforeVisit AND ifnull(o4.BeforeVisit,0) AND ifnull(o5.BeforeVisit,1) BeforeVisitRequired, " +
            "c.AfterVisit AND ifnull(o4.AfterVisit,0) AND ifnull(o5.AfterVisit,1) AfterVisitRequired, " +
            "c.RemindOfPhoto AND ifnull(o4.RemindOfPhoto,0) RemindOfPhotoCanBe, " +
            "EXISTS (SELECT 1 FROM photos p WHERE p.FP_id=f.FP_id AND p.EntityTypeId=[start_type]) WasBegin, " +
            "EXISTS (SELECT 1 FROM photos p WHERE p.FP_id=f.FP_id AND p.EntityTypeId=[end_type]) WasEnd " +
            "FROM places f, (SELECT (max(o0_BeforeVisit) or max(o1_BeforeVisit)) and (max(o2_BeforeVisit) or max(o3_BeforeVisit)) BeforeVisit, " +
            "(max(o0_AfterVisit) or max(o1_AfterVisit)) and (max(o2_AfterVisit) or max(o3_AfterVisit)) AfterVisit, " +
            "(max(o0_RemindOfPhoto) or max(o1_RemindOfPhoto)) and (max(o2_RemindOfPhoto) or max(o3_RemindOfPhoto)) RemindOfPhoto " +
            "FROM (SELECT 0 o0_BeforeVisit, 0 o0_AfterVisit, 0 o0_RemindOfPhoto, 0 o1_BeforeVisit, 0 o1_AfterVisit, 0 o1_RemindOfPhoto, " +
            "0 o2_BeforeVisit, 0 o2_AfterVisit, 0 o2_RemindOfPhoto, 0 o3_BeforeVisit, 0 o3_AfterVisit, 0 o3_RemindOfPhoto " +
            "UNION ALL SELECT BeforeVisit, AfterVisit, RemindOfPhoto, 0, 0, 0, 0, 0, 0, 0, 0, 0 FROM tblPhotographyOptions " +
            "WHERE PhotoObjectType=0 AND PhotoObject_id IN (SELECT UserType_id FROM tblMobileModuleUser u, tblOrganizationalStructureUserTypes t " +
            "WHERE u.OrgStructureID=t.OrgStructureID) " +
            "UNION ALL SELECT 0, 0, 0, BeforeVisit, AfterVisit, RemindOfPhoto, 0, 0, 0, 0, 0, 0 FROM tblPhotographyOptions " +
            "WHERE PhotoObjectType=1 AND PhotoObject_id IN (SELECT CAST(Merch_Id AS text) FROM tblMobileModuleUser UNION ALL SELECT OrgStructureID FROM tblMobileModuleUser) " +
            "UNION ALL SELECT 0, 0, 0, 0, 0, 0, BeforeVisit, AfterVisit, RemindOfPhoto, 0, 0, 0 FROM tblPhotographyOptions " +
            "WHERE PhotoObjectType=2 AND PhotoObject_id IN (SELECT OAType_Id FROM visit v, tblOutletAltClassificationLinks a WHERE a.Ol_id=v.Ol_id) " +
            "UNION ALL SELECT 0, 0, 0, 0, 0, 0, 0, 0, 0, BeforeVisit, AfterVisit, RemindOfPhoto FROM tblPhotographyOptions " +
            "WHERE PhotoObjectType=3 AND PhotoObject_id=(SELECT OLSubType_Id FROM visit v, tblOutlets o WHERE v.OL_id=o.OL_Id)) cc) c " +
            "LEFT JOIN tblPhotographyOptions o4 ON o4.PhotoObjectType=4 AND o4.PhotoObject_id=f.FPType_id " +
            "LEFT JOIN (SELECT FP_id, EXISTS (SELECT 1 FROM tblFacingPlacesMSObjectLinks lb, tblPhotographyOptions ob " +
            "WHERE lb.FP_id=p.FP_id AND ob.PhotoObjectType=5 AND BeforeVisit!=0 AND ((lb.ObjectType=3 AND lb.Object_id=ob.PhotoObject_id) " +
            "OR (lb.ObjectType=2 AND lb.Object_id=(SELECT ProdGroup_Id FROM tblProductTypes WHERE ProductType_Id=ob.PhotoObject_id)))) BeforeVisit, " +
            "EXISTS (SELECT 1 FROM tblFacingPlacesMSObjectLinks la, tblPhotographyOptions oa " +
            "WHERE la.FP_id=p.FP_id AND oa.PhotoObjectType=5 AND AfterVisit!=0 AND ((la.ObjectType=3 AND la.Object_id=oa.PhotoObject_id) " +
            "OR (la.ObjectType=2 AND la.Object_id=(SELECT ProdGroup_Id FROM tblProductTypes WHERE ProductType_Id=oa.PhotoObject_id)))) AfterVisit " +
            "FROM (SELECT DISTINCT FP_id FROM places) p " +
            "WHERE EXISTS (SELECT 1 FROM tblFacingPlacesMSObjectLinks l WHERE p.FP_id=l.FP_id AND l.ObjectType IN (2, 3))) o5 ON o5.FP_id=f.FP_id " +
            "[fp_condition]";

    /** Whether the standard of the facing place was not touched in this visit (no working, no hibernated results). */
    private static final String SQL_UNTOUCHED =
            "NOT EXISTS (SELECT 1 FROM tblMSCommonResult_E e WHERE e.OLCard_Id=c.OLCard_Id AND e.FP_Id=?1 AND e.MS_ID=?2) " +
            "AND NOT EXISTS (SELECT 1 FROM tblMSObjectResult_E e WHERE e.OLCard_Id=c.OLCard_Id AND e.FP_Id=?1 AND e.MS_ID=?2) " +
            "AND NOT EXISTS (SELECT 1 FROM hMSCommonResult h WHERE h.HiberID=c.OL_Id AND h.FP_Id=?1 AND h.MS_ID=?2) " +
            "AND NOT EXISTS (SELECT 1 FROM hMSObjectResult h WHERE h.HiberID=c.OL_Id AND h.FP_Id=?1 AND h.MS_ID=?2)";

    /** The outlet's last saved visit with results of the facing place and standard. */
    private static final String SQL_LAST_VISIT =
            "(SELECT h.OLCard_Id FROM tblOutletCardH h WHERE h.OL_Id=?3 AND h.Edit=0 AND h.OLCard_Id<>c.OLCard_Id " +
            "AND (EXISTS (SELECT 1 FROM tblMSCommonResult x WHERE x.OLCard_Id=h.OLCard_Id AND x.FP_Id=?1 AND x.MS_ID=?2) " +
            "OR EXISTS (SELECT 1 FROM tblMSObjectResult x WHERE x.OLCard_Id=h.OLCard_Id AND x.FP_Id=?1 AND x.MS_ID=?2)) " +
            "ORDER BY h.OLCardDate DESC, h.BeginTime DESC LIMIT 1)";

    /**
     * ?1 binds to the facing place, ?2 to the standard and ?3 to the outlet, in the order execSQL
     * receives them. When the outlet has no earlier saved visit with results, SQL_LAST_VISIT
     * yields NULL, the OLCard_Id comparison is never true and nothing is inserted. Copied rows get
     * the current local time as DLM and Edit=1.
     */
    private static final String SQL_FILL_COMMON_FROM_LAST_VISIT =
            "INSERT OR IGNORE INTO tblMSCommonResult_E(OLCard_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, DLM, Status, Edit) " +
            "SELECT c.OLCard_Id, r.MS_ID, r.FP_Id, r.Eu_Id, r.ResultValue, r.TargetValue, julianday('now','localtime'), r.Status, 1 " +
            "FROM tblOutletCardH c, tblMSCommonResult r WHERE c.Edit=1 AND r.FP_Id=?1 AND r.MS_ID=?2 " +
            "AND r.OLCard_Id=" + SQL_LAST_VISIT + " AND " + SQL_UNTOUCHED;

    /**
     * This is the same copy for per-object results but without the untouched check, so it can
     * still run right after the common results were inserted.
     */
    private static final String SQL_COPY_OBJECTS_FROM_LAST_VISIT =
            "INSERT OR IGNORE INTO tblMSObjectResult_E(OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_id, ResultValue, " +
            "TargetValue, ProductQty, FaceQty, Price, DLM, Status, Edit) " +
            "SELECT c.OLCard_Id, r.MS_ID, r.FP_Id, r.Eu_Id, r.ObjectType, r.Object_id, r.ResultValue, " +
            "r.TargetValue, r.ProductQty, r.FaceQty, r.Price, julianday('now','localtime'), r.Status, 1 " +
            "FROM tblOutletCardH c, tblMSObjectResult r WHERE c.Edit=1 AND r.FP_Id=?1 AND r.MS_ID=?2 " +
            "AND r.OLCard_Id=" + SQL_LAST_VISIT;

    /**
     * The guarded variant copies objects only while the visit has no results of its own, working
     * or hibernated, for the place and standard.
     */
    private static final String SQL_FILL_OBJECTS_FROM_LAST_VISIT =
            SQL_COPY_OBJECTS_FROM_LAST_VISIT + " AND " + SQL_UNTOUCHED;

    /**
     * Each insert runs only when no tblOutletCardH row with the edited card's id has Edit=0, and
     * it keeps the hibernated DLM. INSERT OR IGNORE skips any row that would break a constraint of
     * the target table.
     */
    private static final String[] SQL_FILL_FROM_HIBERNATION = {
            "INSERT OR IGNORE INTO tblMSCommonResult_E(OLCard_Id, MS_ID, FP_Id, Eu_Id, ResultValue, TargetValue, DLM, Status, Edit) " +
                    "SELECT c.OLCard_Id, h.MS_ID, h.FP_Id, h.Eu_Id, h.ResultValue, h.TargetValue, h.DLM, h.Status, 1 " +
                    "FROM hMSCommonResult h, tblOutletCardH c WHERE c.Edit=1 AND h.HiberID=c.OL_Id " +
                    "AND NOT EXISTS (SELECT 1 FROM tblOutletCardH s WHERE s.OLCard_Id=c.OLCard_Id AND s.Edit=0)",
            "INSERT OR IGNORE INTO tblMSObjectResult_E(OLCard_Id, MS_ID, FP_Id, Eu_Id, ObjectType, Object_id, ResultValue, " +
                    "TargetValue, ProductQty, FaceQty, Price, DLM, Status, Edit) " +
                    "SELECT c.OLCard_Id, h.MS_ID, h.FP_Id, h.Eu_Id, h.ObjectType, h.Object_id, h.ResultValue, " +
                    "h.TargetValue, h.ProductQty, h.FaceQty, h.Price, h.DLM, h.Status, 1 " +
                    "FROM hMSObjectResult h, tblOutletCardH c WHERE c.Edit=1 AND h.HiberID=c.OL_Id " +
                    "AND NOT EXISTS (SELECT 1 FROM tblOutletCardH s WHERE s.OLCard_Id=c.OLCard_Id AND s.Edit=0)"
    };

    /**
     * Table c has one row. It takes the max of each option over four sources: the user's types
     * (PhotoObjectType 0), the user or its org structure (1), the outlet's alt classifications (2)
     * and its subtype (3). It then combines them as (0 or 1) and (2 or 3), and an all-zero row
     * keeps max from giving NULL. Example: user type BeforeVisit 1, subtype 1, others 0 gives (1
     * or 0) and (0 or 1) = 1. With only the user type set, the second pair is 0, so the result is
     * 0.
     */
    private static String checkPhotoQuery(String fpCondition) {
        // That result is then ANDed with the FP type's option (type 4, where a missing row counts
        // as 0). For places linked to product types or groups, it is also ANDed with whether a
        // type 5 option of a linked type, or of a type in a linked group, asks for the photo;
        // places without such links count as 1. RemindOfPhotoCanBe skips that last factor.
        // WasBegin and WasEnd look for content not in Status 9 whose entity id is the card id, a
        // slash, then the place id.
        return SQL_CHECK_MERCH_PHOTO
                .replace("[start_type]", String.valueOf(ContentTypes.FacingPlacesStart.getValue()))
                .replace("[end_type]", String.valueOf(ContentTypes.FacingPlacesEnd.getValue()))
                .replace("[fp_condition]", fpCondition);
    }

    /**
     * The photo requirements of one facing place of the visit; all flags off when the place is
     * not one of the outlet's.
     */
    public static CheckMerchPhotoModel checkMerchPhoto(String fpId) {
        // sqlEscapeString quotes the id and doubles any quote inside it, so the condition stays a
        // single quoted literal. A null id is turned into text first.
        String condition = "WHERE f.FP_id=" + android.database.DatabaseUtils.sqlEscapeString(fpId == null ? "" : fpId);
        CheckMerchPhotoModel model = MerchDao.get().getCheckMerchPhotoModel(checkPhotoQuery(condition));
        // A null from MerchDao is replaced by a default model, so callers never receive null.
        return model != null ? model : new CheckMerchPhotoModel();
    }

    /**
     * The photo requirements of every facing place of the visit.
     */
    public static List<CheckMerchPhotoModel> checkMerchPhoto() {
        // With an empty condition, the query returns a row for each distinct facing place and FP
        // type linked to the visit's outlet.
        return MerchDao.get().getCheckMerchPhotoModels(checkPhotoQuery(""));
    }

    /**
     * Copies the results of the outlet's last visit for the facing place and standard into the
     * visit, unless the visit already has results of its own for them. True when something was
     * copied.
     */
    public static boolean fillMerchWithDataFromLastVisit(long outletId, String fpId, int msId) {
        // fpId, msId and outletId fill ?1, ?2 and ?3 in that order. The values the two execSQL
        // calls return are summed, and anything above zero counts as copied.
        int copied = MainDbProvider.execSQL(SQL_FILL_COMMON_FROM_LAST_VISIT, fpId, msId, outletId);
        // Once common results were copied, the visit is no longer untouched, so the guarded object
        // copy would insert nothing. In that case the unguarded copy is used so the objects follow
        // the common results.
        copied += MainDbProvider.execSQL(copied > 0 ? SQL_COPY_OBJECTS_FROM_LAST_VISIT
                : SQL_FILL_OBJECTS_FROM_LAST_VISIT, fpId, msId, outletId);
        // Both tables are announced together, and only when something was copied.
        if (copied > 0) {
            Notifier.tblMSCommonResult_E.fireEvent();
            Notifier.tblMSObjectResult_E.fireEvent();
        }
        return copied > 0;
    }

    /**
     * A new visit takes the hibernated results of its outlet, where it has none of its own.
     */
    public static void fillMerchWithDataFromHibernation() {
        // Both inserts are passed in one call. The events below fire whether or not any row was
        // copied.
        MainDbProvider.execBlock(SQL_FILL_FROM_HIBERNATION);
        Notifier.tblMSCommonResult_E.fireEvent();
        Notifier.tblMSObjectResult_E.fireEvent();
    }
}
