/*
 * Posts mock requests through the CBOSS CommonFilter and checks which paths give ORIG traces. The
 * filter chain passes the bipCode and activityCode parameters to a home route. Only the .up and
 * /origservices/ paths are traced. The home processor adds bipcode, activitycode, request key,
 * business type and a done code to the trace.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.cboss;

import com.asiainfo.cboss.web.filter.CommonFilter;
import com.asiainfo.cboss.web.home.BasicHomeBusinessProcessor;
import com.asiainfo.cboss.web.home.CbossRouteHome;
import com.asiainfo.cboss.web.home.HomeRequestContext;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import javax.servlet.FilterChain;
import java.util.Collections;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * CBOSS .up and /origservices/ requests give ORIG traces that the home processors fill in; other requests none.
 */
public class CbossIT {

	/**
	 * One route for BIP2B001 is shared by every request; its processor supplies the home data.
	 */
	private static final CbossRouteHome HOME = new CbossRouteHome(
			Collections.singletonMap("BIP2B001", new BasicHomeBusinessProcessor()));

	private static void post(String path) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/cboss" + path);
		// The path is also set as the Tomcat dispatcher request path attribute, in the form
		// without the /cboss context.
		req.setAttribute("org.apache.catalina.core.DISPATCHER_REQUEST_PATH", path);
		req.addParameter("bipCode", "BIP2B001");
		req.addParameter("activityCode", "T2001001");
		// The chain calls the home directly with key k1 and business type BT01, which become the
		// trace's reqKey and businessType.
		FilterChain chain = (rq, rs) -> HOME.doBusiness(
				new HomeRequestContext("k1", "BT01", rq.getParameter("bipCode"), rq.getParameter("activityCode")));
		new CommonFilter().doFilter(req, new MockHttpServletResponse(), chain);
	}

	@Test
	public void upAndOrigRequestsGiveOrigTracesWithHomeData() throws Exception {
		List<String> traces = capture(() -> {
			post("/home/sync.up");
			post("/origservices/order");
			// /index.jsp matches neither pattern and adds no trace, leaving two.
			post("/index.jsp");
		});
		assertEquals(2, traces.size());
		// serviceName is the full request URL, using the mock request's default host, localhost.
		assertEquals("http://localhost/cboss/origservices/order", field(traces.get(1), "serviceName"));
		String t = traces.get(0);
		assertEquals("http://localhost/cboss/home/sync.up", field(t, "serviceName"));
		assertEquals("ORIG", field(t, "callType"));
		assertEquals("BIP2B001", field(t, "bipcode"));
		assertEquals("T2001001", field(t, "activitycode"));
		assertEquals("k1", field(t, "reqKey"));
		assertEquals("BT01", field(t, "businessType"));
		// donecode is only checked to differ from "0", so any generated value passes.
		assertNotEquals("0", field(t, "donecode"));
		assertEquals("true", field(t, "success"));
	}
}
