/* Stand-in for MsgFrame's com.ai.aif.msgframe.common.injection.ConsInjectionProcessorDefaultImpl (not served by any registry): the consumer's hook on each message received. */
package com.ai.aif.msgframe.common.injection;

import com.ai.aif.msgframe.common.message.MsgFMessage;

public class ConsInjectionProcessorDefaultImpl {

    public Object process(MsgFMessage msg) {
        return msg;
    }
}
