/*
 * String helpers that accept null. Each method checks for null or out-of-range input first and
 * returns null, an empty string or the input unchanged instead of throwing.
 */
package com.ai.aif.log4x.util;

/**
 * 字符串工具，空值安全
 */
public final class Strings {

	public static final String EMPTY = "";

	private Strings() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		// Blank means null, empty, or only characters that trim removes (those up to U+0020).
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean contains(String str, String search) {
		return str != null && search != null && str.contains(search);
	}

	public static String replace(String text, String search, String replacement) {
		// An empty search returns text unchanged; String.replace with an empty target would insert
		// the replacement between every character.
		if (isEmpty(text) || isEmpty(search) || replacement == null) {
			return text;
		}
		return text.replace(search, replacement);
	}

	public static String substring(String str, int start) {
		// Start is clamped into 0..length, so ("abc", 5) gives "" and ("abc", -1) gives "abc".
		return str == null ? null : str.substring(Math.max(0, Math.min(start, str.length())));
	}

	public static String substring(String str, int start, int end) {
		if (str == null) {
			return null;
		}
		// Bounds are clamped, so ("abc", 1, 10) gives "bc", and start >= end gives "".
		end = Math.min(end, str.length());
		start = Math.max(0, start);
		return start >= end ? EMPTY : str.substring(start, end);
	}

	public static String substringBefore(String str, String separator) {
		if (isEmpty(str) || separator == null) {
			return str;
		}
		int pos = str.indexOf(separator);
		return pos < 0 ? str : str.substring(0, pos);
	}

	public static String substringAfter(String str, String separator) {
		if (isEmpty(str)) {
			return str;
		}
		// A null or absent separator gives EMPTY, whereas substringBefore returns the whole string
		// in that case.
		if (separator == null) {
			return EMPTY;
		}
		int pos = str.indexOf(separator);
		return pos < 0 ? EMPTY : str.substring(pos + separator.length());
	}

	public static String substringAfterLast(String str, String separator) {
		// An empty or null input returns EMPTY rather than the input itself, unlike
		// substringAfter.
		if (isEmpty(str) || isEmpty(separator)) {
			return EMPTY;
		}
		int pos = str.lastIndexOf(separator);
		return pos < 0 ? EMPTY : str.substring(pos + separator.length());
	}
}
