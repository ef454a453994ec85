package com.miravel.api.json.impl;

import com.miravel.api.json.JsonHolder;
import com.miravel.api.json.ValueHolder;

/**
 * The Class JsonNullHolderImpl.
 */
class JsonNullHolderImpl implements JsonHolder {

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#value()
	 */
	@Override
	public ValueHolder value() {
		// Stands for a missing key, an out-of-range index or JSON null; every navigation call
		// returns another null holder, so chained lookups never throw.
		return new ValueHolder(null);
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#valueOr(java.lang.Object)
	 */
	@Override
	public ValueHolder valueOr(Object defaultValue) {
		// Unlike the other holders there is no value to check, so the default is always what comes
		// back.
		return new ValueHolder(defaultValue);
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#hasChild(java.lang.String)
	 */
	@Override
	public boolean hasChild(String name) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#child(java.lang.String)
	 */
	@Override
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
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miravel.api.json.JsonHolder#isNull()
	 */
	@Override
	public boolean isNull() {
		return true;
	}

}
