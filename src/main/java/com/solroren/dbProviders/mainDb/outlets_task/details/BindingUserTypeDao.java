/*
 * Two queries with the same signature and row type, named for executor and confirmator types;
 * get() builds a new BindingUserTypeDao_Impl each call.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import java.util.List;

/**
 * Queries of this DAO; BindingUserTypeDao_Impl carries them out.
 */
public abstract class BindingUserTypeDao {
    public abstract List<BindingUserTypeModel> getExecutorsTypesList(String sql);

    public abstract List<BindingUserTypeModel> getConfirmatorsTypesList(String sql);

    public static BindingUserTypeDao get() {
        return new BindingUserTypeDao_Impl();
    }
}
