/*
 * Performs the same send instrumentation as the v175 adapter, replacing only the statement that
 * stores the context in the message $2.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.msgframe.v200;

/**
 * MsgFrame v200 生产者的发送采集：同 v175，但上下文写入消息的 header attribute（v180 消费者处理器从这里读取）
 */
public abstract class AbstractMfProducerClientAdapter
        extends com.ai.aif.log4x.agent.trans.adapter.impl.msgframe.v175.AbstractMfProducerClientAdapter {

    @Override
    protected String contextSetting() {
        return "$2.setHeaderAttribute(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME, traceContext);";
    }
}
