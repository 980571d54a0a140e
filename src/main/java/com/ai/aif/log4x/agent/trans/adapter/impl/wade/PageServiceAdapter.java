/*
 * Produces Javassist source that traces a Tapestry page service(view, cycle, res) method through
 * log4x. The snippet inserted before the call derives a service name from the page and listener
 * parameters on the request cycle, records URI and parameters, and starts the trace. The after
 * snippet closes it with success. The catch snippet stores the throwable on the client's current
 * trace and closes it with failure.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.wade;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class PageServiceAdapter extends AbsJavassistSwitchAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {
        // Only one signature is targeted; the snippets use $2 for its IRequestCycle argument.
        return new String[] {
                "public void service(org.apache.tapestry.engine.IEngineServiceView view,\n"
                        + "org.apache.tapestry.IRequestCycle cycle,\n"
                        + "org.apache.tapestry.request.ResponseOutputStream res)"
        };
    }

    @Override
    public String addInExceptionCatch(final CtMethod method, final String exName, final String vName) {
        // Looks the trace up again through the client rather than relying on a local from the
        // before snippet.
        return "com.ai.aif.log4x.Log4xManager.client().getCurrentTrace().setThrowable(" + vName + ");\n"
                + "com.ai.aif.log4x.Log4xManager.client().finishTrace(false);\n";
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        final WrappedStringBuilder buf = new WrappedStringBuilder();

        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");

        buf.appendln("String pageName = $2.getRequestContext().getParameter(\"page\");");
        // This unqualified call binds to getServiceContext on the instrumented class.
        buf.appendln("String[] serviceContext = getServiceContext($2.getRequestContext());");
        // Fallback order is page parameter, then serviceContext[0], then "empty". A null or
        // zero-length context with a blank page therefore yields "empty".
        buf.appendln("pageName = com.ai.aif.log4x.util.Strings.isBlank(pageName) ?");
        buf.appendln("serviceContext != null && serviceContext.length > 0 ?");
        buf.appendln("serviceContext[0] : \"empty\" : pageName;");

        buf.appendln("String uri = $2.getRequestContext().getRequestURI();");
        buf.appendln("String listenerName = $2.getRequestContext().getParameter(\"listener\");");

        buf.appendln("trace.setCallType(\"WEB\");");
        buf.appendln("trace.setUrl(uri);");
        buf.appendln("trace.setPs(true);");
        // Stores the parameter map as JSON as the request body.
        buf.appendln("trace.setReqBody(com.ai.aif.log4x.util.JSONUtils.asJsonString($2.getRequestContext().getRequest().getParameterMap()));");
        // The abbreviated page name (limit 20) is suffixed with ".listener" only when the listener
        // parameter is non-blank.
        buf.appendln("trace.setServiceName(com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName(pageName, 20)");
        buf.appendln("+ (com.ai.aif.log4x.util.Strings.isBlank(listenerName) ? \"\" : \".\" + listenerName));");

        // The trace is started last, after all fields are filled.
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");

        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        // Normal completion; the catch snippet uses false.
        return "com.ai.aif.log4x.Log4xManager.client().finishTrace(true);\n";
    }
}
