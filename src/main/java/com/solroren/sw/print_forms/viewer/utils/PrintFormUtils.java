/*
 * Provides script-callable string helpers for print forms. One pads text to a fixed width ahead of
 * a tail; the other counts the characters after a decimal point.
 */
package com.solroren.sw.print_forms.viewer.utils;

import org.apache.commons.lang3.StringUtils;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

public class PrintFormUtils extends ScriptableObject {
    private final static String sGET_PREF = "SELECT PrefValue FROM tblPreferences WHERE Pref_Id = ";
    private static final String sHAS_UPL_SORT_BY_SORTORDER = "SELECT EXISTS(SELECT 1 FROM tblUPLProperties up INNER JOIN tblOutletUPLMap oum ON up.UPL_Id=oum.UPL_Id INNER JOIN tblUPLPropertiesByCustomer upc ON up.UPL_Id=upc.UPL_Id WHERE up.Type = 6 AND up.ObjectType IN(1,3) AND oum.OL_Id=(SELECT OL_Id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND upc.Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)) ";
    private static String sUPLSortBySortorderSubquery;
    private static String sUPLSortByPrioritySubquery;
    private static boolean sHasUPLSortBySortOrder;

    @JSConstructor
    public PrintFormUtils() {
    }

    @Override
    public String getClassName() {
        return PrintFormUtils.class.getSimpleName();
    }

    /**
     * Pads text on the right to leave room for the tail: text "Total", tail "9.50", count 12 and
     * pad "." give "Total...9.50". Text longer than count minus the tail length stays unpadded, so
     * the result then exceeds count.
     */
    @JSFunction
    public String stretch(String text, String tail, int count, String padChar) {
        return padRight(text, count - tail.length(), padChar) + tail;
    }

    private String padRight(String text, int count, String padChar) {
        return StringUtils.rightPad(text, count, padChar);
    }

    @JSFunction
    public int getPositionsAfterDot(String value) {
        int result;
        int pos = value.indexOf(".");
        if (pos > -1) {
            result = value.length() - pos - 1;
        } else {
            result = 0;
        }
        return result;
    }

}
