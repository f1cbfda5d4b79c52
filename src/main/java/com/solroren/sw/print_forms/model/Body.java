package com.solroren.sw.print_forms.model;

import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;

import java.util.ArrayList;

/**
 * The body of a document: the elements printed between its header and footer.
 */
public class Body extends Element {
	private static final long serialVersionUID = 1L;

	private final ArrayList<Element> mElements = new ArrayList<>();

	@JSConstructor
	public Body() {
	}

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

	@Override
	public String getClassName() {
		return Body.class.getSimpleName();
	}
}
