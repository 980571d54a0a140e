/*
 * Emits Javassist source that traces an HTTP servlet doService(request, response) call. Before the
 * call, it resets log4x thread-local state and builds a service name from the servlet path and
 * request parameters. It then chooses a serial number from the parameters listed in the
 * snParamKeyList class attribute, adds the visit's staff id and full request URL, and starts the
 * trace. After the call it finishes the trace as a success; in the catch block it records the
 * throwable and finishes as a failure.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.wade;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class PageServletAdapter extends AbsJavassistSwitchAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {
        // $1 in the snippets refers to this signature's HttpServletRequest parameter.
        return new String[]{
                "protected void doService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)"
        };
    }

    public String addInExceptionCatch(final CtMethod method, final String exName, final String vName) {
        final WrappedStringBuilder buf = new WrappedStringBuilder();
        // Depends on the trace local declared by the before snippet.
        buf.appendln("trace.setThrowable(" + vName + ");");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
        return buf.toString();
    }

    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // Reset first so state from an earlier request on this thread cannot bleed into the new
        // trace.
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().clearAllThreadLocal();");
        buf.appendln("javax.servlet.http.HttpServletRequest _req = $1;");
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");

        buf.appendln("trace.setCallType(\"PageServlet\");");
        buf.appendln("trace.setPs(true);");
        // The base name is the servlet path, not the context path.
        buf.appendln("String serviceName = _req.getServletPath();");
        buf.appendln("String service = _req.getParameter(\"service\");");
        buf.appendln("String queryClazz = _req.getParameter(\"clazz\");");
        // With servlet path "/page", service="ajax" and page="Foo" give "/page?ajax_Foo", and
        // service="page/order.Edit" gives "/page?order.Edit". Other non-blank services add no
        // suffix. Any non-blank listener then appends ".listener".
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isNotBlank(service)) {");
        buf.appendln("    if (service.equals(\"ajax\")) {");
        buf.appendln("        String page = _req.getParameter(\"page\");");
        buf.appendln("        serviceName = serviceName + \"?ajax_\" + page;");
        buf.appendln("    } else if (service.startsWith(\"page/\")) {");
        buf.appendln("        serviceName = serviceName + \"?\" + service.substring(5);");
        buf.appendln("    }");
        buf.appendln("    String listener = _req.getParameter(\"listener\");");
        buf.appendln("    if (com.ai.aif.log4x.util.Strings.isNotBlank(listener)) {");
        buf.appendln("        serviceName = serviceName + \".\" + listener;");
        buf.appendln("    }");
        //queryMethod追踪
        buf.appendln("} else if (com.ai.aif.log4x.util.Strings.isNotBlank(queryClazz)) {");
        // Used only when service is blank: "?" plus clazz abbreviated to limit 20, then ".method"
        // when present.
        buf.appendln("    serviceName = serviceName + \"?\" + com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName(queryClazz, 20);");
        buf.appendln("    String queryMethod = _req.getParameter(\"method\");");
        buf.appendln("    if (com.ai.aif.log4x.util.Strings.isNotBlank(queryMethod)) {");
        buf.appendln("        serviceName = serviceName + \".\" + queryMethod;");
        buf.appendln("    }");
        buf.appendln("} else {");
        // No service or clazz means NO_SAMPLE, though the trace is still started.
        buf.appendln("    trace.setSampleFlag(com.ai.aif.log4x.util.TraceConstants.Sample.NO_SAMPLE);");
        buf.appendln("}");
        buf.appendln("trace.setServiceName(serviceName);");

        //通过请求参数生成sn，参数名从类属性snParamKeyList读取
        String[] paramKeys= {};
        // Keys are comma-separated with no trimming, and each is written verbatim into a string
        // literal of the generated code.
        String paramKeyList=getClassAttrStr("snParamKeyList",null);
        if (paramKeyList!=null && paramKeyList.length() > 0) {
            paramKeys=paramKeyList.split(",");
        }

        buf.appendln("String sn = null;");
        // Emits one guarded lookup per key in order, so the first non-blank parameter value
        // becomes sn. With no keys configured, sn remains null.
        if (paramKeys.length>0) {
            for (int i=1;i<=paramKeys.length;i++) {
                buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(sn)) sn = _req.getParameter(\""+paramKeys[i-1]+"\");");
            }
        }

        // The text "null", ignoring case, is normalized to empty; a genuine null is left as is.
        buf.appendln("trace.setSerialNo(\"null\".equalsIgnoreCase(sn) ? \"\" : sn);");

        // STAFF_ID from the current visit becomes the op code, or empty if missing; nothing is set
        // when there is no visit.
        buf.appendln("com.ailk.common.data.IVisit visit = com.ailk.web.view.VisitManager.getVisit();");
        buf.appendln("if (visit != null) {");
        buf.appendln("    trace.setOpCode(visit.get(\"STAFF_ID\") != null ? visit.get(\"STAFF_ID\") : \"\");");
        buf.appendln("}");

        // The URL is set last: the request URL, followed by "?" and the query string when one
        // exists.
        buf.appendln("trace.setUrl(_req.getRequestURL().toString() + (_req.getQueryString() == null ? \"\" : \"?\" + _req.getQueryString()));");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");

        return buf.toString();
    }

    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // Finishes the trace as a success.
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
        return buf.toString();
    }
}
