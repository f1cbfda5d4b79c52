/*
 * Pairs an execution obligation code with a title resource id and builds SQL ORDER BY fragments
 * that rank tasks by obligation. The fragments use the aliases tt, and tc in the Sw variant, so
 * the query they are appended to must define them.
 */
package com.solroren.sw.general.outlets_task.tasks_list.model;

public class ExecutionObligationModel
{
    public static final int EXECUTION_OBLIGATION_NOT_RECOMMENDED = 0;
    public static final int EXECUTION_OBLIGATION_REQUIRED = 1;
    public static final int EXECUTION_OBLIGATION_RECOMMENDED = 2;

    public final int mValue;
    public final int mTitleStr;

    public ExecutionObligationModel(int value, int titleStr) {
        this.mValue = value;
        this.mTitleStr = titleStr;
    }

    /**
     * Maps required to 2, recommended to 1 and anything else to 0, then sorts descending, so
     * required tasks come first and not-recommended tasks come last.
     */
    public static String getOrderingField()
    {
        return "CASE WHEN tt.ExecutionObligation = " + ExecutionObligationModel.EXECUTION_OBLIGATION_RECOMMENDED + " THEN 1 " +
                "WHEN tt.ExecutionObligation = " + ExecutionObligationModel.EXECUTION_OBLIGATION_REQUIRED + " THEN 2 " +
                "ELSE 0 END DESC";
    }

    /**
     * Sorts ascending by Executed with NULL treated as 1, then by tc.IncompleteReason, then by the
     * obligation rank; the DESC applies only to that last key.
     */
    public static String getOrderingFieldSw()
    {
        return "CASE WHEN Executed ISNULL THEN 1 ELSE Executed END, " +
                "tc.IncompleteReason, " +
                "CASE WHEN tt.ExecutionObligation = " + ExecutionObligationModel.EXECUTION_OBLIGATION_RECOMMENDED + " THEN 1 " +
                "WHEN tt.ExecutionObligation = " + ExecutionObligationModel.EXECUTION_OBLIGATION_REQUIRED + " THEN 2 " +
                "ELSE 0 END DESC ";
    }
}
