/*
 * Builds SQLite query text for merchandising checks at the outlet whose tblOutletCardH row has
 * Edit=1, then runs it through MerchDao or MainDbProvider or wraps it for later use. Two large
 * templates produce a two-level list: either standards with their facing places beneath, or facing
 * places with their standards beneath. prepareQuery fills the [plan_filter] and [rule_filter]
 * tokens of a template, and the finished text goes into a DbMerchandisingStandardsListCmd, whose
 * getItems or validateSql later runs or checks it. getRemainEvaluationsCount picks one of three
 * count templates by target type, fills [target_type], [fp_id] and [ms_id], and reads a single
 * RemainCounts value.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.FacingPlaceStandartPairModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.MerchDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.MerchandisingStandardModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;

import java.util.Calendar;
import java.util.List;

/**
 * Static holder of SQL templates and factory methods; every method declared directly on the outer
 * class is static, and each call builds a new query string from the templates by substitution.
 */
public class DbMerchandisingStandards {
    /**
     * Plan type for prepareQuery that keeps standards whose Begin_Time to End_Time range contains
     * the start of the current local day.
     */
    public static final int TODAY_PLAN = 0;
    /**
     * Plan type for prepareQuery that keeps standards whose month range covers the current month,
     * and from day 28 on also next month, provided they have not ended by the start of today.
     */
    public static final int MONTH_PLAN = 1;
    public static final int TRUE = 1;

    /**
     * Standard-first list built as a UNION ALL. Level 1 has one header row per standard (GROUP BY
     * ms.MS_Id) that has an evaluation-unit link at a facing place linked to the Edit=1 outlet and
     * passes [plan_filter]. In that row the type columns hold '-' and the count columns hold -1,
     * while FpStdImg is 1 when a standard image row exists. Level 2 has one row per facing place
     * and such standard, with FpStdId holding the facing place id and HeaderName the standard's
     * MSShortName. Result column names come from the first SELECT, so callers read level-2 values
     * under the level-1 names.
     */
    private static final String sMERCHANDISING_STANDARDS_LIST_QUERY =
            "SELECT std.StandarId FpStdId, " +
            "std.StandartName HeaderName, " +
            "std.StandartName FpStdName,        " +
            "CASE WHEN std.MS_Image IS NULL THEN 0 ELSE 1 END FpStdImg, " +
            "std.BeginTime BeginTime, " +
            "std.EndTime EndTime,        " +
            "'-' FpTypeId, " +
            "'-' FpTypeName, " +
            "std.IsRequired StdIsRequired, " +
            "-1 AllCount, " +
            "-1 ResolvedCount," +
            " std.Description Description, " +
            "1 Level       " +
            "FROM (SELECT ms.MS_Id StandarId, ms.MSShortName StandartName, msi.MS_Image MS_Image, ms.Begin_Time BeginTime, " +
                    "ms.End_Time EndTime, ms.Description Description, el.Required IsRequired                       " +
                    "FROM tblMerchandisingStandards ms, tblFacingPlacesMSEvaluationUnitLinks el" +
                    "                       LEFT JOIN tblMerchandisingStandardsImages msi ON msi.MS_ID = ms.MS_ID                       " +
                    "WHERE ms.MS_Id=el.MS_Id                              AND EXISTS" +
                    "(SELECT 1 FROM tblMSFacingLinks l                                         " +
                           "WHERE l.Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1)                                              " +
                           "AND l.Fp_id=el.Fp_id AND l.MS_id=el.MS_id)                                               " +
                           "AND [plan_filter]                      " +
                           "GROUP BY ms.MS_Id ORDER BY max(abs(el.Required)) DESC, StandartName) std" +
            " UNION ALL " +

