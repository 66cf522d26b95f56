package com.utils;

public class StringUtils {

	/**
	 * checks if the text is null, blank or one of the placeholders "null" and "null at null"
	 */
	public static boolean isEmptyText(CharSequence str) {

		if (str == null) {
			return true;
		}

		int strLen = str.length();
		// equals depends on the CharSequence's type: a String "null" matches, but a StringBuilder
		// holding "null" does not.
		if (strLen == 0 || str.equals("null") || str.equals("") || str.equals("null at null")) {
			return true;
		}

		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotEmptyText(CharSequence str) {

		return !isEmptyText(str);
	}
}
