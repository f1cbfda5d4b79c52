/*
 * Collects a printable report that JavaScript in a WebView pushes in pieces, then hands it to the
 * print module. addHead stores a borderless grid for the page header, and addFooter and
 * addFooterLine append footer text. addTable stores column titles, widths, alignments and rows for
 * the bordered body table; all of these only fill the shared fields. generate turns those fields
 * into a Document and posts it as a "Print.PrintDocument" ModuleEvent, and clear empties them for
 * the next report. generate reads the header width array directly, so addHead must run after
 * construction or after clear, before generate.
 */
package com.solroren.sw.module.reports;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.module.global.dialog.progress.TimeCounterProgressDialogFragmentExt;
import com.solroren.sw.print_forms.model.Body;
import com.solroren.sw.print_forms.model.Document;
import com.solroren.sw.print_forms.model.Footer;
import com.solroren.sw.print_forms.model.Header;
import com.solroren.sw.print_forms.model.RowCell;
import com.solroren.sw.print_forms.model.Table;
import com.solroren.sw.print_forms.model.TableRow;
import com.solroren.sw.print_forms.model.Text;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSIDocumentBuilder {

    private final static Logger LOG = Logger.getLogger(JSIDocumentBuilder.class);
    /**
     * Held weakly so this bridge does not keep the activity reachable; get() may return null once
     * the activity is gone.
     */
    private WeakReference<FragmentActivity> mActivity;
    private ArrayList<String> mFooter = new ArrayList<>();
    /**
     * Header rows build up across addHead calls because only clear empties the list; each entry
     * has as many cells as the cellWidth array had when that call parsed it.
     */
    private ArrayList<String[]> mHeadRows = new ArrayList<>();
    private int[] mHeadRowCellWidth;
    private String[] mHeadRowCellAlign;
    private ArrayList<String> mTableColumnsName = new ArrayList<>();
    /**
     * Body rows, each sized to the number of column names held after the addTable call that read
     * it.
     */
    private ArrayList<String[]> mTableRows = new ArrayList<>();
    private String[] mTableHeadCellAlign;
    private String[] mTableRowCellAlign;
    private int[] mTableRowCellWidth;
    private TimeCounterProgressDialogFragmentExt mProgressDialog;

    public JSIDocumentBuilder(FragmentActivity activity) {
        mActivity = new WeakReference<>(activity);
    }

    /**
     * Parses an object with required "cellWidth" and "table" arrays and an optional "cellAlign"
     * array. If the text does not parse or "cellWidth" is missing, the column count becomes zero
     * and empty width and alignment arrays replace the old ones, so generate then builds an empty
     * header grid. A width that fails to read stays 0.
     */
    @JavascriptInterface
    public void addHead(final String jsonHeaderData) {
        LOG.debug("add head: '" + jsonHeaderData + "'");
        JSONObject data = null;
        JSONArray cellWidth = null;
        JSONArray cellAlign = null;
        JSONArray table = null;
        try {
            data = new JSONObject(jsonHeaderData);
            cellWidth = data.getJSONArray("cellWidth");
            cellAlign = data.optJSONArray("cellAlign");
            table = data.getJSONArray("table");
        } catch (JSONException exc) {
            exc.printStackTrace();
        }

        final int columnCount = cellWidth != null ? cellWidth.length() : 0;
        mHeadRowCellWidth = new int[columnCount];
        mHeadRowCellAlign = new String[columnCount];

        for (int index = 0; index < columnCount; ++index) {
            try {
                mHeadRowCellWidth[index] = cellWidth.getInt(index);
            } catch (JSONException exc) {
                LOG.warn(exc.getMessage());
            }

            try {
                mHeadRowCellAlign[index] = cellAlign != null ? cellAlign.getString(index) : "left";
            } catch (JSONException exc) {
                // A failed alignment read resets every column to "left", and each later index
                // retries and fails again; for example, three widths with cellAlign ["right"] give
                // "right" at index 0, then index 1 fails and resets all, index 2 fails again, and
                // all three end as "left".
                LOG.error(exc.getMessage());
                LOG.warn("cell align set to default");
                for (int i = 0; i < columnCount; i++) {
                    mHeadRowCellAlign[i] = "left";
                }
            }
        }

        try {
            final int columnCnt = cellWidth != null ? cellWidth.length() : 0;
            final int rowsCount = table != null ? table.length() : 0;
            LOG.info("rows count: " + columnCnt);
            // Each row must be a JSON array with at least as many entries as cellWidth; extra
            // entries are ignored. A short row throws and ends the loop, so earlier rows are kept
            // and that row and all later ones are dropped. An entry that is not an array throws
            // ClassCastException, which this catch does not handle.
            for (int index = 0; index < rowsCount; ++index) {
                JSONArray row = (JSONArray) table.get(index);
                String[] valuesArray = new String[columnCnt];
                for (int arrayIndex = 0; arrayIndex < columnCnt; ++arrayIndex) {
                    valuesArray[arrayIndex] = row.getString(arrayIndex);
                }
                mHeadRows.add(valuesArray);
            }
        } catch (JSONException exc) {
            LOG.error(exc.getMessage());
        }
    }

    /**
     * Appends one footer line as given; null is logged and ignored.
     */
    @JavascriptInterface
    public void addFooterLine(final String singleLine) {
        LOG.debug("add head line: '" + singleLine + "'");
        if (singleLine == null) {
            LOG.warn("single line is NULL");
            return;
        }

        mFooter.add(singleLine);
    }

    /**
     * Expects a JSON array and appends each entry as a footer line after any lines already added.
     * Text that does not parse adds nothing, and an entry that cannot be read as a string is
     * logged and skipped while the rest are still added.
     */
    @JavascriptInterface
    public void addFooter(final String jsonFooterData) {
        LOG.debug("add head: '" + jsonFooterData + "'");
        if (jsonFooterData == null) {
            LOG.warn("json head is NULL");
            return;
        }

        JSONArray footerData;
        try {
            footerData = new JSONArray(jsonFooterData);
        } catch (JSONException exc) {
            LOG.error("Parsing JSON: " + exc.getMessage());
            return;
        }

        final int count = footerData.length();
        for (int index = 0; index < count; ++index) {
            try {
                mFooter.add(footerData.getString(index));
            } catch (JSONException exc) {
                LOG.warn(exc.getMessage());
            }
        }
    }

    /**
     * Requires "cellWidth", "columnName" and "table" arrays; "headAlign" and "cellAlign" are
     * optional and default to "center" for headings and "left" for cells. Unlike addHead, a parse
     * failure returns before any field changes, so the previous table setup stays in place.
     */
    @JavascriptInterface
    public void addTable(final String jsonTableData) {
        LOG.debug("add table. " + jsonTableData);

        JSONObject data = null;
        JSONArray cellWidth = null;
        JSONArray headAlign = null;
        JSONArray cellAlign = null;
        JSONArray columnName = null;
        JSONArray table = null;
        try {
            data = new JSONObject(jsonTableData);
            cellWidth = data.getJSONArray("cellWidth");
            headAlign = data.optJSONArray("headAlign");
            cellAlign = data.optJSONArray("cellAlign");
            columnName = data.getJSONArray("columnName");
            table = data.getJSONArray("table");
        } catch (JSONException exc) {
            exc.printStackTrace();
            return;
        }

        final int columnCount = cellWidth.length();
        mTableRowCellWidth = new int[columnCount];
        mTableRowCellAlign = new String[columnCount];
        mTableHeadCellAlign = new String[columnCount];
        for (int index = 0; index < columnCount; ++index) {
            try {
                mTableRowCellWidth[index] = cellWidth.getInt(index);
            } catch (JSONException exc) {
                LOG.warn(exc.getMessage());
            }

            try {
                mTableRowCellAlign[index] = cellAlign != null ? cellAlign.getString(index) : "left";
                mTableHeadCellAlign[index] = headAlign != null ? headAlign.getString(index) : "center";
            } catch (JSONException exc) {
                // One failed read resets both heading and cell alignments for every column, with
                // the same cascade over later indexes as in addHead.
                LOG.error(exc.getMessage());
                LOG.warn("cell align set to default");
                for (int i = 0; i < columnCount; i++) {
                    mTableRowCellAlign[i] = "left";
                    mTableHeadCellAlign[i] = "center";
                }
            }
        }

        try {
            // Row width comes from the number of column names, not from cellWidth. Names are
            // appended to those from earlier calls, so without clear a second addTable grows the
            // name list while the width and alignment arrays hold only the new columns.
            final int columnCnt = columnName.length();
            LOG.info("column count: " + columnCnt);
            for (int index = 0; index < columnCnt; ++index) {
                mTableColumnsName.add(columnName.getString(index));
            }

            final int rowsCount = table.length();
            LOG.info("rows count: " + columnCnt);
            for (int index = 0; index < rowsCount; ++index) {
                JSONArray row = (JSONArray) table.get(index);
                String[] valuesArray = new String[columnCnt];
                for (int arrayIndex = 0; arrayIndex < columnCnt; ++arrayIndex) {
                    valuesArray[arrayIndex] = row.getString(arrayIndex);
                }
                mTableRows.add(valuesArray);
            }
        } catch (JSONException exc) {
            LOG.error(exc.getMessage());
        }
    }

    /**
     * Builds header, footer and body from the stored fields and posts the Document. The fields are
     * not reset, so calling it again prints the same report until clear runs; isRoll passes to the
     * document unchanged.
     */
    @JavascriptInterface
    public void generate(final boolean isRoll) {
        Header header = new Header();
        // The header column count is the cellWidth length from the last addHead, and each stored
        // header row needs at least that many cells.
        final int count = mHeadRowCellWidth.length;
        final Table rowsTable = new Table(count, mHeadRowCellWidth, mHeadRowCellAlign);
        rowsTable.setIsBorder(false);
        rowsTable.setIsCellSeparator(false);
        rowsTable.setAlign("left");
        for (String[] rowItem : mHeadRows) {
            final TableRow row = new TableRow(count, mHeadRowCellAlign);
            for (int index = 0; index < count; ++index) {
                row.setCell(index, new RowCell(rowItem[index], mHeadRowCellAlign[index]));
            }
            rowsTable.addRow(row);
        }
        header.add(rowsTable);

        Footer footer = new Footer();
        // An empty Text goes first, so the footer opens with a blank line before the stored lines.
        footer.add(new Text(""));
        for (String line : mFooter) {
            footer.add(new Text(line));
        }

        // The body column count is the number of stored column names, and the heading and cell
        // alignment arrays from addTable are indexed up to it, so they need at least that many
        // entries.
        final int tableColumnCount = mTableColumnsName.size();
        final Table table = new Table(tableColumnCount, mTableRowCellWidth, mTableRowCellAlign);
        table.setMaxPosition(100);
        table.setIsBorder(true);
        table.setIsCellSeparator(true);
        table.setAlign("left");

        final TableRow firstRow = new TableRow(tableColumnCount, mTableHeadCellAlign);
        for (int index = 0; index < tableColumnCount; ++index) {
            firstRow.setCell(index, new RowCell(mTableColumnsName.get(index), mTableHeadCellAlign[index]));
        }

        // The same heading row serves as both the table header and the mediate header.
        table.setHeader(firstRow);
        table.setMediateHeader(firstRow);

        for (String[] rowData : mTableRows) {
            final TableRow row = new TableRow(tableColumnCount, mTableRowCellAlign);
            for (int index = 0; index < tableColumnCount; ++index) {
                row.setCell(index, new RowCell(rowData[index], mTableRowCellAlign[index]));
            }
            table.addRow(row);
        }

        Body body = new Body();
        body.add(table);

        Document document = new Document();
        document.setHeader(header);
        document.setFooter(footer);
        document.setBody(body);
        // The page size of 130 by 85, and the single copy set below, are fixed here for every
        // report.
        document.setPageWidth(130);
        document.setPageHeight(85);
        document.setIsRoll(isRoll);
        document.setCopyCount(1);

        ModuleEvent event = new ModuleEvent("Print.PrintDocument");
        event.putObject("document", document);
        // The WeakReference itself is stored under "context", not the activity it refers to.
        event.putObject("context", mActivity);

        ModuleManager.getInstance().notifyEvent(event);
    }

    /**
     * Drops every stored header, footer and table value; after this, generate needs a new addHead
     * before it can read the header widths.
     */
    @JavascriptInterface
    public void clear() {
        LOG.debug("clear");

        mFooter.clear();

        mTableColumnsName.clear();
        mTableRows.clear();
        mTableRowCellWidth = null;
        mTableRowCellAlign = null;
        mTableHeadCellAlign = null;

        mHeadRowCellWidth = null;
        mHeadRowCellAlign = null;
        mHeadRows.clear();
    }

    /**
     * Creates the progress dialog on the UI thread and stores it there; does nothing when a dialog
     * is already stored or the activity has been collected.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            FragmentActivity activity = mActivity.get();
            if (activity != null) {
                activity.runOnUiThread(() ->
                        mProgressDialog = (TimeCounterProgressDialogFragmentExt) TimeCounterProgressDialogFragmentExt.execute(activity));
            }
        }
    }

    /**
     * Cancels and forgets the stored dialog on the UI thread, and only while the activity is still
     * reachable.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null) {
            FragmentActivity activity = mActivity.get();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    mProgressDialog.cancel();
                    mProgressDialog = null;
                });
            }
        }
    }
}
