package com.solroren.sw.module.questionnaire.header_filter;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.function.Function0;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.table_quest.QuestionnaireHeaderFilterHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Binds a list of filter headers, one per FilterModel, to a RecyclerView whose layout manager must
 * be a PeekingLinearLayoutManager. Tapping a header stores its position in mLastSelectedItem and
 * opens a shared SingleChoiceDialogFragment that lists the filter's options. Picking an option
 * records its index in the selected-filters map under the filter id and passes the option's query
 * to the header-filter holder. It then rebinds every header and runs the reload action. The
 * selection map and the last tapped position are exposed so that callers can keep them across
 * recreation and pass them back into the constructor.
 */
public class TableQuestionnaireHeaderAdapter extends RecyclerView.Adapter<TableQuestionnaireHeaderAdapter.ViewHolder> {
    private static final String TAG_SINGLE_CHOICE_FRAGMENT = "TAG_SINGLE_CHOICE_FRAGMENT";

    /***
     * Model class for single filter
     */
    public static class FilterItemModel {
        public final int mId;
        private final int mNameRes;
        private final String mName;
        public final String mQuery;

        public FilterItemModel(int id, int nameRes, String query) {
            this(id, nameRes, null, query);
        }

        public FilterItemModel(int id, String name, String query) {
            this(id, -1, name, query);
        }

        /**
         * An empty query is what bind treats as an inactive option, such as an unfiltered choice.
         */
        public FilterItemModel(int id, int nameRes) {
            this(id, nameRes, null, "");
        }

        /**
         * Only one of the two names is meant to be used: nameRes is -1 when a literal name is
         * given, and name is null when a resource is given.
         */
        private FilterItemModel(int id, int nameRes, String name, String query) {
            mId = id;
            mNameRes = nameRes;
            mName = name;
            mQuery = query;
        }

        /**
         * The literal name wins; the resource is looked up only when no literal name was given.
         */
        public String getName(Resources resources) {
            return mName == null
                    ? resources.getString(mNameRes)
                    : mName;
        }
    }

    /***
     * Model class for filter
     */
    public static class FilterModel {
        public final String mId;
        public final String mName;
        public final List<FilterItemModel> mItems;

        public FilterModel(String id, String name, List<FilterItemModel> items) {
            mId = id;
            mName = name;
            mItems = items;
        }

        /**
         * Equality looks only at the name, so two filters with the same name but different ids or
         * options compare equal; needSetNewItems depends on this through containsAll.
         */
        @Override
        public boolean equals(@Nullable Object obj) {
            FilterModel filterModel = obj instanceof FilterModel ? (FilterModel) obj : null;
            return (filterModel != null) && mName.equals(filterModel.mName);
        }
    }

    /***
     * Filter adapter element view holder
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public static final int POSITION_MIDDLE = 0;
        public static final int POSITION_FIRST = 1;
        public static final int POSITION_LAST = 2;
        public static final int POSITION_SINGLE = 3;

        private final Action1<Integer> mOnItemSelected;

        public ViewHolder(@NonNull View itemView, Action1<Integer> onItemSelected) {
            super(itemView);
            mOnItemSelected = onItemSelected;
        }

        /**
         * selectedFilterValue indexes filterItem.mItems, so it must lie within that list's range.
         */
        public void bind(
                FilterModel filterItem,
                int position,
                @DrawableRes int border,
                int selectedFilterValue
        ) {
            TextView caption = (TextView) this.itemView;
            Resources resources = caption.getResources();

            caption.setText(filterItem.mName);
            caption.setBackground(resources.getDrawable(border));
            // The header shows the active icon and color when the chosen option carries a
            // non-empty query.
            updateDrawable(caption, !filterItem.mItems.get(selectedFilterValue).mQuery.isEmpty());
            // The click reports the position captured at bind time; notifyDataSetChanged in
            // setItems rebinds every holder, so the captured position follows the current list.
            caption.setOnClickListener(v -> mOnItemSelected.run(position));
        }

