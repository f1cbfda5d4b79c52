/*
 * Shows a list of directory screens built from the names enabled in the user profile, and opens
 * the matching activity when one is tapped. onCreateView loads the names from
 * DbUserProfilesScreenDetails. DirectoriesAdapter turns each known name into a DirectoryItem with
 * a title and an icon, and mActivityList maps each item's id to an activity class. A click goes
 * through the SpamProtectedAction wrapper to doItemClick, which reads both mAdapter and
 * mActivityList, so onCreateView must have filled them before any click arrives.
 */
package com.solroren.sw.SWE.directory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.daily_plans.DailyPlansTypesActivity;
import com.solroren.sw.SWE.directory.debts.DebtsListActivity;
import com.solroren.sw.SWE.directory.price_lists.PriceListActivity;
import com.solroren.sw.SWE.directory.route.RouteListActivity;
import com.solroren.sw.SWE.directory.sales_plans.SalesPlansListActivity;
import com.solroren.sw.SWE.directory.upl.UplActivity;
import com.solroren.sw.SWE.directory.warehouse.WarehouseActivity;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;
import com.solroren.sw.SWE.visit.mars_mode.OutletsActivity;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.SpamProtectedAction;

import java.util.ArrayList;
import java.util.List;

public class DirectoriesBoardFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {
    /**
     * These ids are the keys of mActivityList and the values of DirectoryItem.mId. They are not
     * list positions, because the rows follow the profile's order.
     */
    private static final int ID_PRICE = 0;
    private static final int ID_UPL = 1;
    private static final int ID_SALE_PLANS = 2;
    private static final int ID_ROUTES = 3;
    private static final int ID_OUTLETS = 4;
    private static final int ID_DEBTS = 5;
    private static final int ID_WAREHOUSE = 6;
    private static final int ID_DAILY_PLANS = 7;

    private DirectoriesAdapter mAdapter;
    private SparseArray<Class> mActivityList;

