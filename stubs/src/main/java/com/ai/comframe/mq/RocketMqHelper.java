/* Stand-in for ComFrame's com.ai.comframe.mq.RocketMqHelper (not served by any registry): the consumer side hands on a message's body. */
package com.ai.comframe.mq;

import com.ai.aif.msgframe.common.message.MsgFMessage;

public class RocketMqHelper {

    public static Object consumer(MsgFMessage msg) {
        return msg.getBody();
    }
}
