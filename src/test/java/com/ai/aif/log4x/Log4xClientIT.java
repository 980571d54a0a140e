/*
 * Tests the client's per-thread trace context in three ways. It is exported as a traceId:id
 * string, rebuilt from that string in another thread, and ignored when the string is unreadable. A
 * finished trace is sent only when it is sampled. Every test leaves thread-local state behind, and
 * clear removes it after each one.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.message.format.Trace;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The trace context carried from one trace to a child, within a thread and through resetTraceContext.
 */
public class Log4xClientIT {

	private final Log4xClient client = Log4xManager.client();

	@After
	public void clear() {
		client.clearAllThreadLocal();
	}

	@Test
	public void contextReachesAChildAfterReset() throws Exception {
		Trace caller = client.getTrace();
		client.startTrace(caller);
		final String context = client.getTraceContextString();
		assertEquals(caller.getTraceId() + ":" + caller.getId(), context);
		// The one-element array lets the lambda hand the callee's trace back to the test thread.
		// join makes that write visible here.
		final Trace[] callee = new Trace[1];
		// Doing the reset in a separate thread shows that the parent link travels through the
		// exported string.
		Thread other = new Thread(() -> {
			client.resetTraceContext(context);
			callee[0] = client.getTrace();
		});
		other.start();
		other.join();
		assertEquals(caller.getTraceId(), callee[0].getTraceId());
		assertEquals(caller.getId(), callee[0].getParentId());
		assertTrue(callee[0].getTraceContext().isActive());
	}

	@Test
	public void blankOrUnreadableContextStartsANewRoot() {
		// A string without the traceId:id shape leaves no context, so the next trace is a root
		// with no parent.
		client.resetTraceContext("not a context");
		assertNull(client.getTraceContext());
		assertNull(client.getTrace().getParentId());
		// An empty string likewise gives a root trace.
		client.resetTraceContext("");
		assertNull(client.getTrace().getParentId());
	}

	@Test
	public void finishedTraceIsSentUnlessUnsampled() throws Exception {
		// Two traces are finished but only the sampled one reaches standard output, hence the
		// count of one.
		assertEquals(1, TraceCapture.capture(() -> {
			client.startTrace(client.getTrace());
			client.finishTrace(true);
			Trace unsampled = client.getTrace();
			client.startTrace(unsampled);
			// The flag is changed after startTrace, so it is read when the trace finishes.
			unsampled.setSampleFlag(com.ai.aif.log4x.util.TraceConstants.Sample.NO_SAMPLE);
			client.finishTrace(true);
		}).size());
	}
}