    /**
     * Built when the field is initialised, before any view exists. Clicks reach doItemClick only
     * through the action that SpamProtectedAction returns, never by a direct call.
     */
    private final Action1<Integer> mOnItemClickAction = new SpamProtectedAction<>((Action1<Integer>) this::doItemClick).getAction();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentContainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, contentContainer, savedInstanceState);
        mFragmentToolbar.setTitle(R.string.label_directory_board_title);

        View view = inflater.inflate(R.layout.frg_directories_board, contentContainer, false);
        mAdapter = new DirectoriesAdapter(getActivity());
        // The items are set before setAdapter, so getCount never runs while mItems is still null.
        mAdapter.setItemsList(DbUserProfilesScreenDetails.getDirectoriesList());
        ListView list = (ListView) view.findViewById(R.id.frg_directories_dictionary_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);

        // Capacity 8 matches the eight ids. SparseArray keeps its keys sorted, so appending them
        // out of order still stores each class under its own id.
        mActivityList = new SparseArray<>(8);
        mActivityList.append(ID_PRICE, PriceListActivity.class);
        mActivityList.append(ID_UPL, UplActivity.class);
        mActivityList.append(ID_ROUTES, RouteListActivity.class);
        mActivityList.append(ID_OUTLETS, OutletsActivity.class);
        mActivityList.append(ID_DAILY_PLANS, DailyPlansTypesActivity.class);
        mActivityList.append(ID_SALE_PLANS, SalesPlansListActivity.class);
        mActivityList.append(ID_WAREHOUSE, WarehouseActivity.class);
        mActivityList.append(ID_DEBTS, DebtsListActivity.class);
        contentContainer.addView(view);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Removes the search, sort and filter items that the base toolbar menu may supply.
        // removeItem does nothing for an id that is not in the menu.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mOnItemClickAction.run(position);
    }

    private void doItemClick(int position) {

        // The position indexes mItems, but the activity is chosen by the item's mId. For example,
        // if the profile lists only "DEBT" and "PRICELISTS", position 0 gives ID_DEBTS (5) and
        // opens DebtsListActivity.
        DirectoryItem directoryItem = mAdapter.getItem(position);
        Logger.log(Event.Directories, Activity.Click);
        Intent intent = new Intent(getActivity(), mActivityList.get(directoryItem.mId));
        // Routes and outlets replace the default intent with a new one whose extras mark the
        // launch as coming from the directory rather than from a visit. Every other id keeps the
        // intent built from mActivityList.
        switch (directoryItem.mId) {
            case ID_ROUTES:
                intent = new Intent(getActivity(), RouteListActivity.class);
                intent.putExtra("EXTRA_FROM_VISIT", false);
                intent.putExtra("EXTRAS_FROM_DIRECTORIES_KEY", true);
                intent.putExtra("ROUTES.EXTRAS_FROM_DICTIONARY_KEY", true);
                break;
            case ID_OUTLETS:
                intent = new Intent(getActivity(), OutletsActivity.class);
                intent.putExtra("OutletsActivity.EXTRA_FROM_VISIT", false);
                intent.putExtra("OutletsActivity.EXTRAS_FROM_DIRECTORIES_KEY", true);
                intent.putExtra("ROUTES.EXTRAS_FROM_DICTIONARY_KEY", true);
                break;
        }
        startActivity(intent);
    }

    /**
     * Holds the directory id together with its title and icon resource ids, all fixed at
     * construction.
     */
    private static class DirectoryItem {
        final int mResTitle;
        final int mResIcon;
        final int mId;

        /**
         * The parameter order is id, then title, then icon, which differs from the field order.
         */
        DirectoryItem(int id, int titleId, int resId) {
            mResTitle = titleId;
            mResIcon = resId;
            mId = id;
        }
    }

    private class DirectoriesAdapter extends ArrayAdapter<DirectoryItem> {
        class ViewHolder {
            TextView mDirectoryName;
        }

        private ArrayList<DirectoryItem> mItems;

        /**
         * Passes 0 as the layout resource because getView inflates its own row layout.
         */
        public DirectoriesAdapter(Context context) {
            super(context, 0);
        }

        /**
         * Rebuilds mItems from scratch on each call. When B_USE_TERRITORY is set, "ROUTES" and
         * "OUTLETS" are removed from the caller's own list, and List.remove drops only the first
         * match. Unknown names are skipped and duplicate names give duplicate rows. For example,
         * ["DEBT", "FOO", "PRICELISTS"] yields two rows: ID_DEBTS, then ID_PRICE.
         */
        public void setItemsList(List<String> menuItems) {
            mItems = new ArrayList<>();
            if (Preferences.getObj().B_USE_TERRITORY.get()) {
                menuItems.remove("ROUTES");
                menuItems.remove("OUTLETS");
            }
            for (String menuItem : menuItems) {
                switch (menuItem) {
                    case "PRICELISTS":
                        mItems.add(new DirectoryItem(ID_PRICE, R.string.label_price_lists_title, R.drawable._ic_header_price_list));
                        break;
                    case "PRIORITYLISTS":
                        mItems.add(new DirectoryItem(ID_UPL, R.string.label_upl_title, R.drawable._ic_header_priority_list));
                        break;
                    case "SALEPLANS":
                        mItems.add(new DirectoryItem(ID_SALE_PLANS, R.string.label_sale_plans_title, R.drawable._ic_header_sales_plan));
                        break;
                    case "ROUTES":
                        mItems.add(new DirectoryItem(ID_ROUTES, R.string.label_route_title, R.drawable._ic_header_route));
                        break;
                    case "OUTLETS":
                        mItems.add(new DirectoryItem(ID_OUTLETS, R.string.label_outlets_title, R.drawable._ic_outlet_header));
                        break;
                    case "MERCHDAILYPLANS":
                        mItems.add(new DirectoryItem(ID_DAILY_PLANS, R.string.label_dailyplans_directory_board_title, R.drawable._ic_header_daily_planing));
                        break;
                    case "WAREHOUSES":
                        mItems.add(new DirectoryItem(ID_WAREHOUSE, R.string.label_warehouse_title, R.drawable._ic_header_warehouse));
                        break;
                    case "DEBT":
                        mItems.add(new DirectoryItem(ID_DEBTS, R.string.label_debt_title, R.drawable._ic_header_debt));
                        break;
                }

            }
        }

        /**
         * getCount and getItem read mItems instead of ArrayAdapter's own storage, which stays
         * empty because no items are ever added to it.
         */
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public DirectoryItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A recycled row already carries its ViewHolder in its tag, so findViewById runs only
            // for newly inflated rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.directory_list_item, null);

                holder = new ViewHolder();

                holder.mDirectoryName = convertView.findViewById(R.id.directory_list_item_name);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DirectoryItem item = mItems.get(position);

            // The title is resolved through FieldsNameCustomizer with FieldsNameMapping's resource
            // map, not with a plain getString.
            holder.mDirectoryName.setText(FieldsNameCustomizer.getCustomFieldNameById(item.mResTitle, getContext(), FieldsNameMapping.getResourceIdsMap()));
            // Puts the item's icon in the start slot and keeps whatever drawable was in slot 2 of
            // getCompoundDrawables (the right side), while clearing top and bottom.
            holder.mDirectoryName.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(item.mResIcon), null, holder.mDirectoryName.getCompoundDrawables()[2], null);

            return convertView;
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_directory_board_title;
    }
}
