/*
 * Reads custom toolbar filters and their parameters from the main database by filling placeholders
 * in two SQL templates with a usage tag, a filter id and the current language code. getFilters,
 * haveCustomFilters and getDefaultCustomFilters share one filter query and differ only in what
 * fills its two trailing placeholders. getFilterParameters turns parameter rows into
 * CustomFilterParamsModel objects, which can pass through a Parcel and keep boolean values as "1"
 * or "0".
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.customFilters.CustomFilterModel;
import com.solroren.sw.corelib.CoreApplication;

import java.util.ArrayList;
import java.util.List;

public class DbCustomFilters {

    /**
     * Values matched against tblCustomFilters.UsageTag when passed as the tag argument of the
     * lookup methods below.
     */
    public static final String USAGE_TAG_ROUTE = "route";
    public static final String USAGE_TAG_DISTRIBUTION = "distribution";
    public static final String USAGE_TAG_INFORMATION = "information";
    public static final String USAGE_TAG_OUTLET_TASKS = "outletTasks";
    public static final String USAGE_TAG_OUTLET_TASKS_ALL = "outletTasksAll";
    public static final String USAGE_TAG_PRICE_CUT = "priceCut";
    public static final String USAGE_TAG_PREORDER = "preorder";
    public static final String USAGE_TAG_ORDER = "order";

    public static final String USAGE_TAG_OUTLET_TASK_DICTIONARY = "outletTaskDict";

    public static final String USAGE_TAG_SVM_TERRITORY = "SMTerritories";
    public static final String USAGE_TAG_SVM_DISTRIBUTION = "svmDistribution";
    public static final String USAGE_TAG_SVM_INVESTMENT = "svmInvestment";
    public static final String USAGE_TAG_SVM_OUTLETS_LIST = "svmOutletsList";
    public static final String USAGE_TAG_SVM_INVENTORIZATION = "svmInventorization";
    public static final String USAGE_TAG_SVM_ATTENDEES_LIST = "svmAttendeesLst";
    public static final String USAGE_TAG_SVM_CALENDAR = "svmCalendar";

    public static final String USAGE_TAG_POS = "pos";
    public static final String USAGE_TAG_LOCAL_POS = "localPos";

    /**
     * The pars CTE fills a missing DefaultValue by type: '0' for integer and boolean, '0.0' for
     * double, '' otherwise, and for dates it tries an MM-DD-YYYY rearrangement, then an ISO date,
     * then today. The so subquery keeps one row per Name by left-padding min SortOrder to ten
     * digits and appending Id, so SortOrder 5 with Id 42 gives '000000000542' and substr(..., 11)
     * returns '42'. A row in [language] then overrides title, default and sort order.
     */
    private static final String sSQL_GET_FILTER_PARAMETERS =
            "WITH pars AS (" +
                    "SELECT p.Id,lower(l.LValue) Language,p.Name,p.Title,p.SortOrder,p.Type," +
                    "case p.Type when 0 then ifnull(p.DefaultValue, '0') when 1 then ifnull( p.DefaultValue, '0.0') when 3 then " +
                    "coalesce(date(substr(p.DefaultValue,7,4)||'-'||substr(p.DefaultValue,1,2)||'-'||substr(p.DefaultValue,4,2)), " +
                    "date(p.DefaultValue), date('now','localtime')) when 4 then ifnull(p.DefaultValue, '0') else ifnull(p.DefaultValue, '') end DefaultValue " +
                    "FROM tblCustomFilterParams p, tblGlobalLookup l " +
                    "WHERE p.CustomFilterId=[filterId] AND " +
                    "l.TableName='tblCustomFilters' AND " +
                    "l.FieldName='Locale' AND " +
                    "p.Locale=l.LKey" +
                    ") " +
                    "SELECT " +
                    "p.Id,p.Name," +
                    "ifnull(l.Title, p.Title)," +
                    "p.Type," +
                    "ifnull(l.DefaultValue, p.DefaultValue) " +
                    "FROM pars p, (SELECT Name, substr('0000000000'||min(SortOrder), -10, 10)||Id soNid FROM pars GROUP BY Name) so " +
                    "LEFT JOIN pars l ON l.Name=p.Name AND l.Language='[language]' " +
                    "WHERE p.Name=so.Name AND p.Id=substr(so.soNid, 11) ORDER BY ifnull(l.SortOrder,p.SortOrder)";

    /**
     * The WHERE CASE keeps a filter with no locale rows, its row in the current locale, a filter
     * with neither a default nor a current-locale row, or else its IsDefault = 1 row; GROUP BY
     * c.Id leaves one row per filter. Columns come in the order Id, UsageTag, FilterName, Filter,
     * FilterPrepared, Locale, Value, and both trailing placeholders must be replaced, with empty
     * text when unused.
     */
    private static final String sSQL_SELECT_FILTERS =
            "SELECT  " +
                    "    c.Id,  " +
                    "    c.UsageTag,  " +
                    "    CASE WHEN l.Value IS NULL THEN c.FilterName  " +
                    "         WHEN l.Value NOTNULL AND l.Locale != '[locale]' AND l.IsDefault != 1 THEN c.FilterName  " +
                    "    ELSE l.Value END AS FilterName,  " +
                    "    c.Filter,  " +
                    "    c.Filter FilterPrepared,  " +
                    "    l.Locale,  " +
                    "    l.Value  " +
                    "FROM  " +
                    "    tblCustomFilters c  " +
                    "    LEFT JOIN tblCustomFiltersLocale l ON c.FilterName = l.FilterName  " +
                    "        WHERE c.UsageTag = '[usage_tag]' AND CASE  " +
                    "    WHEN l.Value IS NULL AND c.UsageTag = '[usage_tag]' " +
                    "        THEN c.UsageTag = '[usage_tag]'  " +
                    "    WHEN (l.Locale = '[locale]')  " +
                    "        THEN c.UsageTag = '[usage_tag]' AND l.Locale = '[locale]'  " +
                    "    WHEN 1 NOT IN (SELECT ll.IsDefault FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName )" +
                    "        AND '[locale]' NOT IN (SELECT ll.Locale FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName)" +
                    "        THEN 1 NOT IN (SELECT ll.IsDefault FROM tblCustomFiltersLocale ll WHERE c.Filtername = ll.FilterName)" +
                    "    WHEN c.FilterName IN (SELECT ll.FilterName FROM tblCustomFiltersLocale ll WHERE c.FilterName = ll.FilterName) AND l.Locale != '[locale]'" +
                    "        THEN l.IsDefault = 1 AND l.Locale != '[locale]' AND c.FilterName NOT IN (SELECT FilterName FROM tblCustomFiltersLocale WHERE Locale = '[locale]') END [default_filter_condition] GROUP BY c.Id [default_filter_limit_condition] ";

    /**
     * Returns parameters in sort order, or null rather than an empty list when the filter has
     * none; columns are read by position from the final SELECT.
     */
    public static ArrayList<CustomFilterParamsModel> getFilterParameters(int filterId) {
        ArrayList<CustomFilterParamsModel> list = null;
        try (Cursor cursor = MainDbProvider.query(
                sSQL_GET_FILTER_PARAMETERS
                        .replace("[filterId]", Integer.toString(filterId))
                        .replace("[language]", getCurrentLanguage()))) {
            if (cursor.moveToFirst()) {
                list = new ArrayList<>(cursor.getCount());
                do {
                    int i = 0;
                    int paramId = cursor.getInt(i++);
                    String paramName = cursor.getString(i++);
                    String paramLabel = cursor.getString(i++);
                    int paramType = cursor.getInt(i++);
                    String valueStr = cursor.getString(i);
                    list.add(new CustomFilterParamsModel(paramId, paramName, paramLabel, paramType, valueStr));
                } while (cursor.moveToNext());
            }
        }
        return list;
    }

    public static List<CustomFilterModel> getFilters(String tag) {
        // Both extra placeholders are blanked, so every filter visible for the tag and current
        // language is returned.
        String query = sSQL_SELECT_FILTERS.replace(
                "[usage_tag]", tag).replace(
                "[locale]", getCurrentLanguage()).replace(
                "[default_filter_condition]", "").replace(
                "[default_filter_limit_condition]", "");

        return FiltersDao.get().getCustomFilterModels(query);
    }

    public static boolean haveCustomFilters(String tag) {
        // The same query as getFilters runs inside EXISTS, so only whether a row exists is
        // checked.
        return MainDbProvider.hasRows("SELECT 1 WHERE EXISTS ( " + sSQL_SELECT_FILTERS.replace(
                "[usage_tag]", tag).replace(
                "[locale]", getCurrentLanguage()).replace(
                "[default_filter_condition]", "").replace(
                "[default_filter_limit_condition]", "") + ")"
        );
    }

    public static CustomFilterModel getDefaultCustomFilters(String tag) {
        CustomFilterModel filter = null;
        // The default condition follows the WHERE CASE and the limit follows GROUP BY, so among
        // several defaults the highest Id wins; null is returned when there is none.
        try (Cursor cursor = MainDbProvider.query(sSQL_SELECT_FILTERS.replace(
                "[usage_tag]", tag).replace(
                "[locale]", getCurrentLanguage()).replace(
                "[default_filter_condition]", "AND c.UseByDefault = 1 ").replace(
                "[default_filter_limit_condition]", "ORDER BY c.Id DESC LIMIT 1 "))) {
            if (cursor.moveToFirst()) {
                filter = new CustomFilterModel();
                int i = 0;
                filter.mFilterId = cursor.getInt(i++);
                // Skipping UsageTag lines the index up with FilterName, Filter and FilterPrepared.
                i++;//usage tag
                filter.mFilterName = cursor.getString(i++);
                filter.mFilter = cursor.getString(i++);
                filter.mFilterPrepared = cursor.getString(i);
            }
        }
        return filter;
    }

    /**
     * Only the language part of the locale, such as "en", is returned, which both queries compare
     * with their locale columns.
     */
    private static String getCurrentLanguage() {
        Context context = CoreApplication.getContext();
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Type constants match the codes sSQL_GET_FILTER_PARAMETERS uses when filling missing
     * defaults.
     */
    public static class CustomFilterParamsModel implements Parcelable {

        public static final int PARAM_TYPE_INTEGER = 0;
        public static final int PARAM_TYPE_DOUBLE = 1;
        public static final int PARAM_TYPE_STRING = 2;
        public static final int PARAM_TYPE_DATE = 3;
        public static final int PARAM_TYPE_BOOLEAN = 4;

        public int mParamId;
        public String mParamName;
        public String mParamLabel;
        public int mParamType;
        public String mParamValue;
        public boolean mIsSelected;

        public CustomFilterParamsModel(int paramId, String paramName, String paramLabel, int paramType, String paramValue) {
            mParamId = paramId;
            // The Parcel constructor reads this prefixed name back unchanged, so the prefix is not
            // doubled.
            mParamName = "#ARG" + paramName;
            mParamLabel = paramLabel;
            mParamType = paramType;
            mParamValue = paramValue;
            // Only boolean parameters can be selected, and any value other than "0" counts as
            // checked, so a stored "5" becomes "1".
            boolean isChecked = PARAM_TYPE_BOOLEAN == mParamType && !mParamValue.equals("0");
            mIsSelected = isChecked;
            if (paramType == PARAM_TYPE_BOOLEAN) {
                mParamValue = isChecked ? "1" : "0";
            }
        }

        private CustomFilterParamsModel(Parcel in) {
            mParamId = in.readInt();
            mParamName = in.readString();
            mParamLabel = in.readString();
            mParamType = in.readInt();
            mParamValue = in.readString();
            // mIsSelected is not written to the Parcel; it is recomputed here from the already
            // normalized value.
            mIsSelected = PARAM_TYPE_BOOLEAN == mParamType && !mParamValue.equals("0");
        }

        public static final Parcelable.Creator<CustomFilterParamsModel> CREATOR = new Parcelable.Creator<CustomFilterParamsModel>() {
            public CustomFilterParamsModel createFromParcel(Parcel in) {
                return new CustomFilterParamsModel(in);
            }

            public CustomFilterParamsModel[] newArray(int size) {
                return new CustomFilterParamsModel[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mParamId);
            dest.writeString(mParamName);
            dest.writeString(mParamLabel);
            dest.writeInt(mParamType);
            dest.writeString(mParamValue);
        }
    }
}
