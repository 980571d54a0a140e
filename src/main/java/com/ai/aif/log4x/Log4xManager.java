/*
 * Holds a single shared client, whose state is kept per thread, and a volatile config that init
 * replaces, so every thread sees the new config on its next read.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.config.Log4xConfig;

/**
 * 入口：注入代码通过它取得当前线程的客户端和配置
 */
public final class Log4xManager {

	private static final Log4xClient CLIENT = new Log4xClient();

	private static volatile Log4xConfig config = new Log4xConfig();

	private Log4xManager() {
	}

	public static Log4xClient client() {
		return CLIENT;
	}

	public static Log4xConfig config() {
		return config;
	}

	public static void init(Log4xConfig cfg) {
		config = cfg;
	}

	public static boolean isTraceEnabled() {
		return config.isTraceEnabled();
	}
}
