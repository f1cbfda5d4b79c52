package com.solroren.sw.general.order_promo;

/**
 * The price chooser of an order row: the base price (item 0), the promo price (item 1) and the
 * sale price (item 2), the item positions being the row's price modes; the additional cell holds
 * the contract-terms price. Set the values after ValueChooserView.setAdapter, which fills the
 * titles.
 */
public class PromoPriceChooserAdapter extends ValueChooserView.Adapter {

    public static final int PRICE_MODE_BASE = 0;
    public static final int PRICE_MODE_PROMO = 1;
    public static final int PRICE_MODE_SALE = 2;

    public void setBasePriceValue(Double value) {
        setItemValue(PRICE_MODE_BASE, value);
    }

    public void setPromoPriceValue(Double value) {
        setItemValue(PRICE_MODE_PROMO, value);
    }

    public void setSalePriceValue(Double value) {
        setItemValue(PRICE_MODE_SALE, value);
    }
}
