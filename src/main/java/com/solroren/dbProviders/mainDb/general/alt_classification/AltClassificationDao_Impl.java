/*
 * Runs a caller-built query against the main database and turns each row into an
 * AltClassificationModel, returning the rows as a read-only list in cursor order.
 */
package com.solroren.dbProviders.mainDb.general.alt_classification;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AltClassificationDao_Impl extends AltClassificationDao {

    @Override
    public List<AltClassificationModel> getAltClassificationList(String query){
        // Rejects a query that still holds a :name: placeholder. "WHERE Id=:typeId:" matches,
        // because typeId is a letter followed by word characters between colons. ":x:" does not
        // match, because the pattern needs at least two characters.
        if(query.matches(".*:[A-Za-z]\\w+:.*"))
            throw new IllegalArgumentException("There is an unmet replacement condition");

        try(Cursor cursor = MainDbProvider.query(query)){
            final List<AltClassificationModel> list = new ArrayList<>();
            final String[] columnNames = cursor.getColumnNames();

            // Column positions are looked up by name once, before the loop, so the query may
            // select these columns in any order.
            final int index0 = MainDbProvider.getColumnIndex(columnNames, "OAGroup_Id");
            final int index1 = MainDbProvider.getColumnIndex(columnNames, "OAType_Id");
            final int index2 = MainDbProvider.getColumnIndex(columnNames, "OAGroup_name");
            final int index3 = MainDbProvider.getColumnIndex(columnNames, "OAType_name");
            final int index4 = MainDbProvider.getColumnIndex(columnNames, "Comments");
            final int index5 = MainDbProvider.getColumnIndex(columnNames, "Id");

            while(cursor.moveToNext()){
                final AltClassificationModel item = new AltClassificationModel();


                item.groupId = cursor.getInt(index0);
                item.typeId = cursor.getInt(index1);
                item.groupName = cursor.isNull(index2) ? null : cursor.getString(index2);
                item.typeName = cursor.isNull(index3) ? null : cursor.getString(index3);
                item.comments = cursor.isNull(index4) ? null : cursor.getString(index4);
                item.Id = cursor.isNull(index5) ? null : cursor.getString(index5);

                list.add(item);
            }

            // An empty result gives an empty list, and the wrapper blocks callers from changing
            // it. The try block closes the cursor once the list is built, and also if reading
            // throws.
            return Collections.unmodifiableList(list);
        }
    }

}
