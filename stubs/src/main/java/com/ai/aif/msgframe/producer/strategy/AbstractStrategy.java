/* Stand-in for MsgFrame's com.ai.aif.msgframe.producer.strategy.AbstractStrategy (not served by any registry): picks the producer a message goes to. */
package com.ai.aif.msgframe.producer.strategy;

import com.ai.aif.msgframe.common.ProducerModel;
import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.aif.msgframe.common.model.impl.SubjectModel;

import java.util.List;

public abstract class AbstractStrategy {

    public final ProducerModel routeProducer(SubjectModel subjectModel, MsgFMessage message, Object objExt) {
        List<ProducerModel> producers = subjectModel.getProducers();
        return producers.get(Math.floorMod(select(message, objExt), producers.size()));
    }

    protected abstract int select(MsgFMessage message, Object objExt);
}
