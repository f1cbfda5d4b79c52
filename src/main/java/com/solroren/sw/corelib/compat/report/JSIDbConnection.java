/*
 * Runs a query string passed in from report JavaScript and returns its whole result as one JSON
 * string, read in a single pass over the cursor. Each cell keeps its SQLite storage class, so
 * integers come back as JSON numbers, floats as doubles and NULL as JSON null.
 */
package com.solroren.sw.corelib.compat.report;

import android.database.Cursor;
import android.webkit.JavascriptInterface;

import com.solroren.dbProviders.MainDbProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * JavaScript bridge ("ConnectionProxy") of the HTML reports: runs a report's query on the main
 * database and hands the rows back as JSON, {"column":[names], "data":[{lower-case name: value}]}.
 */
public class JSIDbConnection {

    @JavascriptInterface
    public String PrepareJSON(String sql) throws JSONException {
        JSONArray columns = new JSONArray();
        JSONArray data = new JSONArray();
        // try-with-resources closes the cursor even when a put throws JSONException partway
        // through the rows.
        try (Cursor cursor = MainDbProvider.query(sql)) {
            String[] names = cursor.getColumnNames();
            for (String name : names) {
                columns.put(name);
            }
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < names.length; i++) {
                    // Locale.ROOT makes the lower-casing independent of the device locale, so a
                    // column named ID always gives the key id.
                    String key = names[i].toLowerCase(Locale.ROOT);
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            row.put(key, JSONObject.NULL);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(key, cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(key, cursor.getDouble(i));
                            break;
                        // Text and any other storage class are read through getString.
                        default:
                            row.put(key, cursor.getString(i));
                            break;
                    }
                }
                data.put(row);
            }
        }
        // With no rows, data is just an empty array.
        JSONObject result = new JSONObject();
        result.put("column", columns);
        result.put("data", data);
        return result.toString();
    }
}
