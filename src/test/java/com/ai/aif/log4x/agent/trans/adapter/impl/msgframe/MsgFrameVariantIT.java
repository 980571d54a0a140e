/*
 * Checks the producer variant that records message id, topic, cluster and broker on its send
 * trace. In this variant the context travels in a header attribute and not in the header map. Both
 * messages are sent first; then, on another thread, each queued message passes through
 * ConsInjectionProcessorDefaultImpl before the shared Listener traces it. Each consumer trace must
 * have its send trace as parent.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.msgframe;

import com.ai.aif.msgframe.MfProducerClient;
import com.ai.aif.msgframe.MfProducerTxClient;
import com.ai.aif.msgframe.common.ProducerModel;
import com.ai.aif.msgframe.common.injection.ConsInjectionProcessorDefaultImpl;
import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.aif.msgframe.common.model.impl.SubjectModel;
import org.junit.Test;

import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The v180 producer adds message id, topic, cluster and broker; v200 sends ordered messages; the
 * context rides in the header attribute, which the v180 consumer processor resumes.
 */
public class MsgFrameVariantIT {

	@Test
	public void producerContextReachesTheConsumerProcessor() throws Exception {
		ProducerModel producer = new ProducerModel("c1", "127.0.0.1:9876");
		SubjectModel subject = new SubjectModel("ORDER", producer);
		MsgFMessage plain = new MsgFMessage("m1");
		List<String> traces = capture(() -> {
			new MfProducerClient(MsgFrameIT.LAST, subject).send("ORDER", plain);
			new MfProducerTxClient(MsgFrameIT.LAST, subject).sendOrderMsg("ORDER", new MsgFMessage("m2"), "o1");
			MsgFrameIT.runOn(() -> {
				// Iterates the queue without polling it. Each message goes through process first,
				// which hands the Listener the message with its context resumed.
				for (MsgFMessage msg : producer.getQueue()) {
					new MsgFrameIT.Listener().onMessage((MsgFMessage) new ConsInjectionProcessorDefaultImpl().process(msg));
				}
			});
		});
		String send = find(traces, "MsgFrame_send\"");
		assertEquals(plain.getHeaderAttribute("msgId"), field(send, "msgId"));
		assertTrue(send.contains("\"topic\":\"ORDER\",\"cluster\":\"c1\",\"broker\":\"127.0.0.1:9876\""));
		// An empty header map shows the context was carried only in the header attribute.
		assertTrue(plain.getHeaderMap().isEmpty());
		assertEquals(field(send, "id"), field(find(traces, "consume-m1"), "parentId"));
		assertEquals(field(find(traces, "MsgFrame_sendOrderMsg"), "id"), field(find(traces, "consume-m2"), "parentId"));
	}
}
