/*
 * Creates workflows through the engine and checks the traces and variables this leaves. Each
 * created workflow gives a Workflow trace and stores its traceId:id context under TRACE_CONTEXT in
 * the variable map passed in. The scheduled workflow's context is then carried in a message header
 * to a consumer thread. There, RocketMqHelper.consumer restores the context so the next trace is
 * its child.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.comframe;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.msgframe.common.message.MsgFMessage;
import com.ai.comframe.mq.RocketMqHelper;
import com.ai.comframe.vm.service.impl.WorkflowEngineSVImpl;
import com.ai.comframe.vm.template.WorkflowTemplate;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * A created workflow gives a Workflow trace with its task type and puts the context into the workflow variables;
 * RocketMqHelper.consumer resumes a context carried in a message header.
 */
public class ComFrameIT {

	@Test
	public void workflowContextReachesTheMqConsumer() throws Exception {
		WorkflowEngineSVImpl engine = new WorkflowEngineSVImpl();
		WorkflowTemplate template = new WorkflowTemplate("OrderFlow", "USER_TASK");
		// The variable maps are kept so each workflow's stored TRACE_CONTEXT can be read after
		// capture.
		Map now = new HashMap();
		Map later = new HashMap();
		List<String> traces = capture(() -> {
			engine.createWorkflow("Q1", template, "staff1", "ORD", "1001", now);
			engine.createWorkflowInTime("Q1", template, "sched1", "staff1", "ORD", "1002", later, null);
			try {
				// getCode throws, so creation fails. Its trace ends with success false and carries
				// the exception message.
				engine.createWorkflow("Q1", new WorkflowTemplate("Broken", "USER_TASK") {
					@Override
					public String getCode() {
						throw new IllegalStateException("no template Broken");
					}
				}, "staff1", "ORD", "1003", new HashMap());
				fail();
			} catch (IllegalStateException expected) {
			}
			MsgFMessage msg = new MsgFMessage("1002");
			msg.setHeaderAttribute("TRACE_CONTEXT", (String) later.get("TRACE_CONTEXT"));
			// Running the consumer in another thread shows that the parent link comes from the
			// message header.
			Thread consumer = new Thread(() -> {
				RocketMqHelper.consumer(msg);
				Trace t = Log4xManager.client().getTrace();
				t.setServiceName("task-1002");
				Log4xManager.client().startTrace(t);
				Log4xManager.client().finishTrace(true);
			});
			consumer.start();
			consumer.join();
		});
		// The id half of the stored context string selects the first workflow's trace.
		String created = find(traces, "\"id\":\"" + ((String) now.get("TRACE_CONTEXT")).split(":")[1] + "\"");
		assertEquals("Workflow", field(created, "callType"));
		assertEquals("USER_TASK", field(created, "taskType"));
		String scheduled = find(traces, "\"scheduleServerName\":\"sched1\"");
		// The scheduled trace's traceId and id joined by a colon equal what was stored in its
		// variables.
		assertEquals(field(scheduled, "traceId") + ":" + field(scheduled, "id"), later.get("TRACE_CONTEXT"));
		assertEquals(field(scheduled, "id"), field(find(traces, "task-1002"), "parentId"));
		assertEquals("false", field(find(traces, "no template Broken"), "success"));
	}
}
