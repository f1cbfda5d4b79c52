package com.solroren.dbProviders;

import com.solroren.dbProviders.mainDb.SqlCmd;

import java.util.List;

/**
 * A list command whose SQL carries a filter. Subclasses build the filter part into
 * mSqlFilterExpression, the whole statement into mSqlCmd, and read the rows in getItems.
 */
public abstract class FilterSqlCommand extends SqlCmd
{
    protected StringBuilder mSqlFilterExpression;

    public StringBuilder getSqlFilter()
    {
        return mSqlFilterExpression;
    }

    /**
     * The filter of the command, or an empty text when there is no command or no filter.
     */
    public static CharSequence getSqlFilterSafe(FilterSqlCommand command)
    {
        return command == null || command.mSqlFilterExpression == null ? "" : command.mSqlFilterExpression;
    }

    public abstract List<?> getItems();
}
