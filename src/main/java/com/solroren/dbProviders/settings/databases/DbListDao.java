/*
 * Contract for reading and changing the list of database entries, and for tracking which entry is
 * active. Lookups and updates take a String key, either Id or name. getAllByDisplayName returns
 * DbItem objects that carry a numeric id, while getAll, get and getActive return plain DbDescr
 * objects without one.
 */
package com.solroren.dbProviders.settings.databases;

import java.util.List;

public abstract class DbListDao {

    public abstract List<DbItem> getAllByDisplayName();

    public abstract List<DbDescr> getAll();

    public abstract DbDescr get(String Id);

    public abstract DbDescr getActive();

    public abstract int getCount();

    public abstract void replace(DbDescr db);

    /**
     * Two delete overloads exist; this one takes a name, the other takes no argument, and both
     * return an int.
     */
    public abstract int delete(String name);

    public abstract void updateSecurityOptions(String Id, int secureLogin, int daysPasswordIsActive, int loginTimeout, int passwordFailureTimes,
                                               int securePassword);

    public abstract void updateUseGSMForContent(String Id, boolean useGSMForContent);

    public abstract void updateUserName(String Id, String secureLogin);

    public abstract void updateLogLevel(String Id, String logLevel);

    public abstract long getDaysPasswordIsActive(String name);

    public abstract int getSecurePassword(String name);

    public abstract void setActive(String name);

    public abstract String getActiveName();

    public abstract String getLogLevel();

    public abstract void ensureActive();

    public abstract int delete();
}
