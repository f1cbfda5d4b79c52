/*
 * Declares the outlet queries: the outlet list, a per-outlet summary, and one section model per
 * detail area, each lookup taking a single string argument, plus setSelectedState and
 * resetSelectedState, which return nothing. get() is the entry point for callers.
 */
package com.solroren.dbProviders.mainDb.outlets;

import java.util.List;

public abstract class OutletDetailsDao {
    /**
     * Builds a new OutletDetailsDao_Impl on every call, so no instance is shared and callers may
     * keep or drop it freely.
     */
    static public OutletDetailsDao get() {
        return new OutletDetailsDao_Impl();
    }

    public abstract List<OutletDetails> getDetailes();

    public abstract List<OutletInfoModel> getOutletInfoModels(String outletID);

    public abstract OutletInfoModel getOutletInfoModel(String outletID);

    public abstract OutletInfoModel.GeneralModel getOutletInfoGeneralModel(String outletID);

    public abstract OutletInfoModel.DebtModel getOutletInfoDebtModel(String outletID);

    public abstract OutletInfoModel.ContactModel getOutletInfoContactModel(String outletID);

    public abstract List<OutletInfoModel.LicenseModel> getOutletInfoLicenseModels(String outItID);

    public abstract OutletInfoModel.QualifierAddressesModel getOutletInfoQualifierAddressesModel(String outItID);

    public abstract OutletInfoModel.ContractModel getOutletInfoContractModel(String outItID);

    public abstract OutletInfoModel.RequisitesModel getOutletInfoRequisitesModel(String outItID);

    public abstract OutletInfoModel.CommentsModel getOutletInfoCommentsModel(String outItID);

    public abstract OutletInfoModel.WorkingHoursModel getOutletInfoWorkingHoursModel(String outItID);

    public abstract OutletInfoModel.CharacteristicsModel getOutletInfoCharacteristicsModel(String outView);

    public abstract void setSelectedState(String outID);

    public abstract void resetSelectedState();
}
