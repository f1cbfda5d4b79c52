/*
 * Runs a caller-built SQL query, maps every row to a LocalPosModel and returns them as a read-only
 * list. Column positions are looked up by name once and then reused for each row, so the query
 * must alias its columns with the exact names used here. The cursor is closed in a finally block
 * whether mapping succeeds or throws.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class LocalPosDao_Impl extends LocalPosDao
{
	@Override
	public List<LocalPosModel> getLocalPosList(String query)
	{
		// This is the same guard as for image recognition. A leftover :token: with two or more
		// characters, for example ':posId:', means a placeholder was never replaced, so the query
		// is refused before it reaches the database.
		if (query.matches(".*:[A-Za-z]\\w+:.*"))
		{
			throw new IllegalArgumentException("There is an unmet replacement condition");
		}
		Cursor cursor = MainDbProvider.query(query);
		try
		{
			final List<LocalPosModel> result = new ArrayList<LocalPosModel>();
			final String[] columnNames = cursor.getColumnNames();

			final int stringIdColIdx = MainDbProvider.getColumnIndex(columnNames, "LocalPOS_ID");
			final int localPosCode = MainDbProvider.getColumnIndex(columnNames, "LocalPOS_Code");
			final int nameCol = MainDbProvider.getColumnIndex(columnNames, "Name");
			final int equipmentExists = MainDbProvider.getColumnIndex(columnNames, "EquipmentExists");
			final int equipmentState = MainDbProvider.getColumnIndex(columnNames, "EquipmentCondition");
			final int localPosComments = MainDbProvider.getColumnIndex(columnNames, "Comments");
			final int localPosSerialNo = MainDbProvider.getColumnIndex(columnNames, "Serial_No");
			final int localPosInventNo = MainDbProvider.getColumnIndex(columnNames, "Invent_No");
			final int localPosInstallationDate = MainDbProvider.getColumnIndex(columnNames, "InstallationDate");
			final int localPosThreeSideContrNumb = MainDbProvider.getColumnIndex(columnNames, "ThreeSideContractNumber");
			final int localPosThreeSideContrStartDate = MainDbProvider.getColumnIndex(columnNames, "ThreeSideContractStartDate");
			final int localPosThreeSideContrEndDate = MainDbProvider.getColumnIndex(columnNames, "ThreeSideContractEndDate");
			final int canSetExistsCol = MainDbProvider.getColumnIndex(columnNames, "CanSetExists");
			final int localPosWasScanned = MainDbProvider.getColumnIndex(columnNames, "CodeWasScanned");


				while (cursor.moveToNext())
				{
					final LocalPosModel item = new LocalPosModel();
					item.localPOSID = cursor.isNull(stringIdColIdx) ? null : cursor.getString(stringIdColIdx);
					item.localPOSCode = cursor.isNull(localPosCode) ? null : cursor.getString(localPosCode);
					item.localPosName = cursor.isNull(nameCol) ? null : cursor.getString(nameCol);
					// Both equipment values are read as plain ints with no null check, so the
					// stored codes pass through unchanged.
					item.equipmentExists = cursor.getInt(equipmentExists);
					item.equipmentState = cursor.getInt(equipmentState);
					item.comments = cursor.isNull(localPosComments) ? null : cursor.getString(localPosComments);
					item.serialNo = cursor.isNull(localPosSerialNo) ? null : cursor.getString(localPosSerialNo);
					item.inventNo = cursor.isNull(localPosInventNo) ? null : cursor.getString(localPosInventNo);
					item.installationDate = cursor.isNull(localPosInstallationDate) ? null : cursor.getString(localPosInstallationDate);
					item.threeSideContractNumber = cursor.isNull(localPosThreeSideContrNumb) ? null : cursor.getString(localPosThreeSideContrNumb);
					item.threeSideContractStartDate = cursor.isNull(localPosThreeSideContrStartDate) ? null : cursor.getString(localPosThreeSideContrStartDate);
					item.threeSideContractEndDate = cursor.isNull(localPosThreeSideContrEndDate) ? null : cursor.getString(localPosThreeSideContrEndDate);
					// Stored integers become booleans: 0 gives false, and any other value, such as
					// 1 or -1, gives true.
					item.canSetExists = cursor.getLong(canSetExistsCol) != 0;
					item.codeWasScanned = cursor.getLong(localPosWasScanned) != 0;
					result.add(item);
				}
			// An empty result set yields an empty list, and callers cannot add or remove items.
			return Collections.unmodifiableList(result);
		}
		finally
		{
			// If the query returned no cursor, the getColumnNames call throws, and this check
			// keeps the close from throwing again over it.
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
}
