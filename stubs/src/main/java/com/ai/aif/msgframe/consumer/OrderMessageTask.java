/* Stand-in for MsgFrame's com.ai.aif.msgframe.consumer.OrderMessageTask (not served by any registry): hands one ordered message to its listener. */
package com.ai.aif.msgframe.consumer;

import com.ai.aif.msgframe.common.message.MsgFMessage;

public class OrderMessageTask implements Runnable {

    private final MsgFMessage msgfMessage;

    private final AbstractConsumerListener listener;

    public OrderMessageTask(MsgFMessage msgfMessage, AbstractConsumerListener listener) {
        this.msgfMessage = msgfMessage;
        this.listener = listener;
    }

    public void run() {
        listener.onMessage(msgfMessage);
    }
}
