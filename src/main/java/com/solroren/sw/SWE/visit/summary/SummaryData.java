/*
 * Holds the summary values shown for one summary type and decides which of their keys are
 * favorites. The constructor fills a process-wide icon map once, builds this instance's localized
 * labels, then loads the favorite key list from the TOTAL_INFO_ENTRY_IDS preference. putEntry
 * joins a key's icon and label with a value the caller supplies. Favorites are stored as one
 * record per summary type, such as "0:1,20,;5:1,27,;", and reSetNewFavoriteItem rewrites only the
 * record of this instance's type. When no record exists for the type, getFavoriteItems falls back
 * to built-in defaults.
 */
package com.solroren.sw.SWE.visit.summary;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * TYPE_ values are written as record prefixes in TOTAL_INFO_ENTRY_IDS, and in the old format they
 * are a record's position. KEY_ values are written as the item ids inside a record, so renumbering
 * either attaches stored favorites to other types or keys.
 */
public class SummaryData
{
    // Summary types. DO NOT REUSE EXISTING VALUES WITHOUT PROPER MIGRATION SUPPORT
    public static final int TYPE_ORDER         = 0;
    public static final int TYPE_SUMMARY       = 1;
    public static final int TYPE_OUTLETS       = 2;
    public static final int TYPE_SALE_PLAN     = 3;
    public static final int TYPE_ORDER_TOTAL   = 4;
    public static final int TYPE_PARTIAL_PAYMENT   = 5;
    public static final int TYPE_PRE_ORDER_TOTAL   = 6;
    public static final int TYPE_INVENTORIZATION   = 7;

    // Summary values keys. DO NOT REUSE EXISTING VALUES WITHOUT PROPER MIGRATION SUPPORT
    public static final int KEY_DISCOUNT                        = 0;
    public static final int KEY_CURRENCY_SUM                    = 1;
    public static final int KEY_CURRENCY_SUM_WITH_DISCOUNT      = 2;
    public static final int KEY_VOLUME_PLAN                     = 3;
    public static final int KEY_VOLUME_PLAN_RECALC              = 4;
    public static final int KEY_ORDERED_VOLUME                  = 5;
    public static final int KEY_ORDERED_WEIGHT                  = 6;
    public static final int KEY_ORDERED_UNITS                   = 7;
    public static final int KEY_ORDERED_PACKAGES                = 8;
    public static final int KEY_OUTLET_DEBT                     = 9;
    public static final int KEY_OUTLET_DEBT_DELAY               = 10;
    public static final int KEY_OUTLET_DEBT_LIMIT               = 11;
    public static final int KEY_OUTLET_DEBT_LIMIT_DELAY         = 12;
    public static final int KEY_ORDERED_QUANTITY_COVERED_SUM    = 13;
    public static final int KEY_ORDERED_QUANTITY_COVERED        = 14;
    public static final int KEY_ORDERED_QUANTITY_NOT_COVERED_SUM= 15;
    public static final int KEY_ORDERED_QUANTITY_NOT_COVERED    = 16;
    public static final int KEY_ROWS_QUANTITY                   = 17;
    public static final int KEY_PROMOTION_LIMIT                 = 18;
    public static final int KEY_PROMOTION_DISCOUNT_VALUE        = 19;
    public static final int KEY_ORDER_COUNT                     = 20;
    public static final int KEY_COST_OF_GOODS                   = 21;
    public static final int KEY_COST_WITHOUT_VAT                = 22;
    public static final int KEY_VAT                             = 23;
    public static final int KEY_TARE                            = 24;
    public static final int KEY_PAY                             = 25;
    public static final int KEY_QUANTITY_ROWS                   = 26;
    public static final int KEY_ORDERED_AMOUNT                  = 27;
    public static final int KEY_PRE_ORDER_TOTAL                 = 28;
    public static final int KEY_PRE_ORDER_DIVERGENCE            = 29;
    public static final int KEY_PRE_ORDER_AMOUNT                = 30;
    public static final int KEY_QUANTITY_VISITS                 = 31;
    public static final int KEY_INVENTORIZATION_TOTAL_ALL       = 32;
    public static final int KEY_INVENTORIZATION_PRESENT_ALL     = 33;
    public static final int KEY_INVENTORIZATION_MISSING_ALL     = 34;
    public static final int KEY_INVENTORIZATION_NOT_VERIFIED_ALL= 35;
    public static final int KEY_INVENTORIZATION_ADDED_ALL       = 36;
    public static final int KEY_DISCOUNT_MONEY                  = 47;
    public static final int KEY_DISCOUNT_CONTRACT_TERM_MONEY    = 48;

