/*
 * Drives Wade's Tapestry services and its servlets directly with mock requests and checks the
 * traces they emit. request builds a GET under "/wade" from a servlet path and name/value pairs.
 * serve wraps that request in a Tapestry RequestContext and hands the service dynamic proxies for
 * the request cycle and the engine view. The second test first installs a visit that answers
 * STAFF_ID. It must clear that visit afterwards, because the visit is set through a static setter.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.wade;

import com.ailk.web.service.AjaxService;
import com.ailk.web.servlet.HttpHandlerServlet;
import com.ailk.web.servlet.PageServlet;
import com.ailk.web.view.VisitManager;
import org.apache.tapestry.ApplicationServlet;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.IEngineService;
import org.apache.tapestry.engine.IEngineServiceView;
import org.apache.tapestry.engine.PageService;
import org.apache.tapestry.request.RequestContext;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;

/**
 * Wade's Tapestry services are named by page and listener; its servlets carry the serial number and the visit's
 * staff id, and a request that names no service is not sampled.
 */
public class WadeWebIT {

	/**
	 * Target named by the "clazz" and "method" parameters. Its expected serviceName shortens each
	 * package segment to its first letter, so com.ai.aif.log4x.agent.trans.adapter.impl.wade
	 * becomes c.a.a.l.a.t.a.i.w.
	 */
	public static class Handler {
		public String qry() {
			return "done";
		}
	}

	/**
	 * params must come in name/value pairs; an odd count makes params[i + 1] throw. The URI
	 * "/wade" + "/app" is what the Ajax trace reports as url.
	 */
	private static MockHttpServletRequest request(String servletPath, String... params) {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/wade" + servletPath);
		req.setServletPath(servletPath);
		for (int i = 0; i < params.length; i += 2) {
			req.addParameter(params[i], params[i + 1]);
		}
		return req;
	}

	private static void serve(IEngineService service, MockHttpServletRequest req) throws Exception {
		ApplicationServlet servlet = new ApplicationServlet();
		servlet.init(new MockServletConfig());
		RequestContext ctx = new RequestContext(servlet, req, new MockHttpServletResponse());
		ClassLoader loader = WadeWebIT.class.getClassLoader();
		// Only getRequestContext answers; every other cycle method returns null. The services
		// under test can therefore reach the request only through the context.
		IRequestCycle cycle = (IRequestCycle) Proxy.newProxyInstance(loader, new Class[] { IRequestCycle.class },
				(p, m, a) -> "getRequestContext".equals(m.getName()) ? ctx : null);
		// The engine view proxy returns null from every method, and the last argument is null too.
		service.service((IEngineServiceView) Proxy.newProxyInstance(loader, new Class[] { IEngineServiceView.class },
				(p, m, a) -> null), cycle, null);
	}

	@Test
	public void tapestryServicesAreNamedByPageAndListener() throws Exception {
		List<String> traces = capture(() -> {
			// "service"=page/Home with "listener"=onSave is expected as "Home.onSave". For the
			// ajax service, the page parameter "Order" and listener "qry" give "Order.qry".
			serve(new PageService(), request("/app", "service", "page/Home", "listener", "onSave"));
			serve(new AjaxService(), request("/app", "service", "ajax", "page", "Order", "listener", "qry"));
		});
		// find picks the trace whose text holds the given quoted serviceName fragment.
		assertEquals("WEB", field(find(traces, "\"serviceName\":\"Home.onSave\""), "callType"));
		assertEquals("/wade/app", field(find(traces, "\"serviceName\":\"Order.qry\""), "url"));
	}

	@Test
	public void servletsCarrySerialNumberAndStaffId() throws Exception {
		// The visit is a key lookup: STAFF_ID gives "S01" and any other key gives null.
		VisitManager.setVisit(Collections.singletonMap("STAFF_ID", "S01")::get);
		MockServletContext context = new MockServletContext();
		// The handler trace's name is expected to start with this context path ("/wade?"), while
		// the PageServlet trace starts with its servlet path ("/page?").
		context.setContextPath("/wade");
		HttpHandlerServlet handler = new HttpHandlerServlet();
		handler.init(new MockServletConfig(context));
		List<String> traces = capture(() -> {
			// "sn"=SN9 is expected as serialNo, and the visit's staff id as opCode.
			handler.service(request("/handler", "clazz", Handler.class.getName(), "method", "qry", "sn", "SN9"), new MockHttpServletResponse());
			// For PageServlet, serialNo comes from SERIAL_NUMBER (138).
			new PageServlet().service(request("/page", "service", "page/Home", "listener", "init", "SERIAL_NUMBER", "138"), new MockHttpServletResponse());
			// This request names no service, so it is not sampled. That is why only two traces are
			// expected.
			new PageServlet().service(request("/page"), new MockHttpServletResponse());
		});
		VisitManager.setVisit(null);
		assertEquals(2, traces.size());
		String handled = find(traces, "\"serviceName\":\"/wade?c.a.a.l.a.t.a.i.w.WadeWebIT$Handler.qry\"");
		assertEquals("SN9", field(handled, "serialNo"));
		assertEquals("S01", field(handled, "opCode"));
		String page = find(traces, "\"serviceName\":\"/page?Home.init\"");
		// PageServlet traces carry their own callType instead of "WEB".
		assertEquals("PageServlet", field(page, "callType"));
		assertEquals("138", field(page, "serialNo"));
		assertEquals("S01", field(page, "opCode"));
	}
}
