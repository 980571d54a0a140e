/*
 * Builds Javassist snippets for an HttpClient 3.x executeMethod call, where $2 is the HttpMethod.
 * The before code records the path, the full URI and, for a POST, its parameters as JSON. It then
 * starts the trace and sets the trace context as a request header. The after code stores the
 * method's status code as text and finishes the trace.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.http;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * httpClient 3X 版本采集
 */
public class HttpClientAdapter extends BaseJavassistAdapter {
    public String[] getInjectedMethodHeaders() {
        return new String[]{"public int executeMethod(org.apache.commons.httpclient.HostConfiguration hostconfig, org.apache.commons.httpclient.HttpMethod method,  org.apache.commons.httpclient.HttpState state)"};
    }

    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        buf.appendln("trace.setCallType(\"HTTP\");");
        buf.appendln("trace.setServiceName($2.getURI().getPath());");
        buf.appendln("trace.setUrl($2.getURI().getURI());");
        // Only a PostMethod has its parameters captured, and any other method leaves the request
        // body unset.
        buf.appendln("if($2 instanceof org.apache.commons.httpclient.methods.PostMethod){");
        buf.appendln("   trace.setReqBody(com.ai.aif.log4x.util.JSONUtils.asJsonString(((org.apache.commons.httpclient.methods.PostMethod)$2).getParameters()));");
        buf.appendln("}");

        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");

        buf.appendln("String traceContext = com.ai.aif.log4x.Log4xManager.client().getTraceContextString();");
        // The header value is read after startTrace, so it comes from the trace that was just
        // started.
        buf.appendln("$2.setRequestHeader(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME, traceContext);");

        return buf.toString();
    }

    @Override
    protected String addAfterInvoke(CtMethod method, String retType, String retName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // The status is read from the method object $2, not from the int result that retName
        // names.
        buf.appendln("trace.setRetCode(\"\"+$2.getStatusCode());");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
        return buf.toString();
    }

}