    // key : summary label
    private SparseArray<String> mLabels;
    // key : summary info
    private final SparseArray<SummaryDataEntry> mEntries;

    /**
     * Static and shared by every instance; it is created and filled on the first construction
     * only, and later instances reuse it.
     */
    private static SparseArray<Integer> sIcons;

    private int mSummaryType;
    /**
     * Null until the first getFavoriteItems call, and never reassigned after that;
     * reSetNewFavoriteItem refills this same list, so callers that hold it see the new contents.
     */
    private ArrayList<Integer> mFavoriteItems;
    /**
     * Becomes true once the preference holds a record for this type, even an empty one, so a
     * user's empty choice is not replaced by the defaults.
     */
    private boolean mIsFavoriteItemsChosen = false;
    /**
     * -1 until setHighlightedPos is called.
     */
    private int mHighlightedPos;

    /**
     * Labels must exist before any putEntry call, because putEntry reads mLabels. The
     * getFavoriteItems call loads and caches the favorites at construction; its return value is
     * not needed here.
     */
    public SummaryData(int summaryType)
    {
        mSummaryType = summaryType;
        mHighlightedPos = -1;

        mEntries = new SparseArray<>();

        initIcons();
        initLocalizedLabels();

        getFavoriteItems();
    }

    // sets icons for summary flags
    private void initIcons()
    {
        // Runs only for the first instance; the map depends on no instance state, so one fill
        // serves all types.
        if (sIcons == null)
        {
            sIcons = new SparseArray<>();
            sIcons.put(KEY_DISCOUNT, R.drawable._ic_sv_discount);
            sIcons.put(KEY_DISCOUNT_MONEY, R.drawable._ic_sv_discount_money);
            sIcons.put(KEY_DISCOUNT_CONTRACT_TERM_MONEY, R.drawable._ic_sv_discount_contract_term_money);
            sIcons.put(KEY_CURRENCY_SUM, R.drawable._ic_sv_amount);
            sIcons.put(KEY_CURRENCY_SUM_WITH_DISCOUNT, R.drawable._ic_sv_amount_with_discount);
            sIcons.put(KEY_VOLUME_PLAN, R.drawable._ic_sv_plan);
            sIcons.put(KEY_VOLUME_PLAN_RECALC, R.drawable._ic_sv_plan_recounted);
            sIcons.put(KEY_ORDERED_VOLUME, R.drawable._ic_sv_volume);
            sIcons.put(KEY_ORDERED_WEIGHT, R.drawable._ic_sv_weight);
            sIcons.put(KEY_ORDERED_UNITS, R.drawable._ic_sv_quantity_position);
            sIcons.put(KEY_OUTLET_DEBT, R.drawable._ic_sv_debt_money);
            sIcons.put(KEY_OUTLET_DEBT_DELAY, R.drawable._ic_sv_debt_days);
            sIcons.put(KEY_OUTLET_DEBT_LIMIT, R.drawable._ic_sv_debt_limit_money);
            sIcons.put(KEY_OUTLET_DEBT_LIMIT_DELAY, R.drawable._ic_sv_debt_limit_days);
            sIcons.put(KEY_ORDERED_QUANTITY_COVERED_SUM, R.drawable._ic_sv_quantity_with_remains);
            sIcons.put(KEY_ORDERED_QUANTITY_COVERED, R.drawable._ic_sv_summary_with_remains);
            sIcons.put(KEY_ORDERED_QUANTITY_NOT_COVERED_SUM, R.drawable._ic_sv_quantity_without_remains);
            sIcons.put(KEY_ORDERED_QUANTITY_NOT_COVERED, R.drawable._ic_sv_summary_without_remains);
            sIcons.put(KEY_ROWS_QUANTITY, R.drawable._ic_sv_quantity_series);
            sIcons.put(KEY_PROMOTION_LIMIT, R.drawable._ic_sv_limit);
            sIcons.put(KEY_ORDERED_PACKAGES, R.drawable._ic_sv_quantity_things);
            sIcons.put(KEY_PROMOTION_DISCOUNT_VALUE, R.drawable._ic_sv_discount_sum);
            sIcons.put(KEY_ORDER_COUNT, R.drawable._ic_sv_orders);
            sIcons.put(KEY_COST_OF_GOODS, R.drawable._ic_sv_product);
            sIcons.put(KEY_COST_WITHOUT_VAT, R.drawable._ic_sv_sum_without_pdf);
            sIcons.put(KEY_VAT, R.drawable._ic_sv_pdv);
            sIcons.put(KEY_TARE, R.drawable._ic_sv_packing);
            sIcons.put(KEY_QUANTITY_ROWS, R.drawable._ic_sv_quantity_series);
            sIcons.put(KEY_PAY, R.drawable._ic_sv_bill);
            sIcons.put(KEY_ORDERED_AMOUNT, R.drawable._ic_sv_quantity_with_remains);
            sIcons.put(KEY_QUANTITY_VISITS, R.drawable._ic_sv_visits_amount);
            // Pre-order and inventorization keys are registered with 0 instead of a drawable id.
            sIcons.put(KEY_PRE_ORDER_TOTAL, 0);
            sIcons.put(KEY_PRE_ORDER_DIVERGENCE, 0);
            sIcons.put(KEY_PRE_ORDER_AMOUNT, 0);
            sIcons.put(KEY_INVENTORIZATION_TOTAL_ALL, 0);
            sIcons.put(KEY_INVENTORIZATION_PRESENT_ALL, 0);
            sIcons.put(KEY_INVENTORIZATION_MISSING_ALL, 0);
            sIcons.put(KEY_INVENTORIZATION_NOT_VERIFIED_ALL, 0);
            sIcons.put(KEY_INVENTORIZATION_ADDED_ALL, 0);
        }
    }

