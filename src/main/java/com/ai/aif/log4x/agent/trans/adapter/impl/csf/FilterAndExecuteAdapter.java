/*
 * Injects code at the start of a CSF worker's filterAndExecute. It optionally resumes the trace
 * context from the request's system params and then starts a log4x trace of type "CSFWorker". The
 * service name line comes from the base adapter's serviceNameSetting.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class FilterAndExecuteAdapter extends BaseJavassistAdapter {
    protected String[] getInjectedMethodHeaders() {
        return new String[]{
                "java.util.Map filterAndExecute(com.ai.aif.csf.api.server.request.executor.UniformContext requestContext, boolean resetContext)"
        };
    }

    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // $2 is resetContext. Only when it is true is the context reloaded from $1's system
        // params; otherwise the thread's existing context is kept.
        buf.appendln("if($2){");
        buf.appendln("  String ctxStr = String.valueOf($1.getSystemParams().get(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME));");
        buf.appendln("  com.ai.aif.log4x.Log4xManager.client().resetTraceContext(ctxStr);");
        buf.appendln("}");
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        // serviceNameSetting is given the local variable name "trace" and returns the code that
        // sets its service name for this method.
        buf.appendln(serviceNameSetting("trace", method));
        buf.appendln("trace.setCallType(\"CSFWorker\");");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
        return buf.toString();
    }
}
