/*
 * Deploys Echo as an Axis 1 RPC service in an embedded AxisServer behind a local HTTP server. The
 * server's handler resumes the trace context from the TRACE_CONTEXT request header, starts a
 * trace, runs the engine, finishes the trace, and writes the SOAP reply. The client calls echo
 * with argument hi inside a started root trace. The test expects a WsInvoke trace named
 * EchoService.echo whose parentId is the root trace's id and whose request and response bodies are
 * the JSON forms of the argument list and the result.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.exeframe.axis;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import com.sun.net.httpserver.HttpServer;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.SimpleProvider;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.providers.java.RPCProvider;
import org.apache.axis.server.AxisServer;
import org.junit.Test;

import javax.xml.namespace.QName;
import java.net.InetSocketAddress;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An Axis 1 call carries TRACE_CONTEXT to the server, whose RPCProvider names the resumed trace service.method
 * with the arguments and the result.
 */
public class AxisIT {

	public static class Echo {
		public String echo(String s) {
			return s.toUpperCase();
		}
	}

	@Test
	public void contextReachesTheProviderWhichNamesTheTrace() throws Exception {
		SimpleProvider config = new SimpleProvider();
		SOAPService service = new SOAPService(new RPCProvider());
		// className names the implementation class, and allowedMethods "*" exposes its public
		// methods to RPC calls.
		service.setOption("className", Echo.class.getName());
		service.setOption("allowedMethods", "*");
		config.deployService("EchoService", service);
		AxisServer engine = new AxisServer(config);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			Log4xClient client = Log4xManager.client();
			// The handler runs on the HTTP server's thread, so the client's context has to come
			// from the request header.
			client.resetTraceContext(ex.getRequestHeaders().getFirst("TRACE_CONTEXT"));
			client.startTrace(client.getTrace());
			MessageContext mc = new MessageContext(engine);
			// The request message is built from the raw body with the request's Content-Type, so
			// the engine can parse the SOAP envelope.
			mc.setRequestMessage(new Message(ex.getRequestBody(), false, ex.getRequestHeaders().getFirst("Content-Type"), null));
			mc.setTargetService("EchoService");
			try {
				engine.invoke(mc);
				// The server trace is finished before any response bytes go out, so it is recorded
				// before the client's invoke returns and the capture block ends.
				client.finishTrace(true);
				ex.sendResponseHeaders(200, 0);
				mc.getResponseMessage().writeTo(ex.getResponseBody());
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				// Clears per-thread trace state in finally, so nothing left on the server's thread
				// carries into a later exchange, even when invoke throws.
				client.clearAllThreadLocal();
				ex.close();
			}
		});
		server.start();
		Trace[] root = new Trace[1];
		try {
			List<String> traces = capture(() -> {
				root[0] = Log4xManager.client().getTrace();
				Log4xManager.client().startTrace(root[0]);
				Call call = (Call) new Service().createCall();
				// The handler is bound to / and always targets EchoService, so the path here does
				// not choose the service.
				call.setTargetEndpointAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/axis/services/EchoService");
				call.setOperationName(new QName("urn:echo", "echo"));
				assertEquals("HI", call.invoke(new Object[]{"hi"}));
				Log4xManager.client().finishTrace(true);
			});
			String t = find(traces, "EchoService.echo");
			assertEquals(root[0].getId(), field(t, "parentId"));
			assertEquals("WsInvoke", field(t, "callType"));
			assertEquals("EchoService.echo", field(t, "serviceName"));
			// Checks the escaped JSON bodies as one substring: request ["hi"] followed directly by
			// response "HI".
			assertTrue(t, t.contains("\"reqBody\":\"[\\\"hi\\\"]\",\"respBody\":\"\\\"HI\\\"\""));
		} finally {
			server.stop(0);
		}
	}
}
