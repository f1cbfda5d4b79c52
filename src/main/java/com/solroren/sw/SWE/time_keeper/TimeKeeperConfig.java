package com.solroren.sw.SWE.time_keeper;

/**
 * <p>
 * Holds the current time keeper ("sneak"): the default one, the one of a visit or the one of
 * a supervisor's session
 * </p>
 */
public class TimeKeeperConfig {

	public static final int DEFAULT_TIME_KEEPER = 0;
	public static final int TIME_KEEPER_VISIT = 1;
	public static final int TIME_KEEPER_SESSION = 2;

	private static TimeKeeperConfig sInstance;

	private BaseTimeKeeper mSneak;
	private int mSneakType = -1;

	private TimeKeeperConfig() {
	}

	public static synchronized TimeKeeperConfig getInstance() {
		if (sInstance == null) {
			sInstance = new TimeKeeperConfig();
			sInstance.setSneakType(DEFAULT_TIME_KEEPER, (Object[]) null);
		}
		return sInstance;
	}

	/**
	 * Makes the keeper of the given type current (a new one when the type changes) and
	 * initialises it with the arguments.
	 */
	public synchronized void setSneakType(int type, Object... args) {
		if (mSneak == null || mSneakType != type) {
			if (mSneak != null) {
				mSneak.destroy();
			}
			switch (type) {
			case TIME_KEEPER_VISIT:
				mSneak = new TimeSneakVisit();
				break;
			case TIME_KEEPER_SESSION:
				mSneak = new TimeSneakSession();
				break;
			default:
				mSneak = new TimeKeeper();
				break;
			}
			mSneakType = type;
		}
		mSneak.init(args);
	}

	public synchronized BaseTimeKeeper getSneak() {
		return mSneak;
	}

	/**
	 * Ends the current keeper; the default one takes its place.
	 */
	public synchronized void destroy() {
		if (mSneak != null) {
			mSneak.destroy();
			mSneak = null;
		}
		setSneakType(DEFAULT_TIME_KEEPER, (Object[]) null);
	}
}
