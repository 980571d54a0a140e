/*
 * Traces each doService request of a REST router. Before the call, the injected code clears the
 * thread-local state, builds a trace from the full request URL and starts it. After the call, it
 * names the service from the URI plus the "service" and "method" request parameters, then appends
 * the parent's after code.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.misc.jx;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class AppRestfullRouterAdapter extends BaseJavassistAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {
        return new String[]{"void doService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)"
        };
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // Clearing first means the trace built below does not pick up values left on this thread
        // by an earlier request.
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().clearAllThreadLocal();");
        buf.appendln("javax.servlet.http.HttpServletRequest _req = $1;");
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        buf.appendln("trace.setCallType(\"HttpServlet\");");
        buf.appendln("trace.setPs(true);");
        buf.appendln("trace.setUrl(_req.getRequestURL().toString() + (_req.getQueryString() == null ? \"\" : \"?\" + _req.getQueryString()));");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln("String serviceName = _req.getRequestURI();");
        buf.appendln("boolean includeClazz = false;");
        buf.appendln("java.util.Map paramMap = _req.getParameterMap();");
        buf.appendln("String clazz = getMapVal(paramMap, \"service\");");
        buf.appendln("if (clazz != null && clazz.length() > 0) {");
        buf.appendln("    includeClazz = true;");
        // The class name is shortened with a limit of 20 by getAbbreviatedName before it is
        // appended after "?".
        buf.appendln("    serviceName = serviceName + \"?\" + com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName(clazz, 20);");
        buf.appendln("}");
        buf.appendln("String action = getMapVal(paramMap, \"method\");");
        buf.appendln("if (action != null && action.length() > 0) {");
        // A separator is chosen by whether a class was appended. For example, "/r" with service
        // and method "q" gives "/r?<abbrev>.q", while a method alone gives "/r?q".
        buf.appendln("    serviceName = serviceName + (includeClazz ? \".\" : \"?\") + action;");
        buf.appendln("}");
        buf.appendln("trace.setServiceName(serviceName);");
        // The service name is set before the parent's after code is added, so it is in place when
        // that code runs.
        buf.appendln(super.addAfterInvoke(method, retType, retName));
        return buf.toString();
    }
}
