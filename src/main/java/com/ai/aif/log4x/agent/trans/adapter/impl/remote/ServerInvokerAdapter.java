/*
 * Instruments the server-side invoke(InvocationRequest) so each incoming remote call joins the
 * caller's trace. The before snippet reads the context string from the request payload under the
 * trace context key and, when it is non-blank, resets the client context with it. It then names
 * the trace from the subsystem and, for name-based invocations, the method, and starts it. The
 * after snippet finishes the trace as success; the catch snippet records the throwable and
 * finishes as failure, using the trace local declared before the call.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.remote;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/*
 * Traces JBoss Remoting server invocations, restoring the trace context
 * carried in the request payload.
 */
public class ServerInvokerAdapter extends AbsJavassistSwitchAdapter {
	
	public String[] getInjectedMethodHeaders() {
		return new String[]{"public Object invoke(org.jboss.remoting.InvocationRequest invocation) "};
	}

	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("trace.setThrowable("+vName+");");
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
		return buf.toString();
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf =  new WrappedStringBuilder();
		// A null request or payload yields a null context; the cast assumes the value stored under
		// the key is a String, as the client adapter stores it.
		buf.appendln("String traceContext = (String) (($1 != null && $1.getRequestPayload() != null) ? $1.getRequestPayload().get(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME):null);");
		buf.appendln("com.ai.aif.log4x.logging.tinylog.Logger.debug(\"Get the log4x context \"+traceContext);");
		// The context is reset before getTrace() so the new trace picks up the caller's context; a
		// blank value leaves the current context unchanged.
		buf.appendln("if (!com.ai.aif.log4x.util.Strings.isBlank(traceContext))");
		buf.appendln("    com.ai.aif.log4x.Log4xManager.client().resetTraceContext(traceContext);");	
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
		buf.appendln("if ($1 != null && $1.getParameter() != null ){");
		buf.appendln("    if ( $1.getParameter() instanceof org.jboss.remoting.invocation.NameBasedInvocation){ ");
		buf.appendln("        trace.setServiceName(com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName($1.getSubsystem(), 20)+\".\"");
		buf.appendln("        +((org.jboss.remoting.invocation.NameBasedInvocation)$1.getParameter()).getMethodName());");
		buf.appendln("    } else{");
		buf.appendln("        trace.setServiceName(com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName($1.getSubsystem(), 20));");
		buf.appendln("    }");
		buf.appendln("} else {");
		// A request without a parameter is named with the literal string "null" rather than left
		// unset.
		buf.appendln("    trace.setServiceName(\"null\");");
		buf.appendln("}");
		buf.appendln("trace.setCallType(\"JbossRemoteProcess\");");
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
		return buf.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
		return buf.toString();
	}


}
