package com.solroren.swe.sync.ie;

import android.content.Context;

public class ClientGenerated {

    public enum Notifications {
        checkOutletCount,
        checkOutletCountForQueueSync,
        putTelemetry,
        putTelemetry2,
        getTaxNumbersForOrders,
        sendTaxNumbersInfo,
        uploadTraxSession,
        dnloadTraxResults,
        setupFirebaseToken,
        getVisitCounter,
        getUserCounters,
        //Notifications for image recognition module
        uploadImageRecognitionData,
        uploadVisibleSections,
        setImageRecognitionStatus,
        downloadImageRecognitionResults,
        getImageRecognitionReasons,
        deactivateImageRecognitionResults,
        //Notifications for Tikkurila
        tikkurilaRefreshData,
    }

    /**
     * Each getter below reads a fixed index, so every locale array must keep this order and
     * length: 15 entries, indices 0 to 14. Indices 4 and 10 both hold "All" but are read by
     * different getters.
     */
    private static final String[] localeStrings_en = new String[] {
            "All outlet channels",
            "All outlet groups",
            "All Outlets",
            "All outlet segments",
            "All",
            "All outlet types",
            "All brands",
            "All equipments",
            "All products",
            "All product types",
            "All",
            "All warehouses",
            "All types",
            "Other Outlets",
            "Outlet is accessible",
    };

    /**
     * Stays null until initLocaleStrings assigns it, so any getter called before then throws
     * NullPointerException.
     */
    private static String[] localeStrings;

    private static String getLocaleString_strAllOutletChannels() {
        return localeStrings[0];
    }
    private static String getLocaleString_strAllOutletGroups() {
        return localeStrings[1];
    }
    private static String getLocaleString_strAllOutlets() {
        return localeStrings[2];
    }
    private static String getLocaleString_strAllOutletSegments() {
        return localeStrings[3];
    }
    private static String getLocaleString_strAllOutletStatuses() {
        return localeStrings[4];
    }
    private static String getLocaleString_strAllOutletTypes() {
        return localeStrings[5];
    }
    private static String getLocaleString_strAllPosBrands() {
        return localeStrings[6];
    }
    private static String getLocaleString_strAllPosEquipment() {
        return localeStrings[7];
    }
    private static String getLocaleString_strAllProducts() {
        return localeStrings[8];
    }
    private static String getLocaleString_strAllProductTypes() {
        return localeStrings[9];
    }
    private static String getLocaleString_strAllUnits() {
        return localeStrings[10];
    }
    private static String getLocaleString_strAllWarehouses() {
        return localeStrings[11];
    }
    private static String getLocaleString_strAllWarehouseTypes() {
        return localeStrings[12];
    }
    private static String getLocaleString_strOtherOutlets() {
        return localeStrings[13];
    }
    private static String getLocaleString_strOutletAccessible() {
        return localeStrings[14];
    }

    public class SyncFlags {
        public static final int Unknown = 0x0;
        /**
         * Combines Regular_toClient, Info_toClient, BBRegular_toClient and SMRegular_toClient: 0x4
         * | 0x200 | 0x800 | 0x20000 = 0x20A04.
         */
        public static final int FirstSync = 0x20A04;
        public static final int FastSync_toServer = 0x1;
        public static final int FastSync_toClient = 0x2;
        public static final int Regular_toClient = 0x4;
        public static final int Updating_toServer = 0x8;
        public static final int History_toClient = 0x20;
        public static final int Salouts_toClient = 0x40;
        public static final int Images_toClient = 0x80;
        public static final int Images_toServer = 0x100;
        public static final int Info_toClient = 0x200;
        public static final int Regular_toServer = 0x10;
        /**
         * OR of all nine _toServer flags, from 0x1 through 0x40000. A new _toServer flag must be
         * added here too.
         */
        public static final int ToServerMask = 0x59519;
        /**
         * OR of all ten _toClient flags, from 0x2 through 0x20000. A new _toClient flag must be
         * added here too.
         */
        public static final int ToClientMask = 0x26AE6;
        public static final int SMUpdating_toServer = 0x10000;
        public static final int BBUpdating_toServer = 0x400;
        public static final int BBRegular_toServer = 0x1000;
        public static final int BBRegular_toClient = 0x800;
        public static final int BBHistory_toClient = 0x2000;
        public static final int BBImages_toClient = 0x4000;
        public static final int BBImages_toServer = 0x8000;
        public static final int SMRegular_toClient = 0x20000;
        public static final int SMRegular_toServer = 0x40000;
        /**
         * This is the int sign bit, so the value is negative. It lies outside both masks.
         */
        public static final int Hidden = 0x80000000;
    }

    private static void initLocaleStrings(Context baseContext) {
        // There is no default branch. Any other language code leaves localeStrings as it was,
        // which is still null on a first call.
        switch (baseContext.getString(R.string.const_locale_lang)) {
            case "en":
                localeStrings = localeStrings_en;
                break;
            case "ru":
                localeStrings = localeStrings_ru;
                break;
            case "uk":
                localeStrings = localeStrings_uk;
                break;
            case "ka":
                localeStrings = localeStrings_ka;
                break;
            case "fr":
                localeStrings = localeStrings_fr;
                break;
        }
    }
}