            "SELECT fpstd.FP_Id, MSShortName, " +
            "fpstd.FP_ShortName, " +
            "fpstd.FpStdImg, " +
            "fpstd.BeginTime BeginTime, " +
            "fpstd.EndTime EndTime, " +
            "fpstd.FPType_Id, " +
            "fpstd.FPType_ShortName, " +
            "fpstd.IsRequired StdIsRequired,        " +
            "fpstd.AllCounts AllCounts,        " +
            "fpstd.ResolvedCounts ResolvedCounts,        " +
            "'-' Description,        " +
            "2 Level  " +
            "FROM (SELECT fp.FP_Id FP_Id, std.StandarId StandarId, fp.FP_ShortName FP_ShortName, CASE WHEN fpi.FPImage IS NULL THEN 0 ELSE 1 END " +
                 "FpStdImg, fpt.FPType_Id FPType_Id, std.IsRequired IsRequired, std.BeginTime BeginTime, std.EndTime EndTime, " +
            "fpt.FPType_ShortName FPType_ShortName, tblAllCounts.AllCounts AllCounts, tblAllCounts.ResolvedCounts ResolvedCounts " +
            "FROM (tblFacingPlaces fp             " +
                 "LEFT JOIN tblFacingPlaceTypes fpt ON fpt.FPType_Id = fp.FPType_Id            " +
                 "LEFT JOIN tblFacingPlacesImages fpi ON fpi.FP_Id = fp.FP_Id            " +
                 "LEFT JOIN (SELECT ms.MS_Id StandarId, " +
                                    "ms.MSShortName StandartName, " +
                                    "ms.Description Description, " +
                                    "el.Required IsRequired, " +
                                    "ms.Begin_Time BeginTime, " +
                                    "ms.End_Time EndTime                       " +
                 "FROM tblMerchandisingStandards ms, tblFacingPlacesMSEvaluationUnitLinks el                       " +
                 "WHERE ms.MS_Id=el.MS_Id                              AND EXISTS" +
                    "(SELECT 1 FROM tblMSFacingLinks l                                         " +
                    "WHERE l.Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1)                                              " +
                    "AND l.Fp_id=el.Fp_id AND l.MS_id=el.MS_id)                                               " +
                    "AND [plan_filter]                      " +
                    "GROUP BY ms.MS_Id ORDER BY max(abs(el.Required)) DESC, StandartName) std)            " +
                    "LEFT JOIN (SELECT * FROM( SELECT FpId FpId,        " +
                                                      "MsId MsId,        " +
                                                      "CountsOfType0 + CountsOfType1 + CountsOfType2 AllCounts,        " +
                                                      "ResolvedObjectCount + ResolvedCommonCount + HiberResolvedObjectCount + HiberResolvedCommonCount " +
                                               "ResolvedCounts " +
                                       "FROM (SELECT tbl1.FP_Id FpId,              " +
                                                    "tbl1.MS_ID MsId,              " +
                                                    "ifnull(cntsType0.Count_, 0) CountsOfType0,              " +
                                                    "ifnull(cntsType1.Count_, 0) CountsOfType1,              " +
                                                    "ifnull(cntsType2.Count_, 0) CountsOfType2,              " +
                                                    "ifnull(tblHiberObjectRes.Count, 0) HiberResolvedObjectCount,              " +
                                                    "ifnull(tblHiberCommonRes.Count, 0) HiberResolvedCommonCount,              " +
                                                    "ifnull(tblObjectRes.Count, 0) ResolvedObjectCount,              " +
                                                    "ifnull(tblCommonRes.Count, 0) ResolvedCommonCount       " +
                                             "FROM (SELECT FP_id,                    " +
                                                          "MS_ID             " +
                                                   "FROM tblMSFacingLinks fl             " +
                                                   "WHERE OL_Id = (SELECT OL_Id                            " +
                                                                  "FROM tblOutletCardH                            " +
                                                                  "WHERE Edit = 1)            " +
                                                  ") tbl1            " +
                                             "LEFT JOIN (SELECT oc.FP_Id FP_Id,                              " +
                                                               "oc.MS_Id MS_Id,                              " +
                                                               "COUNT(1) Count_                       " +
                                                        "FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu                             " +
                                                        "INNER JOIN (SELECT FP_id,                                               " +
                                                                           "MS_ID                                        " +
                                                                    "FROM tblMSFacingLinks fl                                        " +
                                                                    "WHERE OL_Id = (SELECT OL_Id                                                       " +
                                                                                    "FROM tblOutletCardH                                                       " +
                                                                                    "WHERE Edit = 1)                                       " +
                                                                   ") oc                                       " +
                                                                   "ON oc.FP_Id = fpmeul.FP_Id AND oc.MS_ID = fpmeul.MS_ID                       " +
                                                        "WHERE fpmeul.EU_Id=eu.EU_Id AND fpmeul.TargetType=0                       " +
                                                        "GROUP BY oc.FP_Id, oc.MS_ID                       " +
                                                       ") cntsType0                        " +
                                                       "ON cntsType0.FP_Id = tbl1.FP_Id AND cntsType0.MS_ID = tbl1.MS_ID            " +
                                             "LEFT JOIN (SELECT oc.FP_Id FP_Id,                              " +
                                                               "oc.MS_Id MS_Id,                              " +
                                                               "COUNT(1) Count_                       " +
                                                        "FROM tblFacingPlacesMSObjectLinks fpmol, tblFacingPlacesMSEvaluationUnitLinks fpmeul, " +
                                                             "tblEvaluationUnits eu                             " +
                                                        "INNER JOIN (SELECT FP_id,                                               " +
                                                                          "MS_ID                                        " +
                                                                    "FROM tblMSFacingLinks fl                                        " +
                                                                    "WHERE OL_Id = (SELECT OL_Id                                                       " +
                                                                                   "FROM tblOutletCardH                                                       " +
                                                                                    "WHERE Edit = 1)                                       " +
                                                                  ") oc                                       " +
                                                                  "ON fpmol.FP_Id=oc.FP_Id AND fpmol.MS_Id=oc.MS_ID AND fpmol.ObjectType IN(0,2,3,4,5,10)                                          " +
                                                                     "AND fpmeul.FP_Id=fpmol.FP_Id AND fpmeul.MS_Id=fpmol.MS_Id AND fpmeul.TargetType=1                                          " +
                                                                     "AND eu.EU_Id=fpmeul.EU_Id                                        " +
                                                        "GROUP BY oc.FP_Id, oc.MS_ID                      " +
                                                       ") cntsType1                      " +
                                                       "ON cntsType1.FP_Id = tbl1.FP_Id AND cntsType1.MS_ID = tbl1.MS_ID            " +
                                             "LEFT JOIN (SELECT oc.FP_Id FP_Id,                              " +
                                                               "oc.MS_Id MS_Id,                              " +
                                                               "COUNT(1) Count_                       " +
                                                        "FROM tblFacingPlacesMSObjectLinks fpmol, tblFacingPlacesMSEvaluationUnitLinks fpmeul, " +
                                                             "tblEvaluationUnits eu                            " +
                                                        "INNER JOIN (SELECT FP_id,                                               " +
                                                                          "MS_ID                                         " +
                                                                   "FROM tblMSFacingLinks fl                                        " +
                                                                    "WHERE OL_Id = (SELECT OL_Id                                                       " +
                                                                                   "FROM tblOutletCardH                                                       " +
                                                                                   "WHERE Edit = 1)                                       " +
                                                                   ") oc \t\t     " +
                                                            "ON fpmol.FP_Id=oc.FP_Id AND fpmol.MS_Id=oc.MS_ID AND fpmol.ObjectType IN(6,8,9)                               " +
                                                              "AND fpmeul.FP_Id=fpmol.FP_Id AND fpmeul.MS_Id=fpmol.MS_Id AND fpmeul.TargetType=2                               " +
                                                              "AND eu.EU_Id=fpmeul.EU_Id                             " +
                                                      "GROUP BY oc.FP_Id, oc.MS_ID                        " +
                                                     ") cntsType2                        " +
                                                     "ON cntsType2.FP_Id = tbl1.FP_Id AND cntsType2.MS_ID = tbl1.MS_ID " +
                                             "LEFT JOIN (SELECT tblr.FP_Id FP_Id,        tblr.MS_ID MS_ID,        COUNT(1) Count   " +
                                                        "FROM (SELECT tbl1.FP_Id FP_Id,                   " +
                                                                     "tbl1.MS_ID MS_ID,                   " +
                                                                     "msor.Eu_Id Eu_Id,                   " +
                                                                     "msor.Object_id Object_id              " +
                                                              "FROM vwMSObjectResult msor,                   " +
                                                                    "(SELECT FP_id,                              " +
                                                                            "MS_ID                         " +
                                                                     "FROM tblMSFacingLinks fl                        " +
                                                                     "WHERE OL_Id = (SELECT OL_Id                                            " +
                                                                                     "FROM tblOutletCardH                                           " +
                                                                                     "WHERE Edit = 1)   " +
                                                                    ")    tbl1             " +
                                                              "WHERE msor.FP_Id = tbl1.FP_Id AND                    " +
                                                                    "msor.MS_ID = tbl1.MS_ID AND                    " +
                                                                    "msor.ResultValue IS NOT NULL AND                    " +
                                                                    "msor.OLCard_Id = (SELECT OlCard_Id                                          " +
                                                                                        "FROM tblOutletCardH                                         " +
                                                                                        "WHERE Edit = 1                                         " +
                                                                                        "LIMIT 1                                    ) AND                    " +
                                                                    "0 = (SELECT COUNT(1)                              " +
                                                                            "FROM hMSObjectResult mor_h                            " +
                                                                            "WHERE msor.FP_Id = mor_h.FP_Id AND                                   " +
                                                                                    "msor.MS_ID = mor_h.MS_ID AND                                   " +
                                                                                    "mor_h.HiberID = (SELECT OL_Id                                                      " +
                                                                                                       "FROM tblOutletCardH                                                       " +
                                                                                                       "WHERE Edit = 1                                                       " +
                                                                                                       "LIMIT 1                                                  ) AND                                   " +
                                                                                    "msor.Eu_Id = mor_h.Eu_Id AND                                   " +
                                                                                    "msor.Object_id = mor_h.Object_id                       )             " +
                                                        "GROUP BY tbl1.FP_id,                      tbl1.MS_ID,                      msor.Eu_Id,                      msor.Object_id        )        tblr " +
                                                            "GROUP BY tblr.FP_Id , tblr.MS_ID) tblObjectRes " +
                                                                   "ON tblObjectRes.FP_Id = tbl1.FP_Id AND tblObjectRes.MS_ID = tbl1.MS_ID                      " +
                                                                   "LEFT JOIN (SELECT tblrc.FP_Id FP_Id,                              " +
                                                                                     "tblrc.MS_ID MS_ID, COUNT(1) Count FROM ( " +
                                                                                        "SELECT tbl1.FP_Id FP_Id,                              " +
                                                                                               "tbl1.MS_ID MS_ID                         " +
                                                                                        "FROM vwMSCommonResult mscr,                              " +
                                                                                             "(SELECT FP_id,                                         " +
                                                                                                      "MS_ID                                    " +
                                                                                               "FROM tblMSFacingLinks fl                                   " +
                                                                                               "WHERE OL_Id = (SELECT OL_Id                                                       " +
                                                                                                                "FROM tblOutletCardH                                                      " +
                                                                                                                "WHERE Edit = 1) " +
                                                                                             ")    tbl1                        " +
                                                                                        "WHERE mscr.FP_Id = tbl1.FP_Id AND                               " +
                                                                                                 "mscr.MS_ID = tbl1.MS_ID AND                               " +
                                                                                                 "mscr.ResultValue IS NOT NULL AND                               " +
                                                                                                 "mscr.OLCard_Id = (SELECT OlCard_Id                                                     " +
                                                                                                                     "FROM tblOutletCardH                                                    " +
                                                                                                                     "WHERE Edit = 1                                                    " +
                                                                                                                     "LIMIT 1) AND                               " +
                                                                                                 "0 = (SELECT COUNT(1)                                     " +
                                                                                                        "FROM hMSCommonResult m\u0441r_h                                       " +
                                                                                                        "WHERE mscr.FP_Id = m\u0441r_h.FP_Id AND                                              " +
                                                                                                             "mscr.MS_ID = m\u0441r_h.MS_ID AND                                              " +
                                                                                                             "m\u0441r_h.HiberID = (SELECT OL_Id                                                                 " +
                                                                                                                                "FROM tblOutletCardH                                                                  " +
                                                                                                                                "WHERE Edit = 1                                                                  " +
                                                                                                                                "LIMIT 1) AND                                              " +
                                                                                                             "mscr.Eu_Id = m\u0441r_h.Eu_Id                                  )                        " +
                                                                                     "GROUP BY tbl1.FP_Id,                                 " +
                                                                                              "tbl1.MS_ID,                                 " +
                                                                                                "mscr.Eu_Id) tblrc " +
                                                                                    "GROUP BY tblrc.FP_Id, tblrc.MS_ID) tblCommonRes " +
                                                            "ON tblCommonRes.FP_Id = tbl1.FP_Id AND tblCommonRes.MS_ID = tbl1.MS_ID \t\t\t\t\t  " +
                                                            "LEFT JOIN (SELECT mor_h.MS_ID MS_ID, " +
                                                                              "mor_h.FP_Id FP_Id, " +
                                                                              "COUNT(1) Count                                   " +
                                                                     "FROM hMSObjectResult mor_h             " +
                                                                     "WHERE mor_h.ResultValue IS NOT NULL AND " +
                                                                           "mor_h.HiberID = (SELECT OL_id" +
                                                                                             "                           FROM tblOutletCardH ch_e                                        " +
                                                                                             "                 WHERE ch_e.Edit = 1" +
                                                                                             "                                    ) " +
                                                                            "GROUP BY mor_h.FP_Id, mor_h.MS_ID" +
                                                            ") tblHiberObjectRes " +
                                                                   "ON tblHiberObjectRes.MS_ID = tbl1.MS_ID " +
                                                                   "AND tblHiberObjectRes.FP_Id = tbl1.FP_Id " +
                                                    "LEFT JOIN (SELECT mcr_h.MS_ID MS_ID, mcr_h.FP_Id FP_Id, COUNT(1) Count              " +
                                                                "FROM hMSCommonResult mcr_h             " +
                                                                "WHERE mcr_h.ResultValue IS NOT NULL AND mcr_h.HiberID = (SELECT OL_id                                        " +
                                                                                                                            "FROM tblOutletCardH ch_e                                        " +
                                                                                                                            "WHERE ch_e.Edit = 1                                   " +
                                                                                                                            ") GROUP BY mcr_h.FP_Id, mcr_h.MS_ID" +
                                                            ") tblHiberCommonRes ON tblHiberCommonRes.MS_ID = tbl1.MS_ID AND tblHiberCommonRes.FP_Id = tbl1.FP_Id         " +
                                                     "GROUP BY tbl1.FP_Id, tbl1.MS_ID) ac WHERE ac.CountsOfType0 > 0 OR ac.CountsOfType1 > 0 OR ac.CountsOfType2 > 0)) tblAllCounts " +
                                                     "ON fp.FP_Id = tblAllCounts.FpId AND std.StandarId = tblAllCounts.MsId                                " +
            "WHERE fp.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1))                  " +
            "AND tblAllCounts.AllCounts IS NOT null                  " +
            "AND EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul" +
            " WHERE fpmeul.MS_ID IN(SELECT MS_ID FROM tblMerchandisingStandards ms                                                   " +
                                    "WHERE [plan_filter]) AND fp.FP_Id=fpmeul.FP_Id) " +
            "[rule_filter] \t\t\t\t" +
            ") fpstd  INNER JOIN tblMerchandisingStandards ms ON ms.MS_ID = fpstd.StandarId ORDER BY StdIsRequired DESC, BeginTime, MSShortName,          " +
            "Level";

