package com.solroren.dbProviders.mainDb.outlets_task.details;

import java.util.List;

/**
 * Queries of this DAO; BindingOutletDao_Impl carries them out.
 */
public abstract class BindingOutletDao {
    public abstract List<BindingOutletModel> getOutletList(String sql);

    public static BindingOutletDao get() {
        return new BindingOutletDao_Impl();
    }
}
