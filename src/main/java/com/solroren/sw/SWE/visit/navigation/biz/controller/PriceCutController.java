/*
 * Drives the price-cut activity of the outlet card under edit. hasData and getCheckRule look up
 * that card's OL_Id in tblOutletCardH (Edit=1) and pass it, with the new-record flag from params,
 * to DbPriceCut. getCheckRule extends the base rules with one CheckRuleModel per enabled price-cut
 * check. Each is built by a public static factory that pairs a display label and a plain-text
 * warning with the check obtained from DbPriceCut. Saving runs DbPriceCut's working-set queries,
 * while cancelling either runs those same queries or clears tblCutPriceInfo_E, depending on
 * existing orders.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;
import android.text.Html;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.price_cut.db.DbPriceCut;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule.CheckRuleModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PriceCutController extends AbsController
{
	@Override
	public boolean hasData(ContentValues params)
	{
		// TAG_VALUES_IS_NEW must be present in params: getAsBoolean returns a Boolean, and
		// unboxing a missing value throws NullPointerException.
		boolean isNew = params.getAsBoolean("TAG_VALUES_IS_NEW");
		Long olId = MainDbProvider.queryFor(cursor -> cursor.getLong(0), "SELECT OL_Id FROM tblOutletCardH WHERE Edit=1");
		// A null OL_Id short-circuits to false, so DbPriceCut is consulted only for an actual
		// edited outlet.
		return (olId != null) && (DbPriceCut.hasPriceCutData(olId, isNew));
	}

	@Override
	public List<CheckRuleModel> getCheckRule(ContentValues params)
	{
		// Base rules come first, and price-cut rules are appended to that same list in the order
		// of the preference checks below.
		List<CheckRuleModel> checkRules = super.getCheckRule(params);
		boolean isNew = params.getAsBoolean("TAG_VALUES_IS_NEW");
		long olId = MainDbProvider.queryForLong("SELECT OL_Id FROM tblOutletCardH WHERE Edit=1");

		// A setting of 3 turns the matching rule off and any other value adds it; the same test
		// applies to output price and sales volume below.
		if(/* RULE_PRICE_CUT_INPUT_PRICE */Preferences.getObj().I_PRICE_CUT_INPUT_PRICE.get() != 3)
			checkRules.add(getRuleInputPrice(olId, isNew));
		if(/* RULE_PRICE_CUT_OUTPUT_PRICE */Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE.get() != 3)
			checkRules.add(getRuleOutputPrice(olId, isNew));
		if(/* RULE_PRICE_CUT_SALES_VOLUME */Preferences.getObj().I_PRICE_CUT_SALES_VOLUME.get() != 3)
			checkRules.add(getRuleSalesVolume(olId, isNew));

		// The price-type rule needs both the user requirement and DbPriceCut reporting price
		// types; if either is false the rule is not added.
		if (UserPrefs.getObj().IS_PRICE_TYPE_REQUIRED.get() && DbPriceCut.hasPriceTypes())
			checkRules.add(getRulePriceType(olId, isNew));

		return checkRules;
	}

	@Override
	public List<String> getSQLtoSave(ContentValues params)
	{
		// The returned list is a fixed-size view over DbPriceCut.SAVE_WS_QUERIES, so callers must
		// not add to it.
		return Arrays.asList(DbPriceCut.SAVE_WS_QUERIES);
	}

	@Override
	public List<String> getSQLtoCancel(ContentValues params)
	{
		// With paid or printed orders already present, cancel keeps the price-cut working set by
		// running the save queries; otherwise only the tblCutPriceInfo_E rows are deleted.
		if (DbOrdering.isExistsPaidOrPrintedOrders())
			return Arrays.asList( DbPriceCut.SAVE_WS_QUERIES);
		else
			return Arrays.asList("DELETE FROM tblCutPriceInfo_E");
	}
	/**
	 * INPUT PRICE RULE
	 */
	public static CheckRuleModel getRuleInputPrice(long outletId, boolean isNew)
	{
		// Exactly one message is added below, so the join yields that single line with no
		// separator between entries.
		List<String> messages = new ArrayList<>();
		final String RULE_PRICE_CUT_INPUT_PRICE = "RULE_PRICE_CUT_INPUT_PRICE";

		// Obligation setting 1 selects the concur-price wording, 2 the own-price wording, and any
		// other value the generic input-price wording.
		if (Preferences.getObj().I_PRICE_CUT_INPUT_PRICE_OBLIGATED.get() == 1)
			messages.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_input_concur_required));
		else if (Preferences.getObj().I_PRICE_CUT_INPUT_PRICE_OBLIGATED.get() == 2)
			messages.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_input_own_required));
		else
			messages.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_input_required));

		// Built as HTML and flattened by Html.fromHtml. For example, heading H, message M and
		// footer F become H, then "- M;", then F on separate lines, with the bold tag dropped.
		String visibleMessage = "<b>"
				+ SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_required_fields_empty)
				+ "</b><br/>"
				+ TextUtils.join(";<br/>", messages.toArray()) + ";<br/>"
				+ SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_cut_required);

		// The label is resolved through FieldsNameCustomizer with FieldsNameMapping's resource map
		// rather than read straight from resources.
		return new CheckRuleModel(RULE_PRICE_CUT_INPUT_PRICE,
				FieldsNameCustomizer.getCustomFieldNameById(R.string.label_price_cut_price_init, SalesWorksApplication.getContext(),FieldsNameMapping.getResourceIdsMap()),
				Html.fromHtml(visibleMessage).toString(),
				1,
				DbPriceCut.getInputPriceCheckRule(outletId,isNew),
				null,
				(short) 2);
	}

	/**
	 * OUTPUT PRICE RULE
	 */
	public static CheckRuleModel getRuleOutputPrice(long outletId,boolean isNew)
	{
		List<String> messages = new ArrayList<>();
		final String RULE_PRICE_CUT_OUTPUT_PRICE = "RULE_PRICE_CUT_OUTPUT_PRICE";

		// Same 1/2/other selection as the input-price rule, using the output-price obligation
		// setting and its strings.
		if (Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED.get() == 1)
			messages.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_output_concur_required));
		else if (Preferences.getObj().I_PRICE_CUT_OUTPUT_PRICE_OBLIGATED.get() == 2)
			messages.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_output_own_required));
		else
			messages.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_output_required));

		String visibleMessage = "<b>"
				+ SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_required_fields_empty)
				+ "</b><br/>"
				+ TextUtils.join(";<br/>", messages.toArray()) + ";<br/>"
				+ SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_cut_required);

		return new CheckRuleModel(RULE_PRICE_CUT_OUTPUT_PRICE,
				FieldsNameCustomizer.getCustomFieldNameById(R.string.label_price_cut_price_out, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()),
				Html.fromHtml(visibleMessage).toString(),
				1,
				DbPriceCut.getOutputPriceCheckRule(outletId,isNew),
				null,
				(short) 2);
	}

	/**
	 * SALES VOLUME RULE
	 */
	public static CheckRuleModel getRuleSalesVolume(long outletId,boolean isNew)
	{
		List<String> messages = new ArrayList<>();
		final String RULE_PRICE_CUT_SALES_VOLUME = "RULE_PRICE_CUT_SALES_VOLUME";

		// Same 1/2/other selection again, driven by the sales-volume obligation setting.
		if (Preferences.getObj().I_PRICE_CUT_SALES_VOLUME_OBLIGATED.get() == 1)
			messages.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_salQty_concur_required));
		else if (Preferences.getObj().I_PRICE_CUT_SALES_VOLUME_OBLIGATED.get() == 2)
			messages.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_salQty_own_required));
		else
			messages.add("- " + SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_salQty_required));

		String visibleMessage = "<b>"
				+ SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_required_fields_empty)
				+ "</b><br/>"
				+ TextUtils.join(";<br/>", messages.toArray()) + ";<br/>"
				+ SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_cut_required);

		// Unlike the two price rules, this label comes straight from string resources without
		// FieldsNameCustomizer.
		return new CheckRuleModel(RULE_PRICE_CUT_SALES_VOLUME,
				SalesWorksApplication.getContext().getString(R.string.label_price_cut_salout),
				Html.fromHtml(visibleMessage).toString(),
				1,
				DbPriceCut.getSalesVolumeCheckRule(outletId, isNew),
				null,
				(short) 2);
	}

	/**
	 * PRICE TYPE RULE
	 */
	public static CheckRuleModel getRulePriceType(long outletId, boolean isNew)
	{
		final String RULE_PRICE_CUT_PRICE_TYPE = "RULE_PRICE_CUT_PRICE_TYPE";

		// No obligation variants here: the message is one fixed string resource, not HTML
		// assembled from parts.
		return new CheckRuleModel(RULE_PRICE_CUT_PRICE_TYPE,
				SalesWorksApplication.getContext().getString(R.string.label_price_cut_price_type_dialog),
				SalesWorksApplication.getContext().getString(R.string.msg_price_cut_price_type_required),
				1,
				DbPriceCut.getPriceTypeCheckRule(outletId, isNew),
				null,
				(short) 2);
	}

}