    /**
     * Facing-place-first list with the levels swapped. Level 1 has one row per linked facing place
     * that has an evaluation-unit link to a standard passing [plan_filter], with '-' and -1
     * fillers. Level 2 has one row per facing place and standard, with FpStdId holding the
     * standard id and HeaderName the facing place name; ORDER BY FP_ShortName, Level therefore
     * puts each place before its standards. In both templates AllCounts is the sum of three
     * counts: TargetType 0 unit links; object links with ObjectType in the first list times
     * TargetType 1 links; and the second list times TargetType 2. For example 4+6+0 gives 10, and
     * pairs whose three counts are all zero are dropped.
     */
    private static final String sMERCHANDISING_FACING_PLACES_LIST_QUERY =
            "SELECT fpl.FP_Id FpStdId, " +
                   "FP_ShortName HeaderName, " +
                   "FP_ShortName FpStdName,        " +
                   "CASE WHEN fpi.FPImage IS NULL THEN 0 ELSE 1 END FpStdImg, " +
                   "'-' BeginTime, " +
                   "'-' EndTime, " +
                   "fpt.FPType_Id FpTypeId, " +
                   "fpt.FPType_ShortName FpTypeName, " +
                   "-1 StdIsRequired, " +
                   "-1 AllCount, " +
                   "-1 ResolvedCount, " +
                   "'-' Description, " +
                   "1 Level " +
            "FROM tblFacingPlaces fpl " +
            "LEFT JOIN tblFacingPlacesImages fpi ON fpi.FP_Id = fpl.FP_Id " +
            "LEFT JOIN tblFacingPlaceTypes fpt ON fpt.FPType_Id = fpl.FPType_Id " +
            "WHERE fpl.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1)) " +
            "AND EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul " +
                " WHERE fpmeul.MS_ID IN (SELECT MS_ID FROM tblMerchandisingStandards ms " +
                " WHERE [plan_filter]) " +
            "AND fpl.FP_Id=fpmeul.FP_Id)" +
            "UNION ALL " +
            "SELECT eulms.StandarId StandarId, FP_ShortName, eulms.StandartName, CASE WHEN eulms.FpStdImg IS NULL THEN 0 ELSE 1 END, eulms.BeginTime, eulms.EndTime, '-', '-', eulms.StdIsRequired, eulms.AllCounts, eulms.ResolvedCounts, eulms.Description, 2 Level " +
            "FROM (SELECT fp.FP_Id FP_Id, std.StandarId StandarId, std.StandartName StandartName, std.MS_Image FpStdImg, std.BeginTime BeginTime, std.EndTime EndTime, std.Description, " +
                         "std.IsRequired StdIsRequired,tblAllCounts.AllCounts AllCounts, tblAllCounts.ResolvedCounts ResolvedCounts       " +
                  "FROM (tblFacingPlaces fp             " +
                        "LEFT JOIN tblFacingPlaceTypes fpt ON fpt.FPType_Id = fp.FPType_Id            " +
                        "LEFT JOIN (SELECT ms.MS_Id StandarId, ms.MSShortName StandartName, msi.MS_Image MS_Image, ms.Begin_Time BeginTime, ms.End_Time EndTime, ms.Description Description, el.Required IsRequired                       " +
                        "FROM tblMerchandisingStandards ms, tblFacingPlacesMSEvaluationUnitLinks el                       " +
                        "LEFT JOIN tblMerchandisingStandardsImages msi ON msi.MS_ID = ms.MS_ID                       " +
                        "WHERE ms.MS_Id=el.MS_Id                              " +
                        "AND EXISTS(SELECT 1 FROM tblMSFacingLinks l                                         " +
                        "WHERE l.Ol_id=(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1)                                              " +
                        "AND l.Fp_id=el.Fp_id AND l.MS_id=el.MS_id)                                               " +
                        "AND [plan_filter]                      " +
                        "GROUP BY ms.MS_Id ORDER BY max(abs(el.Required)) DESC, ms.Begin_Time, StandartName) std)            " +
                    "LEFT JOIN (SELECT * FROM( SELECT FpId FpId,        " +
                                                      "MsId MsId,        " +
                                                      "CountsOfType0 + CountsOfType1 + CountsOfType2 AllCounts,        " +
                                                      "ResolvedObjectCount + ResolvedCommonCount + HiberResolvedObjectCount + HiberResolvedCommonCount " +
                                                      "ResolvedCounts" +
                                               " FROM (SELECT tbl1.FP_Id FpId,              " +
                                                            "tbl1.MS_ID MsId,              " +
                                                            "ifnull(cntsType0.Count_, 0) CountsOfType0,              " +
                                                            "ifnull(cntsType1.Count_, 0) CountsOfType1,              " +
                                                            "ifnull(cntsType2.Count_, 0) CountsOfType2,              " +
                                                            "ifnull(tblHiberObjectRes.Count, 0) HiberResolvedObjectCount,              " +
                                                            "ifnull(tblHiberCommonRes.Count, 0) HiberResolvedCommonCount,              " +
                                                            "ifnull(tblObjectRes.Count, 0) ResolvedObjectCount,              " +
                                                            "ifnull(tblCommonRes.Count, 0) ResolvedCommonCount       " +
                                                     "FROM (SELECT FP_id,                    " +
                                                                  "MS_ID             " +
                                                            "FROM tblMSFacingLinks fl             " +
                                                            "WHERE OL_Id = (SELECT OL_Id                            " +
                                                                            "FROM tblOutletCardH                            " +
                                                                            "WHERE Edit = 1)            " +
                                                          ") tbl1            " +
                                                    "LEFT JOIN (SELECT oc.FP_Id FP_Id,                              " +
                                                                      "oc.MS_Id MS_Id,                              " +
                                                                      "COUNT(1) Count_                       " +
                                                               "FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu                             " +
                                                               "INNER JOIN (SELECT FP_id,                                               " +
                                                                                  "MS_ID                                        " +
                                                                           "FROM tblMSFacingLinks fl                                        " +
                                                                           "WHERE OL_Id = (SELECT OL_Id                                                       " +
                                                                                           "FROM tblOutletCardH                                                       " +
                                                                                           "WHERE Edit = 1)                                       " +
                                                                 ") oc                                       " +
                                                                 "ON oc.FP_Id = fpmeul.FP_Id AND oc.MS_ID = fpmeul.MS_ID                       " +
                                                              "WHERE fpmeul.EU_Id=eu.EU_Id AND fpmeul.TargetType=0                       " +
                                                              "GROUP BY oc.FP_Id, oc.MS_ID) cntsType0 " +
                                                   "ON cntsType0.FP_Id = tbl1.FP_Id AND cntsType0.MS_ID = tbl1.MS_ID            " +
                                                   "LEFT JOIN (SELECT oc.FP_Id FP_Id,                              " +
                                                                     "oc.MS_Id MS_Id,                              " +
                                                                     "COUNT(1) Count_                       " +
                                                               "FROM tblFacingPlacesMSObjectLinks fpmol, tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu                             " +
                                                               "INNER JOIN (SELECT FP_id,                                               " +
                                                                                  "MS_ID                                        " +
                                                                           "FROM tblMSFacingLinks fl                                        " +
                                                                           "WHERE OL_Id = (SELECT OL_Id                                                       " +
                                                                                           "FROM tblOutletCardH                                                       " +
                                                                                           "WHERE Edit = 1)                                       " +
                                                                 ") oc                                       " +
                                                                 "ON fpmol.FP_Id=oc.FP_Id AND fpmol.MS_Id=oc.MS_ID AND fpmol.ObjectType IN(0,2,3,4,5,10)                                          " +
                                                                    "AND fpmeul.FP_Id=fpmol.FP_Id AND fpmeul.MS_Id=fpmol.MS_Id AND fpmeul.TargetType=1                                          " +
                                                                    "AND eu.EU_Id=fpmeul.EU_Id                                        " +
                                                              "GROUP BY oc.FP_Id, oc.MS_ID                      " +
                                                             ") cntsType1                      " +
                                                   "ON cntsType1.FP_Id = tbl1.FP_Id AND cntsType1.MS_ID = tbl1.MS_ID            " +
                                                   "LEFT JOIN (SELECT oc.FP_Id FP_Id,                              " +
                                                                     "oc.MS_Id MS_Id,                              " +
                                                                     "COUNT(1) Count_                       " +
                                                               "FROM tblFacingPlacesMSObjectLinks fpmol, tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu                            " +
                                                               "INNER JOIN (SELECT FP_id,                                               " +
                                                                                   "MS_ID                                         " +
                                                                            "FROM tblMSFacingLinks fl                                        " +
                                                                            "WHERE OL_Id = (SELECT OL_Id                                                       " +
                                                                                            "FROM tblOutletCardH                                                       " +
                                                                                            "WHERE Edit = 1)                                       " +
                                                                          ") oc " +
                                                               "ON fpmol.FP_Id=oc.FP_Id AND fpmol.MS_Id=oc.MS_ID AND fpmol.ObjectType IN(6,8,9)                               " +
                                                                  "AND fpmeul.FP_Id=fpmol.FP_Id AND fpmeul.MS_Id=fpmol.MS_Id AND fpmeul.TargetType=2                               " +
                                                                  "AND eu.EU_Id=fpmeul.EU_Id                             GROUP BY oc.FP_Id, oc.MS_ID" +
                                                              ") cntsType2" +
                                                   " ON cntsType2.FP_Id = tbl1.FP_Id AND cntsType2.MS_ID = tbl1.MS_ID " +
                                                   "LEFT JOIN (SELECT tblr.FP_Id FP_Id,        tblr.MS_ID MS_ID,        COUNT(1) Count   " +
                                                              "FROM (SELECT tbl1.FP_Id FP_Id,           " +
                                                                           "tbl1.MS_ID MS_ID,                   " +
                                                                           "msor.Eu_Id Eu_Id, " +
                                                                           "msor.Object_id Object_id              " +
                                                                    "FROM vwMSObjectResult msor," +
                                                                         "(SELECT FP_id," +
                                                                                 "MS_ID                         " +
                                                                          "FROM tblMSFacingLinks fl                        " +
                                                                          "WHERE OL_Id = (SELECT OL_Id " +
                                                                                          "FROM tblOutletCardH " +
                                                                                          "WHERE Edit = 1)) " +
                                                                          "tbl1             WHERE msor.FP_Id = tbl1.FP_Id AND msor.MS_ID = tbl1.MS_ID " +
                                                                          "AND msor.ResultValue IS NOT NULL " +
                                                                          "AND msor.OLCard_Id = (SELECT OlCard_Id FROM tblOutletCardH WHERE Edit = 1 LIMIT 1) AND " +
                                                                          "0 = (SELECT COUNT(1) " +
                                                                                       "FROM hMSObjectResult mor_h " +
                                                                                       "WHERE msor.FP_Id = mor_h.FP_Id AND msor.MS_ID = mor_h.MS_ID" +
                                                                                       " AND mor_h.HiberID = (SELECT OL_Id " +
                                                                                                               "FROM tblOutletCardH " +
                                                                                                               "WHERE Edit = 1" +
                                                                                                               " LIMIT 1" +
                                                                                                             ") " +
                                                                                        "AND msor.Eu_Id = mor_h.Eu_Id" +
                                                                                        " AND msor.Object_id = mor_h.Object_id" +
                                                                                    ") GROUP BY tbl1.FP_id, tbl1.MS_ID, msor.Eu_Id, msor.Object_id) tblr GROUP BY tblr.FP_Id, tblr.MS_ID) tblObjectRes " +
                                                   "ON tblObjectRes.FP_Id = tbl1.FP_Id AND tblObjectRes.MS_ID = tbl1.MS_ID" +
                                                   " LEFT JOIN (SELECT tblrc.FP_Id FP_Id,tblrc.MS_ID MS_ID, COUNT(1) Count FROM (" +
                                                   " SELECT tbl1.FP_Id FP_Id,tbl1.MS_ID MS_ID FROM vwMSCommonResult mscr,(" +
                                                          " SELECT FP_id,MS_ID FROM tblMSFacingLinks fl WHERE OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1)"+
                                                          ") tbl1 WHERE mscr.FP_Id = tbl1.FP_Id AND mscr.MS_ID = tbl1.MS_ID" +
                                                          " AND mscr.ResultValue IS NOT NULL " +
                                                          "AND mscr.OLCard_Id = (SELECT OlCard_Id FROM tblOutletCardH WHERE Edit = 1" +
                                                                               " LIMIT 1" +
                                                                               ") AND 0 = (SELECT COUNT(1) " +
                                                                                          "FROM hMSCommonResult m\u0441r_h " +
                                                                                          "WHERE mscr.FP_Id = m\u0441r_h.FP_Id AND mscr.MS_ID = m\u0441r_h.MS_ID " +
                                                                                          "AND m\u0441r_h.HiberID = (SELECT OL_Id " +
                                                                                                                  "FROM tblOutletCardH" +
                                                                                                                  " WHERE Edit = 1" +
                                                                                                                  " LIMIT 1" +
                                                                                                                ") " +
                                                                                                    "AND mscr.Eu_Id = m\u0441r_h.Eu_Id" +
                                                                                           " ) GROUP BY tbl1.FP_Id," +
                                                                                                      " tbl1.MS_ID, " +
                                                                                                      "mscr.Eu_Id" +
                                                                                          ") tblrc GROUP BY tblrc.FP_Id, tblrc.MS_ID" +
                                                            ") tblCommonRes ON tblCommonRes.FP_Id = tbl1.FP_Id AND tblCommonRes.MS_ID = tbl1.MS_ID \t\t\t\t\t  " +
                                                            "LEFT JOIN (SELECT mor_h.MS_ID MS_ID, mor_h.FP_Id FP_Id, COUNT(1) Count                 " +
                                                                        "FROM hMSObjectResult mor_h             " +
                                                                        "WHERE mor_h.ResultValue IS NOT NULL AND " +
                                                                            "mor_h.HiberID = (SELECT OL_id    FROM tblOutletCardH ch_e    WHERE ch_e.Edit = 1 )     GROUP BY mor_h.FP_Id, mor_h.MS_ID" +
                                                            ") tblHiberObjectRes ON tblHiberObjectRes.MS_ID = tbl1.MS_ID AND tblHiberObjectRes.FP_Id = tbl1.FP_Id                     LEFT JOIN" +
                                                            " (SELECT mcr_h.MS_ID MS_ID, mcr_h.FP_Id FP_Id, COUNT(1) Count              \t\t\t\t\t   FROM hMSCommonResult mcr_h             \t\t\t\t\t  WHERE mcr_h.ResultValue IS NOT NULL AND " +
                                                            "mcr_h.HiberID = (SELECT OL_id   FROM tblOutletCardH ch_e  WHERE ch_e.Edit = 1)" +
                                                               " GROUP BY mcr_h.FP_Id, mcr_h.MS_ID" +
                                                            ") tblHiberCommonRes ON tblHiberCommonRes.MS_ID = tbl1.MS_ID AND tblHiberCommonRes.FP_Id = tbl1.FP_Id          GROUP BY tbl1.FP_Id, tbl1.MS_ID) ac WHERE ac.CountsOfType0 > 0 OR ac.CountsOfType1 > 0 OR ac.CountsOfType2 > 0)) tblAllCounts            ON fp.FP_Id = tblAllCounts.FpId AND std.StandarId = tblAllCounts.MsId " +
            "WHERE fp.FP_Id IN(SELECT FP_id FROM tblMSFacingLinks WHERE OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1))" +
                  " AND tblAllCounts.AllCounts IS NOT null " +
                  "AND EXISTS(SELECT 1 FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul" +
                             " WHERE fpmeul.MS_ID IN(SELECT MS_ID FROM tblMerchandisingStandards ms" +
                                                   " WHERE [plan_filter])" +
                                  " AND fp.FP_Id=fpmeul.FP_Id)" +
                   " [rule_filter] " +
            ") eulms INNER JOIN tblFacingPlaces fp ON fp.FP_Id = eulms.FP_Id ORDER BY FP_ShortName, Level";
    /**
     * Distinct facing place and standard id pairs linked to the Edit=1 outlet that have at least
     * one evaluation-unit link and whose standard passes the same Julian-day test as the today
     * filter. It has no tokens and is handed to MerchDao unchanged.
     */
    private static String GET_MERCH_STANDARD_FACING_PLACES_LIST = "SELECT DISTINCT l.FP_Id, l.MS_ID FROM tblMSFacingLinks l "
            + "INNER JOIN tblFacingPlacesMSEvaluationUnitLinks fpmseul ON (l.FP_Id = fpmseul.FP_Id AND l.MS_ID = fpmseul.MS_ID) "
            + "INNER JOIN tblMerchandisingStandards ms ON ms.MS_ID = l.MS_ID "
            + "WHERE l.Ol_id = ( SELECT Ol_id FROM tblOutletCardH WHERE Edit = 1 )"
            + " AND julianday( 'now', 'localtime', 'start of day' ) BETWEEN ms.Begin_Time AND ms.End_Time";

