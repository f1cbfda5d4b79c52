package com.solroren.sw.pluginApi.prefs;

/**
 * The mode the app runs in for a database. The ordinal is the value stored in
 * tblMobileModuleUser.MMMode (and in the settings database), so the order must not change:
 * 0 is the sales rep (SalesWorks), 1 the supervisor, 2 the builders' merchandiser mode; the two
 * iOS modes are not supported on this client.
 */
public enum MobileModuleMode {
    SalesWorks,

    Supervisor,

    Builders,

    iOSMerch,

    iOSSupervisor
}
