/*
 * Checks that a CSF EJB call whose system parameters hold a client's trace context produces traces
 * linked back to that client. The client trace is started, its context is copied into sys under
 * TRACE_CONTEXT, and the trace is finished before service runs. The test then expects an
 * EJBProcess trace whose parentId is the client trace's id, and a CSFWorker trace whose parentId
 * is the EJB trace's id and whose traceId is the client's.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf;

import com.ai.aif.csf.server.ejb.EJBAccessImpl;
import com.ai.aif.csf.server.request.executor.RequestExecutor;
import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;

/**
 * A request whose system parameters carry a client's context continues it: the EJB trace is the client's child,
 * and the worker thread's trace the EJB trace's child.
 */
public class CsfServerIT {

	@Test
	public void serverContinuesTheClientsContext() throws Exception {
		Log4xClient client = Log4xManager.client();
		Map<String, Object> sys = new HashMap<String, Object>();
		EJBAccessImpl ejb = new EJBAccessImpl(new RequestExecutor(
				ctx -> Collections.<String, Object>singletonMap("user", ctx.getBusiParams().get("id"))));
		// A one-element array lets the lambda hand the caller trace out to the assertions, since
		// locals captured by a lambda must be effectively final.
		Trace[] caller = new Trace[1];
		List<String> traces = capture(() -> {
			caller[0] = client.getTrace();
			client.startTrace(caller[0]);
			sys.put("TRACE_CONTEXT", client.getTraceContext());
			client.finishTrace(true);
			// The executor's lambda maps busi param id 7 to the map {user=7}, so this string shows
			// the request reached the executor with its busi params intact.
			assertEquals("{user=7}", ejb.service("QryUser", sys, Collections.<String, Object>singletonMap("id", 7)).toString());
		});
		String ejbTrace = find(traces, "EJBProcess");
		assertEquals("QryUser", field(ejbTrace, "serviceName"));
		assertEquals(caller[0].getId(), field(ejbTrace, "parentId"));
		String worker = find(traces, "CSFWorker");
		// The worker trace's name cuts each package segment of
		// com.ai.aif.csf.server.request.executor to its first letter, then adds the class and
		// method names.
		assertEquals("c.a.a.c.s.r.e.RequestExecutor.filterAndExecute", field(worker, "serviceName"));
		assertEquals(field(ejbTrace, "id"), field(worker, "parentId"));
		assertEquals(caller[0].getTraceId(), field(worker, "traceId"));
	}
}
