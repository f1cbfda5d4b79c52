/*
 * Looks up a caption override for a string resource in the main database for the device language,
 * and falls back to the app's own resource text.
 */
package com.solroren.sw.corelib.customization;

import android.content.Context;
import android.util.SparseIntArray;

import com.solroren.dbProviders.MainDbProvider;

import java.util.Locale;

public class FieldsNameCustomizer {
    private final static String mSql = "SELECT Caption FROM tblCustomCaptionsDetails WHERE Locale = '[Locale]' AND ResourceId = [ResourceId] ORDER BY ResourceId";

    public static String getCustomFieldNameById(int resId, Context context, SparseIntArray resourceIds) {
        // SparseIntArray.get returns 0 for an unmapped resId, so 0 means there is no custom
        // caption and the query is skipped.
        int resourceId = resourceIds.get(resId);
        String result = null;
        if (resourceId != 0) {
            result= MainDbProvider.queryForString(
                    mSql
                            .replace("[Locale]", Locale.getDefault().getLanguage())
                            .replace("[ResourceId]", Integer.toString(resourceId))
            );
        }
        // Reached both for an unmapped id and for a null query result.
        if (result == null) {
            result = context.getResources().getString(resId);
        }
        return result;
    }
}
