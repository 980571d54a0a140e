/*
 * Instruments a service entry taking a service code and two maps. It resumes the trace context
 * carried in the system map and starts a trace of type "EJBProcess" named by the service code. It
 * then writes the new context back into the same map for downstream calls. Subclasses can add
 * extra trace fields through addExtraInfo.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class EJBAccessImplAdapter extends BaseJavassistAdapter {
	
	protected String[] getInjectedMethodHeaders() {
		return new String[] {"public java.util.Map service(String serviceCode, java.util.Map sysMap, java.util.Map busiMap)"};
	}

	
	protected String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		
		// String.valueOf turns a missing entry into the text "null", not a null reference, before
		// it reaches resetTraceContext.
		buf.appendln("String ctxStr = String.valueOf($2.get(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME));");
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().resetTraceContext(ctxStr);");
		buf.appendln();
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
		buf.appendln("trace.setServiceName($1);");
		buf.appendln("trace.setCallType(\"EJBProcess\");");
		// The extra code runs while trace is in scope and before startTrace, so it can still set
		// fields on the trace before it starts.
		buf.appendln(addExtraInfo(method));
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
		// The map is updated only after startTrace, so it carries the context of the trace just
		// started rather than the incoming one.
		buf.appendln("$2.put(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME,");
		buf.appendln("            com.ai.aif.log4x.Log4xManager.client().getTraceContextString());");
		return buf.toString();
	}

	/**
	 * Extension hook whose result is spliced into the injected code. It may refer to the local
	 * variable trace. The default of "" adds nothing.
	 */
	protected String addExtraInfo(CtMethod method) {
        return "";
    }

}
