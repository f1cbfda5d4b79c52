/*
 * Holds one daily plan row as public fields and formats its sales volume for display.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.daily_plans;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DailyPlanModel {
    public String name;
    public String OLTradingName;
    public String Object_Id;
    public double salesVolume;
    public int planType;
    public double planDate;
    public double status;

    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("#########0.00",
            new DecimalFormatSymbols(Locale.ENGLISH));
    /**
     * Uses a dot separator, no grouping and exactly two decimals, so 1234.5 gives "1234.50" and 0
     * gives "0.00".
     */
    public String getSalesVolume(){
        return DECIMAL_FORMATTER.format(salesVolume);
    }
}
