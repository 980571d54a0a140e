/*
 * Starts an in-process JBoss Remoting connector with two handlers and calls each one through a
 * Client inside capture. For the demo subsystem, the client must emit a JbossRemote trace, and its
 * context must arrive in the request payload as traceId:id. The server's JbossRemoteProcess trace
 * must then continue it, with the same traceId and the client trace as its parent. Calls to the
 * IAccess subsystem must leave no client-side JbossRemote trace.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.remote;

import org.jboss.remoting.Client;
import org.jboss.remoting.InvocationRequest;
import org.jboss.remoting.ServerInvocationHandler;
import org.jboss.remoting.ServerInvoker;
import org.jboss.remoting.callback.InvokerCallbackHandler;
import org.jboss.remoting.invocation.NameBasedInvocation;
import org.jboss.remoting.transport.Connector;
import org.junit.Test;

import javax.management.MBeanServer;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A JBoss Remoting client call gives a JbossRemote trace whose context reaches the server in the metadata,
 * and the server's JbossRemoteProcess trace continues it; the CSF IAccess subsystem is not traced on the client.
 */
public class JbossRemotingIT {

	static class Greeter implements ServerInvocationHandler {
		/**
		 * The TRACE_CONTEXT payload value seen by the last invoke, compared below with the client
		 * trace's traceId:id.
		 */
		Object context;

		public Object invoke(InvocationRequest req) {
			context = req.getRequestPayload().get("TRACE_CONTEXT");
			// Echoes the first argument, so the result hello x proves the invocation reached the
			// handler.
			return "hello " + ((NameBasedInvocation) req.getParameter()).getParameters()[0];
		}

		/**
		 * The remaining handler callbacks are not needed by the test and do nothing.
		 */
		public void setMBeanServer(MBeanServer server) {
		}

		public void setInvoker(ServerInvoker invoker) {
		}

		public void addListener(InvokerCallbackHandler callbackHandler) {
		}

		public void removeListener(InvokerCallbackHandler callbackHandler) {
		}
	}

	private static Object call(Client client) throws Exception {
		try {
			return client.invoke(new NameBasedInvocation("sayHello", new Object[] { "x" }, new String[] { "java.lang.String" }), null);
		} catch (Throwable e) {
			// client.invoke declares Throwable; wrapping it narrows the throw to the Exception
			// that call declares.
			throw new Exception(e);
		}
	}

	@Test
	public void serverContinuesTheClientsTrace() throws Exception {
		// a server invoker in this JVM: the client reaches it through remoting's local invoker
		Connector connector = new Connector("socket://127.0.0.1:0/");
		connector.create();
		Greeter greeter = new Greeter();
		connector.addInvocationHandler("demo", greeter);
		// A second handler under the IAccess subsystem name, used only to check that its calls are
		// not traced on the client.
		connector.addInvocationHandler("com.ai.aif.csf.api.server.access.IAccess", new Greeter());
		connector.start();
		Client demo = new Client(connector.getLocator(), "demo");
		Client access = new Client(connector.getLocator(), "com.ai.aif.csf.api.server.access.IAccess");
		try {
			demo.connect();
			access.connect();
			List<String> traces = capture(() -> assertEquals("hello x", call(demo)));
			String sent = find(traces, "\"callType\":\"JbossRemote\"");
			assertEquals("DEMO.sayHello", field(sent, "serviceName"));
			// The client trace records the argument array as reqBody [x].
			assertEquals("[x]", field(sent, "reqBody"));
			String served = find(traces, "\"callType\":\"JbossRemoteProcess\"");
			assertEquals("DEMO.sayHello", field(served, "serviceName"));
			assertEquals(field(sent, "id"), field(served, "parentId"));
			assertEquals(field(sent, "traceId") + ":" + field(sent, "id"), greeter.context);
			assertEquals(field(sent, "traceId"), field(served, "traceId"));

			traces = capture(() -> assertEquals("hello x", call(access)));
			// Only the client-side call type is ruled out for IAccess; server traces are not
			// checked here.
			assertFalse(traces.toString(), traces.toString().contains("\"callType\":\"JbossRemote\""));
		} finally {
			// Runs even when an assertion fails, so both clients disconnect and the connector
			// stops.
			demo.disconnect();
			access.disconnect();
			connector.stop();
		}
	}
}