    // set number of highlighted flag
    public void setHighlightedPos(int highlightedPos) {
        mHighlightedPos = highlightedPos;
    }

    // return number of highlighted flag
    public int getHighlightedPos() {
        return mHighlightedPos;
    }

    public SparseArray<SummaryDataEntry> getEntries()
    {
        return mEntries;
    }

    public void putEntry(int key, String value)
    {
        // Replaces any entry already stored under the key. Icon and label are looked up by the
        // same key, and a key missing from either map yields null from SparseArray.get.
        mEntries.put(key, new SummaryDataEntry(sIcons.get(key), mLabels.get(key), value));
    }

    public SummaryDataEntry getEntryByKey(int key)
    {
        return mEntries.get(key);
    }

    public int getSummaryType()
    {
        return mSummaryType;
    }

    // gets array of favorite summary flags
    public ArrayList<Integer> getFavoriteItems() {
        // The list is built once. Later calls return the cached list even if the preference
        // changed in between.
        if (mFavoriteItems == null) {
            mFavoriteItems = getTotalInfoItemIds(mSummaryType);
            // Defaults are added only when the preference had no record for this type. Types
            // without a case here, such as TYPE_SUMMARY or TYPE_SALE_PLAN, then start with an
            // empty list.
            if (!mIsFavoriteItemsChosen) {
                switch (mSummaryType) {
                    case SummaryData.TYPE_ORDER:
                        mFavoriteItems.add(SummaryData.KEY_CURRENCY_SUM);
                        break;
                    case SummaryData.TYPE_OUTLETS:
                        // Bit 1 of the display flags controls the currency sum. A stored 0 reads
                        // as 1, so it is included by default; with flags 2 only KEY_ORDER_COUNT is
                        // added.
                        if ((getSummaryFlags() & 1) != 0) {
                            mFavoriteItems.add(SummaryData.KEY_CURRENCY_SUM);
                        }
                        mFavoriteItems.add(SummaryData.KEY_ORDER_COUNT);
                        break;
                    case SummaryData.TYPE_PARTIAL_PAYMENT:
                        mFavoriteItems.add(SummaryData.KEY_CURRENCY_SUM);
                        mFavoriteItems.add(SummaryData.KEY_ORDERED_AMOUNT);
                        break;
                    case SummaryData.TYPE_INVENTORIZATION:
                        mFavoriteItems.add(SummaryData.KEY_INVENTORIZATION_TOTAL_ALL);
                        break;
                }
            }
        }
        return mFavoriteItems;
    }

