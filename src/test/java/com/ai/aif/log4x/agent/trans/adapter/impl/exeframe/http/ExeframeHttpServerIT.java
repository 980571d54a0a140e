/*
 * Runs a POST through Jetty's ServletHolder with the request wrapped in exeframe's
 * HttpServletRequestWrapper, inside a started trace. The test expects exactly one trace, whose
 * reqBody is JSON holding the request parameters plus the body under a reqBody key. A second test
 * calls the wrapper's static getRemoteIP by reflection. It expects the remote address when no
 * proxy header is present, and the first entry of Proxy-Client-IP when that header is set.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.exeframe.http;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.asiainfo.appframe.ext.exeframe.http.server.servlet.HttpServletRequestWrapper;
import org.junit.Test;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.jetty.servlet.ServletHolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jetty's ServletHolder puts the request parameters and body on the current trace; the exeframe request
 * wrapper gains getRemoteIP(request), proxy headers first.
 */
public class ExeframeHttpServerIT {

	public static class Echo extends HttpServlet {
		@Override
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// Reads only the first line of the body, which is enough for the one-line "<order/>".
			resp.getWriter().write(req.getReader().readLine());
		}
	}

	@Test
	public void handledRequestGoesOnTheCurrentTrace() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/exe/order");
		req.addParameter("orderId", "7");
		// "<order/>" is plain ASCII, so its GB18030 bytes are the same as its UTF-8 bytes.
		req.setContent("<order/>".getBytes("GB18030"));
		MockHttpServletResponse resp = new MockHttpServletResponse();
		ServletHandler handler = new ServletHandler();
		ServletHolder holder = new ServletHolder(new Echo());
		handler.addServlet(holder);
		handler.start();
		Log4xClient client = Log4xManager.client();
		List<String> traces = capture(() -> {
			client.startTrace(client.getTrace());
			holder.handle(new HttpServletRequestWrapper(req), resp);
			client.finishTrace(true);
		});
		assertEquals("<order/>", resp.getContentAsString());
		// Exactly one trace means handling the request adds no trace of its own, and the expected
		// reqBody lands on the trace started above.
		assertEquals(1, traces.size());
		assertTrue(traces.get(0), traces.get(0).contains("\"reqBody\":\"{\\\"orderId\\\":[\\\"7\\\"],\\\"reqBody\\\":\\\"<order/>\\\"}\""));
	}

	@Test
	public void wrapperGainsGetRemoteIp() throws Exception {
		// Looked up by reflection; invoke with a null receiver works only because the method is
		// static.
		Method getRemoteIP = HttpServletRequestWrapper.class.getMethod("getRemoteIP", HttpServletRequest.class);
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.setRemoteAddr("127.0.0.9");
		assertEquals("127.0.0.9", getRemoteIP.invoke(null, req));
		req.addHeader("Proxy-Client-IP", "127.0.0.5, 127.0.0.6");
		assertEquals("127.0.0.5", getRemoteIP.invoke(null, req));
	}
}
