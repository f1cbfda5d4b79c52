package com.solroren.sw.SWE.visit.transactions;

/**
 * Kinds of work done at an outlet. The name is the activity name of tblActivities, the id the
 * value kept in tblOutletCardH.Transactions (a visit card is written with 0).
 */
public enum eTransactions {
    eVisit(0, "act_Visit"),
    eOrdering(1, "act_Ordering"),
    eOrderingView(2, "act_OrderingView"),
    ePOS(3, "act_POS"),
    eLocalPOS(4, "act_LocalPOS"),
    eMerchandising(5, "act_Merchandising");

    private final int mId;
    private final String mName;

    eTransactions(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns null for an id that no constant has.
     */
    public static eTransactions fromId(int id) {
        for (eTransactions transaction : values()) {
            if (transaction.mId == id) {
                return transaction;
            }
        }
        return null;
    }

    /**
     * Returns null for an activity name that no constant has.
     */
    public static eTransactions fromName(String name) {
        for (eTransactions transaction : values()) {
            if (transaction.mName.equals(name)) {
                return transaction;
            }
        }
        return null;
    }
}