    // makes changes in the summary uses in the current summary dialog
    public void reSetNewFavoriteItem(ArrayList<Integer> newFavoriteItems) {
        // Depends on mFavoriteItems being non-null, which the constructor's getFavoriteItems call
        // ensures.
        mFavoriteItems.clear();
        mFavoriteItems.addAll(newFavoriteItems);
        // Sorting makes display order follow key numbers, not selection order: a choice of [20, 1]
        // is kept and saved as [1, 20].
        Collections.sort(mFavoriteItems);
        setTotalInfoItemIds(mSummaryType, mFavoriteItems);
    }

    // returns SUMMARY_FLAGS preference option value
    public int getSummaryFlags() {
        int summaryEntryFlags = Preferences.getObj().I_SUMMARY_DISPLAY_FLAGS.get();
        // A stored 0 is treated as 1, which keeps the currency-sum bit set for TYPE_OUTLETS
        // defaults.
        if (summaryEntryFlags == 0) {
            summaryEntryFlags = 1;
        }
        return summaryEntryFlags;
    }


    // read current labels for all of summary flags( KEY_DISCOUNT; KEY_CURRENCY_SUM; ...)
    private void initLocalizedLabels()
    {
        // Labels are resolved once per instance, and the current currency name is formatted into
        // every money label. A later change of language or currency is not seen until a new
        // SummaryData is made.
        final String currency = DbCountryInfo.getCurrencyName();
        final Context context = SalesWorksApplication.getContext();
        mLabels = new SparseArray<>();
        mLabels.put(KEY_DISCOUNT, context.getString(R.string.label_order_total_discount));
        mLabels.put(KEY_CURRENCY_SUM, String.format(context.getString(R.string.label_outlet_summary_currency_sum), currency));
        mLabels.put(KEY_CURRENCY_SUM_WITH_DISCOUNT, String.format(context.getString(R.string.label_outlet_summary_currency_sum_with_discound), currency));
        mLabels.put(KEY_VOLUME_PLAN, context.getString(R.string.label_outlet_summary_volume_plan));
        mLabels.put(KEY_VOLUME_PLAN_RECALC, context.getString(R.string.label_outlet_summary_volume_plan_recalc));
        mLabels.put(KEY_ORDERED_VOLUME, context.getString(R.string.label_outlet_summary_ordered_volume));
        mLabels.put(KEY_ORDERED_WEIGHT, context.getString(R.string.label_outlet_summary_ordered_weight));
        mLabels.put(KEY_ORDERED_UNITS, context.getString(R.string.label_outlet_summary_ordered_units));
        mLabels.put(KEY_OUTLET_DEBT, String.format(context.getString(R.string.label_outlet_debt), currency));
        mLabels.put(KEY_OUTLET_DEBT_DELAY, context.getString(R.string.label_outlet_debt_delay));
        mLabels.put(KEY_OUTLET_DEBT_LIMIT, String.format(context.getString(R.string.label_outlet_debt_limit), currency));
        mLabels.put(KEY_OUTLET_DEBT_LIMIT_DELAY, context.getString(R.string.label_outlet_debt_limit_delay));
        mLabels.put(KEY_ORDERED_QUANTITY_COVERED_SUM, String.format(context.getString(R.string.label_outlet_summary_sum_covered_with_stocks), currency));
        mLabels.put(KEY_ORDERED_QUANTITY_COVERED, context.getString(R.string.label_outlet_summary_qty_covered_with_stocks));
        mLabels.put(KEY_ORDERED_QUANTITY_NOT_COVERED_SUM, String.format(context.getString(R.string.label_outlet_summary_sum_not_covered_with_stocks), currency));
        mLabels.put(KEY_ORDERED_QUANTITY_NOT_COVERED, context.getString(R.string.label_outlet_summary_qty_not_covered_with_stocks));
        mLabels.put(KEY_ROWS_QUANTITY, context.getString(R.string.label_outlet_summary_ordered_rows));
        mLabels.put(KEY_PROMOTION_LIMIT, String.format(context.getString(R.string.label_outlet_summary_promotions_limit), currency));
        mLabels.put(KEY_PROMOTION_DISCOUNT_VALUE, String.format(context.getString(R.string.label_outlet_discount_value), currency));
        mLabels.put(KEY_ORDER_COUNT, context.getString(R.string.label_outlet_count));
        mLabels.put(KEY_COST_OF_GOODS, context.getString(R.string.label_order_total_product));
        mLabels.put(KEY_COST_WITHOUT_VAT, context.getString(R.string.label_order_total_without_vat));
        mLabels.put(KEY_VAT, context.getString(R.string.label_order_total_vat));
        mLabels.put(KEY_ORDERED_PACKAGES, context.getString(R.string.label_outlet_summary_ordered_packages));
        mLabels.put(KEY_TARE, context.getString(R.string.label_order_total_tare));
        mLabels.put(KEY_PAY, context.getString(R.string.label_order_total_pay));
        mLabels.put(KEY_QUANTITY_ROWS, context.getString(R.string.label_order_total_rows));
        mLabels.put(KEY_COST_OF_GOODS, context.getString(R.string.label_order_total_product));
        mLabels.put(KEY_ORDERED_AMOUNT, String.format(context.getString(R.string.label_payment_partial_ordered_amount), currency));
        mLabels.put(KEY_PRE_ORDER_TOTAL, context.getString(R.string.label_pre_order_total_orders));
        mLabels.put(KEY_PRE_ORDER_DIVERGENCE, context.getString(R.string.label_pre_order_discrepancy_in_units));
        mLabels.put(KEY_PRE_ORDER_AMOUNT, context.getString(R.string.label_pre_order_amount));
        mLabels.put(KEY_QUANTITY_VISITS, context.getString(R.string.label_order_total_visits));
        mLabels.put(KEY_DISCOUNT_MONEY, context.getString(R.string.label_order_discount_money, currency));
        mLabels.put(KEY_DISCOUNT_CONTRACT_TERM_MONEY, context.getString(R.string.label_order_discount_contract_term_money, currency));
        mLabels.put(KEY_INVENTORIZATION_TOTAL_ALL, context.getString(R.string.label_inventorization_all_total));
        mLabels.put(KEY_INVENTORIZATION_PRESENT_ALL, context.getString(R.string.label_inventorization_all_present));
        mLabels.put(KEY_INVENTORIZATION_MISSING_ALL, context.getString(R.string.label_inventorization_all_missung));
        mLabels.put(KEY_INVENTORIZATION_NOT_VERIFIED_ALL, context.getString(R.string.label_inventorization_all_not_verified));
        mLabels.put(KEY_INVENTORIZATION_ADDED_ALL, context.getString(R.string.label_inventorization_all_added));
    }

