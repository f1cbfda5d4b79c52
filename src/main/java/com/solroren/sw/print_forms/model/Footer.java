package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.annotations.JSConstructor;

/**
 * The footer of a document, printed after the body.
 */
public class Footer extends ElementList {
	private static final long serialVersionUID = 1L;

	@JSConstructor
	public Footer() {
	}

	@Override
	public String getClassName() {
		return Footer.class.getSimpleName();
	}
}
