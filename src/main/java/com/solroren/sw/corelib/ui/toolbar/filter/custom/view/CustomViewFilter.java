/*
 * Base fragment for custom filter views: it inflates a holder layout once, keeps it across view
 * recreation and places the subclass's view from onCreateView inside it. The protected
 * setFilterValue helpers all store a value on the CustomFilter and then report mFilter to the
 * selection listener, so subclasses change the filter only through them. Any previous state saved
 * on the filter is handed to restorePrevious once, the first time the layout is built afterwards.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterViewFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterBarStateListener;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterListener;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public abstract class CustomViewFilter extends FilterViewFragment implements IFilterBarStateListener {
    private View mView = null;
    private static final String FILTER_TAG = "CUSTOM_VIEW";

    public abstract View onCreateView(LayoutInflater inflater);

    public abstract String getFilterTextValue();

    @Override
    public void setGpsStatus(boolean hasGpsCoord) {
        mHasGpsCoord = hasGpsCoord;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When recreated from saved state, detaching and reattaching itself forces the view to be
        // built again.
        if (savedInstanceState != null)
            mFragmentManager.beginTransaction().detach(this).attach(this).commit();
    }

    @Override
    protected View onCreateFilterLayout(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        if ((mFilter != null) && mFilter.isFromPreviousState() && (mFilter.getFilterValue() != null)) {
            // The flag is cleared first so the previous state is applied only once, not on every
            // later view rebuild.
            mFilter.setFromPreviousState(false);
            restorePrevious(mFilter.getFilterValue().getPreviousState());
        }
        if (mView == null)
            mView = inflater.inflate(R.layout.custom_filter_fragment, null);
        else if (mView.getParent() != null)
            ((ViewGroup) mView.getParent()).removeAllViews();
        View v = onCreateView(inflater);
        if (v != null) {
            LinearLayout holder = (LinearLayout) mView.findViewById(R.id.custom_filter_fragment_view_holder);
            // Stored here for later transactions such as the detach and attach in onCreate.
            mFragmentManager = getFragmentManager();
            // Clears the holder so it never holds more than one content view.
            if (holder.getChildCount() > 0)
                holder.removeAllViews();
            holder.addView(v);
        }
        return mView;
    }

    public void restorePrevious(Object state) {

    }

    @Override
    public String getFilterTag() {
        return FILTER_TAG;
    }

    public boolean isUserFilters() {
        return false;
    }

    @Override
    public void setFilter(Filter filter) {
        // Any Filter that is not a CustomFilter makes this cast throw ClassCastException.
        mFilter = (CustomFilter) filter;
    }

    protected void setFilterValue(FilterValueModel valueModel) {
        mFilter.setFilterValue(valueModel);
        handleFilterValueSet();
    }

    protected void setFilterValueFromSqlExpr(String sqlExpression) {
        mFilter.setValueFromSqlExpression(sqlExpression);
        handleFilterValueSet();
    }

    protected void setFilterValueFromString(String textValue) {
        mFilter.setFilterValueFromString(textValue);
        handleFilterValueSet();
    }

    protected void setFilterValueFromCalendar(Calendar calendar) {
        mFilter.setFilterValueFromCalendar(calendar);
        handleFilterValueSet();
    }

    protected void setFilterValueFromCalendarArray(Calendar[] after) {
        mFilter.setFilterValueFromCalendarArray(after);
        handleFilterValueSet();
    }

    protected void setFilterValueFromIntegerSet(HashSet<Integer> ids) {
        mFilter.setFilterValueFromIntegerSet(ids);
        handleFilterValueSet();
    }

    protected void setFilterValueFromValuesList(List<? extends FilterValueModel> valuesList) {
        mFilter.setFilterValueFromValuesList(valuesList);
        handleFilterValueSet();
    }

    protected void resetFilter() {
        mFilter.resetFilter(false);
        IFilterListener listener = getSelectionListener();
        if (listener != null)
            listener.onFilterSelected(mFilter);
    }

    private void handleFilterValueSet() {
        // The listener may be absent, in which case the value change is stored but not reported.
        IFilterListener lst = getSelectionListener();
        if (lst != null)
            lst.onFilterSelected(mFilter);
    }

    public abstract void resetViewFilter();

    @Override
    public void onFilterRefresh() {

    }
}
