package com.solroren.sw.SWE.payment;

/**
 * How a bound payment covers its document: the whole amount due or part of it. The id is the
 * value of tblPayments.PaymentType (0 is stored for an unbound payment).
 */
public enum PaymentType {
    FULL(1),
    PARTIAL(2);

    private final int mId;

    PaymentType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
