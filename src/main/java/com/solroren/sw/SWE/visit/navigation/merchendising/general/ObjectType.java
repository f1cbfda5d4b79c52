package com.solroren.sw.SWE.visit.navigation.merchendising.general;

import com.solroren.sw.corelib.upl.enums.EUplObjectType;

/**
 * What the objects of a merchandising standard are, as stored in
 * tblFacingPlacesMSObjectLinks.ObjectType and in the standard's ProductObjectType /
 * POSObjectType: product objects (0, 2, 3, 4, 5, 10) or POS objects (6, 8, 9).
 */
public enum ObjectType {
    Unknown(-1, EUplObjectType.eUplObjectTypeUnknown),
    Products(0, EUplObjectType.eUplObjectTypeProducts),
    ProductGroups(2, EUplObjectType.eUplObjectTypeProductGroups),
    ProductTypes(3, EUplObjectType.eUplObjectTypeProductType),
    ProductArticuls(4, EUplObjectType.eUplObjectTypeArticle),
    ProductBrands(5, EUplObjectType.eUplObjectTypeUnknown),
    Pos(6, EUplObjectType.eUplObjectTypePos),
    PosTypes(8, EUplObjectType.eUplObjectTypeUnknown),
    AllPos(9, EUplObjectType.eUplObjectTypePos),
    AllProducts(10, EUplObjectType.eUplObjectTypeProducts);

    private final int mId;
    private final EUplObjectType mUplObjectType;

    ObjectType(int id, EUplObjectType uplObjectType) {
        mId = id;
        mUplObjectType = uplObjectType;
    }

    public int getId() {
        return mId;
    }

    /** The UPL object type (tblUPLProperties.ObjectType) of the same objects, 0 if none. */
    public int getUPLFilterObjectType() {
        return mUplObjectType.getValue();
    }

    /** The type of the id, Unknown for an id of no type. */
    public static ObjectType fromId(int id) {
        for (ObjectType type : values()) {
            if (type.mId == id) {
                return type;
            }
        }
        return Unknown;
    }
}
