/*
 * Generates the before-call code for a statement method. It opens a child trace named by the
 * subclass, with the call type taken from the callType attribute or defaulting to JDBC, the SQL
 * text as the request body, and a copy of the bound parameters, and then pushes the trace.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * JDBC语句的调用采集：子类给出服务名和取SQL的代码，
 * trace 带上SQL和上次 clearSqlParam() 之后绑定的参数；调用后和异常时的代码用默认的（结束trace，异常时记为失败）
 */
public abstract class AbsJdbcStatementAdapter extends BaseJavassistAdapter {

	public abstract String getServiceName(CtMethod method);

	/** 取SQL文本的Java代码 */
	public abstract String getSqlCode(CtMethod method);

	@Override
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
		// The service name is placed inside a quoted Java literal, so it must not contain
		// unescaped quotes or backslashes.
		buf.appendln("trace.setServiceName(\"" + getServiceName(method) + "\");");
		buf.appendln("trace.setCallType(\"" + getClassAttrStr(ATTR_CALL_TYPE, "JDBC") + "\");");
		// String.valueOf turns a null SQL value into the text "null" instead of failing.
		buf.appendln("trace.setReqBody(String.valueOf(" + getSqlCode(method) + "));");
		buf.appendln("trace.addData(\"sqlParams\", com.ai.aif.log4x.Log4xManager.client().getSqlParams());");
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
		return buf.toString();
	}
}
