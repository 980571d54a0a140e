/*
 * Trace that drops every field and data write and always reports NO_SAMPLE.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.TraceConstants;

/**
 * 没有已开始的trace时使用：所有设置都被忽略，也从不发送
 */
public class NullTrace extends Trace {

	/**
	 * Overriding set also drops the id that the Trace constructor assigns, so getId returns null
	 * here.
	 */
	@Override
	protected void set(String name, Object value) {
	}

	@Override
	public void addData(String key, Object value) {
	}

	@Override
	public int getSampleFlag() {
		return TraceConstants.Sample.NO_SAMPLE;
	}
}
