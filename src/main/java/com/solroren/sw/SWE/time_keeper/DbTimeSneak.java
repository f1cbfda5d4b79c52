package com.solroren.sw.SWE.time_keeper;

import com.solroren.dbProviders.MainDbProvider;

import java.util.TimeZone;

/**
 * <p>
 * The time of a visit as the time keeper counts it (tblWatchTower), sent with the visit
 * </p>
 */
class DbTimeSneak {

	private DbTimeSneak() {
	}

	static void createSneakTable() {
		MainDbProvider.execSQL("create table if not exists tblWatchTower(OLCard_Id bigint, Delta bigint, Details nvarchar(255), "
				+ "TimeZoneName varchar(255), TimeZoneOffset bigint, Edit int, primary key(OLCard_Id))");
	}

	/**
	 * Edit=0 as the saved visit row: the export joins the visit header on OLCard_Id and Edit.
	 */
	static void addSneak(long visitId, long time, String hash, TimeZone timeZone) {
		MainDbProvider.execSQL("insert or replace into tblWatchTower(OLCard_Id, Delta, Details, TimeZoneName, TimeZoneOffset, Edit) "
				+ "values(?, ?, ?, ?, ?, 0)", visitId, time, hash, timeZone.getID(), (long) timeZone.getOffset(time));
	}

	static void cancelVisitSneak(long visitId) {
		MainDbProvider.execSQL("delete from tblWatchTower where OLCard_Id = ?", visitId);
	}
}