    /**
     * Returns an unexecuted command for the facing-place-first list. what is TODAY_PLAN or
     * MONTH_PLAN, and any other value gets the today filter. ruleFilter lands inside the level-2
     * subquery's WHERE, after its last EXISTS condition, so it narrows only the standard rows
     * under each facing place, never the level-1 headers. The aliases fp, fpt, std and
     * tblAllCounts are in scope there.
     */
    public static DbMerchandisingStandardsListCmd getMerchandisingFacingPlacesList(int what, String ruleFilter) {
        // All token substitution happens here, once; the command object only stores the finished
        // text.
        String mSqlCmdText = prepareQuery(what, ruleFilter, sMERCHANDISING_FACING_PLACES_LIST_QUERY);
        // Nothing touches the database until getItems or validateSql is called on the returned
        // object.
        return new DbMerchandisingStandardsListCmd(mSqlCmdText);
    }

    /**
     * Remaining count for the General case. RemainCounts is the pair's evaluation-unit links of
     * [target_type], minus the distinct units that have a non-null common result on the Edit=1
     * card and no matching hMSCommonResult row for the outlet, minus the pair's non-null
     * hMSCommonResult rows. The last term counts only when no Edit=0 header shares that card's
     * OLCard_Id. The hiberEvals subquery yields one row and is cross-joined, and the outer WHERE
     * plus GROUP BY leave at most one row. Example: 5 links, 2 results and 1 hiber row give 3.
     */
    private static String sOBJECT_TYPE_GENERAL_RESULTS_QUERY =
            "SELECT tbl1.FP_Id FpId, " +
                   "tbl1.MS_ID MsId, " +
                   "ifnull(cntsType.Count_, 0) - ifnull(tblResults.Count, 0) - ifnull(hiberEvals.Count, 0) RemainCounts" +
            "   " +
            "FROM (SELECT FP_id," +
                         "MS_ID " +
                  "FROM tblMSFacingLinks fl " +
                  "WHERE OL_Id = (SELECT OL_Id " +
                                  "FROM tblOutletCardH" +
                                  " WHERE Edit = 1)" +
                  ") tbl1 " +
            /*Total evaluations*/
            "LEFT JOIN (SELECT oc.FP_Id FP_Id," +
                              " oc.MS_Id MS_Id," +
                              " COUNT(1) Count_ " +
                       "FROM tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu " +
                       "INNER JOIN (SELECT FP_id," +
                                         " MS_ID " +
                                  "FROM tblMSFacingLinks fl " +
                                  "WHERE OL_Id = (SELECT OL_Id " +
                                                  "FROM tblOutletCardH" +
                                                  " WHERE Edit = 1" +
                                                  ")" +
                                  ")" +
                       " oc ON oc.FP_Id = fpmeul.FP_Id AND oc.MS_ID = fpmeul.MS_ID " +
                       "WHERE fpmeul.EU_Id = eu.EU_Id AND fpmeul.TargetType = [target_type]" +
                       " GROUP BY oc.FP_Id," +
                       " oc.MS_ID" +
            ") cntsType" +
            " ON cntsType.FP_Id = tbl1.FP_Id AND cntsType.MS_ID = tbl1.MS_ID" +
            /*Results*/
            " LEFT JOIN (SELECT tblrc.FP_Id FP_Id,tblrc.MS_ID MS_ID, COUNT(1) Count FROM (" +
            " SELECT tbl1.FP_Id FP_Id,tbl1.MS_ID MS_ID FROM vwMSCommonResult mscr,(" +
            " SELECT FP_id,MS_ID FROM tblMSFacingLinks fl WHERE OL_Id = (SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1)"+
            ") tbl1 " +
            "WHERE mscr.FP_Id = tbl1.FP_Id AND mscr.MS_ID = tbl1.MS_ID" +
            " AND mscr.ResultValue IS NOT NULL " +
            "AND mscr.OLCard_Id = (SELECT OlCard_Id FROM tblOutletCardH WHERE Edit = 1" +
            " LIMIT 1) AND 0 = (SELECT COUNT(1) " +
            "FROM hMSCommonResult m\u0441r_h " +
            "WHERE mscr.FP_Id = m\u0441r_h.FP_Id AND mscr.MS_ID = m\u0441r_h.MS_ID AND m\u0441r_h.HiberID = (SELECT OL_Id " +
            "FROM tblOutletCardH WHERE Edit = 1 LIMIT 1) AND mscr.Eu_Id = m\u0441r_h.Eu_Id" +
            " ) GROUP BY tbl1.FP_Id," +
            " tbl1.MS_ID, " +
            "mscr.Eu_Id) tblrc \t\t\t\t   WHERE tblrc.FP_Id = '[fp_id]' AND  tblrc.MS_ID = [ms_id]" +
            ") tblResults ON tblResults.FP_Id = tbl1.FP_Id AND tblResults.MS_ID = tbl1.MS_ID " +
            /*Hibers*/
            ", (SELECT COUNT(1) Count " +
            "FROM hMSCommonResult mor_h " +
            "WHERE mor_h.ResultValue IS NOT NULL AND mor_h.HiberID = (SELECT OL_id " +
                                                                      "FROM tblOutletCardH ch_e " +
                                                                      "WHERE ch_e.Edit = 1 " +
                                                                      "AND NOT EXISTS (SELECT 1 FROM tblOutletCardH ch WHERE ch.Edit = 0 AND ch.OLCard_Id = ch_e.OLCard_Id)" +
                                                                " ) AND mor_h.MS_ID = [ms_id] AND mor_h.FP_ID = '[fp_id]'" +
            ") hiberEvals WHERE FpId = '[fp_id]' AND  MsId = [ms_id]" +
            /* eof Hibers*/
            "  GROUP BY tbl1.FP_Id," +
                     " tbl1.MS_ID; ";

