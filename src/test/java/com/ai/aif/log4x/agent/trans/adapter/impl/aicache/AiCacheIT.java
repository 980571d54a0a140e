/*
 * Runs AiCache calls under a started root trace and checks the child traces they print. The checks
 * cover the parent link, abbreviated service name, request body, call type and failure status. A
 * call with no active trace prints nothing.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.aicache;

import com.ai.aicache.CacheUtil;
import com.ai.aicache.RedisClient;
import com.ai.aicache.RedisUtil;
import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import org.junit.Test;

import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * AiCache calls inside a traced call give AICACHE child traces; outside one, none.
 * The static CacheUtil methods also exercise the wrapper on static, void, returning and throwing methods.
 */
public class AiCacheIT {

	@Test
	public void cacheCallsInsideATraceGiveChildTraces() throws Exception {
		final Log4xClient client = Log4xManager.client();
		final Trace[] root = new Trace[1];
		// capture redirects standard output while the lambda runs and returns the Log4x-Trace
		// lines, so the traces are checked afterwards.
		List<String> traces = capture(() -> {
			root[0] = client.getTrace();
			root[0].setServiceName("root");
			client.startTrace(root[0]);
			CacheUtil.writeString("USER", "k1", "v1");
			assertEquals("v1", CacheUtil.readString("USER", "k1"));
			assertEquals(Long.valueOf(1), RedisUtil.hset("USER", "h1", "f", "x"));
			assertEquals(Long.valueOf(1), RedisClient.hset("grp1", "h1", "f", "y"));
			try {
				// A null value makes the cache method throw. The wrapper records a failed child
				// trace and lets the same NullPointerException reach the caller.
				CacheUtil.writeString("USER", "k2", null);
				fail("the cache's exception reaches the caller");
			} catch (NullPointerException expected) {
			}
			client.finishTrace(true);
		});
		// find demands exactly one trace containing the fragment, so each child is picked by its
		// request body or service name.
		String write = find(traces, "dataType:USER,key:k1,value:v1");
		assertEquals(root[0].getId(), field(write, "parentId"));
		// Package segments are cut to first letters, so com.ai.aicache becomes c.a.a.
		assertEquals("c.a.a.CacheUtil.writeString", field(write, "serviceName"));
		assertEquals("AICACHE", field(write, "callType"));
		assertEquals("true", field(write, "success"));
		assertEquals("dataType:USER,key:k1", field(find(traces, "CacheUtil.readString"), "reqBody"));
		assertEquals("dataType:USER,key:h1,field:f,value:x", field(find(traces, "RedisUtil.hset"), "reqBody"));
		String failed = find(traces, "key:k2");
		assertEquals("false", field(failed, "success"));
		assertTrue(failed.contains("NullPointerException"));
		// The root trace, found by its own id, carries the group passed to RedisClient.hset.
		assertTrue(find(traces, "\"id\":\"" + root[0].getId()).contains("\"group\":\"grp1\""));
	}

	@Test
	public void cacheCallsOutsideATraceGiveNone() throws Exception {
		// With no started trace the call runs but sends nothing.
		assertTrue(capture(() -> CacheUtil.writeString("USER", "k3", "v3")).isEmpty());
	}
}
