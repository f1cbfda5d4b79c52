package com.solroren.sw.corelib.upl.enums;

import android.content.Context;

import com.solroren.sw.corelib.R;

/**
 * What the items of a UPL are, by their tblUPLProperties.ObjectType value: products, POS
 * equipment, articles (HLCode), product groups or product types.
 */
public enum EUplObjectType {
    eUplObjectTypeUnknown(0),
    eUplObjectTypeProducts(1),
    eUplObjectTypePos(2),
    eUplObjectTypeArticle(3),
    eUplObjectTypeProductGroups(4),
    eUplObjectTypeProductType(5);

    private final int mValue;

    EUplObjectType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /** The type of the value, unknown for a value of no type. */
    public static EUplObjectType fromInt(int value) {
        for (EUplObjectType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return eUplObjectTypeUnknown;
    }

    /** The name of the type of the value, "" for unknown. */
    public static String getStrValue(Context context, int value) {
        switch (fromInt(value)) {
            case eUplObjectTypeProducts:
                return context.getString(R.string.label_upl_object_type_products);
            case eUplObjectTypePos:
                return context.getString(R.string.label_upl_object_type_pos);
            case eUplObjectTypeArticle:
                return context.getString(R.string.label_upl_object_type_articuls);
            case eUplObjectTypeProductGroups:
                return context.getString(R.string.label_upl_object_type_product_groups);
            case eUplObjectTypeProductType:
                return context.getString(R.string.label_upl_object_type_product_type);
            default:
                return "";
        }
    }
}
