/*
 * Sends MsgFrame messages through a plain producer and a transactional producer, then consumes
 * each one on a separate thread. It checks that the sender's trace context reaches each consumer's
 * trace. The producer writes the context into the message header map as traceId:spanId. The test
 * reads that value back, finds the send trace by its span id, and matches each consumer's parentId
 * to the id of its send trace. A send to an unknown subject must still leave an MQ trace marked
 * unsuccessful that carries the error text.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.msgframe;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.msgframe.MfProducerClient;
import com.ai.aif.msgframe.MfProducerTxClient;
import com.ai.aif.msgframe.common.ProducerModel;
import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.aif.msgframe.common.model.impl.SubjectModel;
import com.ai.aif.msgframe.consumer.AbstractConsumerListener;
import com.ai.aif.msgframe.consumer.OrderMessageTask;
import com.ai.aif.msgframe.producer.strategy.AbstractStrategy;
import org.junit.Test;

import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * No ConsumerModel on the classpath, so v175: MQ traces with subject and route, the context in the header map,
 * resumed by pushMessage and OrderMessageTask on other threads.
 */
public class MsgFrameIT {

	/**
	 * Strategy whose select returns -1 for every message. MsgFrameVariantIT reuses this same
	 * instance.
	 */
	static final AbstractStrategy LAST = new AbstractStrategy() {
		protected int select(MsgFMessage message, Object objExt) {
			return -1;
		}
	};

	/**
	 * Starts and finishes a trace named consume- plus the message body, so each consumer trace can
	 * be found as consume-m1 or consume-m2. Its trace is taken on the consuming thread, so any
	 * parentId it carries must come from the context resumed there.
	 */
	static class Listener extends AbstractConsumerListener {
		public void onMessage(MsgFMessage msg) {
			Trace t = Log4xManager.client().getTrace();
			t.setServiceName("consume-" + msg.getBody());
			Log4xManager.client().startTrace(t);
			Log4xManager.client().finishTrace(true);
		}
	}

	/**
	 * Runs r on a new thread and waits for it to end. The consumer therefore never runs on the
	 * sending thread, and it has finished before capture returns.
	 */
	static void runOn(Runnable r) throws InterruptedException {
		Thread t = new Thread(r);
		t.start();
		t.join();
	}

	@Test
	public void producerContextReachesTheConsumers() throws Exception {
		ProducerModel producer = new ProducerModel("c1", "127.0.0.1:9876");
		SubjectModel subject = new SubjectModel("ORDER", new ProducerModel("c0", "127.0.0.1:9875"), producer);
		MsgFMessage plain = new MsgFMessage("m1");
		List<String> traces = capture(() -> {
			new MfProducerClient(LAST, subject).send("ORDER", plain);
			runOn(() -> new Listener().consume(producer.getQueue()));
			new MfProducerTxClient(LAST, subject).sendOrderMsg("ORDER", new MsgFMessage("m2"), "o1");
			runOn(new OrderMessageTask(producer.getQueue().poll(), new Listener()));
			try {
				// SubjectModel knows no subject NONE. The IllegalArgumentException is swallowed
				// because only the failed trace it leaves is checked.
				new MfProducerClient(LAST, subject).send("NONE", new MsgFMessage("m3"));
			} catch (IllegalArgumentException expected) {
			}
		});
		// The header map must hold the same value as the header attribute. split(":")[1] takes the
		// span part: t1:s9 gives s9, the id of the send trace.
		String ctx = plain.getHeaderMap().get("TRACE_CONTEXT");
		assertEquals(ctx, plain.getHeaderAttribute("TRACE_CONTEXT"));
		String send = find(traces, "\"id\":\"" + ctx.split(":")[1] + "\"");
		assertTrue(send.contains("\"MsgFrame_send\",\"callType\":\"MQ\""));
		assertTrue(send.contains("\"subject\":\"ORDER\",\"msgRoute\":\"c1@127.0.0.1:9876\""));
		// m1's consumer trace must have the send trace as its parent, and the m2 consumer, resumed
		// through OrderMessageTask, must have the sendOrderMsg trace as its parent.
		assertEquals(field(send, "id"), field(find(traces, "consume-m1"), "parentId"));
		assertEquals(field(find(traces, "MsgFrame_sendOrderMsg"), "id"), field(find(traces, "consume-m2"), "parentId"));
		String failed = find(traces, "\"subject\":\"NONE\"");
		assertTrue(failed.contains("no subject NONE") && failed.contains("\"success\":false"));
	}
}
