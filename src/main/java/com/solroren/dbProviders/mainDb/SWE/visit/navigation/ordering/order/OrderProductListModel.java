/*
 * Holds one order-product row plus values derived from it: a display suffix built from placement
 * and special-price text, discount getters that turn the stored value 256 into null, and prices
 * computed from productPrice and those discounts. The discount fields are package-private, so
 * OrderProductDao_Impl sets them from within this package, and outside code reads them only
 * through the getters. copy() gives a field-by-field duplicate.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import android.text.TextUtils;

public class OrderProductListModel {
    public int      productId;
    public String   productCode;
    public String   barcode;
    public String   productName;
    public double   orderedQty;
    public String   basicUnitName;
    public boolean  productIsWeight;
    public String   productPrice;
    public String   discount;
    public String   productPriceDiscount;
    public double   productStockValue;
    public boolean  isBonus;
    public boolean  pricingPromoStockBounded;
    public boolean  stockAccounting;
    public double   bonusOrderedQty;
    public int      consumerUnitId;
    public double   basicUnitQtyCurr;
    public String   consumerUnitShortName;

    public boolean  hasContent;

    public int    lastSold;
    public String distribution;
    public String facing;
    public boolean distributionNecessary;
    public double recommendedQty;
    public int    quantumValue;
    public boolean stockNegative;
    public int    sortOrder;
    public double O;

    public int    mAnalogState;

    public String codePLU;
    public String visitsData;
    public int __rowid__;
    public String placementInOutlet;
    public String specialPrice;

    // 256 marks a missing discount
    double promoDiscount;
    double saleDiscount;
    double contractTermDiscount;

    public int priceMode;//1 - promo discount, 2 - sale discount

    /**
     * Returns "" when both texts are null or empty. Otherwise it returns two leading spaces, then
     * the non-empty parts joined by "+". Example: placementInOutlet "A" and specialPrice "9.99"
     * give "  A+9.99"; only specialPrice "9.99" gives "  9.99".
     */
    public String getElfaParam() {
        StringBuilder builder = new StringBuilder("");
        if (!TextUtils.isEmpty(placementInOutlet) || !TextUtils.isEmpty(specialPrice)) {
            builder.append("  ");
            if (!TextUtils.isEmpty(placementInOutlet)) {
                builder.append(placementInOutlet);
            }
            if (!TextUtils.isEmpty(placementInOutlet) && !TextUtils.isEmpty(specialPrice)) {
                builder.append("+");
            }
            if (!TextUtils.isEmpty(specialPrice)) {
                builder.append(specialPrice);
            }
        }

        return builder.toString();
    }

    /**
     * The comparison with 256.0 is exact, so a stored 255.9 comes back as a real discount; the
     * result is boxed so callers can test for null.
     */
    public Double getPromoDiscount() {
        return promoDiscount == 256.0
                ? null
                : promoDiscount;
    }

    public Double getSaleDiscount() {
        return saleDiscount == 256.0
                ? null
                : saleDiscount;
    }

    public Double getContractTermDiscount() {
        return contractTermDiscount == 256.0
                ? null
                : contractTermDiscount;
    }

    /**
     * Applies the promo percent to the parsed productPrice: "200" with promoDiscount 10 gives 200
     * * 90 / 100 = 180. When the discount is present, a null productPrice throws
     * NullPointerException and non-numeric text throws NumberFormatException from Double.valueOf.
     */
    public Double getPromoPrice() {
        return getPromoDiscount() == null
                ? null
                : Double.valueOf(productPrice) * (100 - getPromoDiscount()) / 100;
    }

    /**
     * Same formula with saleDiscount: "200" and 25 give 200 * 75 / 100 = 150.
     */
    public Double getSalePrice() {
        return getSaleDiscount() == null
                ? null
                : Double.valueOf(productPrice) * (100 - getSaleDiscount()) / 100;
    }

    /**
     * Returns null in price mode 2, and also whenever the contract term discount is missing, which
     * is checked only after the factor is built.
     */
    public Double getContractTermPrice() {
        if (priceMode == 2) {
            return null;
        }

        Double promoDiscount = getPromoDiscount();
        Double saleDiscount = getSaleDiscount();
        Double contractTermDiscount = getContractTermDiscount();
        // percent is a multiplier, not a percentage: it starts at 1, and each discount that
        // applies multiplies it by (100 - d) / 100.
        double percent = 1.;
        if (priceMode == 1 && promoDiscount != null) {
            percent *= ((100 - promoDiscount) / 100);
        } else if (priceMode == 2 && saleDiscount != null) {
            percent *= ((100 - saleDiscount) / 100);
        }

        // Example: price "200", priceMode 1, promo 10 and contract 5 give 1 * 0.9 * 0.95 = 0.855,
        // so 171. With priceMode 0 the promo is skipped and the result is 200 * 0.95 = 190.
        if (contractTermDiscount != null) {
            percent *= ((100 - contractTermDiscount) / 100);
        }

        return getContractTermDiscount() == null
                ? null
                : Double.valueOf(productPrice) * percent;
    }

    /**
     * Copies each of the 38 fields one by one, including the package-private discounts, and shares
     * string references, which are immutable. A field added to the class must be added here too,
     * or the copy will hold that field's default value.
     */
    public OrderProductListModel copy() {
        OrderProductListModel copy = new OrderProductListModel();
        copy.productId = productId;
        copy.productCode = productCode;
        copy.barcode = barcode;
        copy.productName = productName;
        copy.orderedQty = orderedQty;
        copy.basicUnitName = basicUnitName;
        copy.productIsWeight = productIsWeight;
        copy.productPrice = productPrice;
        copy.discount = discount;
        copy.productPriceDiscount = productPriceDiscount;
        copy.productStockValue = productStockValue;
        copy.isBonus = isBonus;
        copy.pricingPromoStockBounded = pricingPromoStockBounded;
        copy.stockAccounting = stockAccounting;
        copy.bonusOrderedQty = bonusOrderedQty;
        copy.consumerUnitId = consumerUnitId;
        copy.basicUnitQtyCurr = basicUnitQtyCurr;
        copy.consumerUnitShortName = consumerUnitShortName;
        copy.hasContent = hasContent;
        copy.lastSold = lastSold;
        copy.distribution = distribution;
        copy.facing = facing;
        copy.distributionNecessary = distributionNecessary;
        copy.recommendedQty = recommendedQty;
        copy.quantumValue = quantumValue;
        copy.stockNegative = stockNegative;
        copy.sortOrder = sortOrder;
        copy.visitsData = visitsData;
        copy.O = O;
        copy.__rowid__ = __rowid__;
        copy.codePLU = codePLU;
        copy.mAnalogState = mAnalogState;
        copy.promoDiscount = promoDiscount;
        copy.saleDiscount = saleDiscount;
        copy.contractTermDiscount = contractTermDiscount;
        copy.priceMode = priceMode;
        copy.placementInOutlet = placementInOutlet;
        copy.specialPrice = specialPrice;

        return copy;
    }
}
