package com.solroren.sw.SWE.visit.navigation.ordering.analogs;

import android.util.SparseArray;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.AnalogsProductModel;

import java.util.List;

/**
 * Stock still free on each analog product while over-stock order lines are split onto analogs.
 * Each portion given to a line is taken off the analog's stock, so the next line sees what is
 * left. An unknown analog has no stock.
 */
public class AnalogsHolder {

    private final SparseArray<Double> mStocks = new SparseArray<>();

    public AnalogsHolder(List<AnalogsProductModel> analogs) {
        for (AnalogsProductModel analog : analogs) {
            mStocks.put(analog.mAnalogProductId, analog.mStock);
        }
    }

    public double getAnalogStock(int analogId) {
        return mStocks.get(analogId, 0d);
    }

    /**
     * Takes the quantity given to an order line off the analog's free stock.
     */
    public void corectStorck(int analogId, double usedQty) {
        mStocks.put(analogId, getAnalogStock(analogId) - usedQty);
    }
}
