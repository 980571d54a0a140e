/* Stand-in for MsgFrame's com.ai.aif.msgframe.MfProducerClient (not served by any registry): routes each message to a producer of its subject and queues it there. */
package com.ai.aif.msgframe;

import com.ai.aif.msgframe.common.ProducerModel;
import com.ai.aif.msgframe.common.injection.ProsInjectionProcessorDefaultImpl;
import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.aif.msgframe.common.model.impl.SubjectModel;
import com.ai.aif.msgframe.producer.strategy.AbstractStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MfProducerClient {

    public static final String HEADER_MESSAGE_ID = "msgId";

    public static final String HEADER_CLUSTER = "cluster";

    public static final String HEADER_BROKER_URL = "brokerUrl";

    private final AbstractStrategy strategy;

    private final Map<String, SubjectModel> subjects = new HashMap<String, SubjectModel>();

    public MfProducerClient(AbstractStrategy strategy, SubjectModel... subjects) {
        this.strategy = strategy;
        for (SubjectModel subject : subjects) {
            this.subjects.put(subject.getName(), subject);
        }
    }

    public void send(String subject, MsgFMessage message) {
        deliver(subject, message, null);
    }

    public void sendOrderMsg(String subject, MsgFMessage message, String orderId) {
        deliver(subject, message, orderId);
    }

    protected void deliver(String subject, MsgFMessage message, String orderId) {
        SubjectModel model = subjects.get(subject);
        if (model == null) {
            throw new IllegalArgumentException("no subject " + subject);
        }
        ProducerModel producer = strategy.routeProducer(model, message, orderId);
        new ProsInjectionProcessorDefaultImpl().process(message);
        message.setHeaderAttribute(HEADER_MESSAGE_ID, UUID.randomUUID().toString());
        message.setHeaderAttribute("topic", subject);
        message.setHeaderAttribute(HEADER_CLUSTER, producer.getCluster());
        message.setHeaderAttribute(HEADER_BROKER_URL, producer.getBrokerUrl());
        producer.getQueue().add(message);
    }
}
