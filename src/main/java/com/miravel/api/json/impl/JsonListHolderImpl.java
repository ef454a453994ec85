package com.miravel.api.json.impl;

import com.miravel.api.json.JsonHolder;
import com.miravel.api.json.ValueHolder;

import org.json.simple.JSONArray;

/**
 * The Class JsonListHolderImpl.
 */
class JsonListHolderImpl implements JsonHolder {
	
	/** The element. */
	private JSONArray element;
	
	/**
	 * Instantiates a new json list holder impl.
	 *
	 * @param element the element
	 */
	public JsonListHolderImpl(JSONArray element) { this.element = element; }
	
	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#value()
	 */
	public ValueHolder value() {
		// The value is the array's serialized text, not its elements, so the converters act on
		// that text: asBoolean is true even for "[]" because the text is not empty.
		return new ValueHolder(element.toString());
	}
	
	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#valueOr(java.lang.Object)
	 */
	public ValueHolder valueOr(Object defaultValue) {
		ValueHolder holder = this.value();
		if (holder.getValue() == null) {
			holder.setValue(defaultValue);
		}
		return holder;
	}
	
	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#hasChild(java.lang.String)
	 */
	public boolean hasChild(String name) {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#child(java.lang.String)
	 */
	public JsonHolder child(String name) {
		// Paths do not descend into arrays; use at() for an element, then child() on the result.
		return JsonHolderFactory.createHolder(null);
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#length()
	 */
	@Override
	public int length() {
		return element.size();
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#at(int)
	 */
	@Override
	public JsonHolder at(int i) {
		// Out-of-range indexes, negative ones included, give a null holder rather than an
		// exception, so a caller can probe past the end without checking length() first.
		if ((i < 0) || (i >= this.length())) {
			return JsonHolderFactory.createHolder(null);
		}
		return JsonHolderFactory.createHolder(element.get(i));
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#isText()
	 */
	@Override
	public boolean isText() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#isAtom()
	 */
	@Override
	public boolean isAtom() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#isList()
	 */
	@Override
	public boolean isList() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#isNull()
	 */
	@Override
	public boolean isNull() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#toString()
	 */
	@Override
	public String toString() {
		return element.toJSONString();
	}

}
