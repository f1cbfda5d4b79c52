package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.annotations.JSFunction;

import java.util.ArrayList;

/**
 * A part of a document made of the elements scripts add to it (header, body, footer). It stays
 * package-private: Rhino takes a class's script functions from its declared methods only, and
 * javac declares a public copy of these methods, annotations included, in each public part.
 */
abstract class ElementList extends Element {
	private static final long serialVersionUID = 1L;

	private final ArrayList<Element> mElements = new ArrayList<>();

	@JSFunction
	public void add(Element element) {
		mElements.add(element);
	}

	@JSFunction
	public int getCount() {
		return mElements.size();
	}

	public Element get(int index) {
		return mElements.get(index);
	}

	public Element[] get() {
		return mElements.toArray(new Element[0]);
	}
}
