/*
 * Before-call code for an invoke(proxy, method, args) style method. It opens a child trace named
 * from the reflected Method in $2, with the subclass's call type, and pushes it; the inherited
 * default hooks close it after the call or on an exception.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf.zjwg;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * AOP 代理的调用采集：invoke(proxy, method, args) 以被调方法的类和方法名命名trace
 */
public abstract class AbstactAopProxyAdapter extends BaseJavassistAdapter {

	protected abstract String getCallType();

	@Override
	protected String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
		// The name is computed at run time on every call, because $2 differs from call to call.
		buf.appendln("trace.setServiceName(com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName($2.getDeclaringClass(), 20) + \".\" + $2.getName());");
		buf.appendln("trace.setCallType(\"" + getCallType() + "\");");
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
		return buf.toString();
	}
}
