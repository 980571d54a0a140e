/*
 * Generates the entry snippet for static service(abilityCode, containerRequestContext, request,
 * response), opening an access-type trace for each restful request. The snippet clears the
 * thread's trace state and adopts a trace context from the request header when one is sent. It
 * then starts a trace named after the instrumented class and method and puts the trace id into the
 * log4j MDC. After-invoke and exception handling are inherited from BaseJavassistAdapter.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class RestfulAccessAdapter extends BaseJavassistAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {
        return new String[] {
                "public static String[] service(String abilityCode, javax.ws.rs.container.ContainerRequestContext containerRequestContext,javax.servlet.http.HttpServletRequest request,javax.servlet.http.HttpServletResponse response)"
        };
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // Runs first so trace state left on the thread by earlier work does not carry into this
        // request.
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().clearAllThreadLocal();");
        // $3 is the HttpServletRequest parameter; a missing or blank header leaves the freshly
        // cleared context in place.
        buf.appendln("String traceContext = $3.getHeader(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME);");
        buf.appendln("if(com.ai.aif.log4x.util.Strings.isNotBlank(traceContext)){");
        buf.appendln("    com.ai.aif.log4x.Log4xManager.client().resetTraceContext(traceContext);");
        buf.appendln("}");
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        buf.appendln("if (!trace.getTraceContext().isActive()) trace.setPs(true);");

        buf.appendln("trace.setProbeType(com.ai.aif.log4x.util.TraceConstants.PROBE_TYPE_ACCESS);");
        buf.appendln("trace.setCallType(\"OSPRestful\");");
        buf.appendln("trace.setProtocol(\"HTTP\");");
        // The class and method names are embedded as literals when the snippet is generated, and
        // the class name is abbreviated to 20 at run time. For class com.x.Api and method service,
        // the result is getAbbreviatedName("com.x.Api", 20) + ".service".
        buf.appendln("trace.setServiceName(com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName(\"" + method.getDeclaringClass().getName() + "\", 20) + \"." + method.getName() + "\");");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
        // Lets log4j output on this thread show the trace id under TID.
        buf.appendln("org.apache.log4j.MDC.put(\"TID\", trace.getTraceId());");
        return buf.toString();
    }

}
