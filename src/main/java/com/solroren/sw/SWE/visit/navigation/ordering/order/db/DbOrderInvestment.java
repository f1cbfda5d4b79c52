package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter;

import java.util.List;

/**
 * Investments a bonus document can be booked to (not deleted ones, Status 9), by name.
 */
public class DbOrderInvestment {

    private static final String SQL_INVESTMENTS = "SELECT InvestmentId ID, Name Name FROM tblInvestments " +
            "WHERE Status!=9 ORDER BY Name COLLATE LOCALIZED";

    public static List<SimpleSpinnerAdapter.SimpleSpinnerModelStr> createInvestmentList() {
        return MainDbProvider.queryForList(SimpleSpinnerAdapter.SimpleSpinnerModelStr::new, SQL_INVESTMENTS);
    }
}
