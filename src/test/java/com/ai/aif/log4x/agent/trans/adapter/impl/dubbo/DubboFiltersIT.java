/*
 * Simulates a Dubbo call that crosses threads. FutureFilter wraps the consumer invoker, whose call
 * copies only the method name, parameter types, arguments and attachments into a fresh
 * RpcInvocation. That copy is then run through EchoFilter against the provider invoker on a new
 * thread. The test expects the provider to receive a traceContext attachment equal to the caller's
 * traceId:id. It also expects a dubbo trace named sayHello, with url demo.DemoService, the
 * caller's id as parentId, the caller's traceId, and success true.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.dubbo;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import com.alibaba.dubbo.common.URL;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcInvocation;
import com.alibaba.dubbo.rpc.RpcResult;
import com.alibaba.dubbo.rpc.filter.EchoFilter;
import com.alibaba.dubbo.rpc.protocol.dubbo.filter.FutureFilter;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;

/**
 * The consumer's FutureFilter attaches traceContext; the provider's EchoFilter continues that trace.
 */
public class DubboFiltersIT {

	/** An invoker for demo.DemoService: the provider's calls the service, the consumer's sends the call to the provider. */
	static class DemoInvoker implements Invoker<Object> {
		/**
		 * Produces the result for each invoke; any checked exception it throws is rethrown wrapped
		 * in IllegalStateException.
		 */
		final Callable<Result> call;
		/**
		 * Written on whichever thread calls invoke. The provider's copy is written on the serving
		 * thread and read by the test after FutureTask.get, which makes that write visible.
		 */
		Invocation received;

		DemoInvoker(Callable<Result> call) {
			this.call = call;
		}

		public Class<Object> getInterface() {
			return Object.class;
		}

		public Result invoke(Invocation invocation) {
			received = invocation;
			try {
				return call.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		/**
		 * The path demo.DemoService is what the test expects as the dubbo trace's url field.
		 */
		public URL getUrl() {
			return URL.valueOf("dubbo://127.0.0.1:0/demo.DemoService");
		}

		public boolean isAvailable() {
			return true;
		}

		public void destroy() {
		}
	}

	@Test
	public void providerContinuesTheConsumersTrace() throws Exception {
		DemoInvoker provider = new DemoInvoker(() -> new RpcResult("hello"));
		// A one-element array lets the consumer's lambda reach its own invoker, whose received
		// field holds the invocation that FutureFilter passed down.
		DemoInvoker[] consumer = new DemoInvoker[1];
		// the transport: only the method, arguments and attachments reach the provider's thread
		consumer[0] = new DemoInvoker(() -> {
			Invocation sent = consumer[0].received;
			RpcInvocation got = new RpcInvocation(sent.getMethodName(), sent.getParameterTypes(), sent.getArguments(), sent.getAttachments());
			FutureTask<Result> served = new FutureTask<Result>(() -> new EchoFilter().invoke(provider, got));
			new Thread(served).start();
			// Blocks until the provider thread finishes, so both the result and the provider's
			// received invocation are set before invoke returns.
			return served.get();
		});
		Trace[] caller = new Trace[1];
		List<String> traces = capture(() -> {
			caller[0] = Log4xManager.client().getTrace();
			Log4xManager.client().startTrace(caller[0]);
			// The invocation starts with no attachments, so any traceContext the provider sees was
			// added on the way down through FutureFilter.
			Result r = new FutureFilter().invoke(consumer[0], new RpcInvocation("sayHello", new Class[] { String.class }, new Object[] { "x" }));
			assertEquals("hello", r.getValue());
		});
		assertEquals(caller[0].getTraceId() + ":" + caller[0].getId(), provider.received.getAttachment("traceContext"));
		// The served trace is picked out by its dubbo callType text rather than by name.
		String served = find(traces, "\"callType\":\"dubbo\"");
		assertEquals("sayHello", field(served, "serviceName"));
		assertEquals("demo.DemoService", field(served, "url"));
		assertEquals(caller[0].getId(), field(served, "parentId"));
		assertEquals(caller[0].getTraceId(), field(served, "traceId"));
		assertEquals("true", field(served, "success"));
	}
}
