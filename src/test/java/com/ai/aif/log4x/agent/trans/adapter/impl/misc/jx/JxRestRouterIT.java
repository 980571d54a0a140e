/*
 * Sends a POST whose service and method parameters name Orders.list through the JX REST router.
 * The test expects the response to hold the method's result. It also expects a single successful
 * HttpServlet trace named by the URI, the abbreviated class name, and the method.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.misc.jx;

import com.asiainfo.jx.web.AppRestfullRouter;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static org.junit.Assert.assertEquals;

/**
 * A request through the JX REST router gives a trace named by URI, service class and method.
 */
public class JxRestRouterIT {

	public static class Orders {
		public String list() {
			return "orders";
		}
	}

	@Test
	public void routedCallIsNamedByUriServiceAndMethod() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/rest/router");
		// The service parameter takes the class's binary name, so the nested class appears with
		// its $ separator.
		req.addParameter("service", Orders.class.getName());
		req.addParameter("method", "list");
		MockHttpServletResponse resp = new MockHttpServletResponse();
		List<String> traces = capture(() -> new AppRestfullRouter().service(req, resp));
		assertEquals("orders", resp.getContentAsString());
		assertEquals(1, traces.size());
		// The name joins the URI and the abbreviated Class.method with a question mark; the
		// package com.ai.aif.log4x.agent.trans.adapter.impl.misc.jx is cut to first letters.
		assertEquals("/rest/router?c.a.a.l.a.t.a.i.m.j.JxRestRouterIT$Orders.list", field(traces.get(0), "serviceName"));
		assertEquals("HttpServlet", field(traces.get(0), "callType"));
		assertEquals("true", field(traces.get(0), "success"));
	}
}
