/*
 * Records the corrected time at a session's start and finish in DbTimeSneakSession, each with a
 * SHA-1 of the time's decimal string. init must run first: it takes the session and event ids from
 * args and creates the table that both writes use.
 */
package com.solroren.sw.SWE.time_keeper;

import java.util.TimeZone;

public class TimeSneakSession  extends TimeKeeper {
	
	private String mSessionId;
	private String mEventId;

	@Override
	public void init(Object[] args) {

		if (args == null
				|| args.length <= 0) {
			return;
		}
		
		super.init(args);
		
		if ((args[0] instanceof String)
				&& (args[1] instanceof String)) {
			mSessionId = (String) args[0];
			mEventId = (String) args[1];
		}
		
		DbTimeSneakSession.createSneakTable();
	}
	
	public void saveSessionSneak() {
		long time = getCalculatedTime();
		String hash = TimeHash.SHA1(String.valueOf(time));
		DbTimeSneakSession.setFinishSneak(mSessionId, time, hash, TimeZone.getDefault());
	}
	
	public void createSessionSneak() {
		long time = getCalculatedTime();
		String hash = TimeHash.SHA1(String.valueOf(time));
		DbTimeSneakSession.addStartSneak(mSessionId, mEventId, time, hash, TimeZone.getDefault()); 
	}
}
