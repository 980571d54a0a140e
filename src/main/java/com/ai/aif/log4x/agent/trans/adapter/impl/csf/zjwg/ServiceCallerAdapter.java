/*
 * Injects code at the start of the static call method that reads a trace context string from the
 * request's system parameters and, when it is present, resets the client's trace context to it.
 * This is the reading side of the key that GateWayFilterChainImplAdapter writes. The exception and
 * after hooks return null.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf.zjwg;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class ServiceCallerAdapter extends AbsJavassistSwitchAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {

        return new String[]{
                "public static void call(com.ai.aif.csf.gateway.http.context.HttpRequest request, com.ai.aif.csf.gateway.http.context.HttpResponse response)"
        };
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        return null;
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // A null sysParam map skips everything. A null value, or one that is blank after
        // String.valueOf, leaves the current context as it was.
        buf.appendln( "if($1.getSysParam() != null){");
        buf.appendln( "  Object ctxStr = $1.getSysParam().get(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME);");
        buf.appendln( "  if(ctxStr != null && com.ai.aif.log4x.util.Strings.isNotBlank(String.valueOf(ctxStr))){") ;
        buf.appendln( "      com.ai.aif.log4x.Log4xManager.client().resetTraceContext(String.valueOf(ctxStr));");
        buf.appendln( "  }");
        buf.appendln( "}");
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        return null;
    }
}
