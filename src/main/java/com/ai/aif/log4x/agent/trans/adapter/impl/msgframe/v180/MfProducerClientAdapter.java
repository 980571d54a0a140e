/*
 * Instruments five producer send methods so that each call is recorded as an MQ trace and passes
 * its trace context to the consumer through a message header. The before snippet builds and starts
 * a trace named MsgFrame_send, tagged with the subject, and then writes the context into the
 * outgoing message. The after snippet adds the message id, topic, cluster and broker, then
 * finishes the trace as successful. The catch snippet attaches the exception and finishes the
 * trace as failed. Both the catch and after snippets refer to the trace variable declared in the
 * before snippet.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.msgframe.v180;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class MfProducerClientAdapter extends AbsJavassistSwitchAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {

        return new String[] {
            "void send(String subject, com.ai.aif.msgframe.common.message.MsgFMessage message)",
            "java.io.Serializable syncSend(String subject, com.ai.aif.msgframe.common.message.MsgFMessage message)",
            "void sendOrderMsg(String subject, com.ai.aif.msgframe.common.message.MsgFMessage message, String orderId)",
            "void sendOneway(String subject, com.ai.aif.msgframe.common.message.MsgFMessage message)",
            "void asyncSend(String subject, com.ai.aif.msgframe.common.message.MsgFMessage message, com.ai.aif.msgframe.common.CompletionListener completionListener)"
        };
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {

        WrappedStringBuilder buf = new WrappedStringBuilder();

        // vName is the name of the caught-exception variable in the woven handler; it is spliced
        // into the source text as is.
        buf.appendln("trace.setThrowable(" + vName + ");");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");

        return buf.toString();
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {

        WrappedStringBuilder buf = new WrappedStringBuilder();

        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        buf.appendln("trace.setServiceName(\"MsgFrame_send\");");
        buf.appendln("trace.setCallType(\"MQ\");");
        buf.appendln("trace.addData(\"subject\", $1);");

        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");

        // The context is read only after startTrace, so the header carries the trace that was just
        // started. In every listed signature, $2 is the message argument.
        buf.appendln("String traceContext = com.ai.aif.log4x.Log4xManager.client().getTraceContext();");

        buf.appendln("$2.setHeaderAttribute(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME, traceContext);");

        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {

        WrappedStringBuilder buf = new WrappedStringBuilder();
        // The null guard covers only the header reads; finishTrace(true) runs whether or not the
        // message is null.
        buf.appendln("if ($2 != null) {");
        buf.appendln("    trace.addData(\"msgId\", $2.getHeaderAttribute(HEADER_MESSAGE_ID));");
        buf.appendln("    trace.addData(\"topic\", $2.getHeaderAttribute(\"topic\"));");
        buf.appendln("    trace.addData(\"cluster\", $2.getHeaderAttribute(HEADER_CLUSTER));");
        buf.appendln("    trace.addData(\"broker\", $2.getHeaderAttribute(HEADER_BROKER_URL));");
        buf.appendln("}");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");

        return buf.toString();
    }

}
