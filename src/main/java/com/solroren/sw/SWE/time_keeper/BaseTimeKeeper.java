package com.solroren.sw.SWE.time_keeper;

/**
 * <p>
 * A time keeper: gets the events of the system clock and keeps its own record of them
 * </p>
 */
public interface BaseTimeKeeper {

	void init(Object[] args);

	void onActionBootCompleted();

	void onActionShutdown();

	void onActionBatteryLow();

	void onActionBatterOkay();

	void onActionTimeChanged();

	void onActionTimeZoneChanged();

	void destroy();
}
