/*
 * Wraps a producer send method. Before the call it opens and pushes an MQ child trace named
 * "MsgFrame_" plus the method name, using the first argument as the subject; it then stores the
 * thread's serialized trace context in the message passed as the second argument. After the call
 * the trace finishes as successful; on an exception the exception is recorded and the trace
 * finishes as failed.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.msgframe.v175;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * MsgFrame v175 生产者的发送采集：MQ trace 带上 subject，上下文写入消息的 header map（v175 的 AbstractConsumerListener、OrderMessageTask 从这里读取）
 */
public abstract class AbstractMfProducerClientAdapter extends AbsJavassistSwitchAdapter {

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // This relies on the local variable trace declared by addBeforeInvoke; wrap places that
        // code before the try, so the variable is in scope here.
        buf.appendln("trace.setThrowable(" + vName + ");");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
        return buf.toString();
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        buf.appendln("trace.setServiceName(\"MsgFrame_" + method.getName() + "\");");
        buf.appendln("trace.setCallType(\"MQ\");");
        buf.appendln("trace.addData(\"subject\", $1);");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
        // The context is read after startTrace, so what the message carries identifies the new MQ
        // trace as the parent for the consumer.
        buf.appendln("String traceContext = com.ai.aif.log4x.Log4xManager.client().getTraceContext();");
        buf.appendln(contextSetting());
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        return "com.ai.aif.log4x.Log4xManager.client().finishTrace(true);";
    }

    /** 把 traceContext 写入消息 $2 的代码 */
    protected String contextSetting() {
        return "$2.getHeaderMap().put(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME, traceContext);";
    }
}
