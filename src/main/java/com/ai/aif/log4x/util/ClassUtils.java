/*
 * Shortens a fully qualified class name by cutting package segments to their first letter, left to
 * right, until the name fits lengthHint or only the simple name is left unshortened.
 */
package com.ai.aif.log4x.util;

/**
 * 类名缩写：从左往右把包名缩成首字母，直到不超过给定长度，类名本身不缩写
 */
public final class ClassUtils {

	private ClassUtils() {
	}

	public static String getAbbreviatedName(Class<?> cls, int lengthHint) {
		return cls == null ? Strings.EMPTY : getAbbreviatedName(cls.getName(), lengthHint);
	}

	public static String getAbbreviatedName(String className, int lengthHint) {
		if (className == null) {
			return Strings.EMPTY;
		}
		String[] parts = className.split("\\.");
		int length = className.length();
		// Example: "java.util.HashMap" with hint 10 has length 17; "java" becomes "j" (14), then
		// "util" becomes "u" (11), giving "j.u.HashMap", which can still exceed the hint.
		for (int i = 0; i < parts.length - 1 && length > lengthHint; i++) {
			if (parts[i].length() > 1) {
				length -= parts[i].length() - 1;
				parts[i] = parts[i].substring(0, 1);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0) {
				sb.append('.');
			}
			sb.append(part);
		}
		return sb.toString();
	}
}
