/* Stand-in for the AppFrame flying server's FlyingServerHandler (not served by any registry): queues a worker per received call. */
package com.asiainfo.appframe.ext.flyingserver.server;

import com.asiainfo.appframe.ext.flyingserver.codec.FlyingTransferObject;
import com.asiainfo.appframe.ext.flyingserver.org.jboss.netty.channel.ChannelHandlerContext;
import com.asiainfo.appframe.ext.flyingserver.org.jboss.netty.channel.MessageEvent;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public class FlyingServerHandler {

    private final Object service;

    private final Executor queue;

    public FlyingServerHandler(Object service, Executor queue) {
        this.service = service;
        this.queue = queue;
    }

    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        FlyingTransferObject obj = (FlyingTransferObject) e.getMessage();
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(obj.getMethodName())) {
                queue.execute(new QueueWorker(service, m, obj.getArgs()));
                return;
            }
        }
        throw new IllegalArgumentException("no method " + obj.getMethodName());
    }

    static class QueueWorker implements Runnable {

        private final Object service;

        private final Method method;

        private Object[] args;

        QueueWorker(Object service, Method method, Object[] args) {
            this.service = service;
            this.method = method;
            this.args = args;
        }

        public void run() {
            try {
                method.invoke(service, args);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
