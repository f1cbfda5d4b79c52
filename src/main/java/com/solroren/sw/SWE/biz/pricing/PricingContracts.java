/*
 * Keeps one outlet's pricing contracts in a map keyed by contract id and turns them into an
 * ordered list of pages that a caller steps through. The outlet-id constructor reads the contracts
 * once from the outlet-contract query. It then calls updateVisiblePages, which overlays template
 * price cuts, recalculates each contract with one shared PRContractInfoCalculator, saves the
 * non-new ones and collects the keys to show. The current-contract and navigation methods depend
 * on that page list, so it must be built before they are used. finalSave commits the working
 * changes, and cancel discards them.
 */
package com.solroren.sw.SWE.biz.pricing;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.biz.pricing.PROutletContractInfo.eContractState;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletLifeLine;
import com.solroren.sw.SWE.db.units.Pricing.DbContractParticipationDecline;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static com.solroren.sw.SWE.biz.pricing.PROutletContractInfo.eContractState.csActive;
import static com.solroren.sw.SWE.biz.pricing.PROutletContractInfo.eContractState.csFinished;
import static com.solroren.sw.SWE.biz.pricing.PROutletContractInfo.eContractState.csNew;

/**
 * Map key is the contract's PrctId. The page list and the cursor index below are the extra state
 * that every navigation method reads.
 */
public class PricingContracts extends HashMap<Integer, PROutletContractInfo> implements Parcelable {
    @SuppressWarnings("UnusedDeclaration")
    private static final long serialVersionUID = 627100003435503353L;

    /**
     * One calculator instance is reused for every contract, both during page rebuilds and for
     * single-contract updates.
     */
    private PRContractInfoCalculator mContInfCalc = new PRContractInfoCalculator();
    /**
     * Holds the PrctId keys of the contracts that are visible, sorted ascending. currentContract
     * is a position in this list, not a key.
     */
    private List<Integer> mContractPages;
    /**
     * Position in mContractPages. It becomes -1 when getPrevContract is called on the first page,
     * and getCurrentContract throws while it is -1.
     */
    private int currentContract = 0;
    /**
     * Set after the first successful read, so further load calls do not query again or overwrite
     * in-memory edits.
     */
    private boolean m_bIsLoaded;

    public PricingContracts(long olId) {
        mContractPages = new ArrayList<>();
        // When pricing is disabled, the map and the page list stay empty, and getCurrentContract
        // would then throw IndexOutOfBoundsException.
        if (Preferences.getObj().B_PRICING_ENABLED.get()) {
            load(olId);
            updateVisiblePages();
        }
    }

    public PricingContracts() {
        // Nothing is loaded here, so the map stays empty until entries are put into it from
        // outside.
        mContractPages = new ArrayList<>(0);
    }

    public void refresh() {
        // Rebuilds the pages from contracts already in memory without reading them again, and
        // moves the cursor back to the first page.
        if (Preferences.getObj().B_PRICING_ENABLED.get()) {
            updateVisiblePages();
        }
    }

