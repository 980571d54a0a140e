/*
 * Drives the AppFrame service and DAO interceptors by hand inside a root trace and checks the
 * LOCAL child traces they send. The DAO call nests under the service call and takes its data
 * source name from its center-flagged mapping. User code and region come from the session user and
 * center info. Both of these are static state, reset in the finally block so later tests see none.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.appframe;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.appframe2.complex.center.CenterInfo;
import com.ai.appframe2.complex.datasource.DataSourceTemplate;
import com.ai.appframe2.complex.service.interceptor.DAODataSourceInterceptorImpl;
import com.ai.appframe2.complex.service.interceptor.MethodMonitorInterceptorImpl;
import com.ai.appframe2.privilege.UserInfo;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static org.junit.Assert.assertEquals;

/**
 * Service and DAO calls through the AppFrame interceptors give LOCAL child traces; DAO calls under the threshold are not sent.
 */
public class AppFrameInterceptorIT {

	static class OrderSVImpl {
	}

	static class OrderDAOImpl {
	}

	@Test
	public void serviceAndDaoCallsGiveLocalChildTraces() throws Exception {
		MethodMonitorInterceptorImpl monitor = new MethodMonitorInterceptorImpl();
		// The DAO class maps to "crm" followed by CENTER_FLAG; with center A1 set, the trace
		// reports crmA1.
		DAODataSourceInterceptorImpl dao = new DAODataSourceInterceptorImpl(
				Collections.singletonMap(OrderDAOImpl.class.getName(), "crm" + DataSourceTemplate.CENTER_FLAG));
		OrderSVImpl sv = new OrderSVImpl();
		OrderDAOImpl d = new OrderDAOImpl();
		Log4xClient client = Log4xManager.client();
		Trace[] root = new Trace[1];
		SessionManager.setUser(new UserInfo(Collections.singletonMap("CODE", "admin")));
		CenterFactory.setCenterInfo(new CenterInfo("A1", "571"));
		List<String> traces;
		try {
			traces = capture(() -> {
				root[0] = client.getTrace();
				root[0].setServiceName("root");
				client.startTrace(root[0]);
				monitor.beforeInterceptor(sv, "order", null);
				dao.beforeInterceptor(d, "save", null);
				// The pause pushes save over the DAO threshold. count, with no pause, stays under
				// it and is not sent, which leaves four traces in total.
				Thread.sleep(30);
				dao.afterInterceptor(d, "save", null);
				dao.beforeInterceptor(d, "count", null);
				dao.afterInterceptor(d, "count", null);
				monitor.afterInterceptor(sv, "order", null);
				monitor.beforeInterceptor(sv, "cancel", null);
				// exceptionInterceptor in place of afterInterceptor ends cancel as a failed trace.
				monitor.exceptionInterceptor(sv, "cancel", null);
				client.finishTrace(true);
			});
		} finally {
			SessionManager.setUser(null);
			CenterFactory.setCenterInfo(null);
		}
		// Traces arrive in the order they finish: save, order, cancel, then root.
		assertEquals(4, traces.size());
		String save = traces.get(0), order = traces.get(1), cancel = traces.get(2);
		assertEquals("c.a.a.l.a.t.a.i.a.AppFrameInterceptorIT$OrderDAOImpl.save", field(save, "serviceName"));
		assertEquals(field(order, "id"), field(save, "parentId"));
		// The DAO trace's caller is the enclosing service trace's name, while the service trace's
		// caller is root's service name.
		assertEquals(field(order, "serviceName"), field(save, "caller"));
		assertEquals("crmA1", field(save, "dsName"));
		assertEquals(root[0].getId(), field(order, "parentId"));
		assertEquals("root", field(order, "caller"));
		assertEquals("c.a.a.l.a.t.a.i.a.AppFrameInterceptorIT$OrderSVImpl.order", field(order, "serviceName"));
		for (String t : new String[] { save, order }) {
			assertEquals("LOCAL", field(t, "callType"));
			assertEquals("admin", field(t, "opCode"));
			assertEquals("571", field(t, "region"));
			assertEquals("true", field(t, "success"));
		}
		assertEquals("false", field(cancel, "success"));
	}
}
