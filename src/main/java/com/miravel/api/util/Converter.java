package com.miravel.api.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts values to alternate types.
 */
public class Converter {

	/** The supported date formats. */
	private static List<SimpleDateFormat> multipleDateFormats;
	
	/** The static list of type names treated as primitive */
	public static ArrayList<String> primitives;
	
	/**
	 * Gets the multiple date formats.
	 *
	 * @return the multiple date formats
	 */
	public static List<SimpleDateFormat> getMultipleDateFormats() {
		if (multipleDateFormats == null) {
			multipleDateFormats = new ArrayList<SimpleDateFormat>();
			multipleDateFormats.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"));
		}
		
		return multipleDateFormats;
	}
	
	/**
	 * Gets the primitives.
	 *
	 * @return the primitives
	 */
	private static ArrayList<String> getPrimotives() {
		
		if (primitives == null) {
			primitives = new ArrayList<String>();
			primitives.add("int");
			primitives.add("java.lang.Integer");
			primitives.add("java.lang.String");
			primitives.add("boolean");
			primitives.add("java.lang.Boolean");
			primitives.add("float");
			primitives.add("java.lang.Float");
			primitives.add("double");
			primitives.add("java.lang.Double");
		}
		
		return primitives;
		
	}

	/**
	 * Converts the provided object to a string.
	 * 
	 * @param object
	 *            the value to be converted
	 * @return the string converted
	 */
	public static String toString(Object object) {
		String newValue;

		// Drops a single trailing zero and then a bare dot: "3.0" becomes "3", "2.50" becomes
		// "2.5", and "1.0E10" is left alone.
		if (object instanceof Float || object instanceof Double) {
			newValue = object.toString();

			// remove a trailing ".0" (not applied to exponent notation)
			if (newValue.lastIndexOf(".") != -1 && newValue.indexOf('E') == -1
					&& newValue.charAt(newValue.length() - 1) == '0') {
				newValue = newValue.substring(0, newValue.length() - 1);
				if (newValue.charAt(newValue.length() - 1) == '.') {
					newValue = newValue.substring(0, newValue.length() - 1);
				}
			}
		} else if (object instanceof Boolean) {
			// Booleans become "1" or "0", which toBoolean reads back as true or false.
			newValue = ((Boolean)object).booleanValue() ? "1" : "0";
		} else {
			newValue = (object != null) ? object.toString().trim() : "";
		}

		return newValue;
	}

	/**
	 * Converts the provided object to a boolean.
	 * 
	 * @param object
	 *            The value to be converted
	 * @return the boolean converted
	 */
	public static boolean toBoolean(Object object) {
		String value = toString(object);
		// False for null, empty text, "0", any case of "false", Boolean.FALSE and numeric zero
		// such as 0.0; any other text, like "no", is true.
		return !"0".equals(value) && !"false".equalsIgnoreCase(value) && !StringUtils.isEmpty(value);
	}

	/**
	 * Converts the provided object to an int.
	 * 
	 * @param object
	 *            The value to be converted
	 * @return the int converted, 0 for null or non-numeric strings
	 */
	public static int toInteger(Object object) {
		int output;
		if (object instanceof String) {
			// Strings are not trimmed first, so " 5" converts to 0.
			output = valueOfInteger((String)object);
		} else {
			if (object instanceof Integer) {
				output = ((Integer) object).intValue();
			} else if (object instanceof Double) {
				// Fractions truncate toward zero (-2.7 gives -2); a Long keeps only its low 32
				// bits.
				output = ((Double) object).intValue();
			} else if (object instanceof Float) {
				output = ((Float) object).intValue();
			} else if (object instanceof Character) {
				// A Character converts to its code point, so 'A' gives 65.
				output = Integer.valueOf(((Character) object).charValue()).intValue();
			} else if (object instanceof Byte) {
				output = ((Byte) object).intValue();
			} else if (object instanceof Long) {
				output = ((Long) object).intValue();
			} else if (object instanceof Short) {
				output = ((Short) object).intValue();
			} else {
				output = 0;
			}
		}

		return output;
	}
	
