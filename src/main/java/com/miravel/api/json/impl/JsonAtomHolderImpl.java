package com.miravel.api.json.impl;

import com.miravel.api.json.JsonHolder;
import com.miravel.api.json.ValueHolder;
import com.miravel.api.util.StringUtils;

import org.json.simple.JSONObject;

/**
 * The Class JsonAtomHolderImpl.
 */
class JsonAtomHolderImpl implements JsonHolder {
	
	/** The element. */
	private JSONObject element;
	
	/**
	 * Instantiates a new json atom holder impl.
	 *
	 * @param element the element
	 */
	public JsonAtomHolderImpl(JSONObject element) { this.element = element; }
	
	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#value()
	 */
	public ValueHolder value() {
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
		// True only when the whole dotted path reaches something other than a missing key or JSON
		// null.
		return !child(name).isNull();
	}
	
	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#child(java.lang.String)
	 */
	public JsonHolder child(String name) {
		// A dotted path walks nested objects one key per step: for "a.b.c" this reads key "a"
		// here, then asks that child for "b.c". String.split drops trailing empty pieces, so
		// "a.b." acts like "a.b".
		String[] items = name.split("\\.");
		// A missing key gives a null holder, and list, text and null holders answer any further
		// path with a null holder, so a broken path ends in a null holder instead of throwing.
		JsonHolder holder = JsonHolderFactory.createHolder(element.get(items[0]));
		if (items.length > 1) {
			String[] subItems = new String[items.length - 1];
			System.arraycopy(items, 1, subItems, 0, items.length - 1);
			holder = holder.child(StringUtils.join(subItems, "."));
		}
		return holder;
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
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#isAtom()
	 */
	@Override
	public boolean isAtom() {
		return true;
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
		return element.toJSONString();
	}

}
