package com.solroren.sw.SWE.main_board;

import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;

/**
 * Entries of the main board. The detail name is the upper-cased DetailName of the user profile's
 * screen details (tblMobileModuleUserProfilesScreenDetails, StartPage/Content/General; all the
 * Directories rows give DIRECTORIES); it is also the tag of the entry's fragment.
 */
public enum EMainBoard {
    WORKING_DAY("WORKINGDAY"),
    DASHBOARD("DASHBOARD"),
    VISITS("VISITS"),
    TERRITORY("TERRITORY"),
    TASKS("TASKS"),
    REPORTS("REPORTS"),
    DIRECTORIES("DIRECTORIES"),
    QUESTIONNAIRES_FOR_MERCHANDISERS("QUESTIONNAIRESFORMERCHANDISERS"),
    QUESTIONNAIRES_FOR_DIRECTOR("QUESTIONNAIRESFORDIRECTOR"),
    GET_INVOICE_NUMBERS("GETINVOICENUMBERS"),
    INFORMATIONAL_CATALOGS("INFORMATIONALCATALOGS"),
    PRESENTATIONS("PRESENTATIONS"),
    INFORMATION("INFORMATION"),
    UPLOAD_ORDERS("UPLOADORDERS"),
    WORK_WITH_EKKA("WORKWITHEKKA"),
    DAILY_PLANNING("DAILYPLANNING"),
    VAN_SELLING("VANSELLING"),
    TRAX("TRAX"),
    TELEGRAM("TELEGRAM"),
    BI_TOOL("BITOOL"),
    PROMO_DICTIONARY("PROMODICTIONARY"),
    FILE_CONTENT_DELIVERY("CONTENTDELIVERY"),
    SYNCHRONIZATION("SYNCHRONIZATION"),
    CALENDAR("CALENDAR"),
    MAP("MAP"),
    REQUEST_REPAIR("REQUESTREPAIR"),
    RELOCATION_REQUEST("RELOCATIONREQUEST");

    private final String mDetailName;

    EMainBoard(String detailName) {
        mDetailName = detailName;
    }

    public String getDetailName() {
        return mDetailName;
    }

    /**
     * True when the user profile enables this entry; reads the database on every call.
     */
    public boolean isForModule() {
        return DbUserProfilesScreenDetails.getProfilesDetailsList().contains(mDetailName);
    }
}
