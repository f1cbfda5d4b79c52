package com.solroren.dbProviders;

import com.solroren.dbProviders.mainDb.SqlCmd;

import java.util.Collections;
import java.util.List;

/**
 * A list command whose SQL carries a filter. Subclasses build the filter part into
 * mSqlFilterExpression and the whole statement into mSqlCmd.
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

    /**
     * The rows of the command. A command that hands its SQL on instead has none here.
     */
    public List<?> getItems()
    {
        return Collections.emptyList();
    }
}
