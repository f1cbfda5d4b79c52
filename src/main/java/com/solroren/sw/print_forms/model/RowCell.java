package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

/**
 * A cell of a table row: its text and alignment (left, center or right).
 */
public class RowCell extends Element {
	private static final long serialVersionUID = 1L;

	private String mText = "";
	private String mAlign = "left";

	@JSConstructor
	public RowCell() {
	}

	public RowCell(String text, String align) {
		mText = text;
		mAlign = align;
	}

	@JSGetter("text")
	public String getText() {
		return mText;
	}

	@JSSetter("text")
	public void setText(String text) {
		mText = text;
	}

	@JSGetter("align")
	public String getAlign() {
		return mAlign;
	}

	@JSSetter("align")
	public void setAlign(String align) {
		mAlign = align;
	}

	/**
	 * A copy in the same script scope as this cell.
	 */
	@Override
	public RowCell clone() {
		RowCell copy = new RowCell(mText, mAlign);
		copy.setParentScope(getParentScope());
		copy.setPrototype(getPrototype());
		return copy;
	}

	@Override
	public String getClassName() {
		return RowCell.class.getSimpleName();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "@ mText='" + mText + "'; mAlign='" + mAlign + "';";
	}
}
