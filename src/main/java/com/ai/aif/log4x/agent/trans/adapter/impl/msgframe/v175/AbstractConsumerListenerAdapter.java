/*
 * Injects code into the consumer's pushMessage method so the trace context carried in the incoming
 * message's header map becomes the current trace context before the method body runs. Only the
 * before-invoke hook returns a snippet. The exception and after-invoke hooks return null and
 * contribute no code. Javassist's $1 refers to the msg parameter.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.msgframe.v175;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class AbstractConsumerListenerAdapter extends AbsJavassistSwitchAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {

        return new String[] {
            "protected void pushMessage(com.ai.aif.msgframe.common.message.MsgFMessage msg)"
        };
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {

        return null;
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {

        WrappedStringBuilder buf = new WrappedStringBuilder();

        buf.appendln("String traceContext = $1.getHeaderMap().get(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME);");
        // The null check leaves the thread's current context unchanged when a message arrives
        // without the trace header.
        buf.appendln("if(traceContext != null)");
        buf.appendln("  com.ai.aif.log4x.Log4xManager.client().resetTraceContext(traceContext);");

        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {

        return null;
    }

}
