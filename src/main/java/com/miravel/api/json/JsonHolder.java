package com.miravel.api.json;

/**
 * The Interface JsonHolder.
 */
public interface JsonHolder {
	
	/**
	 * Checks for child.
	 *
	 * @param name the name
	 * @return true, if successful
	 */
	public boolean hasChild(String name);
	
	/**
	 * Value.
	 *
	 * @return the value holder
	 */
	public ValueHolder value();
	
	/**
	 * Value or.
	 *
	 * @param defaultValue the default value
	 * @return the value holder
	 */
	public ValueHolder valueOr(Object defaultValue);
	
	/**
	 * To string.
	 *
	 * @return the string
	 */
	public String toString();
	
	/**
	 * Returns the value at the given key
	 *
	 * @param name the name
	 * @return the child holder
	 */
	public JsonHolder child(String name);
	
	/**
	 * Length.
	 *
	 * @return the int
	 */
	public int length();
	
	/**
	 * Returns the value at the given index
	 *
	 * @param i the int
	 * @return the json holder
	 */
	public JsonHolder at(int i);
	
	/**
	 * Checks if is text.
	 *
	 * @return true, if is text
	 */
	public boolean isText();
	
	/**
	 * Checks if is atom.
	 *
	 * @return true, if is atom
	 */
	public boolean isAtom();
	
	/**
	 * Checks if is list.
	 *
	 * @return true, if is list
	 */
	public boolean isList();
	
	/**
	 * Checks if is null.
	 *
	 * @return true, if is null
	 */
	public boolean isNull();
}
