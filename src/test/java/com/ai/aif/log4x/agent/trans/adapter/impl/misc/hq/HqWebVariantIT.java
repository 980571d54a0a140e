/*
 * Dispatches two requests through a DispatcherServlet. /users calls NioTemplate and writes the
 * reply; /fail throws, and its exception is resolved to an empty view. The test expects the /users
 * trace to be named by the NioTemplate service QryUser with center CRM. That trace should take its
 * client IP from X-Forwarded-For, and its op code and region from the bearer token's claims. The
 * response's Trace-Id header should equal the trace's traceId. The /fail trace is expected to be
 * marked bizSuccess false and to carry the exception message.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.misc.hq;

import com.asiainfo.hq.nio.NioTemplate;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;

/**
 * The misc.hq.DispatcherServletAdapter variant (token: true): client IP through the dynamic HttpUtils, op code and
 * region from the token, Trace-Id response header; NioTemplate names the current trace; a resolved failure is marked.
 */
public class HqWebVariantIT {

	/**
	 * Static, so the controller's call uses the same template on which the test registers the
	 * QryUser handler.
	 */
	static final NioTemplate NIO = new NioTemplate();

	public static class Users implements Controller {
		public ModelAndView handleRequest(HttpServletRequest req, HttpServletResponse resp) throws Exception {
			// Returns null after writing, so no view is rendered for /users.
			resp.getWriter().write((String) NIO.sendMessage("CRM", "QryUser", String.class, new Object[] { "u1" }));
			return null;
		}
	}

	public static class Failing implements Controller {
		public ModelAndView handleRequest(HttpServletRequest req, HttpServletResponse resp) {
			throw new IllegalStateException("dispatch failed");
		}
	}

	public static class Resolver implements HandlerExceptionResolver {
		public ModelAndView resolveException(HttpServletRequest req, HttpServletResponse resp, Object h, Exception e) {
			// An empty ModelAndView counts as handled, so service returns normally for /fail
			// instead of rethrowing; the trace is still expected to record the failure.
			return new ModelAndView();
		}
	}

	@Test
	public void requestsAreTracedWithIpTokenAndTraceId() throws Exception {
		// The handler turns the arguments ["u1"] into "user u1".
		NIO.register("CRM", "QryUser", params -> "user " + params[0]);
		StaticWebApplicationContext ctx = new StaticWebApplicationContext();
		ctx.setServletContext(new MockServletContext());
		// With the servlet's default strategies, a bean whose name starts with / is mapped to that
		// URL, and a Controller bean is run by the simple controller adapter.
		ctx.registerSingleton("/users", Users.class);
		ctx.registerSingleton("/fail", Failing.class);
		ctx.registerSingleton("resolver", Resolver.class);
		ctx.refresh();
		DispatcherServlet servlet = new DispatcherServlet(ctx);
		servlet.init(new MockServletConfig());
		String claims = "{\"staffCode\":\"ST01\",\"regionId\":\"571\"}";
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/users");
		req.setServletPath("/users");
		req.setRemoteAddr("127.0.0.9");
		req.addHeader("X-Forwarded-For", "127.0.0.5, 127.0.0.6");
		// The token's middle part is the claims JSON in URL-safe Base64; staffCode ST01 is
		// expected as opCode and regionId 571 as region.
		req.addHeader("authorization", "Bearer e30." + Base64.getUrlEncoder().encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig");
		MockHttpServletResponse resp = new MockHttpServletResponse();
		MockHttpServletRequest failing = new MockHttpServletRequest("GET", "/fail");
		failing.setServletPath("/fail");
		List<String> traces = capture(() -> {
			servlet.service(req, resp);
			servlet.service(failing, new MockHttpServletResponse());
		});
		assertEquals("user u1", resp.getContentAsString());
		String trace = find(traces, "\"serviceName\":\"QryUser\"");
		assertEquals("CRM", field(trace, "center"));
		assertEquals("127.0.0.5", field(trace, "clientIp"));
		assertEquals("ST01", field(trace, "opCode"));
		assertEquals("571", field(trace, "region"));
		assertEquals(field(trace, "traceId"), resp.getHeader("Trace-Id"));
		String failed = find(traces, "\"serviceName\":\"/fail\"");
		assertEquals("false", field(failed, "bizSuccess"));
		assertEquals(true, failed.contains("dispatch failed"));
	}
}