    /**
     * Products case. The total is the pair's object links with ObjectType in (0,2,3,4,5,10) times
     * its unit links of [target_type]. Results are distinct (unit, object) object results on the
     * Edit=1 card that have no matching hMSObjectResult row, kept only when the unit's link has
     * [target_type]. hiberEvals counts the pair's non-null hMSObjectResult rows whose unit link
     * has [target_type], and only when no Edit=0 header shares the card id. Example: 3 objects
     * times 2 units is 6; with 2 results and 1 hiber row, RemainCounts is 3.
     */
    private static String sOBJECT_TYPE_PRODUCTS_RESULTS_QUERY = "SELECT tbl1.FP_Id FpId, " +
                                                                       "tbl1.MS_ID MsId, ifnull(" +
                                                                       "cntsType.Count_, 0) - ifnull(tblResults.Count, 0) - ifnull(hiberEvals.Count, 0) RemainCounts" +
            "   " +
            "FROM (SELECT FP_id," +
                         "MS_ID " +
            "FROM tblMSFacingLinks fl " +
            "WHERE OL_Id = (SELECT OL_Id " +
                           "FROM tblOutletCardH " +
                           "WHERE Edit = 1)" +
            ") tbl1 " +
            "LEFT JOIN (SELECT oc.FP_Id FP_Id," +
                              " oc.MS_Id MS_Id," +
                              " COUNT(1) Count_              FROM tblFacingPlacesMSObjectLinks fpmol, tblFacingPlacesMSEvaluationUnitLinks fpmeul, tblEvaluationUnits eu" +
                                  "                             INNER JOIN (SELECT FP_id," +
                                  "                                               MS_ID" +
                                  "                                        FROM tblMSFacingLinks fl" +
                                  "                                        WHERE OL_Id = (SELECT OL_Id" +
                                  "                                                       FROM tblOutletCardH" +
                                  "                                                       WHERE Edit = 1)" +
                                  "                                       ) oc" +
                                  "                                       ON fpmol.FP_Id = oc.FP_Id AND" +
                                  "                                          fpmol.MS_Id = oc.MS_ID AND" +
                                  "                                          fpmol.ObjectType IN (0, 2, 3, 4, 5, 10) AND" +
                                  "                                          fpmeul.FP_Id = fpmol.FP_Id AND" +
                                  "                                          fpmeul.MS_Id = fpmol.MS_Id AND" +
                                  "                                          fpmeul.TargetType = [target_type] AND" +
                                  "                                          eu.EU_Id = fpmeul.EU_Id" +
                                  "             GROUP BY oc.FP_Id," +
                                  "                      oc.MS_ID" +
                                  "        )" +
                                  "        cntsType ON cntsType.FP_Id = tbl1.FP_Id AND" +
                                  "                     cntsType.MS_ID = tbl1.MS_ID        LEFT JOIN" +
                                  "        (SELECT tbl3.FP_Id FP_Id," +
                                  "                   tbl3.MS_ID MS_ID," +
                                  "                   Count(1) Count   FROM (SELECT tbl2.FP_Id FP_Id," +
                                  "                                                tbl2.MS_ID MS_ID," +
                                  "                                               tbl2.Eu_Id Eu_Id," +
                                  "                                               eul.TargetType TargetType" +
                                  "        FROM (SELECT tbl1.FP_id FP_Id," +
                                  "               tbl1.MS_ID MS_ID," +
                                  "               msor.Eu_Id Eu_Id FROM vwMSObjectResult msor," +
                                  "                                         (SELECT FP_id," +
                                  "                                                                     MS_ID" +
                                  "                                                                FROM tblMSFacingLinks fl" +
                                  "                                                               WHERE OL_Id = (SELECT OL_Id" +
                                  "                                                                              FROM tblOutletCardH" +
                                  "                                                                              WHERE Edit = 1)) tbl1" +
                                  "                                   WHERE msor.FP_Id = tbl1.FP_id AND msor.MS_ID = tbl1.MS_ID" +
                                  " AND msor.ResultValue IS NOT NULL AND msor.OLCard_Id = (SELECT OlCard_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND 0" +
                                  " = (SELECT                                                 COUNT(1) FROM hMSObjectResult mor_h                                              WHERE msor.FP_Id = mor_h.FP_Id AND" +
                                  "                                                   msor.MS_ID = mor_h.MS_ID AND                                                   mor_h.HiberID = (SELECT OL_Id FROM tblOutletCardH WHERE Edit = 1 LIMIT 1) AND msor.Eu_Id" +
                                  " = mor_h.Eu_Id AND msor.Object_id = mor_h.Object_id) GROUP BY tbl1.FP_id, tbl1.MS_ID, msor.Eu_Id, msor.Object_id"+
                                  "       ) tbl2" +
                                  "                              INNER JOIN" +
                                  "                              tblFacingPlacesMSEvaluationUnitLinks eul ON eul.FP_Id = tbl2.FP_Id AND" +
                                  "                                                                           eul.MS_ID = tbl2.MS_ID AND" +
                                  "                                                                           eul.Eu_Id = tbl2.Eu_Id" +
                                  "                        WHERE eul.TargetType = [target_type]  AND \t\t\t\t\t\t\t  tbl2.FP_Id = '[fp_id]' AND  tbl2.MS_ID = [ms_id]" +
                                  "                   )" +
                                  "                   tbl3        )" +
                                  "        tblResults ON tblResults.FP_Id = tbl1.FP_Id AND" +
                                  "                       tblResults.MS_ID = tbl1.MS_ID ,        (            SELECT COUNT(1) Count              FROM hMSObjectResult mor_h" +
                                  " \t\t\t  LEFT JOIN tblFacingPlacesMSEvaluationUnitLinks eulms ON mor_h.MS_ID = eulms.MS_ID AND mor_h.FP_Id = eulms.FP_Id AND mor_h.Eu_Id = eulms.Eu_Id             WHERE mor_h.ResultValue IS" +
                                  " NOT NULL AND" +
                                  " \t\t\t\t\t\tmor_h.HiberID = (                                       SELECT OL_id                                         FROM tblOutletCardH ch_e                                        WHERE ch_e.Edit = 1" +
                                  " AND NOT EXISTS (                                                  SELECT 1                                                    FROM tblOutletCardH ch                                                   WHERE ch.Edit = 0 AND                                                          ch.OLCard_Id = ch_e.OLCard_Id" +
                                  "                                              )                                   ) AND                    mor_h.MS_ID = [ms_id] AND                    mor_h.FP_ID = '[fp_id]' AND" +
                                  "                   eulms.TargetType = [target_type]       )        hiberEvals WHERE FpId = '[fp_id]' AND         MsId = [ms_id]  GROUP BY tbl1.FP_Id,           tbl1" +
                                  ".MS_ID; ";
    /**
     * POS case, the same shape as the products template except that the total uses object links
     * with ObjectType in (6,8,9). Results and hiber rows are counted exactly as there, so 2
     * matching objects with 1 unit link, 0 results and 0 hiber rows give RemainCounts 2.
     */
    private static String sOBJECT_TYPE_POS_RESULTS_QUERY = "SELECT tbl1.FP_Id FpId, " +
                                                                  "tbl1.MS_ID MsId," +
                                                                  " ifnull(cntsType.Count_, 0) - ifnull(tblResults.Count, 0) - ifnull(hiberEvals.Count, 0) RemainCounts   " +
                                                                  "FROM (SELECT FP_id," +
                                                                               " MS_ID              " +
                                                                        "FROM tblMSFacingLinks fl" +
                                                                        " WHERE OL_Id = ( SELECT OL_Id " +
                                                                        "FROM tblOutletCardH " +
                                                                        "WHERE Edit = 1" +
                                                                        " )        )        tbl1 " +
                                                                        "LEFT JOIN " +
                                                                        "(SELECT oc.FP_Id FP_Id," +
                                                                               " oc.MS_Id MS_Id," +
                                                                               " COUNT(1) Count_              FROM tblFacingPlacesMSObjectLinks fpmol," +
                                                                        "         tblFacingPlacesMSEvaluationUnitLinks fpmeul," +
                                                                        "                   tblEvaluationUnits eu " +
                                                                        "       INNER JOIN(SELECT FP_id," +
                                                                        "                                               MS_ID" +
                                                                        "                                        FROM tblMSFacingLinks fl" +
                                                                        "                                        WHERE OL_Id = (SELECT OL_Id" +
                                                                        "                                                       FROM tblOutletCardH" +
                                                                        "                                                       WHERE Edit = 1)" +
                                                                        "                                       )" +
                                                                        "                                       oc ON fpmol.FP_Id = oc.FP_Id AND" +
                                                                        "                                          fpmol.MS_Id = oc.MS_ID AND" +
                                                                        "                                          fpmol.ObjectType IN (6, 8, 9) AND" +
                                                                        "                                          fpmeul.FP_Id = fpmol.FP_Id AND" +
                                                                        "                                          fpmeul.MS_Id = fpmol.MS_Id AND" +
                                                                        "                                          fpmeul.TargetType = [target_type] AND" +
                                                                        "                                          eu.EU_Id = fpmeul.EU_Id" +
                                                                        "             GROUP BY oc.FP_Id," +
                                                                        "                      oc.MS_ID" +
                                                                        "        )" +
                                                                        "        cntsType ON cntsType.FP_Id = tbl1.FP_Id AND" +
                                                                        "                     cntsType.MS_ID = tbl1.MS_ID        LEFT JOIN" +
                                                                        "        (SELECT tbl3.FP_Id FP_Id," +
                                                                        "                   tbl3.MS_ID MS_ID," +
                                                                        "                   Count(1) Count" +
                                                                        "              FROM (SELECT tbl2.FP_Id FP_Id," +
                                                                        "                              tbl2.MS_ID MS_ID," +
                                                                        "                              tbl2.Eu_Id Eu_Id," +
                                                                        "                              eul.TargetType TargetType" +
                                                                        "                         FROM (SELECT tbl1.FP_id FP_Id," +
                                                                        "                                         tbl1.MS_ID MS_ID," +
                                                                        "                                         msor.Eu_Id Eu_Id" +
                                                                        "                                    FROM vwMSObjectResult msor," +
                                                                        "                                         (SELECT FP_id," +
                                                                        "                                                    MS_ID" +
                                                                        "                                               FROM tblMSFacingLinks fl" +
                                                                        "                                              WHERE OL_Id = (SELECT OL_Id" +
                                                                        "                                                               FROM tblOutletCardH" +
                                                                        "                                                              WHERE Edit = 1)" +
                                                                        "                                         )" +
                                                                        "                                         tbl1" +
                                                                        "                                   WHERE msor.FP_Id = tbl1.FP_id AND msor.MS_ID = tbl1.MS_ID AND" +
                                                                        "                                         msor.ResultValue IS NOT NULL AND" +
                                                                        "                                         msor.OLCard_Id = (SELECT OlCard_Id" +
                                                                        "                                                             FROM tblOutletCardH" +
                                                                        "                                                            WHERE Edit = 1" +
                                                                        "                                                            LIMIT 1) AND" +
                                                                        "                                         0 = (SELECT" +
                                                                        "                                                     COUNT(1)" +
                                                                        "                                                 FROM hMSObjectResult mor_h" +
                                                                        "                                                 WHERE msor.FP_Id = mor_h.FP_Id AND" +
                                                                        "                                                      msor.MS_ID = mor_h.MS_ID AND" +
                                                                        "                                                      mor_h.HiberID = (SELECT" +
                                                                        "                                                                           OL_Id" +
                                                                        "                                                                       FROM tblOutletCardH" +
                                                                        "                                                                       WHERE Edit = 1" +
                                                                        "                                                                       LIMIT 1) AND msor.Eu_Id = mor_h.Eu_Id AND msor.Object_id =" +
                                                                        "                                                                                                                 mor_h.Object_id)" +
                                                                        "                                GROUP BY tbl1.FP_id," +
                                                                        "                                         tbl1.MS_ID," +
                                                                        "                                         msor.Eu_Id," +
                                                                        "                                         msor.Object_id" +
                                                                        "                                 )" +
                                                                        "                                 tbl2" +
                                                                        "                                 INNER JOIN" +
                                                                        "                                 tblFacingPlacesMSEvaluationUnitLinks eul ON eul.FP_Id = tbl2.FP_Id AND" +
                                                                        "                                                                              eul.MS_ID = tbl2.MS_ID AND" +
                                                                        "                                                                              eul.Eu_Id = tbl2.Eu_Id" +
                                                                        "                           WHERE eul.TargetType = [target_type]  AND \t\t\t\t\t\t\t  tbl2.FP_Id = '[fp_id]' AND  tbl2.MS_ID = [ms_id]" +
                                                                        "                      )" +
                                                                        "                      tbl3        )" +
                                                                        "           tblResults ON tblResults.FP_Id = tbl1.FP_Id AND" +
                                                                        "                          tblResults.MS_ID = tbl1.MS_ID ," +
                                                                        " (" +
                                                                        "    SELECT COUNT(1) Count " +
                                                                        "             FROM hMSObjectResult mor_h " +
                                                                        "\t\t\t  LEFT JOIN tblFacingPlacesMSEvaluationUnitLinks eulms ON mor_h.MS_ID = eulms.MS_ID AND mor_h.FP_Id = eulms.FP_Id AND mor_h.Eu_Id = eulms.Eu_Id             WHERE mor_h.ResultValue IS" +
                                                                        " NOT NULL AND " +
                                                                        "\t\t\t\t\t\tmor_h.HiberID = ( " +
                                                                        "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tSELECT OL_id    " +
                                                                        "                                      FROM tblOutletCardH ch_e    " +
                                                                        "                                    WHERE ch_e.Edit = 1 " +
                                                                        "                                      AND NOT EXISTS (SELECT 1          " +
                                                                        "                                                        FROM tblOutletCardH ch         " +
                                                                        "                                                       WHERE ch.Edit = 0 AND ch.OLCard_Id = ch_e.OLCard_Id )" +
                                                                        "        )     AND                    mor_h.MS_ID = [ms_id] AND                    mor_h.FP_ID = '[fp_id]' AND                   " +
                                                                        "eulms.TargetType = [target_type]       )        hiberEvals WHERE FpId = '[fp_id]' AND         MsId = [ms_id]  GROUP BY tbl1.FP_Id,           tbl1.MS_ID";

