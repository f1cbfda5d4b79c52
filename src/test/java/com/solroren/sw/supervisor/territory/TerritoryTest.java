package com.solroren.sw.supervisor.territory;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.general.territory.TerritoryFilterHolder;
import com.solroren.sw.general.territory.model.OutletTerritoryModel;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 4: the territory (main board's "Territory") lists the outlets, and the outlet custom-field
 * filter keeps those holding the value typed for a field.
 */
@RunWith(RobolectricTestRunner.class)
public class TerritoryTest {

    @Rule
    public final OpenScreens mScreens = new OpenScreens();

    @Test
    public void theCustomFieldFilterKeepsTheOutletsWithTheValue() {
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, Status) VALUES (100, 'Corner shop', 'Corner shop', 2), (101, 'Big market', 'Big market', 2)",
                "INSERT INTO tblCustomFieldMetaData (TableName, FieldName, FieldCaption, NumField) VALUES ('tblOutlets', 'Size', 'Size', 0)",
                "INSERT INTO tblOutletsCustomField (CustomKey, FName, FValue) VALUES (100, 'Size', 'Small'), (101, 'Size', 'Large')");

        TerritoryActivity screen = mScreens.start(TerritoryActivity.class, new Intent(LoginFixture.app(), TerritoryActivity.class));
        ListView list = SweScreens.findList(screen.getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getCount());

        // the filter panel opens the filter's view with the list as its listener
        TerritoryFragment territory = (TerritoryFragment) screen.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        Filter filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, TerritoryFilterHolder.FILTER_ID_CUSTOM_FILTERS, "territory")
                .setFilterExtraData(new OutletCustomFieldFilter())
                .build();
        OutletCustomFieldFilter view = (OutletCustomFieldFilter) filter.getFilterExtraData();
        view.setFilter(filter);
        view.setSelectionListener(territory);
        screen.getSupportFragmentManager().beginTransaction().add(view, "custom_fields").commitNow();
        ViewGroup root = new android.widget.FrameLayout(screen);
        root.addView(view.onCreateView(screen.getLayoutInflater()));
        findEditText(root).setText("Large");
        SweScreens.idle();

        List<OutletTerritoryModel> rows = SweScreens.rows(SweScreens.findList(screen.getWindow().getDecorView()));
        assertEquals(1, rows.size());
        assertEquals(101L, rows.get(0).mId);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
