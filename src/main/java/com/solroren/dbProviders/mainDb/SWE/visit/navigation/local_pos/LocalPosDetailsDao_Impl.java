/*
 * Loads the detail record for one local POS by its id and joins it with its POS type and brand to
 * get their names. The first result row is copied into a LocalPosDetails. Dates are formatted and
 * optional text columns are defaulted inside SQL, so the Java side only copies strings. When no
 * row matches, null is returned instead of an object, and the cursor is closed on both paths.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class LocalPosDetailsDao_Impl extends LocalPosDetailsDao
{
	@Override
	public LocalPosDetails getLocalPosInfo(String LocalPosId)
	{
		// The three tables are joined through the WHERE clause, so a POS whose type or brand id
		// has no matching row gives no row at all, and the method returns null. The id is passed
		// separately for the ?1 placeholder rather than spliced into the text.
		String _sql = "SELECT LocalPOS_Code LocalPOS_Code," +
				"LocalPOSName LocalPOSName," +
				" t.POSType_Name POSType_Name," +
				"b.POSBrand_Name POSBrand_Name," +
				"ifnull(Serial_No,'') Serial_No," +
				"Invent_No Invent_No," +
				" ifnull(strftime('%d.%m.%Y',InstallationDate),'') InstallationDate," +
				"ifnull(ThreeSideContractNumber,'') ThreeSideContractNumber," +
				"ifnull(strftime('%d.%m.%Y',ThreeSideContractStartDate),'') ThreeSideContractStartDate," +
				"ifnull(strftime('%d.%m.%Y',ThreeSideContractEndDate),'') ThreeSideContractEndDate," +
				"ifnull(Comments1,'') Comments1," +
				"ifnull(Comments2,'') Comments2," +
				"ifnull(Comments3,'') Comments3," +
				"ifnull(Comments4,'') Comments4," +
				"ifnull(Comments5,'') Comments5," +
				"ifnull(Comments6,'') Comments6," +
				"ifnull(Comments7,'') Comments7," +
				"ifnull(Comments8,'') Comments8," +
				"ifnull(Comments9,'') Comments9 FROM tblLocalPOS p, tblPOSBrands b, tblPOSTypes t WHERE p.LocalPOS_ID= ?1 AND p.POSType_Id=t.POSType_Id AND p.POSBrand_Id=b.POSBrand_Id";

		Cursor cursor = MainDbProvider.query(_sql, LocalPosId);
		try
		{
			// Only the first row is read, and if more than one row matched, the rest are ignored.
			// Column indexes are resolved only once a row exists, so an empty result skips all
			// lookups.
			if(cursor.moveToFirst())
			{
				final String[] columnNames = cursor.getColumnNames();
				// The code, name, type name and brand name are selected without ifnull, so any of
				// these can come back null.
				final int localPosCode    = MainDbProvider.getColumnIndex(columnNames,"LocalPOS_Code");
				final int localPosName    = MainDbProvider.getColumnIndex(columnNames,"LocalPOSName");
				final int posTypeName     = MainDbProvider.getColumnIndex(columnNames,"POSType_Name");
				final int posBrandName    = MainDbProvider.getColumnIndex(columnNames,"POSBrand_Name");

				// Serial_No is wrapped in ifnull and reads as '' when unset, while Invent_No is
				// not wrapped and can be null.
				final int serialNo        = MainDbProvider.getColumnIndex(columnNames,"Serial_No");
				final int inventNo                   = MainDbProvider.getColumnIndex(columnNames,"Invent_No");

				// These date columns arrive already formatted as day.month.year, with a two-digit
				// day and month, a four-digit year and dots between them. A NULL or unparseable
				// date becomes NULL in strftime and then '' through ifnull, so these values are
				// never null here.
				final int installationDate                   = MainDbProvider.getColumnIndex(columnNames,"InstallationDate");
				final int threeSideContractNumber                   = MainDbProvider.getColumnIndex(columnNames,"ThreeSideContractNumber");
				final int threeSideContractStartDate                   = MainDbProvider.getColumnIndex(columnNames,"ThreeSideContractStartDate");
				final int threeSideContractEndDate                   = MainDbProvider.getColumnIndex(columnNames,"ThreeSideContractEndDate");

				// Comments1 to Comments9 are wrapped in ifnull, so an unset comment reads as an
				// empty string rather than null.
				final int comment1                   = MainDbProvider.getColumnIndex(columnNames,"Comments1");
				final int comment2                   = MainDbProvider.getColumnIndex(columnNames,"Comments2");
				final int comment3                   = MainDbProvider.getColumnIndex(columnNames,"Comments3");
				final int comment4                   = MainDbProvider.getColumnIndex(columnNames,"Comments4");
				final int comment5                   = MainDbProvider.getColumnIndex(columnNames,"Comments5");
				final int comment6                   = MainDbProvider.getColumnIndex(columnNames,"Comments6");
				final int comment7                   = MainDbProvider.getColumnIndex(columnNames,"Comments7");
				final int comment8                   = MainDbProvider.getColumnIndex(columnNames,"Comments8");
				final int comment9                   = MainDbProvider.getColumnIndex(columnNames,"Comments9");

				final LocalPosDetails _result = new LocalPosDetails();
				final String _localPosCode;
				_localPosCode = cursor.isNull(localPosCode) ? null : cursor.getString(localPosCode);
				_result.localPosCode = _localPosCode;

				final String _localPosName;
				_localPosName = cursor.isNull(localPosName) ? null : cursor.getString(localPosName);
				_result.localPosName = _localPosName;

				final String _posTypeName;
				_posTypeName = cursor.isNull(posTypeName) ? null : cursor.getString(posTypeName);
				_result.posTypeName = _posTypeName;

				final String _posBrandName;
				_posBrandName = cursor.isNull(posBrandName) ? null : cursor.getString(posBrandName);
				// The brand name is stored in the posTypeBrand field.
				_result.posTypeBrand = _posBrandName;


				final String _serialNo;
				_serialNo = cursor.isNull(serialNo) ? null : cursor.getString(serialNo);
				_result.serialNo = _serialNo;

				final String _inventNo;
				_inventNo = cursor.isNull(inventNo) ? null : cursor.getString(inventNo);
				_result.inventNo = _inventNo;


				final String _installationDate;
				_installationDate = cursor.isNull(installationDate) ? null : cursor.getString(installationDate);
				_result.installationDate = _installationDate;

				final String _threeSideContractNumber;
				_threeSideContractNumber = cursor.isNull(threeSideContractNumber) ? null : cursor.getString(threeSideContractNumber);
				_result.threeSideContractNumber = _threeSideContractNumber;

				final String _threeSideContractStartDate;
				_threeSideContractStartDate = cursor.isNull(threeSideContractStartDate) ? null : cursor.getString(threeSideContractStartDate);
				_result.threeSideContractStartDate = _threeSideContractStartDate;

				final String _threeSideContractEndDate;
				_threeSideContractEndDate = cursor.isNull(threeSideContractEndDate) ? null : cursor.getString(threeSideContractEndDate);
				_result.threeSideContractEndDate = _threeSideContractEndDate;


				final String _comment1;
				_comment1 = cursor.isNull(comment1) ? null : cursor.getString(comment1);
				_result.comments1 = _comment1;

				final String _comment2;
				_comment2 = cursor.isNull(comment2) ? null : cursor.getString(comment2);
				_result.comments2 = _comment2;

				final String _comment3;
				_comment3 = cursor.isNull(comment3) ? null : cursor.getString(comment3);
				_result.comments3 = _comment3;

				final String _comment4;
				_comment4 = cursor.isNull(comment4) ? null : cursor.getString(comment4);
				_result.comments4 = _comment4;

				final String _comment5;
				_comment5 = cursor.isNull(comment5) ? null : cursor.getString(comment5);
				_result.comments5 = _comment5;

				final String _comment6;
				_comment6 = cursor.isNull(comment6) ? null : cursor.getString(comment6);
				_result.comments6 = _comment6;

				final String _comment7;
				_comment7 = cursor.isNull(comment7) ? null : cursor.getString(comment7);
				_result.comments7 = _comment7;

				final String _comment8;
				_comment8 = cursor.isNull(comment8) ? null : cursor.getString(comment8);
				_result.comments8 = _comment8;

				final String _comment9;
				_comment9 = cursor.isNull(comment9) ? null : cursor.getString(comment9);
				_result.comments9 = _comment9;

				return _result;
			}
			// No matching row, for example an unknown id, gives null, so callers must check the
			// result before use.
			return null;
		}
		finally
		{
			// This runs after either return, and also when a read throws partway through.
			if (cursor!=null)
			{
				cursor.close();
			}
		}
	}
}
