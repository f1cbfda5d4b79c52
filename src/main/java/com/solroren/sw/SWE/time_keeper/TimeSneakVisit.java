/*
 * Ties the time keeper's records to one visit. init takes the visit id and creates the DbTimeSneak
 * table. A time zone change or saveInitialVisitSneak then stores the corrected time, with its
 * SHA-1, for that visit. Before init sets an id, and again after destroy, the id is
 * Long.MAX_VALUE.
 */
package com.solroren.sw.SWE.time_keeper;

import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperItem;

import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class TimeSneakVisit extends TimeKeeper {
	
    private static final Logger LOG = Logger.getLogger(TimeSneakVisit.class);

	private long mVisitId;
	
	public TimeSneakVisit() {
		mVisitId = Long.MAX_VALUE;
	}

	@Override
	public void init(Object[] args) {

		if (args == null
				|| args.length <= 0) {
			return;
		}
		
		super.init(args);
		
		if (args[0] instanceof Long) {
			mVisitId = (Long) args[0];
		}
		
		DbTimeSneak.createSneakTable();
	}
	
	@Override
	public void destroy() {
		// clear visit id
		mVisitId = Long.MAX_VALUE;
	}
	
	@Override
	public void onActionBootCompleted() {
		super.onActionBootCompleted();
	}

	@Override
	public void onActionShutdown() {
		super.onActionShutdown();
	}

	@Override
	public void onActionBatteryLow() {
		super.onActionBatteryLow();
	}

	@Override
	public void onActionBatterOkay() {
		super.onActionBatterOkay();
	}


	@Override
	public void onActionTimeChanged() {
		
		super.onActionTimeChanged();
	}

	@Override
	public void onActionTimeZoneChanged() {
		super.onActionTimeZoneChanged();
		
		// event in the spite the sneak device trying to change time
		// insert new time in the visit data
		saveVisitSneak();
	}

	private void saveVisitSneak() {
		
		// Keeps reading the last record and writing the visit row from interleaving for this
		// instance.
		synchronized (this) {
			
			// create new sneak record
			long time = getCalculatedTime();
			String hash = TimeHash.SHA1(
					String.valueOf(time));
			
			TimeKeeperItem keeper = getLast();
			long sneakTime = 0;
			if (keeper != null) {
				sneakTime = keeper.deltaTime;
			}
			// Splits the size of the delta into hours, minutes and seconds. Example: 3,725,000 ms
			// gives 1 h, then 62-60=2 mm, then 3725-120-3600=5 s.
			long hh = Math.abs(sneakTime) / 3600000L;
			long mm = Math.abs(sneakTime) / 60000L;
			long ss = Math.abs(sneakTime) / 1000L;
	
			mm = mm - (hh * 60L);
			ss = ss - (mm * 60L) - (hh * 3600L);
			
			LOG.info(new StringBuilder()
				  .append("SAVE visit: ")
				  .append(mVisitId)
				  .append(", cheat time: ")
				  .append(sneakTime < 0 ? "+" : "-")
				  .append(hh)
				  .append(" h ")
				  .append(mm)
				  .append(" mm ")
				  .append(ss)
				  .append(" s")
				  .toString());
	
			LOG.info("Sneak: calculated time: " + new Date(time).toString());
			
			DbTimeSneak.addSneak(mVisitId, time, hash, TimeZone.getDefault());
		}
	}

	public void saveInitialVisitSneak() {
		LOG.info("initial save " + mVisitId);
		saveVisitSneak();
	}

	public void cancelVisitSneak() {
		LOG.info("CANCEL " + mVisitId);
		DbTimeSneak.cancelVisitSneak(mVisitId);
	}
}
