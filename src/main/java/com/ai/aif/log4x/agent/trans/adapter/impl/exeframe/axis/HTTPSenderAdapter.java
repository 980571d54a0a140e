/*
 * Injects code before Axis HTTPSender.getSocket that appends a trace header line to the outgoing
 * request's extra headers, but only while tracing is enabled. The header name is
 * TRACE_CONTEXT_NAME and its value is the client's trace context string. The exception and after
 * hooks return null.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.exeframe.axis;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class HTTPSenderAdapter extends AbsJavassistSwitchAdapter {

	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[] {
				"protected void getSocket(org.apache.axis.transport.http.SocketHolder sockHolder, org.apache.axis.MessageContext msgContext, java.lang.String protocol, java.lang.String host, int port, int timeout, java.lang.StringBuffer otherHeaders, org.apache.axis.components.net.BooleanHolder useFullURL)"
		};
	}

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		return null;
	}

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();

        buf.appendln( "if (com.ai.aif.log4x.Log4xManager.isTraceEnabled()) {" ) ;
        buf.appendln( "    String _traceContext = com.ai.aif.log4x.Log4xManager.client().getTraceContextString();") ;
        // $7 is the otherHeaders StringBuffer. The entry is written as name, colon, space, value
        // and CRLF, so a context string abc becomes the header name, then ": abc", then \r\n.
        buf.appendln( "    $7.append(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME).append(\": \").append(_traceContext).append(\"\\r\\n\");") ;
        buf.appendln( "}") ;

        return buf.toString();
    }

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		return null;
	}
}
