/*
 * Holds one toolbar filter whose value becomes an SQL fragment, built from a source SQL string
 * that may contain "#ARG…" and GPS placeholders. prepareFilter copies the source straight into the
 * prepared SQL when it has no argument placeholders, and into the final expression when it has no
 * GPS placeholders either. Otherwise callers fill arguments with startPrepare, putArgument and
 * finishPrepare, then fill coordinates with putGps, which writes the final expression. Typed value
 * models are stored through the setFilterValueFrom… helpers, labelled from the attached
 * CustomViewFilter. Parcelling writes and reads the state as fixed-size arrays in one shared
 * order.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.filters.customFilters.CustomFilterModel;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterViewFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterValidateCallback;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CalendarArrayValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CalendarValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.ValuesListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class CustomFilter extends Filter {
    public static final int FILTER_FAVORITE_ID = -777;
    /**
     * Rebuilds instances through the Parcel constructor, so that constructor must read in exactly
     * the order writeToParcel writes.
     */
    public static final Parcelable.Creator<CustomFilter> CREATOR = new Parcelable.Creator<CustomFilter>() {
        @Override
        public CustomFilter createFromParcel(Parcel parcel) {
            return new CustomFilter(parcel);
        }

        @Override
        public CustomFilter[] newArray(int i) {
            return new CustomFilter[i];
        }
    };
    /**
     * Values for mConfigState; isDepth is true only for CONFIG_CLOSED.
     */
    public static final int CONFIG_OPENED = 1;
    public static final int CONFIG_CLOSED = 2;

    /**
     * Placeholders are matched as plain substrings, so any text containing "#ARG" counts as having
     * arguments, whatever follows it.
     */
    public static final String PLACE_ARG_PREFIX = "#ARG";
    public static final String PLACE_GPS_LATITUDE = "#GPS_LATITUDE";
    public static final String PLACE_GPS_LONGITUDE = "#GPS_LONGITUDE";

    /**
     * Final SQL with every placeholder replaced; getSqlExpression returns it only while the filter
     * is selected.
     */
    private String mSqlExpression;
    /**
     * Source SQL with arguments substituted, which may still hold GPS placeholders; null means not
     * prepared.
     */
    private String mSqlPrepared;
    private String mSourceSql;
    /**
     * Working copy used only between startPrepare and finishPrepare.
     */
    private String mSqlTmp;
    private String mTextValue = "";

    private int mConfigState;
    private CustomViewFilter mCustomViewFilter;
    private boolean mIsSqlPartSupp;
    private boolean mAnimateFilter = true;

    /**
     * Reads 8 strings, 2 value models, 2 ints and 3 flag bytes, matching writeToParcel; the array
     * sizes must equal the written lengths. mCustomViewFilter is not parcelled and stays null
     * until setFilterView or resetFilterExtraData supplies it.
     */
    public CustomFilter(Parcel in) {
        String[] data = new String[8];
        in.readStringArray(data);
        this.mFilterName = data[0];
        this.mFilterTag = data[1];
        this.mDefaultValueLabel = data[2];
        // Enum valueOf throws IllegalArgumentException if the stored name is not a Type constant.
        this.mFilterType = Type.valueOf(data[3]);
        this.mSqlExpression = data[4];
        this.mSourceSql = data[5];
        this.mSqlPrepared = data[6];
        this.mTextValue = data[7];

        Object[] args = in.readArray(Filter.class.getClassLoader());
        this.mFilterValue = (FilterValueModel) args[0];
        this.mDefaultValue = (FilterValueModel) args[1];

        int[] numData = new int[2];
        in.readIntArray(numData);
        this.mFilterId = numData[0];
        this.mConfigState = numData[1];

        byte[] boolData = new byte[3];
        in.readByteArray(boolData);
        this.mIsSelected = boolData[0] == 1;
        this.mShowAllDefaultLabel = boolData[1] == 1;
        this.mIsSqlPartSupp = boolData[2] == 1;

        // Runs after the parcelled values are restored, so when the source has no arguments it
        // overwrites the restored prepared SQL; the restored expression is put back afterwards.
        prepareFilter();
        this.mSqlExpression = data[4];
    }

    public CustomFilter(FilterBuilder filterBuilder) {
        super(filterBuilder);
        this.mCustomViewFilter = filterBuilder.getCustomViewFilter();
        // Without a view the filter stays without a back-link and isFilterValid returns false.
        if (mCustomViewFilter != null) {
            this.mCustomViewFilter.setFilter(this);
            setIsUserFilters(mCustomViewFilter.isUserFilters());
        }
        this.mSourceSql = filterBuilder.getSqlSource();
        this.mIsSqlPartSupp = filterBuilder.isIsMlSqlSupport();
        prepareFilter();
    }

    @Override
    public void setFilterValue(FilterValueModel filterValue) {
        super.setFilterValue(filterValue);
        // For CUSTOM_VIEW with arguments the expression becomes the prepared SQL whether or not
        // the filter is selected; FAVORITES requires a SqlExpressionValueModel and takes its SQL
        // directly.
        switch (mFilterType) {
            case CUSTOM_VIEW:
                if (hasArgs()) {
                    mSqlExpression = getPreparedSql(false);
                }
                break;
            case FAVORITES:
                mSqlExpression = ((SqlExpressionValueModel) filterValue).getValue();
                break;
        }

        // A null value keeps the previous text label.
        if (filterValue != null) {
            mTextValue = filterValue.getFilterTextValue();
        }
    }

    @Override
    public CustomViewFilter getFilterExtraData() {
        return mCustomViewFilter;
    }

    @Override
    public void resetFilterExtraData(Object oldExtraData) {
        if (oldExtraData instanceof CustomViewFilter) {
            this.mCustomViewFilter = (CustomViewFilter) oldExtraData;
        }
    }

    @Override
    public void resetFilter(boolean clearData) {
        // Disabled filters are left untouched. The source SQL is kept, so setSourceSql or a new
        // prepare round can rebuild the cleared SQL.
        if (this.isEnabled) {
            mIsSelected = !mShowAllDefaultLabel;
            mFilterValue = null;
            if (mCustomViewFilter != null) {
                mCustomViewFilter.resetViewFilter();
            }
            mSqlExpression = null;
            mSqlPrepared = null;
        }
    }

    @Override
    public boolean isFilterValid() {
        return mCustomViewFilter != null;
    }

    @Override
    public String getTextValue() {
        // Unselected filters show the default label instead of the stored text.
        return mIsSelected ? mTextValue : this.mDefaultValueLabel;
    }

    @Override
    public void setTextValue(String value) {
        this.mTextValue = value;
    }

    @Override
    public boolean isDepth() {
        return getConfigState() == CONFIG_CLOSED;
    }

    @Override
    public void setFilterView(FilterViewFragment filterView) {
        filterView.setFilter(this);
        // The fragment must be a CustomViewFilter, otherwise the cast throws ClassCastException.
        this.mCustomViewFilter = (CustomViewFilter) filterView;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the contract read back by the Parcel constructor; booleans are
        // stored as bytes 1 or 0.
        dest.writeStringArray(new String[]{this.mFilterName, this.mFilterTag, this.mDefaultValueLabel,
                this.mFilterType.name(), this.mSqlExpression, this.mSourceSql, this.mSqlPrepared, this.mTextValue});
        dest.writeArray(new Object[]{this.mFilterValue, this.mDefaultValue});
        dest.writeIntArray(new int[]{this.mFilterId, this.mConfigState});
        dest.writeByteArray(new byte[]{(byte) (this.mIsSelected ? 1 : 0), (byte) (this.mShowAllDefaultLabel ? 1 : 0),
                (byte) (this.mIsSqlPartSupp ? 1 : 0)});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Prepared or no
     */
    public boolean isPrepared() {
        return mSqlPrepared != null;
    }

    /**
     * Sets raw Sql (with arguments) and prepares the filter
     *
     * @param sourceSql Sql with arguments
     */
    public void setSourceSql(String sourceSql) {
        mSourceSql = sourceSql;
        prepareFilter();
    }

    public static boolean hasDefaultFilter(String filterTag, IFilterValidateCallback validateCallback, ToolbarActivity activity, boolean validate) {
        // Shows any error on the filter drawer container.
        return CustomFilter.hasDefaultFilter(filterTag, validateCallback, activity, R.id.drawer_layout_filter_panel, validate);
    }

    /**
     * Returns false when no default filter is stored. With validate set, it also returns false and
     * shows a snackbar when the callback rejects the SQL or the SQL still contains an "#ARG"
     * placeholder; otherwise it returns true. validateCallback is only used when validate is true.
     */
    public static boolean hasDefaultFilter(String filterTag, IFilterValidateCallback validateCallback, Activity activity, int containerId, boolean validate) {
        CustomFilterModel defaultFilter = DbCustomFilters.getDefaultCustomFilters(filterTag);
        if (defaultFilter != null) {
            if (validate && (!validateCallback.filterValidate(defaultFilter.mFilter) || defaultFilter.mFilter.contains(PLACE_ARG_PREFIX))) {
                Snackbar snackbar = Snackbar.make(activity.findViewById(containerId),
                        R.string.default_custom_filter_error_message,
                        Snackbar.LENGTH_LONG);
                TextView tv = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                tv.setTextColor(activity.getResources().getColor(R.color._color_brand));
                tv.setGravity(Gravity.CENTER);
                snackbar.show();
                return false;
            }
            return true;
        } else return false;
    }

    public void initDefaultFilter(String filterTag) {
        // Works only for user filters, and needs mCustomViewFilter to be a CustomFilters view
        // because of the cast below.
        if (isUserFilters()) {
            CustomFilterModel defaultFilter = DbCustomFilters.getDefaultCustomFilters(filterTag);
            if (defaultFilter != null) {
                setSelected(true);
                // Prepares from the stored SQL first; the expression is then set to the raw SQL,
                // and setFilterValue may replace it with prepared SQL for CUSTOM_VIEW filters with
                // arguments.
                setSourceSql(defaultFilter.mFilter);
                ArrayList<Integer> selectedValueIds = new ArrayList<>();
                selectedValueIds.add(defaultFilter.mFilterId);
                ((CustomFilters) mCustomViewFilter).setSelectedValues(selectedValueIds);
                mSqlExpression = defaultFilter.mFilter;
                setFilterValue(new SqlExpressionValueModel(mSqlExpression, defaultFilter.mFilterName));
            }
        }
    }

    /**
     * SQL, with setted arguments
     *
     * @return returns expression sql ("" if filter is cleared)
     */
    public String getSqlExpression() {
        return mIsSelected ? mSqlExpression : "";
    }

    /**
     * If filter is cleared
     *
     * @return returns prepared sql ("" if filter is cleared)
     */
    public String getPreparedSql() {
        return mIsSelected ? mSqlPrepared : "";
    }

    /**
     * Get prepared sql
     *
     * @param onlySelected return empty string if onlySelected and filter is cleared or not
     * @return returns prepared sql
     */
    public String getPreparedSql(boolean onlySelected) {
        // With onlySelected false the prepared SQL is returned even for a cleared filter, which
        // setFilterValue relies on.
        return onlySelected && !mIsSelected ? "" : mSqlPrepared;
    }

    /**
     * Resets all sql values
     */
    public void resetSql() {
        // Leaves mSourceSql intact so the filter can be prepared again.
        mSqlExpression = null;
        mSqlPrepared = null;
    }

    /**
     * Check Source sql (before changed)
     *
     * @return contains or no
     */
    public boolean hasGpsArg() {
        return (mSourceSql != null) && (mSourceSql.contains(PLACE_GPS_LATITUDE) || mSourceSql.contains(PLACE_GPS_LONGITUDE));
    }

    /**
     * Check any sql string for GPS pattern
     *
     * @param sql sql string
     * @return contains or no
     */
    public static boolean hasGpsArg(String sql) {
        return (sql != null) && (sql.contains(PLACE_GPS_LATITUDE) || sql.contains(PLACE_GPS_LONGITUDE));
    }

    /**
     * Check Source sql (before changed)
     *
     * @return contains or no
     */
    public boolean hasArgs() {
        return (mSourceSql != null) && mSourceSql.contains(PLACE_ARG_PREFIX);
    }

    public void startPrepare() {
        // Continues from already prepared SQL when there is some, so repeated rounds fill
        // remaining placeholders. Example: source "A=#ARG1 AND B=#ARG2"; startPrepare,
        // putArgument("#ARG1","5"), finishPrepare gives "A=5 AND B=#ARG2". putArgument before
        // startPrepare meets a null mSqlTmp.
        mSqlTmp = isPrepared() ? mSqlPrepared : mSourceSql;
    }

    public void finishPrepare() {
        // Nothing reaches mSqlPrepared until this call, so an abandoned round leaves the previous
        // prepared SQL in place.
        mSqlPrepared = mSqlTmp;
    }

    public void putArgument(String argName, String value) {
        // Literal replacement of every occurrence, so "#ARG1" also matches the start of "#ARG10".
        mSqlTmp = mSqlTmp.replace(argName, value);
    }

    public void putGps(double lat, double lon) {
        // Without prepared SQL nothing happens. Coordinates are formatted by String.valueOf, so
        // 50.45 becomes "50.45", and a value such as 0.0001 becomes "1.0E-4".
        if (isPrepared()) {
            mSqlExpression = mSqlPrepared.replace(PLACE_GPS_LATITUDE, String.valueOf(lat))
                    .replace(PLACE_GPS_LONGITUDE, String.valueOf(lon));
        }
    }

    public static String putGps(String sql, double lat, double lon) {
        // Same substitution for any SQL string; sql must not be null.
        return sql.replace(PLACE_GPS_LATITUDE, String.valueOf(lat))
                .replace(PLACE_GPS_LONGITUDE, String.valueOf(lon));
    }

    public void setConfigState(int state) {
        this.mConfigState = state;
    }

    /**
     * Function getConfigState
     * -----------------------------------------------------------
     * 1 - Config Opened
     * 2 - Config Closed
     * -----------------------------------------------------------
     *
     * @return config state of filter
     */
    public int getConfigState() {
        return mConfigState;
    }

    public void setValueFromSqlExpression(String expression) {
        SqlExpressionValueModel filterValueModel;
        // Reuses the existing value model when there is one, which must then be a
        // SqlExpressionValueModel, and refreshes its label and SQL from the view.
        mSqlExpression = expression;
        if (getFilterValue() == null) {
            filterValueModel = new SqlExpressionValueModel(expression, mCustomViewFilter.getFilterTextValue());
        } else {
            filterValueModel = (SqlExpressionValueModel) getFilterValue();
            ((SqlExpressionValueModel) getFilterValue()).setLabel(mCustomViewFilter.getFilterTextValue());
            ((SqlExpressionValueModel) getFilterValue()).setSqlExpression(expression);
        }
        setFilterValue(filterValueModel);
    }

    public String getExpressionValue() {
        // The getters below cast the stored model to one type and throw ClassCastException if a
        // different model was set.
        return (mFilterValue != null) ? ((SqlExpressionValueModel) mFilterValue).getValue() : null;
    }

    public void setFilterValueFromString(String value) {
        // Takes the label from the attached view, so mCustomViewFilter must be set; the
        // two-argument overload does not need it.
        setFilterValue(new StringValueModel(value, mCustomViewFilter.getFilterTextValue()));
    }

    public void setFilterValueFromString(String value, String label) {
        setFilterValue(new StringValueModel(value, label));
    }

    public String getStringValue() {
        return (mFilterValue != null) ? ((StringValueModel) mFilterValue).getValue() : null;
    }

    public void setFilterValueFromCalendar(Calendar stringValue) {
        setFilterValue(new CalendarValueModel(stringValue, mCustomViewFilter.getFilterTextValue()));
    }

    public Calendar getCalendarValue() {
        // With no value the current date and time is returned instead of null.
        return (mFilterValue != null) ? ((CalendarValueModel) mFilterValue).getValue() : Calendar.getInstance();
    }

    public void setFilterValueFromCalendarArray(Calendar[] calendars) {
        setFilterValue(new CalendarArrayValueModel(calendars, mCustomViewFilter.getFilterTextValue()));
    }

    public Calendar[] getCalendarArrayValue() {
        return (mFilterValue != null) ? ((CalendarArrayValueModel) mFilterValue).getValue() : null;
    }

    public void setFilterValueFromIntegerSet(HashSet<Integer> stringValue) {
        setFilterValue(new IntegerHashSetValueModel(stringValue, mCustomViewFilter.getFilterTextValue()));
    }

    public HashSet<Integer> getIntegerSetValue() {
        // With no value a new empty set is returned, so changes to it are not stored.
        return (mFilterValue != null) ? ((IntegerHashSetValueModel) mFilterValue).getValue() : new HashSet<Integer>();
    }

    public void setFilterValueFromValuesList(List<? extends FilterValueModel> filterValue) {
        setFilterValue(new ValuesListValueModel(filterValue, mCustomViewFilter.getFilterTextValue()));
    }

    public List<? extends FilterValueModel> getFilterValueModelListValue() {
        return (mFilterValue != null) ? ((ValuesListValueModel) mFilterValue).getValue() : null;
    }

    private void prepareFilter() {
        // Example: source "X=#GPS_LATITUDE" has no arguments, so it becomes the prepared SQL, but
        // the expression waits for putGps. Source "X=1" fills both. With arguments present,
        // neither field is touched here.
        if (!hasArgs()) {
            mSqlPrepared = mSourceSql;
            if (!hasGpsArg()) {
                mSqlExpression = mSqlPrepared;
            }
        }
    }

    public void setAnimateFilter(boolean animateFilter) {
        // Defaults to true; the stored flag is only read back through shouldAnimateFilter.
        mAnimateFilter = animateFilter;
    }

    public boolean shouldAnimateFilter() {
        return mAnimateFilter;
    }
}
