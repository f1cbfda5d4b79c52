/*
 * Declares the data-access contract for filter data. Every abstract method takes a query string
 * and maps what it returns onto one filter entity type. Callers get an implementation only through
 * get(), which ties this abstract class to FiltersDao_Impl. No state is held here, so the methods
 * can be called in any order.
 */
package com.solroren.dbProviders.mainDb.filters;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.mainDb.filters.bautechnic.ProductFiltersMLValueEntity;
import com.solroren.dbProviders.mainDb.filters.customFilters.CustomFilterModel;
import com.solroren.dbProviders.mainDb.filters.customFilters.FavoriteFilterEntity;
import com.solroren.dbProviders.mainDb.filters.inventorization.EquipmentFilterEntity;
import com.solroren.dbProviders.mainDb.filters.investment.ClassificationValueEntity;
import com.solroren.dbProviders.mainDb.filters.local_pos.LocalPosFiltersMLValueEntity;
import com.solroren.dbProviders.mainDb.filters.outlets.OrgStrValueEntity;
import com.solroren.dbProviders.mainDb.filters.outlets.OutletAltClassificationValueEntity;
import com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity;
import com.solroren.dbProviders.mainDb.filters.outlets_task.tasks_list.OutletGroupValueEntity2;
import com.solroren.dbProviders.mainDb.filters.pos.EquipmentFilterValueEntity;
import com.solroren.dbProviders.mainDb.filters.price_cut.PCTValueEntity;
import com.solroren.dbProviders.mainDb.filters.requests.KladrValueEntity;
import com.solroren.dbProviders.mainDb.filters.territory.OutletTerClassValueEntity;
import com.solroren.dbProviders.mainDb.filters.treeAdapter.ProductFiltersTreeListValueEntity;

import java.util.List;

public abstract class FiltersDao {

    /**
     * Builds a new FiltersDao_Impl on every call instead of caching one, so two calls never return
     * the same instance; keep the reference if repeated lookups should share one object.
     */
    public static FiltersDao get(){
        return new FiltersDao_Impl();
    }


    public abstract ResultSet<GeographyValueEntity> getGeographyValueModels(String query);


    public abstract ResultSet<ListItemValueEntityColored> getListItemValueModelColoreds(String query);


    public abstract ResultSet<KladrValueEntity> getKladrValueEntitys(String query);


    /**
     * Four methods return a single entity: this one and those for OutletTerClass, PCT and
     * FavoriteFilter. Each is paired with a plural method for the same entity that returns a
     * ResultSet, so use the single form only when the query is meant to yield one row.
     */
    public abstract KladrValueEntity getKladrValueEntity(String query);


    public abstract ResultSet<OutletTerClassValueEntity> getOutletTerClassValueModels(String query);


    public abstract OutletTerClassValueEntity getOutletTerClassValueModel(String query);


    public abstract ResultSet<OutletGroupValueEntity> getOutletGroupValueModels(String query);


    public abstract ResultSet<ListItemValueEntity> getListItemValueModels(String query);


    public abstract ResultSet<EquipmentFilterValueEntity> getEquipmentFilterValueModels(String query);


    public abstract ResultSet<OrgStrValueEntity> getOrgStrValueEntitys(String query);


    public abstract ResultSet<PCTValueEntity> getPCTValueEntitys(String query);


    public abstract PCTValueEntity getPCTValueEntity(String query);


    public abstract ResultSet<ClassificationValueEntity> getClassificationValueEntitys(String query);


    public abstract ResultSet<ProductFiltersMLValueEntity> getProductFiltersMLValueEntitys(String query);


    public abstract ResultSet<LocalPosFiltersMLValueEntity> getLocalPosFiltersMLValueEntitys(String query);


    /**
     * Returns OutletGroupValueEntity2, a separate type from the OutletGroupValueEntity returned by
     * getOutletGroupValueModels, although both come from the tasks_list package; choose the method
     * by the entity the caller needs.
     */
    public abstract ResultSet<OutletGroupValueEntity2> getOutletGroupValueModel2s(String query);


    public abstract ResultSet<EquipmentFilterEntity> getEquipmentFilterEntitys(String query);


    public abstract ResultSet<FavoriteFilterEntity> getFavoriteFilterEntitys(String query);


    public abstract FavoriteFilterEntity getFavoriteFilterEntity(String query);


    public abstract ResultSet<ProductFiltersTreeListValueEntity> getProductFiltersTreeListValueEntitys(String query);


    /**
     * The only method here that returns a plain java.util.List instead of a ResultSet, so callers
     * receive CustomFilterModel objects through the standard List interface.
     */
    public abstract List<CustomFilterModel> getCustomFilterModels(String query);


    public abstract ResultSet<OutletAltClassificationValueEntity> getOutletAltClassificationValueEntitys(String query);


}
