package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.annotations.JSConstructor;

/**
 * The header of a document, printed before the body (or of a table, as its header rows).
 */
public class Header extends ElementList {
	private static final long serialVersionUID = 1L;

	@JSConstructor
	public Header() {
	}

	@Override
	public String getClassName() {
		return Header.class.getSimpleName();
	}
}
