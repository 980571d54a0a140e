/*
 * Small JSON writer. write recurses through maps, collections and arrays, emits numbers and
 * booleans bare, and passes everything else by toString to quote, which escapes quotes,
 * backslashes and control characters.
 */
package com.ai.aif.log4x.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * 把 Map、集合、数组、字符串、数字和布尔值写成JSON，其它对象写成它的 toString
 */
public final class JSONUtils {

	private JSONUtils() {
	}

	public static String asJsonString(Object obj) {
		StringBuilder sb = new StringBuilder();
		write(sb, obj);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object obj) {
		if (obj == null) {
			sb.append("null");
		} else if (obj instanceof Number || obj instanceof Boolean) {
			// Numbers and booleans go out unquoted, e.g. 42 or true.
			sb.append(obj);
		} else if (obj instanceof Map) {
			sb.append('{');
			Iterator<?> it = ((Map<?, ?>) obj).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) it.next();
				// Keys go through String.valueOf, so a null key is written as "null".
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				if (it.hasNext()) {
					sb.append(',');
				}
			}
			sb.append('}');
		} else if (obj instanceof Collection) {
			// A collection is turned into an array and takes the array branch, keeping its
			// iteration order.
			write(sb, ((Collection<?>) obj).toArray());
		} else if (obj.getClass().isArray()) {
			sb.append('[');
			// Array.get boxes primitive elements, so int[] and Object[] are written alike.
			for (int i = 0; i < Array.getLength(obj); i++) {
				if (i > 0) {
					sb.append(',');
				}
				write(sb, Array.get(obj, i));
			}
			sb.append(']');
		} else {
			quote(sb, obj.toString());
		}
	}

	private static void quote(StringBuilder sb, String str) {
		sb.append('"');
		for (char c : str.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\t') {
				sb.append("\\t");
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}
}
