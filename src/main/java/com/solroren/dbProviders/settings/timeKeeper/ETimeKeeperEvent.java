/*
 * Lists the time-keeper event kinds, each with a numeric id and a readable label, and converts an
 * integer back to an event.
 */
package com.solroren.dbProviders.settings.timeKeeper;

public enum ETimeKeeperEvent
{
  eUnknown      (0, "Unknown event"),
  eBootCompleted(1, "Boot completed"),
  eShutdown     (2, "Shutdown"),
  eTimeChanged  (3, "Time changed"),
  eTimeZoneChanged(4, "Time zone changed"),
  eBatteryLow   (5, "Battery low"),
  eBatteryOkay  (6, "Battery okay"),
  eSetCorrect   (7, "Forced set correct time"),
  eError        (8, "Error occured")
  ;

  private final String mName;
  private final int    mId;

  ETimeKeeperEvent(int id, String name)
  {
    mName = name;
    mId   = id;
  }

  public String getName()
  {
    return mName;
  }

  public int getId()
  {
    return mId;
  }

  public static ETimeKeeperEvent fromInt(int value)
  {
    // Indexes by declaration order, not by mId; this works because the ids run 0 to 8 in that same
    // order. fromInt(3) gives eTimeChanged, while -1 or 9 gives eUnknown.
    return value >= 0 && value < ETimeKeeperEvent.values().length
        ? ETimeKeeperEvent.values()[value]
        : eUnknown
        ;
  }
}
