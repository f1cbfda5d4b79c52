/*
 * Computes the derived prices, discounts and violation state of an outlet pricing contract.
 * Calculate runs a fixed pipeline over one PROutletContractInfo, mutating and returning it.
 * PreCalculateGeneral copies edited target and m_dPriceOutConc prices into their DB fields and
 * refreshes RTR values from the max price list. A scheme step from 0 to 6 then derives the
 * calculated price or its discount: schemes 0–2 work from the target price and schemes 3–6 from
 * m_dPriceOutConcDB. PostCalculateGeneral and CalculateViolation finish the pipeline.
 */
package com.solroren.sw.SWE.biz.pricing;

import com.solroren.sw.SWE.biz.pricing.PROutletContractInfo.eContractState;
import com.solroren.sw.corelib.general.db.DbPriceList;

public class PRContractInfoCalculator {

    PRContractInfoCalculator() {
    }

    /**
     * The order matters: the scheme steps read the DB fields set by the pre step, and
     * CalculateViolation reads m_dPriceCalcValueAprCorr set by the post step. A scheme value
     * outside 0–6 skips the scheme step entirely.
     */
    PROutletContractInfo Calculate(PROutletContractInfo ci)
    {
        ci = PreCalculateGeneral(ci);

        switch(ci.m_nCalculationScheme)
        {
        case 0:
            ci = CalculateScheme0(ci);
            break;
        case 1:
            ci = CalculateScheme1(ci);
            break;
        case 2:
            ci = CalculateScheme2(ci);
            break;
        case 3:
            ci = CalculateScheme3(ci);
            break;
        case 4:
            ci = CalculateScheme4(ci);
            break;
        case 5:
            ci = CalculateScheme5(ci);
            break;
        case 6:
            ci = CalculateScheme6(ci);
            break;
        }

        ci = PostCalculateGeneral(ci);
        return CalculateViolation(ci);
    }

    PROutletContractInfo CalculateRTR(PROutletContractInfo ci)
    {
        DbPriceList.MaxPriceInfo mpi = new DbPriceList.MaxPriceInfo(ci.m_strHLCode);
        // RTR values are refreshed only when the pay form id differs, so repeated calls with the
        // same pay form keep the stored values.
        if (ci.m_iCurrentPayForm_id != mpi.getPayformId()) {
            ci.m_iCurrentPayForm_id = mpi.getPayformId();
            ci.m_dStandartRTR = mpi.getMaxPriceOrdinary();
            ci.m_dConcRTR = mpi.getMaxPriceBonus();

            // Example: a standard price of 10.00 and a Conc price of 8.00 give (10 − 8) / 10 × 100
            // = 20%. A zero standard price gives 0.
            ci.m_dDiscountPercentRTR = (ci.m_dStandartRTR != 0) ? (((ci.m_dStandartRTR - ci.m_dConcRTR) / ci.m_dStandartRTR) * 100.0) : 0.0;
        }

        return ci;
    }

    PROutletContractInfo CalculateViolation(PROutletContractInfo ci)
    {
        // New contracts are never evaluated, and finished ones are evaluated only while their
        // violation count is exactly 2.
        if(ci.m_eStateDB == eContractState.csNew || ((ci.m_eStateDB == eContractState.csFinished) && (ci.m_nViolation != 2)))
            return ci;

        double p2 =0.0;

        // Schemes 0–4 compare against the corrected approved price, rounded to cents, from
        // PostCalculateGeneral.
        if (ci.m_nCalculationScheme < 5)
            p2 = ci.m_dPriceCalcValueAprCorr;
        else if (ci.m_nCalculationScheme == 5)
        {
            // Scheme 5 carries the approved price's fractional gap below the DB price over to the
            // current price. Example: DB price 10.00 and approved 9.00 give 0.1. A current price
            // of 12.00 then gives 10.80, which is rounded up to a multiple of 0.05 before the
            // correction is added.
            double dPriceOutPercentDiscount = RoundPositive((ci.m_dPriceOutConcDB - ci.m_dPriceCalcValueApr) / ci.m_dPriceOutConcDB, 4);
            double dPriceCalcValue = RoundPositive(ci.m_dPriceOutConc * (1 - dPriceOutPercentDiscount), 2);
            p2 = RoundPriceCalcValue(dPriceCalcValue) + ci.m_dPriceCorrection;
        }
        else if (ci.m_nCalculationScheme == 6)
        {
            // Scheme 6 keeps the absolute gap instead: DB 10.00 and approved 9.00 give a gap of
            // 1.00, so a current price of 12.00 gives 11.00 plus the correction.
            double dPriceCalcValue = ci.m_dPriceOutConcDB - ci.m_dPriceCalcValueApr;
            dPriceCalcValue = ci.m_dPriceOutConc - dPriceCalcValue;
            p2 = dPriceCalcValue + ci.m_dPriceCorrection;
        }
        p2 = RoundPositive(p2, 2);
        // A scheme above 6 leaves p2 at 0, so any positive target counts as a violation.
        boolean bViolation = (ci.m_dPriceOutTarget > p2) || (ci.m_dPriceOutTarget == 0.0) || (ci.m_nCalculationScheme >= 5 && ci.m_dPriceOutConc == 0);

        // Each violating pass adds one to the stored count, and any clean pass resets it to 0.
        // Example: a stored count of 1 plus a violation gives 2, which marks the contract
        // csFinished.
        ci.m_nViolation = (bViolation) ? ci.m_nViolationDB + 1 : 0;
        ci.m_eState = ci.m_nViolation < 2 ? eContractState.csActive : eContractState.csFinished;

        return ci;
    }

