package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.annotations.JSConstructor;

/**
 * The body of a document: the elements printed between its header and footer.
 */
public class Body extends ElementList {
	private static final long serialVersionUID = 1L;

	@JSConstructor
	public Body() {
	}

	@Override
	public String getClassName() {
		return Body.class.getSimpleName();
	}
}