    // helper method for parsing Favorite Items available in the preferences (TOTAL_INFO_ENTRY_IDS) that have old format (without ':')
    private static String[] convertOldFormat(String fromPreferences) {
        String delimiter = ";";
        // String.split drops trailing empty strings, so a trailing ';' adds no element.
        String[] parts = fromPreferences.split(delimiter);

        String[] result = new String[parts.length];
        int k = 0;
        // The position i of each segment becomes its type, and empty segments are dropped but
        // still use up an index. For example, "1,20;;5,27" gives ["0:1,20", "2:5,27"].
        for (int i = 0; i < parts.length; i++) {
            if (!TextUtils.isEmpty(parts[i])) {
                String itemsForContract = i + ":" + parts[i];
                result[k] = itemsForContract;
                k++;
            }
        }
        return Arrays.copyOf(result, k);
    }

    // returns Favorite Items available in the preferences (TOTAL_INFO_ENTRY_IDS)
    private static String[] getTotalInfoEntryPositions() {
        String TotalInfoEntryIds = Preferences.getObj().I_TOTAL_INFO_ENTRY_IDS.get();
        String[] result = null;

        if (!TextUtils.isEmpty(TotalInfoEntryIds)) {
            String delimiter = ";";
            // The format is chosen by the presence of ':' anywhere in the string. Old-format data
            // read here is written back in the new format by the next setTotalInfoItemIds.
            if (!TotalInfoEntryIds.contains(":")) {
                result = convertOldFormat(TotalInfoEntryIds);
            } else {
                result = TotalInfoEntryIds.split(delimiter);
            }
        }
        return result;
    }

