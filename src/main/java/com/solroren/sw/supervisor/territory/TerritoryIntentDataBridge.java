package com.solroren.sw.supervisor.territory;

import android.content.Intent;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.module.DataBridge;

/**
 * The module bridge "TerritoryMapFilterIntent": hands other modules the intent that opens the map
 * filter for the outlet set limitation (MapFilterActivity in limitation mode, whose Done stores
 * the shape through OLDataProxy).
 */
public class TerritoryIntentDataBridge extends DataBridge {
    public static final String FIELD_INTENT = "Intent";

    public TerritoryIntentDataBridge() {
        super("TerritoryMapFilterIntent");
    }

    @Override
    public Object getObject(String field) {
        if (FIELD_INTENT.equals(field)) {
            return new Intent(CoreApplication.getContext(), MapFilterActivity.class)
                    .putExtra(MapFilterActivity.EXTRA_FROM_OL_SET_LIMIT, true);
        }
        return super.getObject(field);
    }
}
