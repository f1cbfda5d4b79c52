/*
 * Eagerly created singleton that maps a configured device type to a cash-register driver.
 */
package com.solroren.sw.SWE.print.cr.manager;

import com.solroren.dbProviders.settings.print.DeviceType;

import org.apache.log4j.Logger;

public class FactoryManager
{
    private static final Logger LOG = Logger.getLogger(FactoryManager.class);
    private static final FactoryManager mFactory = new FactoryManager();

    public static FactoryManager getInstance()
    {
        return mFactory;
    }

    /**
     * Returns a new MiniFP54 for MINIFP54 only; null or any other type is logged as an error and
     * yields null, so callers must check the result.
     */
    public ManagerBase getCR(DeviceType card)
    {
        ManagerBase out;
        if (card == null || card != DeviceType.MINIFP54)
        {
            LOG.error("Unknown cash register ID");
            out = null;
        }
        else
        {
            out = new MiniFP54();
        }
        return out;
    }
}
