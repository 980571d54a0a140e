/*
 * Sends mock requests through AppFrame's RequestProcessor and GridTurnpage and checks the single
 * HTTP root trace each request gives. Values come from three places: the session user's attribute
 * map, the request parameters, and the servlet path with the query string. Grid requests name the
 * trace after the grid's service class and method instead of the action.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.appframe;

import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserInfo;
import com.ai.appframe2.web.RequestProcessor;
import com.ai.appframe2.web.grid.DBGridImpl;
import com.ai.appframe2.web.grid.GridTurnpage;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * AppFrame web requests give HTTP root traces with the session user and the request's ids; grid calls rename them.
 */
public class AppFrameWebIT {

	public static class UserAction {
		public void query(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().write("users");
		}
	}

	@Test
	public void actionRequestGivesAnHttpRootTrace() throws Exception {
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("ID", "7");
		attrs.put("CODE", "admin");
		attrs.put("IP", "10.1.2.3");
		attrs.put("ORG_ID", "11");
		attrs.put("SESSION_ID", "s1");
		// The context path /crm is given separately, and the url field leaves it out:
		// /business/user?a=1.
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/crm/business/user");
		req.setContextPath("/crm");
		req.setServletPath("/business");
		req.setQueryString("a=1");
		req.addParameter("billId", "13800000000");
		req.addParameter("OFFER_ID", "o1");
		req.addParameter("BUSINESS_ID", "b1");
		req.addParameter("REGION_ID", "571");
		// The static session user is cleared in finally, or its attributes would carry into other
		// tests.
		SessionManager.setUser(new UserInfo(attrs));
		List<String> traces;
		try {
			traces = capture(() -> new RequestProcessor().exeMethod(new UserAction(), "query", req, new MockHttpServletResponse()));
		} finally {
			SessionManager.setUser(null);
		}
		assertEquals(1, traces.size());
		String t = traces.get(0);
		// The name is the servlet path, '?', the action class with an abbreviated package, then
		// the method. \S+ matches whatever the shortened package is.
		assertTrue(field(t, "serviceName"), field(t, "serviceName").matches("/business\\?\\S+AppFrameWebIT\\$UserAction\\.query"));
		assertEquals("HTTP", field(t, "callType"));
		assertEquals("10.1.2.3", field(t, "clientIp"));
		assertEquals("admin", field(t, "opCode"));
		// Checking the raw JSON also fixes the order of opId, orgId, sessionId and offerId.
		assertTrue(t.contains("\"opId\":\"7\",\"orgId\":\"11\",\"sessionId\":\"s1\",\"offerId\":\"o1\""));
		assertEquals("/business/user?a=1", field(t, "url"));
		// billId is reported as serialNo and BUSINESS_ID as bizId.
		assertEquals("13800000000", field(t, "serialNo"));
		assertEquals("b1", field(t, "bizId"));
		assertEquals("571", field(t, "region"));
		assertEquals("true", field(t, "success"));
	}

	@Test
	public void gridCallsRenameTheTraceAndAFailingOneMarksItFailed() throws Exception {
		// Three rows at two per page means page 2 exists and page 5 lies past the end. The second
		// request is expected to throw IllegalArgumentException.
		DBGridImpl grid = new DBGridImpl("com.ai.crm.user.UserQuerySVImpl", "queryUsers(String)", Arrays.asList("u1", "u2", "u3"), 2);
		List<String> traces = capture(() -> {
			// Each pass builds a fresh request whose session holds the grid under g1, the id given
			// by gridid.
			for (String page : new String[] { "2", "5" }) {
				MockHttpServletRequest req = new MockHttpServletRequest("GET", "/crm/grid");
				req.setServletPath("/grid");
				req.getSession().setAttribute("g1", grid);
				req.addParameter("gridid", "g1");
				req.addParameter("action", "turnPage");
				req.addParameter("pageIndex", page);
				try {
					new GridTurnpage().service(req, new MockHttpServletResponse());
				} catch (IllegalArgumentException expected) {
				}
			}
		});
		assertEquals(2, traces.size());
		// com.ai.crm.user.UserQuerySVImpl shrinks to c.a.c.u.UserQuerySVImpl, and the parameter
		// list is dropped from the name.
		assertEquals("/grid?c.a.c.u.UserQuerySVImpl.queryUsers", field(traces.get(0), "serviceName"));
		assertEquals("true", field(traces.get(0), "success"));
		// A throwing grid call marks both success and bizSuccess false and puts the exception name
		// into the trace.
		assertEquals("false", field(traces.get(1), "success"));
		assertEquals("false", field(traces.get(1), "bizSuccess"));
		assertTrue(traces.get(1).contains("IllegalArgumentException"));
	}
}
