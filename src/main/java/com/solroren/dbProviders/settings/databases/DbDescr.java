/*
 * Describes one database entry in the settings, holding its name, display name, user, active flag
 * and security and logging options. Fields start with placeholder or default values until set.
 * getFullPath resolves the file location from name through SettingsDbProvider.
 */
package com.solroren.dbProviders.settings.databases;

import com.solroren.dbProviders.SettingsDbProvider;

public class DbDescr {

    public String name = "-";
    public String displayName = "-";
    public String userName = "-";
    public boolean active = false;
    public int MMMode = 0;
    public int daysPasswordIsActive;
    public int loginTimeout;
    public int passwordFailureTimes;
    public int securePassword = 0;
    public boolean useGSMForContent = false;
    public int lockMode = 1;
    public String logLevel = "0";
    public boolean readyToUse = false;

    /**
     * Built from name alone, so an unset descriptor resolves using the placeholder "-".
     */
    public String getFullPath() {
        return SettingsDbProvider.getDbFullPath(name).getAbsolutePath();
    }

}
