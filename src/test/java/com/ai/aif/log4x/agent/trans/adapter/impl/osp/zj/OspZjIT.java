/*
 * Starts a local HTTP endpoint as the web-service backend, caches a route to it, and drives the ZJ
 * access path inside one root trace. The auth command, access-rule check and route lookup must
 * fill the root trace with channel, user, IP type and route fields. Each accessSrv call must yield
 * a LOCAL child whose context is written into the outgoing PUB_INFO. The endpoint answers result 0
 * to the first request and 9 to later ones, so the second call must end unsuccessful with a mapped
 * return code.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp.zj;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.appframe2.complex.cache.CacheFactory;
import com.asiainfo.openplatform.abilityctl.AopAppAuthControlCommand;
import com.asiainfo.openplatform.abilityctl.AopContext;
import com.asiainfo.openplatform.srvctl.access.CheckAccessRuleMgr;
import com.asiainfo.openplatform.srvctl.access.WSSrvAccessZJHandler;
import com.asiainfo.openplatform.srvctl.cache.AopSrvServiceRouterCacheImpl;
import com.asiainfo.openplatform.srvctl.route.ServiceRouteHelper;
import com.asiainfo.openplatform.srvctl.route.bean.AopRouteBean;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Route and access data on the trace; wsService puts the context into PUB_INFO; accessSrv ends by the returned code. */
public class OspZjIT {

	@Test
	public void zjAccessCarriesRouteAndContext() throws Exception {
		List<String> received = new ArrayList<>();
		// Port 0 lets the system choose a free port; the chosen port is read back to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ws", ex -> {
			received.add(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			// received.size() counts the requests so far. The first request gives size 1 and
			// result 0; the second gives size 2 and result 9.
			byte[] resp = ("<R><PUB_INFO><RETURN_RESULT>" + (received.size() > 1 ? "9" : "0") + "</RETURN_RESULT></PUB_INFO></R>").getBytes("UTF-8");
			ex.sendResponseHeaders(200, resp.length);
			ex.getResponseBody().write(resp);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws";
		// Caches the route for service id 7, pointing at the endpoint above; getRoute(7L, ...)
		// reads it back below.
		CacheFactory.put(AopSrvServiceRouterCacheImpl.class, 7L, new AopRouteBean("crm_center1", "webservice+xml", url, "node3"));
		AopContext ctx = new AopContext();
		ctx.put(AopContext.APP_ID, "app9");
		ctx.put("appCreateId", "u1");
		ctx.put("channelCode", "ch5");
		Log4xClient client = Log4xManager.client();
		Trace root = client.getTrace();
		List<String> traces = capture(() -> {
			client.startTrace(root);
			new AopAppAuthControlCommand().execute(ctx);
			CheckAccessRuleMgr.checkAccessRule(9L, "127.0.0.1");
			AopRouteBean route = ServiceRouteHelper.getRoute(7L, "QryBill", null, null);
			for (String billId : new String[] { "139", "bad" }) {
				new WSSrvAccessZJHandler().accessSrv("QryBill", route, new HashMap(), Collections.singletonMap("BILL_ID", billId));
			}
			client.finishTrace(true);
		});
		server.stop(0);
		String r = find(traces, "\"id\":\"" + root.getId() + "\"");
		assertEquals("ch5|u1|INNER|7|QryBill|crm_center1|node3", field(r, "channel") + "|" + field(r, "uid") + "|" + field(r, "ipType") + "|"
				+ field(r, "serviceId") + "|" + field(r, "serviceCode") + "|" + field(r, "centerCode") + "|" + field(r, "appNodeCode"));
		String ok = find(traces, "<BILL_ID>139<");
		assertEquals(root.getId() + "|LOCAL|true", field(ok, "parentId") + "|" + field(ok, "callType") + "|" + field(ok, "success"));
		// The first request body must carry traceId:id of its own LOCAL trace inside PUB_INFO, so
		// the backend sees the access trace as its parent.
		assertTrue(received.get(0).contains("<TRACE_CONTEXT>" + root.getTraceId() + ":" + field(ok, "id") + "</TRACE_CONTEXT></PUB_INFO>"));
		String failed = find(traces, "<BILL_ID>bad<");
		// RETURN_RESULT 9 on the second call must fail the trace with retCode 30503.
		assertEquals("false|30503", field(failed, "success") + "|" + field(failed, "retCode"));
	}
}
