/*
 * Declares three list reads that take query text, for installation, movement and uninstallation
 * rows. get() returns a new RelocationDao_Impl on each call.
 */
package com.solroren.dbProviders.mainDb.supervisor.requests.relocation;

import java.util.List;

/**
 * Queries of this DAO; RelocationDao_Impl carries them out.
 */
public abstract class RelocationDao {
    public abstract List<InstallationModel> getInstallationModels(String query);

    public abstract List<MovementModel> getMovementModels(String query);

    public abstract List<UnInstallationModel> getUnInstallationModels(String query);

    public static RelocationDao get() {
        return new RelocationDao_Impl();
    }
}
