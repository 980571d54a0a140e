/*
 * Runs a Spring DispatcherServlet in-process on mock GET requests and checks the trace text
 * captured for each. start builds the servlet once for all tests from a static context whose bean
 * names are URL paths. get then drives one request through it, and capture gathers whatever traces
 * that request emits. The tests check three cases: a traced path, two paths that emit nothing, and
 * a handler whose exception both reaches the caller and marks its trace as failed.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.spring;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.Controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Spring MVC requests give WEB traces named by the servlet path; reqPath decides which are traced.
 */
public class SpringMvcIT {

	/**
	 * Writes the body itself and returns null, so DispatcherServlet treats the request as handled
	 * and renders no view.
	 */
	public static class Ok implements Controller {
		public ModelAndView handleRequest(HttpServletRequest req, HttpServletResponse resp) throws Exception {
			resp.getWriter().write("ok");
			return null;
		}
	}

	/**
	 * Its message is what the failure test looks for in the trace text.
	 */
	public static class Failing implements Controller {
		public ModelAndView handleRequest(HttpServletRequest req, HttpServletResponse resp) {
			throw new IllegalStateException("handler failed");
		}
	}

	/**
	 * Shared by every test and never changed after start, so the tests do not depend on their
	 * order.
	 */
	private static DispatcherServlet servlet;

	@BeforeClass
	public static void start() throws Exception {
		StaticWebApplicationContext ctx = new StaticWebApplicationContext();
		ctx.setServletContext(new MockServletContext());
		// DispatcherServlet's default BeanNameUrlHandlerMapping routes request paths to beans
		// whose names begin with "/". "/api/app.js" and "/other" get a working controller too, so
		// their lack of traces comes from the path alone and not from a 404.
		ctx.registerSingleton("/api/users", Ok.class);
		ctx.registerSingleton("/api/app.js", Ok.class);
		ctx.registerSingleton("/other", Ok.class);
		ctx.registerSingleton("/api/fail", Failing.class);
		// The context must be refreshed before the servlet is initialised, or the mappings would
		// find no beans.
		ctx.refresh();
		servlet = new DispatcherServlet(ctx);
		servlet.init(new MockServletConfig());
	}

	private static void get(String path) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", path);
		// MockHttpServletRequest leaves the servlet path empty, so it is set to the full path; the
		// traces are expected to carry this value as serviceName.
		req.setServletPath(path);
		servlet.service(req, new MockHttpServletResponse());
	}

	@Test
	public void includedPathGivesAWebTrace() throws Exception {
		List<String> traces = capture(() -> get("/api/users"));
		// Exactly one trace shows that nothing else on the dispatch path emits its own.
		assertEquals(1, traces.size());
		assertEquals("/api/users", field(traces.get(0), "serviceName"));
		assertEquals("WEB", field(traces.get(0), "callType"));
		// field returns text, so success is compared as the string "true".
		assertEquals("true", field(traces.get(0), "success"));
	}

	@Test
	public void excludedAndNotIncludedPathsAreNotTraced() throws Exception {
		// "/api/app.js" shares the "/api" prefix of the traced path yet gives no trace, and
		// "/other" gives none either.
		assertTrue(capture(() -> get("/api/app.js")).isEmpty());
		assertTrue(capture(() -> get("/other")).isEmpty());
	}

	@Test
	public void failingHandlerMarksTheTraceFailed() throws Exception {
		List<String> traces = capture(() -> {
			// The exception is caught inside the lambda so that capture still returns the traces;
			// fail runs only if service returns normally.
			try {
				get("/api/fail");
				fail("the handler's exception reaches the caller");
			} catch (Exception expected) {
			}
		});
		// One trace is still written when the handler throws. Both success flags are false, and
		// the exception message appears somewhere in its text.
		assertEquals(1, traces.size());
		assertEquals("false", field(traces.get(0), "success"));
		assertEquals("false", field(traces.get(0), "bizSuccess"));
		assertTrue(traces.get(0).contains("handler failed"));
	}
}
