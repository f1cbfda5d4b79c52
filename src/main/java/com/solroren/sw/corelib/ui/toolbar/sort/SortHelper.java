/*
 * The toolbar's sort menu. The screen hands over its sort models (id, label, ORDER BY text) and the
 * id picked at start; openSortPopup lists them with the current one checked, and a pick is passed
 * to the ISortListener. The picked id survives recreation through the saved state. The toolbar
 * icon shows whether a sort other than the starting one is in force.
 */
package com.solroren.sw.corelib.ui.toolbar.sort;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;

import java.util.ArrayList;

public class SortHelper {
    private static final String BUNDLE_SELECTED_SORT_ID = "SortHelper.BUNDLE_SELECTED_SORT_ID";
    private static final int NO_ID = Integer.MIN_VALUE;

    public static final int SORT_DEFAULT = 1000;
    public static final int SORT_ASC = 1001;
    public static final int SORT_DESC = 1002;

    private Toolbar mToolbar;
    private View mSortView;
    private ISortListener mListener;
    private ArrayList<SortModel> mSortList = new ArrayList<>();
    private int mInitialSortId = NO_ID;
    private int mRestoredSortId = NO_ID;
    private SortModel mSort;
    private SortModel mPrevSort;

    public SortHelper(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mRestoredSortId = savedInstanceState.getInt(BUNDLE_SELECTED_SORT_ID, NO_ID);
        }
    }

    public void initHelper(Toolbar toolbar, ISortListener listener, ArrayList<SortModel> sortList, int selectedSortId, View sortView) {
        mToolbar = toolbar;
        mListener = listener;
        mSortView = sortView;
        mSortList = sortList != null ? sortList : new ArrayList<>();
        mInitialSortId = selectedSortId;
        // The first init after recreation keeps the restored pick; later inits keep the current one.
        int id = mSort != null ? mSort.mId : (mRestoredSortId != NO_ID ? mRestoredSortId : selectedSortId);
        mSort = findById(id);
        if (mSort == null) {
            mSort = findById(selectedSortId);
        }
        if (mSort == null && !mSortList.isEmpty()) {
            mSort = mSortList.get(0);
        }
    }

    public ArrayList<SortModel> getDefSortList() {
        ArrayList<SortModel> list = new ArrayList<>();
        list.add(new SortModel(SORT_DEFAULT, R.string.svm_sort_default, null));
        list.add(new SortModel(SORT_ASC, R.string.svm_sort_asc, "ASC"));
        list.add(new SortModel(SORT_DESC, R.string.svm_sort_desc, "DESC"));
        return list;
    }

    /**
     * The chosen sort; the default one ("no sort") until initHelper has run.
     */
    public SortModel getSort() {
        return mSort != null ? mSort : getDefSortList().get(0);
    }

    public void openSortPopup() {
        if (mSortList.isEmpty()) {
            return;
        }
        View anchor = mSortView != null ? mSortView : mToolbar;
        if (anchor == null) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(anchor.getContext(), anchor);
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < mSortList.size(); i++) {
            MenuItem item = menu.add(Menu.NONE, i, i, mSortList.get(i).mName);
            item.setCheckable(true);
            item.setChecked(mSortList.get(i) == mSort);
        }
        menu.setGroupCheckable(Menu.NONE, true, true);
        popupMenu.setOnMenuItemClickListener(item -> {
            selectSort(mSortList.get(item.getItemId()));
            return true;
        });
        popupMenu.show();
    }

    /**
     * Makes the model the current sort and tells the listener.
     */
    public void selectSort(SortModel sortModel) {
        mPrevSort = mSort;
        mSort = sortModel;
        updateIcon();
        if (mListener != null) {
            mListener.onSortChanged(sortModel);
        }
    }

    /**
     * Takes back the last pick (e.g. when the screen cannot sort that way now).
     */
    public void cancelSortSelection() {
        if (mPrevSort != null) {
            mSort = mPrevSort;
            mPrevSort = null;
            updateIcon();
        }
    }

    public int getSortIndicator() {
        return (mSort == null || mSort.mId == mInitialSortId) ? R.drawable.c__ic_ab_sort : R.drawable.c__ic_ab_sort_on;
    }

    /**
     * Indicator for a screen that keeps its own sort: on while its sort text is not empty.
     */
    public int getSortIndicator(String oneStepBackText) {
        return TextUtils.isEmpty(oneStepBackText) ? R.drawable.c__ic_ab_sort : R.drawable.c__ic_ab_sort_on;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mSort != null) {
            outState.putInt(BUNDLE_SELECTED_SORT_ID, mSort.mId);
        }
    }

    private void updateIcon() {
        if (mToolbar != null) {
            MenuItem item = mToolbar.getMenu().findItem(R.id.menu_sort);
            if (item != null && item.isVisible()) {
                item.setIcon(getSortIndicator());
            }
        }
    }

    private SortModel findById(int id) {
        for (SortModel model : mSortList) {
            if (model.mId == id) {
                return model;
            }
        }
        return null;
    }

    public static class SortModel implements Parcelable {
        public int mId;
        public String mName;
        /**
         * The ORDER BY text the screen puts in its query, or null for its own default order.
         */
        public String mSortStr;

        public static final Parcelable.Creator<SortModel> CREATOR = new Parcelable.Creator<SortModel>() {
            @Override
            public SortModel createFromParcel(Parcel source) {
                return new SortModel(source.readInt(), source.readString(), source.readString());
            }

            @Override
            public SortModel[] newArray(int size) {
                return new SortModel[size];
            }
        };

        public SortModel(int id, String name, String sortStr) {
            mId = id;
            mName = name;
            mSortStr = sortStr;
        }

        public SortModel(int id, int nameResId, String sortStr) {
            this(id, CoreApplication.getContext().getString(nameResId), sortStr);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mId);
            dest.writeString(mName);
            dest.writeString(mSortStr);
        }
    }
}
