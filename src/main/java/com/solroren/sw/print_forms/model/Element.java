package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.ScriptableObject;

/**
 * A part of a print form document that scripts build: text, table, row, cell or a part of the
 * document holding them.
 */
public abstract class Element extends ScriptableObject {
	private static final long serialVersionUID = 1L;
}
