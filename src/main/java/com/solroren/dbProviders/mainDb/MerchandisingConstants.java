/*
 * Groups constants for the merchandising code into nested holder classes: string keys, action bar
 * item indices, separators for rows and items packed into query text, an unknown object type
 * marker, a bit mask for what a planned evaluation shows, and filter kinds.
 */
package com.solroren.dbProviders.mainDb;

public final class MerchandisingConstants {

    public static final class Keys {
        public static String KEY_MERCH_PLACING = "MerchandisingPlacing";
        public static String KEY_MERCH_TARGET_TYPE = "MerchandisingTargetType";
    }

    public static final class ActionBar {
        /**
         * Indices run 0 to 6, one per entry, with no gaps or repeats.
         */
        public static final int MERCH_REPORTS_IDX = 0;
        public static final int MERCH_PHOTOS_GAL_IDX = 1;
        public static final int MERCH_PHOTO_IDX = 2;
        public static final int MERCH_MHT_IDX = 3;
        public static final int MENU_ADD_PHOTO = 4;
        public static final int MENU_TASKS = 5;
        public static final int MENU_CONTENT = 6;
    }

    /**
     * Each separator is a two-character string, so splitting or joining must use the whole string.
     */
    public static final class QuerySeparators {
        /**
         * this char is used as row separator
         */
        public static final String GROUP_SEPARATOR = "⊗⊕";
        /**
         * this char is used as item separation(inside one column)
         */
        public static final String ITEM_SEPARATOR = "∅∇";
        public static final String ITEM_NO_TARGET = "⓿⓿";
    }

    public static final class UPLObjectTypes {
        public static final int OBJECT_TYPE_UNKNOWN = -1;
    }

    public static final class PlannedEvaluationShowMask {
        /**
         * Values are distinct powers of two so they combine by OR, e.g. SHOW_PRODUCT | SHOW_PRICE
         * = 5, and each is tested with a bitwise AND.
         */
        public static final int SHOW_PRODUCT = 1;
        public static final int SHOW_FACE = 2;
        public static final int SHOW_PRICE = 4;
    }

    public static final class Filters {
        public static final int PLACE = 0;
        public static final int PLACE_TYPE = 1;
        public static final int PLACE_STANDARD = 2;
    }
}
