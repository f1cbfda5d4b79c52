/*
 * Holds a script-visible text element made of its string, alignment, enhancement and a maximum
 * length, each exposed as a script property. The script constructor defaults alignment to left and
 * enhancement to empty when those arguments are omitted. clone rebuilds the element through that
 * constructor.
 */
package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSGetter;
import org.mozilla.javascript.annotations.JSSetter;

public class Text extends Element {
	private static final long serialVersionUID = -6335020680122936150L;

	private String mText;
	private String mEnhancement;
	private String mAlign;
	/**
	 * Defaults to 0, and only setMaxLenght changes it.
	 */
	private int mMaxLenght;
	
	public Text() {
		this("", "left", "");
	}
	
	public Text(final String text) {
		this(text, "left", "");
	}
	
	@JSConstructor
	public Text(final String text, final Object align, final Object enh) {
		mText = text;
		// Undefined marks an omitted script argument; any other non-String value fails the cast.
		mAlign = align instanceof Undefined ? "left" : (String) align;
		mEnhancement = enh instanceof Undefined ? "" : (String) enh;
	}

	@JSSetter
	public void setAlign(String align) {
		mAlign = align;
	}

	@JSGetter
	public String getAlign() {
		return mAlign;
	}

	@JSSetter
	public void setEnhancement(String enhancement) {
		mEnhancement = enhancement;
	}

	@JSGetter
	public String getEnhancement() {
		return mEnhancement;
	}

	@JSSetter
	public void setMaxLenght(int mMaxLenght) {
		this.mMaxLenght = mMaxLenght;
	}

	@JSGetter
	public int getMaxLenght() {
		return mMaxLenght;
	}

	/**
	 * Accepts a String, or another Text whose text is copied; any other value, null included,
	 * leaves the text unchanged.
	 */
	@JSSetter
	public void setText(Object obj) {
		if (obj instanceof String) {
			this.mText = (String)obj;
		}
		else if (obj instanceof Text) {
			this.mText = ((Text)obj).getText();
		}
	}

	@JSGetter
	public String getText() {
		return mText;
	}
	
	@JSGetter
	public int lenght() {
		return mText.length();
	}

	@JSFunction
	@Override
	public Object clone() {
		// The maximum length is not passed, so the copy starts with 0.
		Object[] constParams = new Object[] {mText, mAlign, mEnhancement};

		Scriptable topScope = getTopLevelScope(this);
		Context cx = Context.getCurrentContext();
		return cx.newObject(topScope, Text.class.getSimpleName(), constParams);
	}

	@Override
	public String getClassName() {
		return Text.class.getSimpleName();
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append(getClass().getSimpleName() + "@ ");
		result.append("mText='" + mText + "'; ");
		result.append("mAlign='" + mAlign + "'; ");
		result.append("mMaxLenght='" + mMaxLenght + ";");
		return result.toString();
	}
}