    private void load(Long olId) {
        if (!m_bIsLoaded) {
            String columnSet[] = {
                    "PrctId",
                    "Name",
                    "Description",
                    "BonusId",
                    "HLCode",
                    "HLCodeConc",
                    "Coefficient",
                    "PriceCalcValue",
                    "PriceCorection",
                    "CalculationScheme",
                    "DateStart",
                    "DateEnd",
                    "MAD",
                    "State",
                    "StateDB",
                    "OLCard_id",
                    "Violation",
                    "ViolationDB",
                    "PromoSKU",
                    "ConcSKU",
                    "PriceOutTarget",
                    "PriceOutConc",
                    "OlContractId",
                    "Stock",
                    "Discount",
                    "ConcPriceCalcValue",
                    "IsReactivated",
                    "ActivationDate",
                    "MaxOLCardID",
                    "MaxStock"
            };

            // try-with-resources closes the cursor even if reading a column throws.
            try (Cursor cursor = MainDbProvider.query(DbOutletContract.getOutletContractsUri(olId))) {
                while (cursor.moveToNext()) {
                    PROutletContractInfo outletContractInfo = new PROutletContractInfo();
                    outletContractInfo.m_nPrctId = cursor.getInt(cursor.getColumnIndex("PrctId"));
                    outletContractInfo.m_nOL_ID = olId;
                    outletContractInfo.m_strName = cursor.getString(cursor.getColumnIndex("Name"));
                    outletContractInfo.m_strDescription = cursor.getString(cursor.getColumnIndex("Description"));
                    outletContractInfo.m_nBonusId = cursor.getInt(cursor.getColumnIndex("BonusId"));
                    outletContractInfo.m_strHLCode = cursor.getString(cursor.getColumnIndex("HLCode"));
                    outletContractInfo.m_strHLCodeConc = cursor.getString(cursor.getColumnIndex("HLCodeConc"));
                    outletContractInfo.m_strTargetSKU = cursor.getString(cursor.getColumnIndex("PromoSKU"));
                    outletContractInfo.m_strConcSKU = cursor.getString(cursor.getColumnIndex("ConcSKU"));
                    outletContractInfo.m_bReactivated = cursor.getInt(cursor.getColumnIndex("IsReactivated")) != 0;
                    outletContractInfo.m_eStateDB = eContractState.fromInt(cursor.getInt(cursor.getColumnIndex("StateDB")));
                    // A stored state the enum does not recognise is treated as csNew, so later
                    // checks handle the contract as new.
                    outletContractInfo.m_eStateDB = outletContractInfo.m_eStateDB == eContractState.csUnknown ? csNew : outletContractInfo.m_eStateDB;
                    outletContractInfo.m_nViolationDB = (byte) cursor.getInt(cursor.getColumnIndex("ViolationDB"));
                    outletContractInfo.m_dPriceOutTargetDB = cursor.getDouble(cursor.getColumnIndex("PriceOutTarget"));
                    outletContractInfo.m_dPriceOutConcDB =  cursor.getDouble(cursor.getColumnIndex("PriceOutConc"));
                    outletContractInfo.m_nOlContractId = cursor.getLong(cursor.getColumnIndex("OlContractId"));
                    outletContractInfo.m_dStock = cursor.getDouble(cursor.getColumnIndex("Stock"));
                    outletContractInfo.m_dPriceCalcValueApr = cursor.getDouble(cursor.getColumnIndex("ConcPriceCalcValue"));
                    // ActivationDate is stored as a Julian day number and converted to a date
                    // object.
                    outletContractInfo.m_dtStartVisitDate = JulianDay.julianDayToDate(cursor.getDouble(cursor.getColumnIndex("ActivationDate")));
                    outletContractInfo.m_dCurrentPercentDiscount = cursor.getDouble(cursor.getColumnIndex("Discount"));
                    outletContractInfo.m_eState = eContractState.fromInt(cursor.getInt(cursor.getColumnIndex("State")));
                    outletContractInfo.m_eState = outletContractInfo.m_eState == eContractState.csUnknown ? csNew : outletContractInfo.m_eState;
                    outletContractInfo.m_nViolation = (byte) cursor.getInt(cursor.getColumnIndex("Violation"));
                    outletContractInfo.m_dCoefficient = cursor.getDouble(cursor.getColumnIndex("Coefficient"));
                    outletContractInfo.m_dPriceCalcValue = cursor.getDouble(cursor.getColumnIndex("PriceCalcValue"));
                    // The single PriceCalcValue column seeds all three target fields, so they
                    // start out equal.
                    outletContractInfo.m_dTargetDiscount = outletContractInfo.m_dPriceCalcValue;
                    outletContractInfo.m_dTargetPercentDiscount = outletContractInfo.m_dPriceCalcValue;
                    outletContractInfo.m_dTargetRelativePrice = outletContractInfo.m_dPriceCalcValue;
                    outletContractInfo.m_dPriceCorrection = cursor.getDouble(cursor.getColumnIndex("PriceCorection"));
                    outletContractInfo.m_nCalculationScheme = cursor.getInt(cursor.getColumnIndex("CalculationScheme"));
                    outletContractInfo.m_dtDateStart = JulianDay.julianDayToDate(cursor.getDouble(cursor.getColumnIndex("DateStart")));
                    outletContractInfo.m_dtDateEnd = JulianDay.julianDayToDate(cursor.getDouble(cursor.getColumnIndex("DateEnd")));
                    outletContractInfo.m_nOLCard_id = cursor.getLong(cursor.getColumnIndex("OLCard_id"));
                    outletContractInfo.m_nMaxLifeLineOLCard_id = cursor.getLong(cursor.getColumnIndex("MaxOLCardID"));
                    outletContractInfo.m_dMaxStock = cursor.getDouble(cursor.getColumnIndex("MaxStock"));
                    outletContractInfo.m_dMaxDiscountCurrent = cursor.getDouble(cursor.getColumnIndex("MAD"));
                    // If two rows share a PrctId, the later row replaces the earlier one.
                    this.put(outletContractInfo.m_nPrctId, outletContractInfo);
                }
            }
            m_bIsLoaded = true;
        }
    }

