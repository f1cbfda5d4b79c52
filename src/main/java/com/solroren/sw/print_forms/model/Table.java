/*
 * Holds a table that a print form script builds through Rhino and that PrintEngine later reads:
 * its column widths and aligns, a header that is a TableRow or a Header of rows, a header for the
 * next pages, body rows and one footer row. Scripts get rows from newRow, fill them and hand them
 * to addRow, whose order is the printed order.
 */
package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A table of a document: the widths of its columns (each with the column's separator), its
 * header (a row, or a Header of rows), the header repeated on the next pages, its rows and
 * footer row. It is drawn with an outer border and cell separators unless they are turned off;
 * a page holds at most maxPosition rows.
 */
public class Table extends Element {
	private static final long serialVersionUID = 1L;

	/**
	 * Zero when made by the no-argument constructor; newRow gives each row this many cell slots.
	 */
	private int mColumnCount;
	/**
	 * Each width counts the column's leading separator, so PrintEngine wraps cell text at width
	 * minus one, but at least one character.
	 */
	private int[] mCellsWidth = new int[0];
	private String[] mCellsAlign = new String[0];
	/**
	 * Either a TableRow or a Header; PrintEngine's header drawing prints nothing for any other
	 * value.
	 */
	private Object mHeader;
	private Object mMediateHeader;
	private TableRow mFooter;
	private final ArrayList<TableRow> mRows = new ArrayList<>();
	private String mAlign = "left";
	private boolean mIsBorder = true;
	private boolean mIsCellSeparator = true;
	private boolean mIsTaxInvoice;
	/**
	 * By default no limit is set on rows per page.
	 */
	private int mMaxPosition = Integer.MAX_VALUE;

	public Table() {
	}

	/**
	 * Script form: new Table(columnCount, new Array(width, ...)).
	 */
	@JSConstructor
	public Table(int columnCount, Object cellsWidth) {
		mColumnCount = columnCount;
		mCellsWidth = new int[columnCount];
		// Missing widths stay 0, and all of them do when the argument is not a script array; extra
		// entries are ignored. Example: new Table(3, new Array(10, 20)) gives widths 10, 20 and 0.
		if (cellsWidth instanceof NativeArray) {
			NativeArray widths = (NativeArray) cellsWidth;
			for (int i = 0; i < columnCount && i < widths.getLength(); i++)
				mCellsWidth[i] = ScriptRuntime.toInt32(widths.get(i, widths));
		}
		mCellsAlign = new String[columnCount];
		Arrays.fill(mCellsAlign, "left");
	}

	public Table(int columnCount, int[] cellsWidth, String[] cellsAlign) {
		mColumnCount = columnCount;
		// The arrays are kept as passed, so the caller's later changes show in the table.
		mCellsWidth = cellsWidth;
		mCellsAlign = cellsAlign;
	}

	/**
	 * A new empty row with a cell slot for each column.
	 */
	@JSFunction
	public Object newRow() {
		Context cx = Context.getCurrentContext();
		// Inside a running script, the row is built through the scope's TableRow constructor so it
		// gets the script prototype and its functions; this needs TableRow defined in that scope.
		// With no context or scope, a plain Java row is returned.
		if (cx != null && getParentScope() != null) {
			Scriptable scope = getTopLevelScope(this);
			return cx.newObject(scope, TableRow.class.getSimpleName(), new Object[]{mColumnCount, null});
		}
		return new TableRow(mColumnCount, null);
	}

	@JSFunction
	public void addRow(TableRow row) {
		mRows.add(row);
	}

	@JSFunction
	public void setHeader(Object header) {
		mHeader = header;
	}

	public Object getHeader() {
		return mHeader;
	}

	@JSFunction
	public void setMediateHeader(Object mediateHeader) {
		mMediateHeader = mediateHeader;
	}

	public Object getMediateHeader() {
		return mMediateHeader;
	}

	@JSFunction
	public void setFooter(TableRow footer) {
		mFooter = footer;
	}

	public TableRow getFooter() {
		return mFooter;
	}

	public int getRowCount() {
		return mRows.size();
	}

	public TableRow getRow(int index) {
		return mRows.get(index);
	}

	public int[] getCellsWidth() {
		return mCellsWidth;
	}

	public String[] getCellsAlign() {
		return mCellsAlign;
	}

	@JSGetter("align")
	public String getAlign() {
		return mAlign;
	}

	@JSSetter("align")
	public void setAlign(String align) {
		mAlign = align;
	}

	@JSGetter("isBorder")
	public boolean getIsBorder() {
		return mIsBorder;
	}

	@JSSetter("isBorder")
	public void setIsBorder(boolean isBorder) {
		mIsBorder = isBorder;
	}

	@JSGetter("isCellSeparator")
	public boolean getIsCellSeparator() {
		return mIsCellSeparator;
	}

	@JSSetter("isCellSeparator")
	public void setIsCellSeparator(boolean isCellSeparator) {
		mIsCellSeparator = isCellSeparator;
	}

	@JSGetter("isTaxInvoice")
	public boolean getIsTaxInvoice() {
		return mIsTaxInvoice;
	}

	@JSSetter("isTaxInvoice")
	public void setIsTaxInvoice(boolean isTaxInvoice) {
		mIsTaxInvoice = isTaxInvoice;
	}

	@JSGetter("maxPosition")
	public int getMaxPosition() {
		return mMaxPosition;
	}

	@JSSetter("maxPosition")
	public void setMaxPosition(int maxPosition) {
		mMaxPosition = maxPosition;
	}

	@Override
	public String getClassName() {
		return Table.class.getSimpleName();
	}
}
