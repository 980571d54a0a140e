/*
 * Calls an Axis2 ServiceClient against a local HTTP server that records the TRACE_CONTEXT header
 * and the request body, then returns a fixed echoResponse of HI. The test expects a WsClient trace
 * named echo that holds both the request and response payloads. The envelope should carry that
 * trace's traceId:id inside a Log4xTraceContext element, and the header should start with the same
 * traceId. A second sendReceive with the same payload object must still produce an envelope
 * holding just one Log4xTraceContext element.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.exeframe.axis2;

import com.ai.aif.log4x.util.StreamUtils;
import com.sun.net.httpserver.HttpServer;
import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * ServiceClient.sendReceive gives a WsClient trace with the payloads; the HTTP request carries the context
 * header and the SOAP envelope the Log4xTraceContext header.
 */
public class Axis2IT {

	@Test
	public void sendReceiveIsTracedAndCarriesTheContext() throws Exception {
		// Index 0 holds the context header and index 1 the request body; both are written on the
		// server thread and read after sendReceive returns.
		String[] received = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			received[0] = ex.getRequestHeaders().getFirst("TRACE_CONTEXT");
			received[1] = StreamUtils.copyToString(ex.getRequestBody(), StandardCharsets.UTF_8);
			// The reply is the same canned SOAP envelope whatever the request contains.
			byte[] resp = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<m:echoResponse xmlns:m=\"urn:echo\">HI</m:echoResponse></soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			ex.sendResponseHeaders(200, resp.length);
			ex.getResponseBody().write(resp);
			ex.close();
		});
		server.start();
		try {
			ServiceClient client = new ServiceClient();
			client.getOptions().setTo(new EndpointReference("http://127.0.0.1:" + server.getAddress().getPort() + "/axis2/services/Echo"));
			OMFactory fac = OMAbstractFactory.getOMFactory();
			OMElement payload = fac.createOMElement("echo", fac.createOMNamespace("urn:echo", "m"));
			payload.setText("hi");
			List<String> traces = capture(() -> assertEquals("HI", client.sendReceive(payload).getText()));
			String t = find(traces, "\"callType\":\"WsClient\"");
			assertEquals("echo", field(t, "serviceName"));
			assertTrue(t, t.contains("<m:echo xmlns:m=\\\"urn:echo\\\">hi</m:echo>") && t.contains(">HI</m:echoResponse>"));
			// Builds traceId:id from the captured trace; for example, traceId T and id 3 give T:3.
			String context = field(t, "traceId") + ":" + field(t, "id");
			assertTrue(received[1], received[1].contains(">" + context + "</Log4xTraceContext>"));
			// Only the traceId prefix of the header is checked, not the id after the colon.
			assertTrue(received[0], received[0].startsWith(field(t, "traceId") + ":"));
			capture(() -> client.sendReceive(payload));
			// Splitting on the closing tag yields two parts when the envelope holds exactly one
			// such element; a duplicated element from reusing the payload would yield three.
			assertEquals(received[1], 2, received[1].split("</Log4xTraceContext>").length);
		} finally {
			server.stop(0);
		}
	}
}
