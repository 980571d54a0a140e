/*
 * Object-to-string helper that maps null to the empty string.
 */
package com.ai.aif.log4x.util;

/**
 * 对象工具
 */
public final class Objects {

	private Objects() {
	}

	/** null 时返回空串 */
	public static String toString(Object obj) {
		return obj == null ? Strings.EMPTY : obj.toString();
	}
}
