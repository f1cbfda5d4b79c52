/*
 * Reads preference rows from the main database for a caller-supplied query and returns them as a
 * read-only list of PreferencesModel, one per row in cursor order.
 */
package com.solroren.dbProviders.mainDb.login.activities;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PreferencesDao_Impl extends PreferencesDao {

    @Override
    public List<PreferencesModel> getPreferencesModels(String query){
        // The same placeholder guard as the other DAOs: a query still containing a token such as
        // :prefId: is refused before any database access.
        if(query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        try(Cursor cursor = MainDbProvider.query(query)){
            final List<PreferencesModel> list = new ArrayList<>();
            final String[] columnNames = cursor.getColumnNames();

            final int index0 = MainDbProvider.getColumnIndex(columnNames, "PrefId");
            final int index1 = MainDbProvider.getColumnIndex(columnNames, "PrefValue");
            final int index2 = MainDbProvider.getColumnIndex(columnNames, "PrefDescription");

            while(cursor.moveToNext()){
                final PreferencesModel item = new PreferencesModel();


                // PrefId is read as an int with no null check, while the value and description
                // become null when their columns are null.
                item.mPrefId = cursor.getInt(index0);
                item.mPrefValue = cursor.isNull(index1) ? null : cursor.getString(index1);
                item.mPrefDesc = cursor.isNull(index2) ? null : cursor.getString(index2);

                list.add(item);
            }

            return Collections.unmodifiableList(list);
        }
    }

}
