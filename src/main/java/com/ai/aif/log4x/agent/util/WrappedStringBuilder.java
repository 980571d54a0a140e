/*
 * Accumulates generated source while skipping null fragments, so appendln(null) adds only a
 * newline; that is how a hook that returns null contributes nothing.
 */
package com.ai.aif.log4x.agent.util;

/**
 * 拼接注入代码用的 StringBuilder，null 片段不拼接
 */
public class WrappedStringBuilder {

	private final StringBuilder sb = new StringBuilder();

	public WrappedStringBuilder append(Object obj) {
		if (obj != null) {
			sb.append(obj);
		}
		return this;
	}

	public WrappedStringBuilder appendln(Object obj) {
		return append(obj).appendln();
	}

	public WrappedStringBuilder appendln() {
		sb.append('\n');
		return this;
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
