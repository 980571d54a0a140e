/* Stand-in for MsgFrame's com.ai.aif.msgframe.common.injection.ProsInjectionProcessorDefaultImpl (not served by any registry): the producer's hook on each message sent. */
package com.ai.aif.msgframe.common.injection;

import com.ai.aif.msgframe.common.message.MsgFMessage;

public class ProsInjectionProcessorDefaultImpl {

    public Object process(MsgFMessage msg) {
        return msg;
    }
}
