/* Stand-in for MsgFrame's com.ai.aif.msgframe.common.ProducerModel (not served by any registry): one broker of a cluster, with the queue it holds. */
package com.ai.aif.msgframe.common;

import com.ai.aif.msgframe.common.message.MsgFMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ProducerModel {

    private final String cluster;

    private final String brokerUrl;

    private final BlockingQueue<MsgFMessage> queue = new LinkedBlockingQueue<MsgFMessage>();

    public ProducerModel(String cluster, String brokerUrl) {
        this.cluster = cluster;
        this.brokerUrl = brokerUrl;
    }

    public String getCluster() {
        return cluster;
    }

    public String getBrokerUrl() {
        return brokerUrl;
    }

    public BlockingQueue<MsgFMessage> getQueue() {
        return queue;
    }

    @Override
    public String toString() {
        return cluster + "@" + brokerUrl;
    }
}
