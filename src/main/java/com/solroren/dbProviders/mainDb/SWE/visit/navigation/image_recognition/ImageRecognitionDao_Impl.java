/*
 * Runs a caller-built SQL query and maps each row to an ImageRecognitionModel holding an id, a
 * name and an integer count, returned as a read-only list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.image_recognition;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ImageRecognitionDao_Impl extends ImageRecognitionDao
{
	@Override
	public List<ImageRecognitionModel> getRecognitionSceneList(String query)
	{
		// Rejects a query that still holds a :name: token such as ':visitId:'. The pattern needs a
		// letter plus at least one more word character between the colons, so ':a:' passes.
		if (query.matches(".*:[A-Za-z]\\w+:.*"))
		{
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(query);
		try
		{
			final List<ImageRecognitionModel> result = new ArrayList<ImageRecognitionModel>();
			final String[] columnNames = cursor.getColumnNames();

			final int stringIdColIdx = MainDbProvider.getColumnIndex(columnNames, "ImageRecognitionId");
			final int nameColIdx = MainDbProvider.getColumnIndex(columnNames, "ImageRecognitionName");
			final int messageColIdx = MainDbProvider.getColumnIndex(columnNames, "ImageRecognitionPhotoCount");

				while (cursor.moveToNext())
				{
					final ImageRecognitionModel item = new ImageRecognitionModel();
					item.id = cursor.isNull(stringIdColIdx) ? null : cursor.getString(stringIdColIdx);
					item.name = cursor.isNull(nameColIdx) ? null : cursor.getString(nameColIdx);
					// The count has no null check, unlike id and name.
					item.count = cursor.getInt(messageColIdx);
					result.add(item);
				}
			return Collections.unmodifiableList(result);
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
}
