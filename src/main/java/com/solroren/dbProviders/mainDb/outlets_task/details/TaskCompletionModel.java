/*
 * Carries one task's execution and confirmation state as TaskCompletionDao_Impl fills it, along
 * with status codes for those fields and a formatter that renders the actual amount.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TaskCompletionModel
{
    public String taskId;
    public long Ol_id;
    public String taskTemplateId;

    public int executed;
    public int executedSynced;
    public String executor;
    public String executorOrgStrLevel;
    public String executionComment;
    public double executionDate;

    public int confirmed;
    public String confirmator;
    public String confirmatorOrgStrLevel;
    public String confirmationComment;
    public double confirmationDate;

    /**
     * Boxed so that a NULL column stays distinct from 0.0.
     */
    public Double actualAmount;
    public int syncStatus;
    public int incompleteReasonID;

    public static final int UNKNOWN = 0;

    /**
     * The order is reversed from the confirmation codes below: executed is 2 while confirmed is 1.
     */
    public static final int EXECUTED = 2;
    public static final int NOT_EXECUTED = 1;

    public static final int CONFIRMED = 1;
    public static final int NOT_CONFIRMED = 2;

    public static final int NO_INCOMPLETE_REASON = 0;

    /**
     * English symbols keep the decimal separator a '.' whatever the device locale is.
     */
    private static final DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("", new DecimalFormatSymbols(Locale.ENGLISH));

    public String getActualAmount()
    {
        // A null amount becomes an empty string instead of the text null.
        return actualAmount == null ? "" : DECIMAL_FORMATTER.format(actualAmount);
    }
}
