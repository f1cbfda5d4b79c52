/*
 * Keeps an estimate of the correct wall-clock time by storing, in DatabaseTimeKeeper, how far the
 * system clock is off (delta) and the boot instant on the corrected scale. The nested receiver
 * turns system broadcasts (boot, shutdown, battery, time and zone changes) into calls on the sneak
 * from TimeKeeperConfig, but only once the keeper database reports it is initialised. Each handler
 * reads the latest stored record, derives a boot time and delta from it, and appends a new record.
 * That record also holds the current system time, the last GPS fix time and the zone offset.
 * getCalculatedTime adds the newest delta to the system clock.
 */
package com.solroren.sw.SWE.time_keeper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent;
import com.solroren.dbProviders.settings.timeKeeper.TimeKeeperItem;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.service.TrueTimeWorker;

import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * <p>
 * Default implementation of time keeper
 * </p>
 */
public class TimeKeeper implements BaseTimeKeeper {

    private static final Logger LOG = Logger.getLogger(TimeKeeper.class);

	private static final String TAG = "SWE.Keeper";
	
	TimeKeeper() {
	}

    public static class TimeKeeperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        
        	try {
        		
        		String action = intent.getAction();
        		
        		// Only time and zone changes are logged here, and boot also clears the stored
        		// mark. Every action, including those that fall to default, then goes on to the
        		// sneak dispatch below.
        		switch (action) {
				case Intent.ACTION_TIME_CHANGED:
					com.solroren.sw.corelib.logging.Logger.log(Event.TimeInfo, Activity.Info, "time was changed");
					break;
				case Intent.ACTION_TIMEZONE_CHANGED:
					com.solroren.sw.corelib.logging.Logger.log(Event.TimeInfo, Activity.Info, "TimeZone was changed");
					break;
				case Intent.ACTION_BOOT_COMPLETED:
					// the true time's elapsed mark counts from the last boot: without it the clock is used
					context.getSharedPreferences(TrueTimeWorker.SHARED_PREF_FOR_TRUE_TIME, Context.MODE_PRIVATE).edit()
							.remove(TrueTimeWorker.SHARED_PREF_KEY_LAST_ELAPSED_REAL_TIME).apply();
					break;
				default:
					break;
				}
        		
        		// get current sneak
        		BaseTimeKeeper sneak = TimeKeeperConfig.getInstance().getSneak();
        		// With no configured sneak, the broadcast stops after the logging above.
        		if (sneak == null)
        			return;
        		
        		// check init keeper database
        		if (!DatabaseTimeKeeper.isInit()){
        			Log.e(TAG, "Error initializing keeper database ");
        			return;
        		}

        		try {
        			// do sneak of time
        			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
        				sneak.onActionBootCompleted();
        			} else if (action.equals(Intent.ACTION_SHUTDOWN)) {
        				sneak.onActionShutdown();
        			} else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
        				sneak.onActionBatteryLow();
        			} else if (action.equals(Intent.ACTION_BATTERY_OKAY)) {
        				sneak.onActionBatterOkay();
        			} else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
        				sneak.onActionTimeChanged();
        			} else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
        				sneak.onActionTimeZoneChanged();
        			} 	
        		} catch (Exception e) {
        			// A failing handler still leaves a trace. It writes an eError row with zero
        			// boot time and zero delta, so while that row is the last one,
        			// getCalculatedTime returns the plain system clock.
        			DatabaseTimeKeeper.add(0, 0, getSystemTime(), ETimeKeeperEvent.eError, 
        					getLastGpsTime(), getCurrentTimeZone());
        		}
        	} catch (Exception e) {
        		Log.e(TAG, "Keeper Broadcast Receiver Error");
        	}
        }
    }



	@Override
	public void init(Object[] args) {
	}

	
	/**
	 * Applies the delta of the latest record to the system clock, or returns the clock unchanged
	 * when no record exists. Example: system 1,000,000 ms and delta -50,000 give 950,000.
	 */
	public long getCalculatedTime() {
		
    	TimeKeeperItem ld = DatabaseTimeKeeper.getLast();
    	if (ld != null) {
    		return (getSystemTime() + ld.deltaTime);
    	} else {
    		return getSystemTime();
    	}
	}
	
	
	/**
	 * Takes time as the correct current time in milliseconds. Example: time 1,000,000, system
	 * 990,000 and elapsed 200,000 give delta 10,000 and boot time 800,000.
	 */
	public void setCorrectTime(long time) {
		
		long systemTime = getSystemTime();
		long deltaTime = time - systemTime;
		long bootTime = time - getElapsedTime();
		
		DatabaseTimeKeeper.add(
				bootTime, deltaTime, systemTime, ETimeKeeperEvent.eSetCorrect, 
				getLastGpsTime(), getCurrentTimeZone());
	}
	
	public TimeKeeperItem getLast() {
		return DatabaseTimeKeeper.getLast();
	}

	/**
	 * <p>
	 * Clean data from keeper
	 * </p>
	 */
	public void clean() {
		DatabaseTimeKeeper.clean();
	}

	/**
	 * Returns the fix time of the last known GPS location, or DEFAULT_GPS_LAST_TIME (-1) when
	 * there is none.
	 */
	private static long getLastGpsTime() {
        LocationManager lm = (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation( LocationManager.GPS_PROVIDER );
        return location == null ? DEFAULT_GPS_LAST_TIME : location.getTime();
    }

	/**
	 * Counts milliseconds since boot, including deep sleep. The user cannot set this clock, which
	 * is what lets boot time and delta be rebuilt after a clock change.
	 */
	private long getElapsedTime() {
		return android.os.SystemClock.elapsedRealtime();
	}

	private static long getSystemTime() {
		return java.lang.System.currentTimeMillis();
	}
	
	/**
	 * Gives the default zone's offset from UTC at this instant in milliseconds, daylight saving
	 * included.
	 */
	private static long getCurrentTimeZone() {
		return TimeZone.getDefault().getOffset(getSystemTime());
	}
	
	private static final long DEFAULT_GPS_LAST_TIME = -1;

	/**
	 *  Android OS Messages
	 */
	
	@Override
	public void onActionBootCompleted() {
		
		// With no record there is no known delta, so the boot instant comes from the system clock
		// and the delta is 0.
		TimeKeeperItem ld = DatabaseTimeKeeper.getLast();
		if (ld == null) {
			DatabaseTimeKeeper.add(
					getSystemTime() - getElapsedTime(), 0, getSystemTime(), 
					ETimeKeeperEvent.eBootCompleted, getLastGpsTime(), getCurrentTimeZone());
		} else {
    		// The elapsed clock restarts at boot, so boot time is rebuilt from the kept delta.
    		// Example: system 5,000,000, delta -50,000 and elapsed 30,000 give 4,920,000.
    		long deltaTime = ld.deltaTime;
    		long bootTime = getSystemTime() + deltaTime - getElapsedTime();
    		if (deltaTime == 0) {
    			// boot way
    			DatabaseTimeKeeper.add(
    					getSystemTime() - getElapsedTime(), 0, getSystemTime(), 
    					ETimeKeeperEvent.eBootCompleted, getLastGpsTime(), getCurrentTimeZone());
    		} else {
    			// boot delta way
    			DatabaseTimeKeeper.add(
    					bootTime, deltaTime, getSystemTime(), 
    					ETimeKeeperEvent.eBootCompleted, getLastGpsTime(), getCurrentTimeZone());
    		}
		}

        LOG.info("Sneak event: onActionBootCompleted");
	}

	@Override
	public void onActionShutdown() {

		// Shutdown moves no clock, so boot time and delta are copied from the last record and only
		// the system time and context fields are new.
		TimeKeeperItem ld = DatabaseTimeKeeper.getLast();
		if (ld != null) {
			DatabaseTimeKeeper.add(
					ld.bootTime, ld.deltaTime, getSystemTime(), 
					ETimeKeeperEvent.eShutdown, getLastGpsTime(), getCurrentTimeZone());
		} else {
			DatabaseTimeKeeper.add(
					getSystemTime() - getElapsedTime(), 0, getSystemTime(), 
					ETimeKeeperEvent.eShutdown, getLastGpsTime(), getCurrentTimeZone());
		}
		
        LOG.info("Sneak event: onActionShutdown");
	}

	@Override
	public void onActionBatteryLow() {
		
		// Uses the same carry-forward as onActionShutdown, tagged eBatteryLow.
		TimeKeeperItem ld = DatabaseTimeKeeper.getLast();
		if (ld != null) {
			DatabaseTimeKeeper.add(
					ld.bootTime, ld.deltaTime, getSystemTime(), 
					ETimeKeeperEvent.eBatteryLow, getLastGpsTime(), getCurrentTimeZone());
		} else {
			DatabaseTimeKeeper.add(
					getSystemTime() - getElapsedTime(), 0, getSystemTime(), 
					ETimeKeeperEvent.eBatteryLow, getLastGpsTime(), getCurrentTimeZone());
		}
		
        LOG.info("Sneak event: onActionBatteryLow");
	}

	@Override
	public void onActionBatterOkay() {
		
		TimeKeeperItem ld = DatabaseTimeKeeper.getLast();
		if (ld != null) {
			DatabaseTimeKeeper.add(
					ld.bootTime, ld.deltaTime, getSystemTime(), 
					ETimeKeeperEvent.eBatteryOkay, getLastGpsTime(), getCurrentTimeZone());
		} else {
			DatabaseTimeKeeper.add(
					getSystemTime() - getElapsedTime(), 0, getSystemTime(), 
					ETimeKeeperEvent.eBatteryOkay, getLastGpsTime(), getCurrentTimeZone());
		}
		
        LOG.info("Sneak event: onActionBatterOkay");
	}

	
	@Override
	public void onActionTimeChanged() {
		
		// With no history, the new clock is taken as correct.
		TimeKeeperItem ld = DatabaseTimeKeeper.getLast();
		if (ld == null) {
			
			DatabaseTimeKeeper.add(
					getSystemTime() - getElapsedTime(), 0, getSystemTime(), 
					ETimeKeeperEvent.eTimeChanged, getLastGpsTime(), getCurrentTimeZone());
		} else {
			
	    	// get last record, update time and save again
			long bootTime = ld.bootTime;
			long systemTime = getSystemTime();
			// The corrected time is the boot time plus the untouched elapsed clock, so the delta
			// absorbs the user's change. Example: boot 800,000 and elapsed 250,000 give 1,050,000.
			// If the clock was set to 1,100,000, the delta is -50,000 and getCalculatedTime still
			// returns 1,050,000.
			long deltaTime = bootTime + getElapsedTime() - systemTime;
			
			DatabaseTimeKeeper.add(
					bootTime, deltaTime, systemTime, ETimeKeeperEvent.eTimeChanged, 
					getLastGpsTime(), getCurrentTimeZone());
		}
		
        LOG.info("Sneak event: onActionTimeChanged");
	}

	@Override
	public void onActionTimeZoneChanged() {
		
		// clear default timezone from application
		TimeZone.setDefault(null);
		
		// Runs after the reset so that getCurrentTimeZone reads the new zone. The record keeps the
		// boot time and recomputes the delta as for a clock change.
		onActionTimeChanged();
		
        LOG.info("Sneak event: onActionTimeZoneChanged");
	}
	

	@Override
	public void destroy() {
	}
}
