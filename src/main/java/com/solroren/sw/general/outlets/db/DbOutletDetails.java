package com.solroren.sw.general.outlets.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.outlets.OutletDetails;
import com.solroren.dbProviders.mainDb.outlets.OutletDetailsDao;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The outlet details the user may see on the outlet card (tblMobileModuleUserOutletDetails) and
 * the ones picked in the outlet attribute settings.
 */
public class DbOutletDetails {

    public static List<OutletDetails> getDetails() {
        return OutletDetailsDao.get().getDetailes();
    }

    /**
     * The details by group name, then by detail name.
     */
    public static HashMap<String, HashMap<String, OutletDetails>> getDetailsToShow() {
        HashMap<String, HashMap<String, OutletDetails>> result = new HashMap<>();
        for (OutletDetails details : getDetails()) {
            HashMap<String, OutletDetails> group = result.get(details.groupName);
            if (group == null) {
                group = new HashMap<>();
                result.put(details.groupName, group);
            }
            group.put(details.name, details);
        }
        return result;
    }

    /**
     * Stores which details are picked: exactly the selected ones of the collection.
     */
    public static void saveSelected(final Collection<OutletDetails> details) {
        MainDbProvider.runInTransaction(() -> {
            OutletDetailsDao dao = OutletDetailsDao.get();
            dao.resetSelectedState();
            for (OutletDetails detail : details) {
                if (detail.selected)
                    dao.setSelectedState(detail.name);
            }
        });
    }
}
