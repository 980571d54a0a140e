/*
 * Builds Javassist source snippets that are injected at the start of three methods of a CSF client
 * collection class, tying its collect lifecycle to a log4x trace. startCollect gets a trace, names
 * it after the service code, marks it as a CSF call and starts it. setUniformLog writes the
 * current trace context string into the system map, so the context travels with the request.
 * finishCollect copies the result code and message onto the current trace and finishes it, so it
 * expects startCollect to have started a trace earlier.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * AbsClientCollectionExtend适配器<br>
 * 注入的方法：startCollect、setUniformLog、finishCollect
 */
@Deprecated
public class AbsClientCollectionExtendAdapter extends AbsJavassistSwitchAdapter {
    @Override
    public String[] getInjectedMethodHeaders() {
        // The snippets below are chosen by method name alone, so these headers must name the same
        // three methods for the class to get any trace code.
        return new String[]{
                "public void startCollect(String serviceCode, java.util.Map sysMap)",
                "public void setUniformLog(java.util.Map sysMap)",
                "public void finishCollect(boolean isSuccess, java.util.Map rtn)"
        };
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        return null;
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // For any method name other than the three handled here, the builder stays empty and an
        // empty string is returned.
        if (method.getName().equals("setUniformLog")) {
            buf.appendln("$1.put(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME, com.ai.aif.log4x.Log4xManager.client().getTraceContextString());");
        } else if (method.getName().equals("startCollect")) {
            buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
            buf.appendln("trace.setServiceName($1);");
            buf.appendln("trace.setCallType(\"CSF\");");
            buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
        } else if (method.getName().equals("finishCollect")) {
            // getRtnMsg is called unqualified, so it resolves against the instrumented class; $1
            // is isSuccess and $2 is the rtn map.
            buf.appendln("com.ai.aif.csf.common.log.AbsClientCollectionExtend.RtnMsg msg = getRtnMsg($1, $2);");
            buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
            buf.appendln("trace.setRetCode(msg.resultCode);");
            buf.appendln("trace.setRetMsg(msg.resultMsg);");
            // The success flag passed to finishCollect is handed straight to finishTrace.
            buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace($1);");
        }
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        return null;
    }
}
