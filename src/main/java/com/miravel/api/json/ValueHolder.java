package com.miravel.api.json;

import com.miravel.api.util.Converter;

/**
 * The Class ValueHolder.
 */
public class ValueHolder {
	
	/** The value. */
	private Object value;
	
	/**
	 * Wrap.
	 *
	 * @param value the value
	 * @return the value holder
	 */
	public static ValueHolder wrap(Object value) {
		return new ValueHolder(value);
	}

	/**
	 * Instantiates a new value holder.
	 *
	 * @param value the value
	 */
	public ValueHolder(Object value) {
		this.value = value;
	}

	/**
	 * Sets the value.
	 *
	 * @param value the new value
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * As boolean.
	 *
	 * @return the boolean converted
	 */
	public Boolean asBoolean() {
		return Converter.toBoolean(value);
	}

	/**
	 * As string.
	 *
	 * @return the string converted
	 */
	public String asString() {
		return Converter.toString(value);
	}

	/**
	 * As integer.
	 *
	 * @return the int converted
	 */
	public Integer asInteger() {
		return Converter.toInteger(value);
	}

	/**
	 * As float.
	 *
	 * @return the float converted
	 */
	public Float asFloat() {
		return Converter.toFloat(value);
	}
	
	/**
	 * Checks for value.
	 *
	 * @return true, if successful
	 */
	public boolean hasValue() {
		return value != null;
	}
	
	/**
	 * Or.
	 *
	 * @param defaultValue the default value
	 * @return the value holder
	 */
	public ValueHolder or(Object defaultValue) {
		return (value == null) ? new ValueHolder(defaultValue) : new ValueHolder(value);
	}
	
	/**
	 * To string.
	 *
	 * @return the string
	 */
	public String toString() {
		return this.asString();
	}

	/**
	 * Returns the value
	 *
	 * @return the value
	 */
	public Object getValue() {
		return this.value;
	}
}
