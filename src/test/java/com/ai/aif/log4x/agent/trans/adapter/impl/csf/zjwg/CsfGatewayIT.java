/*
 * Sends a gateway request through a filter chain whose one filter just forwards, with QryUser
 * registered to call a Spring JDK proxy of UserService. The test expects three things: the
 * response holds the proxy's result, the request's TRACE_CONTEXT system parameter reads
 * entryTraceId:entryId, and a SpringJdkProxy trace exists whose parentId is the entry trace's id.
 * The entry trace is started before the chain runs and finished after it, so the proxied call
 * happens while the entry trace is open.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf.zjwg;

import com.ai.aif.csf.gateway.http.caller.ServiceCaller;
import com.ai.aif.csf.gateway.http.context.HttpRequest;
import com.ai.aif.csf.gateway.http.context.HttpResponse;
import com.ai.aif.csf.gateway.http.filter.GateWayFilterChainImpl;
import com.ai.aif.csf.gateway.http.setting.GatewaySetting;
import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;

import java.util.Collections;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;

/**
 * The last gateway filter puts the context into the system parameters, the service caller resumes it on the
 * disruptor's thread, and a call through a Spring JDK proxy there gives a SpringJdkProxy child trace.
 */
public class CsfGatewayIT {

	public interface UserService {
		String qry(String id);
	}

	@Test
	public void gatewayCarriesTheContextToProxiedCalls() throws Exception {
		// ProxyFactory given a target that implements an interface builds a JDK dynamic proxy by
		// default, which is the kind of call the SpringJdkProxy trace expects.
		UserService users = (UserService) new ProxyFactory((UserService) id -> "user " + id).getProxy();
		ServiceCaller.register("QryUser", busi -> users.qry((String) busi.get("id")));
		HttpRequest req = new HttpRequest("QryUser", Collections.<String, Object>singletonMap("id", "u1"));
		HttpResponse resp = new HttpResponse();
		Log4xClient client = Log4xManager.client();
		Trace[] entry = new Trace[1];
		List<String> traces = capture(() -> {
			entry[0] = client.getTrace();
			client.startTrace(entry[0]);
			// The single filter only passes the request and response on, so the chain reaches its
			// end with the request as built above.
			new GateWayFilterChainImpl(Collections.singletonList((q, r, chain) -> chain.doFilter(q, r)),
					new GatewaySetting(true)).doFilter(req, resp);
			client.finishTrace(true);
		});
		assertEquals("user u1", resp.getResult());
		// The context string is traceId, a colon, then id; a trace with traceId T and id 5 gives
		// T:5.
		assertEquals(entry[0].getTraceId() + ":" + entry[0].getId(), req.getSysParam().get("TRACE_CONTEXT"));
		String proxied = find(traces, "SpringJdkProxy");
		// The nested interface keeps its $ separator, and the package
		// com.ai.aif.log4x.agent.trans.adapter.impl.csf.zjwg is cut to first letters.
		assertEquals("c.a.a.l.a.t.a.i.c.z.CsfGatewayIT$UserService.qry", field(proxied, "serviceName"));
		assertEquals(entry[0].getId(), field(proxied, "parentId"));
	}
}