    // returns array of favorite summary flags
    private ArrayList<Integer> getTotalInfoItemIds(int visitType) {
        ArrayList<Integer> itemIds = new ArrayList<>(0);
        String[] TotalInfoEntryPositions = getTotalInfoEntryPositions();

        // With no stored preference the result is empty and mIsFavoriteItemsChosen stays false, so
        // getFavoriteItems applies defaults.
        if (TotalInfoEntryPositions == null) return itemIds;

        for (int i = 0; i < TotalInfoEntryPositions.length; i++) {
            String[] TotalInfoContractEntryPositions = TotalInfoEntryPositions[i].split(":");
            // The first record with a matching type wins. A non-numeric type prefix makes
            // Integer.valueOf throw NumberFormatException.
            if (Integer.valueOf(TotalInfoContractEntryPositions[0]) == visitType) {
                // Set before the items are read, so a record like "3:" (its trailing empty part is
                // removed by split) marks the type as chosen with an empty list.
                mIsFavoriteItemsChosen = true;
                if (TotalInfoContractEntryPositions.length > 1) {
                    String[] items = TotalInfoContractEntryPositions[1].split(",");
                    for (int k = 0; k < items.length; k++) {
                        // Empty pieces between commas are skipped. The trailing comma written by
                        // setTotalInfoItemIds leaves none, because split drops it.
                        if (!TextUtils.isEmpty(items[k])) {
                            Integer itemId = Integer.valueOf(items[k]);
                            itemIds.add(itemId);
                        }
                    }
                }
                return itemIds;
            }
        }
        return itemIds;
    }

    // puts array of favorite summary flags to the preferences (TOTAL_INFO_ENTRY_IDS)
    private void setTotalInfoItemIds(int visitType, ArrayList<Integer> itemIds) {
        // The preference string is rebuilt from scratch: records of other types are copied
        // unchanged and in order, then this type's record is appended at the end.
        String strScheme = "";
        String[] TotalInfoEntryPositions = getTotalInfoEntryPositions();

        if (TotalInfoEntryPositions != null) {
            for (int i = 0; i < TotalInfoEntryPositions.length; i++) {
                String[] TotalInfoContractEntryPositions = TotalInfoEntryPositions[i].split(":");
                if (Integer.valueOf(TotalInfoContractEntryPositions[0]) != visitType) {
                    strScheme += TotalInfoEntryPositions[i] + ";";
                }
            }
        }

        // For example, with the stored value "0:1,;5:1,27,;", visitType 0 and items [1, 20], the
        // result is "5:1,27,;0:1,20,;". An empty list writes "0:;".
        strScheme += visitType + ":";

        for (int i = 0; i < itemIds.size(); i++) {
            strScheme += String.valueOf(itemIds.get(i)) + ",";
        }
        strScheme += ";";

        Preferences.getObj().I_TOTAL_INFO_ENTRY_IDS.set(strScheme);
        mIsFavoriteItemsChosen = true;
    }
}
