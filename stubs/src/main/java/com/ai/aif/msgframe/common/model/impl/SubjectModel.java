/* Stand-in for MsgFrame's com.ai.aif.msgframe.common.model.impl.SubjectModel (not served by any registry): a subject and the producers that serve it. */
package com.ai.aif.msgframe.common.model.impl;

import com.ai.aif.msgframe.common.ProducerModel;

import java.util.Arrays;
import java.util.List;

public class SubjectModel {

    private final String name;

    private final List<ProducerModel> producers;

    public SubjectModel(String name, ProducerModel... producers) {
        this.name = name;
        this.producers = Arrays.asList(producers);
    }

    public String getName() {
        return name;
    }

    public List<ProducerModel> getProducers() {
        return producers;
    }
}
