/*
 * Static helpers over the time keeper records in the settings database: append an event record,
 * read the latest one, or clear them all.
 */
package com.solroren.sw.SWE.time_keeper;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent;
import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperItem;

/**
 * <p>
 * The records of the time keeper in the settings database
 * </p>
 */
class DatabaseTimeKeeper {

	private DatabaseTimeKeeper() {
	}

	/**
	 * Returns false instead of throwing when the store can't be reached, because add, getLast and
	 * clean call it directly and would throw.
	 */
	static boolean isInit() {
		try {
			return SettingsDb.getTimeKeeper() != null;
		} catch (Exception e) {
			return false;
		}
	}

	static void add(long bootTime, long deltaTime, long systemTime, ETimeKeeperEvent event,
			long lastGpsTime, long timeZone) {
		TimeKeeperItem item = new TimeKeeperItem();
		item.bootTime = bootTime;
		item.deltaTime = deltaTime;
		item.systemTime = systemTime;
		item.event = event;
		item.lastGpsTime = lastGpsTime;
		item.timeZone = timeZone;
		// The hash covers only the boot, delta and system times joined by semicolons, e.g. 1000, 5
		// and 1700 hash "1000;5;1700". The event, GPS time and time zone are not part of it.
		item.hash = TimeHash.SHA1(bootTime + ";" + deltaTime + ";" + systemTime);
		SettingsDb.getTimeKeeper().add(item);
	}

	static TimeKeeperItem getLast() {
		return SettingsDb.getTimeKeeper().getLast();
	}

	static void clean() {
		SettingsDb.getTimeKeeper().clear();
	}
}
