/*
 * Shared tracing constants: the name under which the context travels, probe-type values, the
 * sample flag values read by Trace and NullTrace, and key names for extra trace data.
 */
package com.ai.aif.log4x.util;

/**
 * 调用链常量
 */
public final class TraceConstants {

	/** 上下文在消息头、请求头和附件中的名字 */
	public static final String TRACE_CONTEXT_NAME = "TRACE_CONTEXT";

	public static final String PROBE_TYPE_ACCESS = "ACCESS";

	public static final String PROBE_TYPE_SERVICE_ROUTE = "SERVICE_ROUTE";

	public static final String PROBE_TYPE_SRV = "SRV";

	private TraceConstants() {
	}

	/** 采样标志 */
	public static final class Sample {
		/**
		 * NullTrace always reports NO_SAMPLE, while a new Trace starts at SAMPLE.
		 */
		public static final int NO_SAMPLE = 0;
		public static final int SAMPLE = 1;
	}

	/** 附加数据的字段名 */
	public static final class Field {
		public static final String PARAM_IN = "paramIn";

		/** 能力开放平台的字段 */
		public static final class AO {
			public static final String ABILITY_CODE = "abilityCode";
			public static final String ACCESS_MESSAGE = "accessMessage";
			public static final String APP_ID = "appId";
			public static final String FORMAT = "format";
		}
	}
}
