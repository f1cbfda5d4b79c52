/*
 * Models a script-visible table row with a fixed number of RowCell slots. The script constructor
 * sizes the slots and clones a source row's cells. setCell stores a clone, fill sets the text of
 * every cell, and clone builds a new row through that constructor with this row as the source.
 */
package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;

public class TableRow extends Element {

	private static final long serialVersionUID = 4366304037491290735L;
	private Object[] mCells;
	/**
	 * count of cells
	 */
	private int mCellCount;
	
	public TableRow() {
		
	}

	/**
	 * 
	 * @param columnCount - count of columns
	 * @param orTabRow - original row for cloning
	 */
	@JSConstructor
	public TableRow(int columnCount, Object orTabRow) {
		mCellCount = columnCount;
		// The array is RowCell[] at runtime, and the casts in the constructor and in fill depend
		// on that.
		mCells = new RowCell[mCellCount];

		// Undefined means the script omitted the source, so all slots stay null.
		if (orTabRow instanceof Undefined || orTabRow == null) {
			return;
		}

		if (orTabRow instanceof TableRow) {
			for (int i = 0; i < mCellCount; i++) {
				// Each set cell is cloned so the new row shares no cells with the source, which must
				// have at least columnCount cells.
				RowCell sourceCell = ((RowCell[]) ((TableRow) orTabRow).getCell())[i];
				mCells[i] = sourceCell == null ? null : sourceCell.clone();
			}
		}
	}

	@JSFunction
	public void setCell(int cellIndex, Element mCell) {
		// Valid indexes are 0 to count minus one; with 3 cells, index 3 throws.
		if (cellIndex < 0 || cellIndex >= mCellCount) {
			throw new IndexOutOfBoundsException("mColumnCount: " + mCellCount + "; index: " + cellIndex);
		}

		/*
		 * Clone cell
		 */
		mCells[cellIndex] = ((RowCell) mCell).clone();
	}

	@JSGetter
	public Object getCell() {
		return mCells;
	}

	public int getCellCount() {
		return mCellCount;
	}

	@JSFunction
	public static void fill(Context cx, Scriptable scope, Object[] args, Function funObj) {
		// Rhino passes the called-on object in this parameter; for anything but a TableRow,
		// nothing happens.
		if (scope instanceof TableRow) {
			TableRow row = (TableRow) scope;
			// The counts must match and every cell must already be set; a 3-cell row given 2
			// strings throws before any text changes.
			if (args.length != row.getCellCount()) {
				throw new IllegalArgumentException("row cellss " + row.getCellCount() + " != arg celss " + args.length);
			}
			for (int i = 0, length = args.length; i < length; i++) {
				((RowCell[]) row.getCell())[i].setText((String) args[i]);
			}
		}
		
	}

	@JSFunction
	@Override
	public Object clone() {
		// Passing this row as the source makes the constructor clone each of its cells.
		Object[] constParams = new Object[] {mCellCount, this};

		Scriptable topScope = getTopLevelScope(this);
		Context cx = Context.getCurrentContext();
		return cx.newObject(topScope, TableRow.class.getSimpleName(), constParams);
	}

	@Override
	public String getClassName() {
		return TableRow.class.getSimpleName();
	}

	@JSFunction
	public String toString() {
		StringBuilder result = new StringBuilder(100);
		result.append(getClass().getSimpleName() + "@ mColumnCount='" + mCellCount + "';\n");
		Object each;
		for (int i = 0; i < mCellCount; i++) {
			each = mCells[i];
			if (each instanceof RowCell) {
				result.append(((RowCell) each).toString() + "\n");
			}
		}
		return result.toString();
	}
}
