package com.solroren.sw.print_forms.connector;

import java.sql.SQLException;

/**
 * A query result the print form scripts read row by row, by column index or label.
 */
public interface IStatement {
    boolean next() throws SQLException;

    int getCount();

    String getStringByIndex(int index) throws SQLException;

    String getStringByLabel(String label) throws SQLException;

    Long getLongByIndex(int index) throws SQLException;

    Long getLongByLabel(String label) throws SQLException;

    Integer getIntegerByIndex(int index) throws SQLException;

    Integer getIntegerByLabel(String label) throws SQLException;

    Double getDoubleByIndex(int index) throws SQLException;

    Double getDoubleByLabel(String label) throws SQLException;
}
