/*
 * Numeric codes for the entity types that content files belong to, with a reverse lookup from code
 * to constant. Codes run from -2 to 31 with gaps: 21 to 25 and 29 have no constant.
 */
package com.solroren.sw.module.content;

import android.util.SparseArray;

public enum ContentTypes {

    /**
     * Empty has its own code, -2, which is distinct from the Undefined fallback.
     */
    Empty(-2),//EMPTY ENTITY TYPE
    Undefined(-1), //NOT SUPPORTED
    Products(0),
    Information(1),
    PosContracts(2),
    WarehouseOrder(3),
    MerchStandards(4),
    FacingPlaces(5),
    GeneralFacingPlaces(6),
    Presentation(7),
    CdbContent(8),
    MdbContent(9),
    OutletTaskContent(10),
    OutletTaskCompletionContent(11),
    Equipment(12), ApplicationOutletCreate(13), ApplicationOutletEdit(14), ApplicationOutletDeActivation(15),
    OutletImages(16),
    VisitStart(17),     // visit start 0x11
    VisitEnd(18),       // visit end 0x12
    FacingPlacesStart(19),
    FacingPlacesEnd(20),
    // 21-25 not used
    EventVisit(26),
    WarehouseInventorization(27),
    PromoContent(28),
    ImageRecognition(30),
    QuestionnairePhotoReport(31); // used for questionnaire photo reports

    private final int value;

    ContentTypes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    //fast method
    private static final SparseArray<ContentTypes> intToMap = new SparseArray<>();
    static {
        // Enum constants are created before this static block runs, so values() holds every
        // constant here.
        for (ContentTypes contentType : values()) {
            intToMap.put(contentType.value, contentType);
        }
    }
    /**
     * An unmatched code, such as 29, returns Undefined rather than null, so callers never get null
     * from here; a stored -1 and an unknown code both yield Undefined.
     */
    public static ContentTypes fromInt(int value) {
        ContentTypes contentType = intToMap.get(value);
        return contentType == null ? Undefined : contentType;
    }
}