    /**
     * Maps the id to a TargetType, fills the matching template and returns RemainCounts for one
     * facing place and standard. The raw id goes into [target_type], so the SQL compares
     * TargetType columns with that integer itself. The subtraction is not clamped, so the method
     * returns whatever the SQL arithmetic yields. It returns 0 when no row comes back, for example
     * when the pair is not linked to the Edit=1 outlet.
     */
    public static int getRemainEvaluationsCount(int targetTypeId, String fpId, int msId) {
        TargetType targetType = TargetType.fromId(targetTypeId);
        // Stays null unless one of the three cases matches; the check after the switch relies on
        // that.
        String query = null;
        switch (targetType) {
            case General:
                // String.replace substitutes every occurrence, so each token that appears several
                // times is filled everywhere. Single quotes in fpId are doubled because [fp_id]
                // sits inside a quoted SQL literal, while msId is an int and is written bare. A
                // null fpId throws NullPointerException at fpId.replace.
                query = sOBJECT_TYPE_GENERAL_RESULTS_QUERY.replace("[target_type]", String.valueOf(targetTypeId)).replace("[fp_id]", fpId.replace("'", "''")).replace("[ms_id]", String.valueOf(msId));
                break;
            case Products:
                // Same three substitutions as the General case, applied to the products template.
                query = sOBJECT_TYPE_PRODUCTS_RESULTS_QUERY.replace("[target_type]", String.valueOf(targetTypeId)).replace("[fp_id]", fpId.replace("'", "''")).replace("[ms_id]", String.valueOf(msId));
                break;
            case Pos:
                // Same three substitutions again, applied to the POS template.
                query = sOBJECT_TYPE_POS_RESULTS_QUERY.replace("[target_type]", String.valueOf(targetTypeId)).replace("[fp_id]", fpId.replace("'", "''")).replace("[ms_id]", String.valueOf(msId));
                break;
        }
        // Reached when fromId yields a constant other than General, Products or Pos; the exception
        // is thrown before any database access.
        if (query == null) {
            throw new IllegalArgumentException("Illegal targetTypeId argument.");
        }
        // Default returned when the cursor has no row, which also happens when no Edit=1 header
        // exists, since OL_Id then matches nothing and tbl1 is empty.
        int remainCount = 0;
        // try-with-resources closes the cursor on every path, including when reading the column
        // throws.
        try (Cursor cursor = MainDbProvider.query(query)) {
            // The WHERE on one pair and GROUP BY tbl1.FP_Id, tbl1.MS_ID leave at most one row, so
            // only the first is read.
            if (cursor.moveToFirst()) {
                // Every term of RemainCounts is wrapped in ifnull, so a returned row carries a
                // number here, not NULL.
                remainCount = cursor.getInt(cursor.getColumnIndex("RemainCounts"));
            }
        }
        return remainCount;
    }

