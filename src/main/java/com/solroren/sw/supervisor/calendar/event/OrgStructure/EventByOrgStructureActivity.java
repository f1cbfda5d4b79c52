/*
 * Loads the first level of the organization structure and shows it as a multiple-choice list. The
 * user's choices are tracked in a map keyed by unit id, and that map survives recreation through
 * the saved state. The starting map comes from the saved state if there is one, otherwise from the
 * launching intent, otherwise it is empty. On Back the result is built from this map and the
 * loaded units. A unit that is in the map but not in the loaded level therefore stays in the
 * returned map but adds no staff type or title.
 */
package com.solroren.sw.supervisor.calendar.event.OrgStructure;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.solroren.dbProviders.mainDb.SWE.multilevel.MLItemModel;
import com.solroren.sw.supervisor.calendar.db.DbEventByOrgStructure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chooses the org-structure units of an event. The map of "EXTRAS_SELECTED_ITEMS" comes in and goes
 * back with 1 for a chosen unit and 2 for one taken off (as the edit screen's chip delete does).
 * The levels of the chosen units go back as "EXTRAS_STAFF_TYPE_LIST" and their names joined as
 * "EXTRAS_STAFF_TYPE_TITLE".
 */
public class EventByOrgStructureActivity extends AppCompatActivity {

    private static final int SELECTED = 1;
    private static final int REMOVED = 2;

    private HashMap<String, Integer> mSelectedItems;
    private List<MLItemModel> mItems;
    private ListView mListView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle source = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        mSelectedItems = source == null ? null : (HashMap<String, Integer>) source.getSerializable("EXTRAS_SELECTED_ITEMS");
        if (mSelectedItems == null)
            mSelectedItems = new HashMap<>();

        mItems = DbEventByOrgStructure.getOrganizationStructureByLevelOne();
        List<String> names = new ArrayList<>();
        for (MLItemModel item : mItems)
            names.add(item.mName);
        mListView = new ListView(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < mItems.size(); i++) {
            Integer state = mSelectedItems.get(mItems.get(i).mId);
            // A unit is checked only when its entry is present and is not REMOVED: 1 checks it,
            // while 2 or no entry leaves it unchecked.
            mListView.setItemChecked(i, state != null && state != REMOVED);
        }
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            String itemId = mItems.get(position).mId;
            // The ListView has already toggled the row when this runs. Unchecking a unit that was
            // never in the map adds nothing, so only units the caller listed or that were chosen
            // here can come back marked as removed.
            if (mListView.isItemChecked(position))
                mSelectedItems.put(itemId, SELECTED);
            else if (mSelectedItems.containsKey(itemId))
                mSelectedItems.put(itemId, REMOVED);
        });
        setContentView(mListView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRAS_SELECTED_ITEMS", mSelectedItems);
    }

    @Override
    public void onBackPressed() {
        ArrayList<String> staffTypes = new ArrayList<>();
        StringBuilder title = new StringBuilder();
        for (MLItemModel item : mItems) {
            Integer state = mSelectedItems.get(item.mId);
            if (state != null && state != REMOVED) {
                staffTypes.add(item.mLevelName);
                // The first name gets a leading space and each later one a comma, so units A and B
                // give " A, B".
                title.append(title.length() == 0 ? " " : ", ").append(item.mName);
            }
        }
        Intent data = new Intent();
        data.putExtra("EXTRAS_SELECTED_ITEMS", mSelectedItems);
        data.putExtra("EXTRAS_STAFF_TYPE_LIST", staffTypes);
        data.putExtra("EXTRAS_STAFF_TYPE_TITLE", title.toString());
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }
}