    public void updateVisiblePages() {
        // The cursor is reset because the old positions may no longer match the rebuilt list.
        mContractPages.clear();
        currentContract = 0;
        // Template price cuts are merged before recalculation, so IsPriceCutCompleted and
        // IsContractActual see the current target and competitor prices.
        mergeWithActualPriceCut();
        Integer p1;
        for (Entry<Integer, PROutletContractInfo> entry : this.entrySet()) {
            PROutletContractInfo contract = entry.getValue();
            UpdateContractInfo(contract);

            // A contract that is new in the database is hidden while its price cut is incomplete
            // or not actual. For example, scheme 5 with a target price of 10 and a calc value of
            // 12 is not actual, so it is skipped.
            if (contract.m_eStateDB == csNew && (!IsPriceCutCompleted(contract) || !IsContractActual(contract)))
                continue;

            // Contracts that already exist in the database are saved on every rebuild, so the
            // recalculated state is persisted each time the pages are refreshed.
            if (contract.m_eStateDB != csNew)
                contract.save();

            p1 = entry.getKey();
            mContractPages.add(p1);
        }
        // Sorting fixes the page order by PrctId, since HashMap iteration order is not defined.
        Collections.sort(mContractPages);
    }

    private PROutletContractInfo UpdateContractInfo(PROutletContractInfo oc) {
        // A saved, finished contract with no stored violation is returned without recalculation.
        if (oc.m_eStateDB != csNew && oc.m_eState == csFinished && oc.m_nViolationDB == 0)
            return oc;
        boolean Active = (oc.m_eState == csActive);
        boolean HasViolation = (oc.m_nViolation != 0);
        oc = mContInfCalc.Calculate(oc);
        // Each flag becomes true only if the calculation changed it. For example, a contract that
        // was active and is no longer active gives Active true.
        Active = Active != (oc.m_eState == csActive);
        HasViolation = HasViolation != (oc.m_nViolation != 0);
        // The state change is recorded, and the working participation decline is removed, only for
        // contracts without a bonus (BonusId 0).
        if (oc.m_nBonusId == 0 && (Active || HasViolation)) {
            DbOutletContract.contractStateChanged(oc.m_strHLCode);
            DbContractParticipationDecline.deleteWorkingContractDeclineParticipation(oc.m_nOlContractId);
        }

        return oc;
    }

    public void UpdateCurrentContractInfo() {
        PROutletContractInfo contract = getCurrentContract();
        UpdateContractInfo(contract);
    }

    public PROutletContractInfo getCurrentContract() {
        // Throws if the page list is empty or the cursor is -1.
        return this.get(mContractPages.get(currentContract));
    }

    public PROutletContractInfo getCurrentContract(Integer index) {
        // The index is a page position, not a PrctId.
        return this.get(mContractPages.get(index));
    }

    public void setCurrentContract(int currentContract) {
        this.currentContract = currentContract;
    }

    public List<Integer> getContractPages() {
        return mContractPages;
    }

    /* Returns true if price cut is set */
    private boolean IsPriceCutCompleted(PROutletContractInfo contract) {
        // The target price must be non-zero, and schemes 3 and above also need a competitor price.
        // For example, scheme 3 with target 5 and competitor price 0 gives false.
        return contract.m_dPriceOutTarget != 0 && (contract.m_nCalculationScheme < 3 || contract.m_dPriceOutConc != 0);
    }

    /* Returns true if current price cut is actual */
    private boolean IsContractActual(PROutletContractInfo contract) {
        // Schemes 1 to 4 always count as actual. Any other scheme counts only when the target
        // price is greater than PriceCalcValue.
        return contract.m_nCalculationScheme == 1 ||
                contract.m_nCalculationScheme == 2 ||
                contract.m_nCalculationScheme == 3 ||
                contract.m_nCalculationScheme == 4 ||
                contract.m_dPriceOutTarget > contract.m_dPriceCalcValue;
    }

    private void mergeWithActualPriceCut() {
        // Every PrctId in the map is passed as a string so that one query returns the template
        // rows for all of them.
        String[] contractIds = new String[size()];
        int counter = 0;
        for (Entry<Integer, PROutletContractInfo> contractInfo : entrySet()) {
            contractIds[counter] = String.valueOf(contractInfo.getValue().m_nPrctId);
            counter++;
        }

        try (Cursor pricingData = MainDbProvider.query(DbOutletContract.getOutletContractTemplateDatasetUri(contractIds))) {
            while (pricingData.moveToNext()) {
                PROutletContractInfo contract = super.get(pricingData.getInt(pricingData.getColumnIndex("PrctId")));
                // A NULL column in the template row keeps the value the contract already has
                // instead of overwriting it.
                contract.m_dPriceOutTarget = pricingData.isNull(pricingData.getColumnIndex("PriceOutTarget"))
                        ? contract.m_dPriceOutTarget : pricingData.getDouble(pricingData.getColumnIndex("PriceOutTarget"));
                contract.m_dPriceOutConc = pricingData.isNull(pricingData.getColumnIndex("PriceOutConc"))
                        ? contract.m_dPriceOutConc : pricingData.getDouble(pricingData.getColumnIndex("PriceOutConc"));
            }
        }
    }

