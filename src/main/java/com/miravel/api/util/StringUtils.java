package com.miravel.api.util;

import java.util.Set;

/**
 * The Class StringUtils.
 */
public class StringUtils {

	
	/**
	 * Checks if is empty.
	 *
	 * @param value the value
	 * @return the boolean
	 */
	public static Boolean isEmpty(String value) {
		// Only null and length zero count; whitespace is not empty.
		return ((value == null) || (value.length() == 0)) ? true : false;
	}
	
	/**
	 * Split.
	 *
	 * @param value the value
	 * @param split the split
	 * @return the string[]
	 */
	public static String[] split(String value, String split) {
		// The separator is a regular expression, so a dot must be passed as "\\."; null or empty
		// input gives an empty array rather than one empty piece.
		return ((value == null) || ("".equals(value))) ? new String[0] : value.split(split);
	}
	
	/**
	 * Replace.
	 *
	 * @param s the s
	 * @param oldString the old string
	 * @param newString the new string
	 * @return the string
	 */
	public static String replace(String s, String oldString, String newString) {
		// Literal, non-overlapping replacement left to right: replacing "aa" with "b" in "aaa"
		// gives "ba". s must not be null.
		int p = s.indexOf(oldString);
		if (p != -1) {
			StringBuilder result = new StringBuilder();
			result.append(s, 0, p);
			result.append(newString);
			int q = p + oldString.length();
			while (true) {
				p = s.indexOf(oldString, q);
				if (p == -1) {
					result.append(s, q, s.length());
					s = result.toString();
					break;
				}
				result.append(s, q, p);
				result.append(newString);
				q = p + oldString.length();
			}
		}
		
		return s;
	}
	
    /**
 * Join.
 *
 * @param elements the elements
 * @param start the start
 * @param end the end
 * @param splitter the splitter
 * @return the string
 */
public static String join(String[] elements, int start, int end, String splitter) {
      // end is inclusive and both bounds are clamped: join({"a","b","c"}, 0, 1, "-") gives "a-b",
      // and a start past the last element gives "".
      if (start < 0) {
    	  start = 0;
      }
      if (end > (elements.length - 1)) {
    	  end = elements.length - 1;
      }
      StringBuilder builder;
      if (start < elements.length) {
       builder = new StringBuilder(elements[start]);
      }
      else {
    	  builder = new StringBuilder();
      }
      for (int i = start + 1; i <= end; i++) {
    	  builder.append(splitter);
          builder.append(elements[i]);
       }

       return builder.toString();
    }

/**
 * Join.
 *
 * @param elements the elements
 * @param length the index of the last element to join
 * @param splitter the splitter
 * @return the string
 */
public static String join(String[] elements, int length, String splitter) {
    	return StringUtils.join(elements, 0, length, splitter);
    }

/**
 * Join.
 *
 * @param elements the elements
 * @param splitter the splitter
 * @return the string
 */
public static String join(String[] elements, String splitter) {
        // An empty array gives end -1, so the result is "".
        return StringUtils.join(elements, 0, elements.length - 1, splitter);
    }
        
	/**
	 * Join.
	 *
	 * @param elements the elements
	 * @param splitter the splitter
	 * @return the string
	 */
	public static String join(Set<String> elements, String splitter) {
    	// The order follows the set's iteration order.
    	return StringUtils.join(elements.toArray(new String[elements.size()]), splitter);
    }
	
}
