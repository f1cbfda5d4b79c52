/*
 * Routes values put into the "BlueBook" data bridge to a BlueBookHelper. Each put is stored by the
 * base class first, then the field name picks an action. The order of puts matters: "context" must
 * come before "onCreateActivity", and the helper must exist before the save and start fields do
 * anything. Fields that arrive too early are stored but otherwise dropped. putObject takes the
 * same path.
 */
package com.solroren.sw.general.bluebook;

import android.content.Context;
import android.os.Bundle;

import com.solroren.sw.corelib.module.DataBridge;

/**
 * Lets other modules drive a BlueBookHelper by putting values: "context" (the activity),
 * "onCreateActivity" (its saved state, creates the helper), "onSaveInstanceState" (the bundle to
 * save into) and "startFromVisit", "startFromQuestionary", "startOutOfVisit" (the launch's
 * argument, may be null).
 */
public class BlueBookDataBridge extends DataBridge {

    /**
     * Kept only so that a later "onCreateActivity" can build the helper with it.
     */
    private Context mContext;
    private BlueBookHelper mHelper;

    public BlueBookDataBridge() {
        super("BlueBook");
    }

    @Override
    public void put(String field, Object value) {
        // Stored before the switch, so the base class keeps every value, including unknown fields
        // and ones that trigger no action.
        super.put(field, value);
        switch (field) {
            case "context":
                mContext = (Context) value;
                break;
            case "onCreateActivity":
                // Without an earlier "context" no helper is made, and every later save or start
                // put is ignored. A repeated "onCreateActivity" replaces the helper.
                if (mContext != null)
                    mHelper = new BlueBookHelper(mContext, (Bundle) value);
                break;
            case "onSaveInstanceState":
                if (mHelper != null && value != null)
                    mHelper.onSaveInstanceState((Bundle) value);
                break;
            case "startFromVisit":
                if (mHelper != null)
                    mHelper.startFromVisit(args(value));
                break;
            case "startFromQuestionary":
                if (mHelper != null)
                    mHelper.startFromQuestionary(args(value));
                break;
            case "startOutOfVisit":
                if (mHelper != null)
                    mHelper.startOutOfVisit(args(value));
                break;
        }
    }

    @Override
    public void putObject(String field, Object value) {
        put(field, value);
    }

    /**
     * Turns a start argument into an array, so the start methods never get null. For example, a
     * String[] passes through as is, the Integer 42 becomes {"42"} and null becomes an empty
     * array.
     */
    private static String[] args(Object value) {
        if (value instanceof String[])
            return (String[]) value;
        return value == null ? new String[0] : new String[]{value.toString()};
    }
}
