/*
 * Immutable trace id, span id and parent id carried between caller and callee. newId generates
 * ids, and parse and toString convert the traceId:spanId text form. A parsed context never carries
 * a parent id, so isActive is false for it.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.Strings;

import java.util.UUID;

/**
 * 在调用方和被调用方之间传递的上下文，字符串形式为 traceId:spanId
 */
public class TraceContext {

	private static final String SEPARATOR = ":";

	private final String traceId;

	private final String spanId;

	private final String parentId;

	public TraceContext(String traceId, String spanId, String parentId) {
		this.traceId = traceId;
		this.spanId = spanId;
		this.parentId = parentId;
	}

	public static String newId() {
		// A random UUID with its hyphens removed gives a 32-character hex id.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 解析上下文字符串，空或无法识别时返回 null */
	public static TraceContext parse(String context) {
		if (Strings.isBlank(context)) {
			return null;
		}
		String[] parts = context.trim().split(SEPARATOR);
		// "t1:s1" parses, while "t1:s1:x" has three parts and yields null.
		if (parts.length != 2 || Strings.isBlank(parts[0]) || Strings.isBlank(parts[1])) {
			return null;
		}
		return new TraceContext(parts[0], parts[1], null);
	}

	public String getTraceId() {
		return traceId;
	}

	public String getSpanId() {
		return spanId;
	}

	/** 该trace有父节点时为 true */
	public boolean isActive() {
		return Strings.isNotBlank(parentId);
	}

	@Override
	public String toString() {
		return traceId + SEPARATOR + spanId;
	}
}