    PROutletContractInfo PreCalculateGeneral(PROutletContractInfo ci)
    {
        // For a new contract, a changed target price calls Deactivate and becomes the DB value.
        if (ci.m_eStateDB == eContractState.csNew && ci.m_dPriceOutTarget != ci.m_dPriceOutTargetDB)
        {
            ci.Deactivate();
            ci.m_dPriceOutTargetDB = ci.m_dPriceOutTarget;
        }

        if (ci.m_eStateDB == eContractState.csNew && ci.m_dPriceOutConc != ci.m_dPriceOutConcDB)
        {
            // A changed Conc price deactivates the contract only for schemes 3 and above, whose
            // calculated price is derived from it; schemes 0–2 just store the new value.
            if (ci.m_nCalculationScheme > 2)
                ci.Deactivate();
            ci.m_dPriceOutConcDB = ci.m_dPriceOutConc;
        }

        return CalculateRTR(ci);
    }

    PROutletContractInfo PostCalculateGeneral(PROutletContractInfo ci)
    {
        // Discounts are measured from the DB target price. Example: target 10.00 and approved 9.00
        // give 10% and 1.00. A zero target gives a 0 percent.
        ci.m_dPercentDiscount = (ci.m_dPriceOutTargetDB != 0) ? (((ci.m_dPriceOutTargetDB - ci.m_dPriceCalcValueApr) / ci.m_dPriceOutTargetDB) * 100.0) : 0.0;
        ci.m_dDiscount = (ci.m_dPriceOutTargetDB - ci.m_dPriceCalcValueApr);
        ci.m_dCurrentDiscount = (ci.m_dPriceOutTargetDB - ci.m_dPriceOutTarget);

        ci.m_dPriceCalcValueAprCorr = (ci.m_dPriceCalcValueApr + ci.m_dPriceCorrection);

        ci.m_dPriceCalcValueAprCorr = RoundPositive(ci.m_dPriceCalcValueAprCorr, 2);

        return ci;
    }

    PROutletContractInfo CalculateScheme0(PROutletContractInfo ci)
    {
        // In scheme 0 the calculated price is the input, and both discount forms are derived from
        // it.
        ci.m_dTargetPercentDiscount = (ci.m_dPriceOutTargetDB != 0) ? (((ci.m_dPriceOutTargetDB - ci.m_dPriceCalcValue) / ci.m_dPriceOutTargetDB) * 100.0) : 0.0;
        ci.m_dTargetDiscount = (ci.m_dPriceOutTargetDB - ci.m_dPriceCalcValue);
        return ci;
    }

    PROutletContractInfo CalculateScheme1(PROutletContractInfo ci)
    {
        // In scheme 1 the percent discount is the input. Example: target 10.00 at 11.7% gives
        // 8.83, which is rounded up to 8.85.
        ci.m_dPriceCalcValue = (ci.m_dPriceOutTargetDB * (100.0 - ci.m_dTargetPercentDiscount)) / 100.0;
        ci.m_dPriceCalcValue = RoundPriceCalcValue(ci.m_dPriceCalcValue);
        ci.m_dTargetDiscount = (ci.m_dPriceOutTargetDB - ci.m_dPriceCalcValue);
        return ci;
    }

    PROutletContractInfo CalculateScheme2(PROutletContractInfo ci)
    {
        // In scheme 2 the absolute discount is the input. Example: target 10.00 and discount 1.50
        // give 15% and a price of 8.50.
        ci.m_dTargetPercentDiscount = (ci.m_dTargetDiscount / ci.m_dPriceOutTargetDB) * 100.0;
        ci.m_dPriceCalcValue = (ci.m_dPriceOutTargetDB - ci.m_dTargetDiscount);
        return ci;
    }

