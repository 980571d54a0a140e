/*
 * Injects code at the start of a CSF server filter's doFilter that resets the log4x trace context
 * from the request's system params. It starts no trace and supplies no catch or after-invoke code.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * 注入的方法：doFilter()
 */
public class SystemParamsHandleFilterAdapter extends AbsJavassistSwitchAdapter {
    @Override
    public String[] getInjectedMethodHeaders() {
        return new String[]{
                "public void doFilter(com.ai.aif.csf.api.server.request.executor.UniformContext requestContext, com.ai.aif.csf.api.server.request.filterchain.IFilterChain chain)",
        };
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        return null;
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // $1 is requestContext. String.valueOf makes a missing context entry arrive as the text
        // "null" rather than as null.
        buf.appendln("String ctxStr = String.valueOf($1.getSystemParams().get(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME));");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().resetTraceContext(ctxStr);");
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        return null;
    }
}