    public boolean IsContractEditable() {
        PROutletContractInfo curContract = getCurrentContract();
        // Only a contract that is new both in the database and in memory can be edited.
        boolean isContEditable = curContract.m_eStateDB == csNew && curContract.m_eState == csNew;
        int nSize = mContractPages.size();

        for (int n = 0; isContEditable && n < nSize; n++) {
            PROutletContractInfo contract = get(mContractPages.get(n));
            // It is also locked when any visible contract with the same HLCode is active, either
            // as stored or as calculated.
            if (curContract.m_strHLCode.equals(contract.m_strHLCode) && (contract.m_eStateDB == csActive || contract.m_eState == csActive))
                isContEditable = false;
        }
        return isContEditable;
    }

    public PROutletContractInfo getNextContract() {
        if (hasNext()) {
            for (Entry<Integer, PROutletContractInfo> entry : this.entrySet())
                if (entry.getKey() == mContractPages.get((currentContract + 1))) {
                    PROutletContractInfo contract = entry.getValue();
                    currentContract++;
                    return contract;
                }

        }
        return null;
    }

    public PROutletContractInfo getPrevContract() {
        if (hasPrev()) {
            for (Entry<Integer, PROutletContractInfo> entry : this.entrySet()) {
                // Same lookup as getNextContract, but for the previous page, moving the cursor
                // back by one.
                if (entry.getKey() == mContractPages.get((currentContract - 1))) {
                    PROutletContractInfo contract = entry.getValue();
                    currentContract--;
                    return contract;
                }
            }
        } else
            currentContract = -1;
        return null;
    }

    public boolean hasNext() {
        // With 3 pages and the cursor at 2, this gives false. With the cursor at -1, it is true
        // whenever at least one page exists.
        return mContractPages.size() > currentContract + 1;
    }

    public boolean hasPrev() {
        return currentContract > 0;
    }

    public void finalSave() {
        for (Entry<Integer, PROutletContractInfo> item : this.entrySet()) {
            PROutletContractInfo contract = item.getValue();
            // Only contracts whose in-memory state is no longer csNew are committed. The life line
            // and the reactivation record are written after each of these contracts' own
            // finalSave.
            if (contract.m_eState != csNew) {
                contract.finalSave();
                SaveOutletLifeLine(contract);
                if (contract.m_bReactivated)
                    DbOutletContract.contractReactivated(contract.m_nPrctId, contract.m_nOlContractId);
            }
        }

        // All participation declines are finalized once, after the loop.
        DbContractParticipationDecline.finalSaveContractDeclineParticipationAll();
    }

    public void cancel() {
        // Every contract in the map is cancelled, including hidden ones, and then the working
        // decline set is deleted.
        for (Entry<Integer, PROutletContractInfo> item : this.entrySet())
            item.getValue().cancel();

        DbContractParticipationDecline.deleteWorkingSet();
    }

    private void SaveOutletLifeLine(PROutletContractInfo oc) {
        // A life line is written only for an active bonus contract (non-zero BonusId) that has no
        // violation.
        if (oc.m_nBonusId == 0 || oc.m_nViolation != 0 || oc.m_eState != csActive)
            return;

        DbOutletLifeLine.saveOutletLifeLine(oc.m_nOlContractId, oc.m_nMaxLifeLineOLCard_id);
    }

    // region Parcelable implementation
    protected PricingContracts(Parcel in) {
        // Only the cursor and the loaded flag come back from the parcel, so the restored object
        // has no contracts and no pages.
        mContractPages = new ArrayList<>();
        currentContract = in.readInt();
        m_bIsLoaded = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, an int and then a byte, must match the read order in the Parcel
        // constructor.
        dest.writeInt(currentContract);
        dest.writeByte((byte) (m_bIsLoaded ? 1 : 0));
    }

    /**
     * Rebuilds instances through the Parcel constructor, so the same limits apply: the cursor and
     * loaded flag are restored, but no contract data.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PricingContracts> CREATOR = new Parcelable.Creator<PricingContracts>() {
        @Override
        public PricingContracts createFromParcel(Parcel in) {
            return new PricingContracts(in);
        }

        @Override
        public PricingContracts[] newArray(int size) {
            return new PricingContracts[size];
        }
    };
    // endregion
}