    PROutletContractInfo CalculateScheme3(PROutletContractInfo ci)
    {
        // m_dRelativePrice reports the approved price's achieved percent below m_dPriceOutConcDB.
        // The calculated price comes from the target relative percent and is rounded to a multiple
        // of 0.05.
        ci.m_dRelativePrice = ((ci.m_dPriceOutConcDB - ci.m_dPriceCalcValueApr) / ci.m_dPriceOutConcDB) * 100.0;
        ci.m_dPriceCalcValue = (ci.m_dPriceOutConcDB * (100.0 - ci.m_dTargetRelativePrice)) / 100.0;
        ci.m_dPriceCalcValue = RoundPriceCalcValue(ci.m_dPriceCalcValue);
        return ci;
    }

    PROutletContractInfo CalculateScheme4(PROutletContractInfo ci)
    {
        // Scheme 4 is the absolute-amount counterpart of scheme 3, and its price is not rounded.
        ci.m_dRelativePrice = ci.m_dPriceOutConcDB - ci.m_dPriceCalcValueApr;
        ci.m_dPriceCalcValue = ci.m_dPriceOutConcDB - ci.m_dTargetRelativePrice;
        return ci;
    }

    PROutletContractInfo CalculateScheme5(PROutletContractInfo ci)
    {
        ci.m_dRelativePrice = ((ci.m_dPriceOutConcDB - ci.m_dPriceCalcValueApr) / ci.m_dPriceOutConcDB) * 100.0;
        // Scheme 5 also reports the percent with the correction added, and the percent against the
        // current m_dPriceOutConc. Its price is derived as in scheme 3.
        ci.m_dRelativePriceCorr = ((ci.m_dPriceOutConcDB + ci.m_dPriceCorrection - ci.m_dPriceCalcValueApr) / ci.m_dPriceOutConcDB) * 100.0;

        ci.m_dCurrentRelativePrice = ((ci.m_dPriceOutConc - ci.m_dPriceCalcValueApr) / ci.m_dPriceOutConc) * 100.0;

        ci.m_dPriceCalcValue = (ci.m_dPriceOutConcDB * (100.0 - ci.m_dTargetRelativePrice)) / 100.0;
        ci.m_dPriceCalcValue = RoundPriceCalcValue(ci.m_dPriceCalcValue);

        return ci;
    }

    PROutletContractInfo CalculateScheme6(PROutletContractInfo ci)
    {
        // These are the absolute-amount counterparts of scheme 5's percent values, and the price
        // is not rounded.
        ci.m_dRelativePrice = ci.m_dPriceOutConcDB - ci.m_dPriceCalcValueApr;
        ci.m_dRelativePriceCorr = ci.m_dPriceOutConcDB + ci.m_dPriceCorrection - ci.m_dPriceCalcValueApr;
        ci.m_dCurrentRelativePrice = ci.m_dPriceOutConc - ci.m_dPriceCalcValueApr;

        ci.m_dPriceCalcValue = ci.m_dPriceOutConcDB - ci.m_dTargetRelativePrice;

        return ci;
    }

    double RoundPositive(double val, int pos)
    {
        // Scales by 10^pos, rounds with Math.round (a half goes toward positive infinity) and
        // scales back. Example: 1.2349 at pos 2 becomes 123.49, then 123, then 1.23.
        return (Math.round(val * Math.pow(10, pos)) / Math.pow(10, pos));
    }

    // Rounds away from zero to a multiple of 0.05
    double RoundPriceCalcValue(double dVal)
    {
        // Counts in steps of 0.05. Example: 8.83 becomes 883 then 176.6; the cast truncates toward
        // zero to 176, and the fraction 0.6 moves it up to 177. The 1e-7 tolerance keeps exact
        // multiples such as 8.80, computed as 176.00000000000003, from being bumped. For negative
        // values truncation gives a negative fraction, which steps down.
        double dTmp = dVal * 100.;
        dTmp /= 5.;
        int nFlr = (int) dTmp;
        double deltaInt = dTmp - nFlr;
        double res = ((deltaInt > 1e-7 ) ? nFlr + 1. : (deltaInt < -1e-7) ? nFlr - 1. : nFlr);
        res *= 5.;
        // Math.round on the whole hundredths strips floating-point noise before dividing back, so
        // 885 returns 8.85.
        return (Math.round(res) / 100.);
    }
}
