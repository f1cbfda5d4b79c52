package com.solroren.sw.SWE.enums;

import com.solroren.sw.SWE.R;

/**
 * tblSalePlanPropertiesN.SalePlanType: what a sale plan's rows are (products or product types).
 */
public enum ESalePlanType {
    typeUnknown(0, R.string.label_sale_plan_type_unknown),
    typeByProducts(1, R.string.label_sale_plan_type_products),
    typeByProductType(2, R.string.label_sale_plan_type_product_types);

    private final int mValue;
    private final int mLabel;

    ESalePlanType(int value, int label) {
        mValue = value;
        mLabel = label;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * String resource of the type's name.
     */
    public int getLabel() {
        return mLabel;
    }

    public static ESalePlanType fromInt(int value) {
        for (ESalePlanType type : values()) {
            if (type.mValue == value)
                return type;
        }
        return typeUnknown;
    }
}
