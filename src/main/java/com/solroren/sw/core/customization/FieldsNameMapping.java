/*
 * Builds a new lookup on every call, pairing string resource ids with numeric field indexes from 1
 * to 24. Each caller gets its own instance, so changing one result does not affect another.
 */
package com.solroren.sw.core.customization;

import android.util.SparseIntArray;

import com.solroren.sw.SWE.R;

public class FieldsNameMapping {

    /**
     * Maps string resource ids to field indexes.
     *
     * @return mapping of string resource id to index
     */
    public static SparseIntArray getResourceIdsMap() {
        // SparseIntArray.get returns 0 for an absent key by default, and indexes start at 1, so a
        // 0 from get means the id is not mapped.
        SparseIntArray mapping = new SparseIntArray();
        mapping.put(R.string.label_distribution_product_quantity, 1);
        mapping.put(R.string.label_distribution_product_facing, 2);
        mapping.put(R.string.label_facing_filter, 3);
        mapping.put(R.string.label_outlet_menu_merchandising, 4);
        mapping.put(R.string.label_merchandising_title, 5);
        mapping.put(R.string.label_price_cut_price_init, 6);
        mapping.put(R.string.label_price_cut_price_out, 7);
        mapping.put(R.string.label_outlet_menu_price_cut, 8);
        mapping.put(R.string.label_price_cut_title, 9);
        // Same key as the previous line: put replaces the earlier value, so this id maps to 10 and
        // index 9 does not appear in the result.
        mapping.put(R.string.label_price_cut_title, 10);
        mapping.put(R.string.label_order_column_header_distribution, 11);
        mapping.put(R.string.label_price_cut_price_type, 12);
        mapping.put(R.string.label_price_cut_salout, 13);
        mapping.put(R.string.label_document_payment_fact, 14);
        mapping.put(R.string.label_full_info_reason_oos, 15);
        mapping.put(R.string.r_label_working_day, 16);
        mapping.put(R.string.label_route_title, 17);
        mapping.put(R.string.label_main_charts_title_routes, 18);
        mapping.put(R.string.label_main_menu_informational_catalog, 19);
        mapping.put(R.string.label_outlet_menu_questioning, 20);
        mapping.put(R.string.label_outlet_menu_distribution, 21);
        mapping.put(R.string.label_outlet_menu_equipment, 22);
        mapping.put(R.string.label_upl_title, 23);
        mapping.put(R.string.label_outlets_title, 24);
        return mapping;
    }

}
