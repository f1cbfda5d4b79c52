package com.solroren.sw.SWE.biz.pricing;

import android.content.ContentValues;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;

import java.util.Date;

/**
 * Pricing contract of an outlet: its template values, the prices captured in the visit and
 * the state the calculator derives from them. The fields ending in DB hold the stored values.
 */
public class PROutletContractInfo {

    /**
     * Contract state as stored in tblPROutletContracts.State: -1 new (not stored), 0 finished,
     * 1 active.
     */
    public enum eContractState {
        csUnknown(-2),
        csNew(-1),
        csFinished(0),
        csActive(1);

        private final int mId;

        eContractState(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        public static eContractState fromInt(int value) {
            for (eContractState state : values()) {
                if (state.mId == value)
                    return state;
            }
            return csUnknown;
        }
    }

    public int m_nPrctId;
    public long m_nOL_ID;
    public String m_strName;
    public String m_strDescription;
    public int m_nBonusId;
    public String m_strHLCode;
    public String m_strHLCodeConc;
    public String m_strTargetSKU;
    public String m_strConcSKU;
    public boolean m_bReactivated;
    public eContractState m_eStateDB = eContractState.csNew;
    public eContractState m_eState = eContractState.csNew;
    public int m_nViolationDB;
    public int m_nViolation;
    public double m_dPriceOutTargetDB;
    public double m_dPriceOutTarget;
    public double m_dPriceOutConcDB;
    public double m_dPriceOutConc;
    public long m_nOlContractId;
    public double m_dStock;
    public double m_dMaxStock;
    public double m_dPriceCalcValueApr;
    public double m_dPriceCalcValueAprCorr;
    public double m_dPriceCalcValue;
    public double m_dPriceCorrection;
    public double m_dCoefficient;
    public double m_dMaxDiscountCurrent;
    public double m_dCurrentPercentDiscount;
    public double m_dTargetDiscount;
    public double m_dTargetPercentDiscount;
    public double m_dTargetRelativePrice;
    public double m_dRelativePrice;
    public double m_dRelativePriceCorr;
    public double m_dCurrentRelativePrice;
    public double m_dPercentDiscount;
    public double m_dDiscount;
    public double m_dCurrentDiscount;
    public double m_dStandartRTR;
    public double m_dConcRTR;
    public double m_dDiscountPercentRTR;
    public int m_iCurrentPayForm_id;
    public int m_nCalculationScheme;
    public Date m_dtDateStart;
    public Date m_dtDateEnd;
    public Date m_dtStartVisitDate;
    public long m_nOLCard_id;
    public long m_nMaxLifeLineOLCard_id;

    /**
     * Takes the contract back to new: the approval and the violations counted so far are
     * dropped.
     */
    public void Deactivate() {
        m_eState = eContractState.csNew;
        m_nViolation = 0;
    }

    /**
     * Writes the contract into the working set (tblPROutletContracts_E); a contract stored for
     * the first time gets its id from the visit counter range.
     */
    public void save() {
        if (m_nOlContractId == 0)
            m_nOlContractId = Counters.getNewVisitId();

        ContentValues values = new ContentValues();
        values.put(DbOutletContract.PRCTID, m_nPrctId);
        values.put(DbOutletContract.OUTLET_ID, m_nOL_ID);
        values.put(DbOutletContract.OLCARD_ID, m_nOLCard_id);
        if (m_dtStartVisitDate != null)
            values.put(DbOutletContract.ACTIVATIONDATE, JulianDay.dateToJulianDay(m_dtStartVisitDate));
        values.put(DbOutletContract.CONCPRICECALCVALUE, m_dPriceCalcValueApr);
        values.put(DbOutletContract.STOCK, m_dStock);
        values.put(DbOutletContract.PRICEOUTTARGET, m_dPriceOutTargetDB);
        values.put(DbOutletContract.PRICEOUTCONC, m_dPriceOutConcDB);
        values.put(DbOutletContract.DISCOUNT, m_dCurrentPercentDiscount);
        values.put(DbOutletContract.VIOLATION, m_nViolation);
        values.put(DbOutletContract.STATE, m_eState.getId());
        DbOutletContract.saveOutletContract(m_nOlContractId, values);
    }

    /**
     * Saves the contract as the visit ends: the violation count becomes the stored one.
     */
    public void finalSave() {
        save();
        m_nViolationDB = m_nViolation;
        m_eStateDB = m_eState;
    }

    public void cancel() {
        if (m_nOlContractId != 0)
            DbOutletContract.cancelContract(m_nOlContractId);
    }
}
