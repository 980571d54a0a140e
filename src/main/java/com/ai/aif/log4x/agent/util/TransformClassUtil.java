/*
 * Reads the strings stored under one key of a map-shaped attribute.
 */
package com.ai.aif.log4x.agent.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 读取类属性的工具
 */
public final class TransformClassUtil {

	private TransformClassUtil() {
	}

	/** 映射型属性 attribute 中 key 下的字符串（单个值或列表），没有时为空列表 */
	public static List<String> findValues(Object attribute, String key) {
		List<String> values = new ArrayList<String>();
		// Anything that is not a Map, null included, gives the empty list rather than an error.
		if (attribute instanceof Map) {
			Object value = ((Map<?, ?>) attribute).get(key);
			// Each element of a collection becomes one entry through String.valueOf, so a null
			// element becomes the string "null". A missing key or a null value adds nothing.
			if (value instanceof Collection) {
				for (Object v : (Collection<?>) value) {
					values.add(String.valueOf(v));
				}
			} else if (value != null) {
				values.add(String.valueOf(value));
			}
		}
		return values;
	}
}
