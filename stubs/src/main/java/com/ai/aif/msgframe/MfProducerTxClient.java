/* Stand-in for MsgFrame's com.ai.aif.msgframe.MfProducerTxClient (not served by any registry): the transactional client, which sends ordered messages itself. */
package com.ai.aif.msgframe;

import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.aif.msgframe.common.model.impl.SubjectModel;
import com.ai.aif.msgframe.producer.strategy.AbstractStrategy;

public class MfProducerTxClient extends MfProducerClient {

    public MfProducerTxClient(AbstractStrategy strategy, SubjectModel... subjects) {
        super(strategy, subjects);
    }

    @Override
    public void sendOrderMsg(String subject, MsgFMessage message, String orderId) {
        deliver(subject, message, orderId);
    }
}
