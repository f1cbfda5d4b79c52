package com.solroren.dbAnnotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a query read one by one while the cursor behind them is open. close() releases the
 * cursor.
 */
public abstract class ResultSet<T> implements Iterable<T>, AutoCloseable
{
    /**
     * The table a row class is read from.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.TYPE)
    public @interface Table
    {
        String value();
    }

    /**
     * The column a field is read from, and its place in the query's select list.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.FIELD)
    public @interface Column
    {
        String value();

        int indexInQuery();
    }

    public interface Function<A, R>
    {
        R apply(A a);
    }

    @Override
    public abstract void close();

    /**
     * Maps every row, in order, then closes the result set.
     */
    public <R> List<R> asList(Function<T, R> mapper)
    {
        try
        {
            List<R> list = new ArrayList<>();
            for (T item : this)
                list.add(mapper.apply(item));
            return list;
        }
        finally
        {
            close();
        }
    }
}
