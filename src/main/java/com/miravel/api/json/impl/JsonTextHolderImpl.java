package com.miravel.api.json.impl;

import com.miravel.api.json.JsonHolder;
import com.miravel.api.json.ValueHolder;

/**
 * The Class JsonTextHolderImpl.
 */
class JsonTextHolderImpl implements JsonHolder {
	
	/** The element. */
	private Object element;
	
	/**
	 * Instantiates a new json text holder impl.
	 *
	 * @param element the element
	 */
	public JsonTextHolderImpl(Object element) { this.element = element; }
	
	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#value()
	 */
	public ValueHolder value() {
		// Wraps the parsed scalar itself (String, Number or Boolean), so the converters see its
		// real type: a JSON 2.5 stays a Double and asInteger truncates it to 2.
		return new ValueHolder(element);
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
		return JsonHolderFactory.createHolder(null);
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#length()
	 */
	@Override
	public int length() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#at(int)
	 */
	@Override
	public JsonHolder at(int i) {
		return JsonHolderFactory.createHolder(null);
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#isText()
	 */
	@Override
	public boolean isText() {
		return true;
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
		return false;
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
		// Uses the scalar's own toString, so a JSON true prints as "true" here while
		// value().asString() gives "1".
		return element.toString();
	}

}
