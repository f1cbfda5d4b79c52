package com.solroren.sw.SWE.payment;

/**
 * The VAT rates the external fiscal application knows, with its ids for them.
 */
enum VATRate {
    VAT_20(20, 1),
    VAT_14(14, 2),
    VAT_7(7, 3),
    VAT_0(0, 4);

    private final int mRate;
    private final int mId;

    VATRate(int rate, int id) {
        mRate = rate;
        mId = id;
    }

    /**
     * The id of the rate (percent), or 0 when the application does not know the rate.
     */
    static int getVATIdByVATRate(int rate) {
        for (VATRate vat : values()) {
            if (vat.mRate == rate)
                return vat.mId;
        }
        return 0;
    }
}