	/**
	 * To float.
	 *
	 * @param object The value to be converted
	 * 
	 * @return the float converted, 0.0 for null or non-numeric strings
	 */
	public static Float toFloat(Object object) {
		Float output;
		if (object instanceof String) {
			try {
				// Unparseable text becomes 0.0, so a real zero and bad input look the same.
				output = Float.valueOf((String)object);
			} catch (NumberFormatException nfe) {
				output = 0.0f;
			}
		} else {
			if (object instanceof Integer) {
				output = Float.valueOf(((Integer) object).floatValue());
			} else if (object instanceof Double) {
				output = Float.valueOf(((Double) object).floatValue());
			} else if (object instanceof Float) {
				output = (Float) object;
			} else if (object instanceof Character) {
				output = Float.valueOf(((Character) object).charValue());
			} else if (object instanceof Byte) {
				output = Float.valueOf(((Byte) object).floatValue());
			} else if (object instanceof Long) {
				output = Float.valueOf(((Long) object).floatValue());
			} else if (object instanceof Short) {
				output = Float.valueOf(((Short) object).floatValue());
			} else {
				output = Float.valueOf(0.0f);
			}
		}

		return output;
	}

	
	/**
	 * Convert the value object to the specified type.  NOTE: This currently only supports 
	 * Integer, Boolean, Float, and String types.  
	 *
	 * @param type the type
	 * @param value the value
	 * @return the object
	 */
	public static Object toType(String type, Object value) {
		if (value != null) {
			// Null is returned as is. Any type name not matched below turns a value of a listed
			// class into its string, so "double" with a Double gives a String.
			if ("int".equals(type) || "java.lang.Integer".equals(type)) {
				value = toInteger(value);
			}
			else if ("java.lang.String".equals(type)) {
				value = toString(value);
			}
			else if ("boolean".equals(type) || "java.lang.Boolean".equals(type)) {
				value = toBoolean(value);
			}
			else if ("float".equals(type) || "java.lang.Float".equals(type)) {
				value = toFloat(value);
			}
			else if (isPrimitive(value)) {
				value = toString(value);
			}
		}
		return value;
	}

	
	/**
	 * Checks if is primitive.
	 *
	 * @param value the value
	 * @return true, if is primitive
	 */
	public static boolean isPrimitive(Object value) {
		ArrayList<String> primitiveTypes = getPrimotives();
		// Matches the exact runtime class name, so other Number types do not count; value must not
		// be null.
		return primitiveTypes.contains(value.getClass().getName());
	}
	
	/**
	 * Checks for nan.
	 *
	 * @param number the number
	 * @return true, if successful
	 */
	public static boolean isNan(String number) {
		// The number must not be null. Double.valueOf accepts the literal "NaN", so isNan("NaN")
		// is false.
		number = cleanupNumber(number);
		boolean nan = true;
		try {
			Double.valueOf(number);
			nan = false;
		}
		catch (NumberFormatException nfe) {
		}

		return nan;
	}      
	
    /**
     * Value of integer.
     *
     * @param number the number
     * @return the int value, 0 if it cannot be parsed
     */
    private static int valueOfInteger(String number) {
        int value = 0;
        if (number != null && !"".equals(number)) {
           // "+0x1F" gives 31, "12.9" gives 12, and "-0x10" gives 0 because the hex prefix is only
           // looked for at the start.
           number = cleanupNumber(number);
           int radix = 10;
           if (number.startsWith("0x")) {
              radix = 16;
              number = number.substring(2);
           }
           // Everything from the first dot on is dropped before parsing, in hex too.
           if (number.contains(".")) {
        	   number = number.substring(0, number.indexOf("."));
           }
           try {
	           // Overflow or bad digits leave the result at 0.
	           value = Integer.parseInt(number, radix);
           }
           catch (NumberFormatException nfe) {
           }
        }
        return value;
     }  
        
	/**
	 * Cleanup number.
	 *
	 * @param number the number
	 * @return the string
	 */
	private static String cleanupNumber(String number) {
		// Only one leading '+' is removed; this is what lets "+0x1F" reach the hex check.
		if (!number.isEmpty() && number.charAt(0) == '+') {
			number = number.substring(1);
		}
		return number;
	}
}
