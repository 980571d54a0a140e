/*
 * Checks that a configured servlet's doGet, reached through HttpServlet.service, gives one
 * HttpServlet trace per request. The trace name joins the URI with the clazz and action
 * parameters. The listed keys are read from headers before parameters.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.common.http;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static org.junit.Assert.assertEquals;

/**
 * A servlet named in the configuration (method doGet) gives a trace per request named from the URI and the
 * clazz/action parameters, with the paramKeyList values, headers first (digHeader).
 */
public class ConfigurableServletIT {

	public static class AppServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().write("ok");
		}
	}

	@Test
	public void configuredDoGetIsTracedWithTheListedValues() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/app/order");
		req.addParameter("clazz", "com.asiainfo.crm.order.OrderSV");
		req.addParameter("action", "submit");
		// sn is sent both as a header and as a parameter; the header is read first, so serialNo is
		// SN-header.
		req.addHeader("sn", "SN-header");
		req.addParameter("sn", "SN-param");
		req.addParameter("opCode", "OP7");
		req.addParameter("channel", "web");
		req.addParameter("custName", "Ann");
		// service dispatches a GET to doGet, the configured method that is traced.
		List<String> traces = capture(() -> new AppServlet().service(req, new MockHttpServletResponse()));
		assertEquals(1, traces.size());
		String trace = traces.get(0);
		// In com.asiainfo.crm.order.OrderSV the first three segments are cut to letters, giving
		// c.a.c.order.OrderSV.
		assertEquals("/app/order?c.a.c.order.OrderSV.submit", field(trace, "serviceName"));
		assertEquals("HttpServlet", field(trace, "callType"));
		assertEquals("SN-header", field(trace, "serialNo"));
		// opCode, channel and custName are taken from the parameters of the same names.
		assertEquals("OP7", field(trace, "opCode"));
		assertEquals("web", field(trace, "channel"));
		assertEquals("Ann", field(trace, "custName"));
		assertEquals("true", field(trace, "success"));
	}
}
