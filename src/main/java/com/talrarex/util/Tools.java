/*
 * Tests a string for null or zero length; whitespace counts as content.
 */
package com.talrarex.util;

public class Tools {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