    /**
     * Julian-day test: the start of the current local day must lie between Begin_Time and
     * End_Time, both ends inclusive, so a standard whose End_Time equals the start of today still
     * passes.
     */
    private static final String sTODAY_PLAN_FILTER = "julianday('now','localtime','start of day') BETWEEN ms.Begin_Time AND ms.End_Time";
    /**
     * '%Y-%m' strings sort in calendar order, so a standard passes when the current month lies
     * between its start and end months. For example, today in 'YYYY-05' matches a range 'YYYY-03'
     * to 'YYYY-05'. The second condition then drops standards whose End_Time is at or before the
     * start of today, even when their months still match.
     */
    private static final String sMONTH_PLAN_FILTER = "(strftime('%Y-%m', julianday('now','localtime','start of day')) BETWEEN strftime('%Y-%m', ms.Begin_Time) AND strftime('%Y-%m', ms.End_Time)) " +
                                                      "            AND ms.End_Time > julianday('now','localtime','start of day')";
    /**
     * Also accepts standards whose month range covers next month. For example, a range 'YYYY-06'
     * to 'YYYY-06' passes while today is in 'YYYY-05'. 'start of month','+1 month' rolls a
     * December date into January of the next year, so year boundaries work. The End_Time check is
     * the same as in the plain month filter.
     */
    private static final String sEND_MONTH_PLAN_FILTER = "((strftime('%Y-%m', julianday('now','localtime','start of day')) BETWEEN strftime('%Y-%m', ms.Begin_Time) AND strftime('%Y-%m', ms.End_Time))"+
                                                          " OR (strftime('%Y-%m', julianday('now','localtime','start of month','+1 month')) BETWEEN strftime('%Y-%m', ms.Begin_Time) AND strftime('%Y-%m', ms.End_Time)))"+
                                                          "             AND ms.End_Time > julianday('now','localtime','start of day')";

