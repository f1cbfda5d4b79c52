/*
 * Caches the child views of a promo details screen, all resolved by id from one root view in the
 * constructor. Products, supports and outlets each get exactly three fixed text slots plus a
 * separate "show all" view, so any code filling them must itself handle lists longer or shorter
 * than three.
 */
package com.solroren.sw.general.promo.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.general.promo.ExpandableWebView;

public class PromoDetailsViewHolder {
    public final TextView promoName;
    public final TextView dateFrom;
    public final TextView dateTo;
    public final TextView mechanicName;
    public final ExpandableWebView mechanicCommentExpandable;
    public final TextView labelProductsArticles;
    /**
     * labelSupports is declared alongside the product slots but is assigned the supports label id
     * below; only the id lookups tell these fields apart.
     */
    public final TextView product1, product2, product3, showAllProducts, labelSupports;
    public final TextView support1, support2, support3, showAllSupports;
    public final View questionnaireButton;

    public final LinearLayout mOutletsContainer;
    public final TextView outlet1, outlet2, outlet3, showAllOutlets;
    public final ExpandableWebView activityCommentExpandable;

    /**
     * All fields are final and set only here; an id missing from the inflated layout leaves its
     * field null, which callers would only notice on first use.
     */
    public PromoDetailsViewHolder(View v) {
        promoName = v.findViewById(R.id.promo_detail_header_name);
        dateFrom = v.findViewById(R.id.promo_start_date);
        dateTo = v.findViewById(R.id.promo_end_date);
        mechanicName = v.findViewById(R.id.promo_detail_mechanic_name);
        mechanicCommentExpandable = v.findViewById(R.id.promo_detail_mechanic_expandable_description);
        labelProductsArticles = v.findViewById(R.id.promo_detail_products_articles_lable);
        product1 = v.findViewById(R.id.promo_details_product1);
        product2 = v.findViewById(R.id.promo_details_product2);
        product3 = v.findViewById(R.id.promo_details_product3);
        showAllProducts = v.findViewById(R.id.promo_detail_products_show_all);
        labelSupports = v.findViewById(R.id.promo_details_supports_label);
        support1 = v.findViewById(R.id.promo_details_support1);
        support2 = v.findViewById(R.id.promo_details_support2);
        support3 = v.findViewById(R.id.promo_details_support3);
        showAllSupports = v.findViewById(R.id.promo_detail_supports_show_all);
        questionnaireButton = v.findViewById(R.id.promo_detail_questionnaire);

        // The outlets container is the one field typed as LinearLayout rather than View or
        // TextView, so callers can use layout operations on it directly.
        mOutletsContainer = v.findViewById(R.id.promo_detail_outlets_container);
        outlet1 = v.findViewById(R.id.promo_details_outlet1);
        outlet2 = v.findViewById(R.id.promo_details_outlet2);
        outlet3 = v.findViewById(R.id.promo_details_outlet3);
        showAllOutlets = v.findViewById(R.id.promo_detail_outlets_show_all);

        activityCommentExpandable = v.findViewById(R.id.promo_detail_activity_comment_expandable);
    }

}
