/*
 * Instruments the Axis2 HTTP sender's executeMethod so that the current trace context is written
 * as a header on the outgoing request before it is sent. Only the before-invoke hook produces
 * code. The exception and after-invoke hooks return null, so no trace is started or finished here.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.exeframe.axis2;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class AbstractHTTPSenderAdapter extends BaseJavassistAdapter{
    @Override
    public String[] getInjectedMethodHeaders() {
        return new String[] {
                "protected void executeMethod(org.apache.commons.httpclient.HttpClient httpClient, org.apache.axis2.context.MessageContext msgContext, java.net.URL url, org.apache.commons.httpclient.HttpMethod method)"};
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        return null;
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // pass the trace context to the remote side as an HTTP request header
        buf.appendln("if (com.ai.aif.log4x.Log4xManager.isTraceEnabled()) {");
        buf.appendln("    String _traceContext = com.ai.aif.log4x.Log4xManager.client().getTraceContextString();");
        // $4 is Javassist's reference to the fourth parameter, the HttpMethod, so the header is
        // set on the request itself. When tracing is disabled, nothing is added.
        buf.appendln("    $4.addRequestHeader(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME,_traceContext);");
        buf.appendln("}"); 
        return buf.toString();
    }
 
    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        return null;
    }
}
