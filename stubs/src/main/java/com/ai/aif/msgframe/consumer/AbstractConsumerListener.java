/* Stand-in for MsgFrame's com.ai.aif.msgframe.consumer.AbstractConsumerListener (not served by any registry): drains a queue into onMessage. */
package com.ai.aif.msgframe.consumer;

import com.ai.aif.msgframe.common.message.MsgFMessage;

import java.util.Queue;

public abstract class AbstractConsumerListener {

    public abstract void onMessage(MsgFMessage msg);

    public void consume(Queue<MsgFMessage> queue) {
        MsgFMessage msg;
        while ((msg = queue.poll()) != null) {
            pushMessage(msg);
        }
    }

    protected void pushMessage(MsgFMessage msg) {
        onMessage(msg);
    }
}
