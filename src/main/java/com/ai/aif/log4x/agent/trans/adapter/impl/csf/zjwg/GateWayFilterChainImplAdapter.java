/*
 * Injects code that runs before the gateway filter chain's doFilter and stores the client's trace
 * context string in the request's system parameters under TRACE_CONTEXT_NAME. The store happens
 * only when localIterator has no further element and setting.disrupterEnable() is true. Those
 * names must resolve in the target method's scope. The exception and after hooks return null.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf.zjwg;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class GateWayFilterChainImplAdapter extends AbsJavassistSwitchAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {

        return new String[]{
                "public void doFilter(com.ai.aif.csf.gateway.http.context.HttpRequest req, com.ai.aif.csf.gateway.http.context.HttpResponse resp)"
        };
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        return null;
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln( "if(!localIterator.hasNext() && setting.disrupterEnable()){") ;
        // $1 is the HttpRequest parameter req.
        buf.appendln( "  $1.getSysParam().put(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME,") ;
        buf.appendln( "                com.ai.aif.log4x.Log4xManager.client().getTraceContextString());") ;
        buf.appendln( "}") ;
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        return null;
    }
}