    /**
     * Replaces every [rule_filter] with ruleFilter, then every [plan_filter] with one of the three
     * date filters. Because the rule text goes in first, any [plan_filter] token inside ruleFilter
     * is also replaced. ruleFilter is inserted verbatim, without quoting, so it must be empty or a
     * fragment that continues the surrounding WHERE clause, such as one starting with AND. A null
     * ruleFilter makes String.replace throw NullPointerException.
     */
    private static String prepareQuery(int planType, String ruleFilter, String query) {
        String mSqlCmdText = query.replace("[rule_filter]", ruleFilter);
        if (planType == TODAY_PLAN) {
            // Each template holds several [plan_filter] tokens, in header and level-2 subqueries
            // alike, and all get the same filter so both levels see the same standards.
            mSqlCmdText = mSqlCmdText.replace("[plan_filter]", sTODAY_PLAN_FILTER);
        } else if (planType == MONTH_PLAN) {
            // The day of month comes from the device clock in Java, while the inserted filter
            // computes its dates inside SQLite with the 'localtime' modifier.
            Calendar c = Calendar.getInstance();
            // The switch to the wider filter happens on the 28th in every month: day 27 takes
            // sMONTH_PLAN_FILTER and day 28 takes sEND_MONTH_PLAN_FILTER. Days 28 to 31 qualify in
            // long months, and 28 or 29 in February.
            if(c.get(Calendar.DAY_OF_MONTH) >= 28) {
                mSqlCmdText = mSqlCmdText.replace("[plan_filter]", sEND_MONTH_PLAN_FILTER);
            } else {
                mSqlCmdText = mSqlCmdText.replace("[plan_filter]", sMONTH_PLAN_FILTER);
            }
        } else {
            // Any other plan value, such as 2 or -1, gets the today filter, so every plan value
            // leaves no [plan_filter] token in the SQL.
            mSqlCmdText = mSqlCmdText.replace("[plan_filter]", sTODAY_PLAN_FILTER);
        }
        return mSqlCmdText;
    }

    /**
     * Runs the fixed pair query through MerchDao and returns its models. Neither plan type nor
     * rule filter applies here; the today test is built into the query.
     */
    public static List<FacingPlaceStandartPairModel> getMerchStandartFacingPlacesList() {
        return MerchDao.get().getFacingPlaceStandartPairModels(GET_MERCH_STANDARD_FACING_PLACES_LIST);
    }

    /**
     * Standard-first counterpart of getMerchandisingFacingPlacesList, with mSelection in the
     * ruleFilter role. It likewise narrows only level-2 rows, where the aliases fp, fpt, fpi, std
     * and tblAllCounts are in scope, and the standard headers are left untouched.
     */
    public static DbMerchandisingStandardsListCmd getMerchandisingStandards(int what, String mSelection) {
        // Same substitution rules as for the facing-place list, applied to the standard-first
        // template.
        String mSqlCmdText = prepareQuery(what, mSelection, sMERCHANDISING_STANDARDS_LIST_QUERY);
        return new DbMerchandisingStandardsListCmd(mSqlCmdText);
    }

    /**
     * Command that holds finished SQL text in SqlCmd's mSqlCmd field. The statement is used only
     * when getItems or validateSql is called, and each call uses whatever text update last stored.
     */
    public static class DbMerchandisingStandardsListCmd extends SqlCmd {

        /**
         * Private, so instances come only from the outer factory methods, which pass text whose
         * tokens have already been replaced.
         */
        private DbMerchandisingStandardsListCmd(String cmd) {
            update(cmd);
        }

        /**
         * Replaces the whole statement without any substitution, so text passed here must already
         * be complete SQL.
         */
        public void update(String cmd) {
            mSqlCmd = cmd;
        }

        /**
         * Each call hands the current text to MerchDao, which returns the list of
         * MerchandisingStandardModel items.
         */
        public List<MerchandisingStandardModel> getItems() {
            return MerchDao.get().getMerchandisingStandardModels(mSqlCmd);
        }

        /**
         * Passes the current text to MainDbProvider.validateSql and returns its verdict, without
         * calling getItems.
         */
        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }
    }

    /**
     * Builds the same command a list request would get and returns the result of checking it. type
     * chooses the template, and plan and ruleFilter follow prepareQuery's rules.
     */
    public static boolean validateQuery(int type, int plan, String ruleFilter) {
        // Only 0 selects the facing-place-first template; 1, 2, -1 and every other value take the
        // else branch.
        if (type == 0) {
            // Reuses the public factory, so the checked text matches what getItems would run for
            // the same arguments.
            return getMerchandisingFacingPlacesList(plan , ruleFilter).validateSql();
        } else {
            // Standard-first template, with ruleFilter passed as mSelection.
            return getMerchandisingStandards(plan, ruleFilter).validateSql();
        }
    }
}