        private void updateDrawable(TextView caption, boolean isActive) {
            Resources resources = caption.getResources();
            Drawable drawable = resources.getDrawable(
                    isActive
                            ? R.drawable.c__ic_ab_filter_on_blue
                            : R.drawable.c__ic_ab_filter_blue
            ).mutate();
            // The active icon keeps its own colors; only the inactive icon is tinted.
            if (!isActive) {
                drawable.setColorFilter(resources.getColor(R.color._color_black_600), PorterDuff.Mode.SRC_IN);
            }
            caption.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    drawable,
                    null,
                    null,
                    null
            );
            caption.setTextColor(resources.getColor(
                    isActive
                            ? R.color._color_blue
                            : R.color._color_black_600));
        }
    }

    //region fields
    private final RecyclerView mList;
    /**
     * Assigned by a cast in the constructor, so the list must already use a
     * PeekingLinearLayoutManager.
     */
    private final PeekingLinearLayoutManager mLayoutManager;
    private Action1<Integer> mOnItemSelected;
    private Map<String, Integer> mSelectedHeaderFilters;
    private List<FilterModel> mItems;
    private boolean mNewDesign;

    private SingleChoiceDialogFragment mSingleChoiceDialogFragment;
    /**
     * A value of -1 means no header is waiting for a dialog pick.
     */
    private int mLastSelectedItem = -1;
    //endregion

    public TableQuestionnaireHeaderAdapter(
            RecyclerView list,
            Map<String, Integer> selectedHeaderFilters,
            int lastSelectedFilterHeader,
            FragmentManager fragmentManager,
            Function0<QuestionnaireHeaderFilterHolder> getQuestHeaderFilter,
            Action0 loadMatrixData
    ) {
        mList = list;
        mLayoutManager = (PeekingLinearLayoutManager) list.getLayoutManager();
        mSelectedHeaderFilters = selectedHeaderFilters;
        // Taken from the caller, so a dialog pick that arrives after recreation still maps to the
        // header that opened it.
        mLastSelectedItem = lastSelectedFilterHeader;

        // Starts with an empty list, so getItemCount and binding work before real data arrives.
        // Because mItems is still null, needSetNewItems lets this call through.
        setItems(new ArrayList<>(), false);

        // Both callbacks are set up in the constructor, before any view holder exists, because
        // onCreateViewHolder hands mOnItemSelected to every holder.
        initSingleChoiceFragment(fragmentManager, getQuestHeaderFilter, loadMatrixData);
        initOnItemSelectedCallback(mList.getResources(), fragmentManager);
    }

    //region initialization
    private void initSingleChoiceFragment(
            FragmentManager fragmentManager,
            Function0<QuestionnaireHeaderFilterHolder> getQuestHeaderFilter,
            Action0 loadMatrixData
    ) {
        // Reuses a dialog that the fragment manager kept across recreation, so the new callback
        // below is attached to the instance that is actually showing.
        mSingleChoiceDialogFragment =
                (SingleChoiceDialogFragment) fragmentManager.findFragmentByTag(TAG_SINGLE_CHOICE_FRAGMENT);
        if (mSingleChoiceDialogFragment == null) {
            mSingleChoiceDialogFragment = SingleChoiceDialogFragment.getInstance();
        }
        mSingleChoiceDialogFragment
                .setIcon(R.drawable.c__ic_ab_filter)
                .setOnItemSelectedCallback((position, stringItem) -> {
                    mSingleChoiceDialogFragment.dismiss();
                    // The bounds check covers a pick that arrives when no header was tapped, or
                    // after the list shrank.
                    if (mLastSelectedItem >= 0 && mLastSelectedItem < mItems.size()) {
                        FilterModel filter = mItems.get(mLastSelectedItem);
                        FilterItemModel item = filter
                                .mItems
                                .get(position);
                        setSelectedHeaderFilter(filter.mId, position);
                        getQuestHeaderFilter.run().setHeaderFilter(filter.mId, item.mQuery);
                        notifyDataSetChanged();
                        loadMatrixData.run();
                    }
                    // The position is cleared whether or not the pick was applied, so a stale
                    // position never carries over to the next pick.
                    mLastSelectedItem = -1;
                });
    }

    private void initOnItemSelectedCallback(Resources resources, FragmentManager fragmentManager) {
        mOnItemSelected = (position) -> {
            mLastSelectedItem = position;
            FilterModel filterItem = mItems.get(position);

            int count = filterItem.mItems.size();
            String[] items = new String[count];
            for (int i = 0; i < count; i++) {
                items[i] = filterItem.mItems.get(i).getName(resources);
            }

            mSingleChoiceDialogFragment.setTitle(filterItem.mName)
                    .setItems(items)
                    .setSelectedItem(getSelectedHeaderFilter(filterItem.mId))
                    .show(fragmentManager, TAG_SINGLE_CHOICE_FRAGMENT);
        };
    }
    //endregion

    public void setItems(List<FilterModel> items, boolean newDesign) {
        if (!needSetNewItems(items, newDesign)) {
            return;
        }
        mItems = items;
        mNewDesign = newDesign;

        // The classic design splits the space equally, so with 4 filters each header gets 1 / 4 =
        // 0.25 of it. The new design, or an empty list, starts with wrap-content sizing.
        mLayoutManager.setRatio(
                mItems == null || mItems.size() == 0 || newDesign
                        ? 0f
                        : 1 / (float) mItems.size()
        );
        notifyDataSetChanged();

        if (newDesign) {
            // After layout, if the wrap-content headers cannot scroll any further toward the end,
            // the list switches to equal shares so the headers fill the available space.
            mList.post(() -> {
                if (!mList.canScrollHorizontally(1)) {
                    mLayoutManager.setRatio(
                            mItems == null || mItems.size() == 0
                                    ? 0f
                                    : 1 / (float) mItems.size()
                    );
                    notifyDataSetChanged();
                }
            });
        }
    }

    // Compares the lists as sets, regardless of order, and also checks the layout mode
    private boolean needSetNewItems(List<FilterModel> list, boolean isNewDesign) {
        // The mode of the last applied set is compared, so a change of mode forces a reset even
        // for an equal set.
        return mItems == null ||
                mItems.isEmpty() ||
                !mItems.containsAll(list) ||
                !list.containsAll(mItems) ||
                (mNewDesign != isNewDesign);
    }

    /**
     * Returns the same map the adapter writes to, not a copy.
     */
    public Map<String, Integer> getSelectedHeaderFilters() {
        return mSelectedHeaderFilters;
    }

    public int getLastSelectedFilterHeader() {
        return mLastSelectedItem;
    }

    private int getSelectedHeaderFilter(String id) {
        Integer value = mSelectedHeaderFilters.get(id);
        return value == null ? 0 : value;
    }

    private void setSelectedHeaderFilter(String id, int headerFilter) {
        mSelectedHeaderFilters.put(id, headerFilter);
    }

    //region RecyclerView.Adapter overrides
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View holder = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.questionnaire_table_header_item, parent, false);
        return new ViewHolder(holder, mOnItemSelected);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FilterModel filterItem = mItems.get(position);
        Integer filterValue = mSelectedHeaderFilters.get(filterItem.mId);
        // A single filter gets only a bottom border; with several, the first gets bottom-right,
        // the last gets bottom-left, and the others get both sides. For example, with 3 filters,
        // position 1 gets border_bottom_left_right.
        holder.bind(
                filterItem,
                position,
                mItems.size() == 1
                        ? R.drawable.border_bottom
                        : position == 0
                        ? R.drawable.border_bottom_right
                        : position == mItems.size() - 1
                        ? R.drawable.border_bottom_left
                        : R.drawable.border_bottom_left_right,
                filterValue == null ? 0 : filterValue
        );
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
    //endregion
}
