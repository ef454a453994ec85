package com.miravel.api.json.impl;

import com.miravel.api.json.JsonHolder;
import com.miravel.api.util.StringUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A factory for creating JsonHolder objects.
 */
public class JsonHolderFactory {
	
	/**
	 * Creates a new JsonHolder object.
	 *
	 * @param element the element
	 * @return the json holder
	 * @throws ParseException the parse exception
	 */
	public static JsonHolder createHolderFromString(String element) throws ParseException {
		JSONParser parser = new JSONParser();
		Object jsoneElement = null;
		// Null or empty input skips the parser and gives a null holder instead of a
		// ParseException.
		if (!StringUtils.isEmpty(element)) {
			jsoneElement = parser.parse(element);
		}
		return createHolder(jsoneElement);
	}
	
	/**
	 * Creates a new JsonHolder object.
	 *
	 * @param element the element
	 * @return the json holder
	 */
	public static JsonHolder createHolder(Object element) {
		// Objects are tested before arrays, and both before the catch-all, since any non-null
		// value would otherwise become a text holder. JSON null arrives as Java null and maps to
		// the null holder.
		return (element instanceof JSONObject) ? createAtomHolder((JSONObject)element) :
			(element instanceof JSONArray) ? createListHolder((JSONArray)element) :
				(element != null) ? createTextHolder(element) :
					createNullHolder();
	}

	/**
	 * Creates a JSON atom holder
	 *
	 * @param object the object
	 * @return the JSON holder
	 */
	static JsonHolder createAtomHolder(JSONObject object) {
		return new JsonAtomHolderImpl(object);
	}

	/**
	 * Creates a JSON null holder
	 *
	 * @return the JSON holder
	 */
	static JsonHolder createNullHolder() {
		return new JsonNullHolderImpl();
	}

	/**
	 * Creates a JSON list holder
	 *
	 * @param element the element
	 * @return the JSON holder
	 */
	static JsonHolder createListHolder(JSONArray element) {
		return new JsonListHolderImpl(element);
	}

	/**
	 * Creates a JSON text holder
	 *
	 * @param element the element
	 * @return the JSON holder
	 */
	static JsonHolder createTextHolder(Object element) {
		return new JsonTextHolderImpl(element);
	}

}
