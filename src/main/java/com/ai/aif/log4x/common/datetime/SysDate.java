/*
 * Wall-clock milliseconds used for trace start and elapsed times.
 */
package com.ai.aif.log4x.common.datetime;

/**
 * 系统时间
 */
public final class SysDate {

	private SysDate() {
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}
}
