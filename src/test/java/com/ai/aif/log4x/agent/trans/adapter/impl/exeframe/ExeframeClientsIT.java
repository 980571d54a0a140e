/*
 * Starts a local HTTP server and calls it through exeframe's HttpUtil and WsClient, with operator
 * op7 in the session and region 571 in the center info. The server replies with query|body, an
 * empty body on /oneway, and status 500 on /down. The test expects HTTP traces for doGet and
 * doPost carrying url, bodies and status, and a WS trace carrying name, address, arguments and
 * SOAP payload. It also expects a successful trace for the one-way call and a failed trace
 * mentioning IOException for /down. The finally block stops the server and clears the static user
 * and center info, so later tests do not inherit op7 or 571.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.exeframe;

import com.ai.aif.log4x.util.StreamUtils;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.appframe2.complex.center.CenterInfo;
import com.ai.appframe2.privilege.UserInfo;
import com.asiainfo.appframe.ext.exeframe.http.client.HttpUtil;
import com.asiainfo.appframe.ext.exeframe.http.query.po.CfgHttpClient;
import com.asiainfo.appframe.ext.exeframe.ws.client.Parameter;
import com.asiainfo.appframe.ext.exeframe.ws.client.WsClient;
import com.asiainfo.appframe.ext.exeframe.ws.query.impl.po.CfgWsClient;
import com.asiainfo.appframe.ext.exeframe.ws.query.impl.po.CfgWsClientMethod;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * exeframe's HttpUtil and WsClient give HTTP and WS traces with address, bodies, status, op code and region;
 * a call that throws gives a failed trace.
 */
public class ExeframeClientsIT {

	@Test
	public void httpAndWsCallsAreTraced() throws Exception {
		// Port 0 lets the system pick a free port, and backlog 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The GET sends sn=42 with no body, so the reply is "sn=42|". The POST gives
			// "sn=43|body".
			byte[] resp = ex.getRequestURI().getPath().equals("/oneway") ? new byte[0] : (ex.getRequestURI().getQuery() + "|" + StreamUtils.copyToString(ex.getRequestBody(), StandardCharsets.UTF_8)).getBytes("UTF-8");
			// For /oneway the length is 0, which HttpServer treats as a chunked reply of any
			// length; nothing is then written, so the client reads an empty body.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/down") ? 500 : 200, resp.length);
			ex.getResponseBody().write(resp);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Registers the name CRM, so doGet and doPost called with CRM reach base/crm.
		HttpUtil.addCfgHttpClient(new CfgHttpClient("CRM", base + "/crm"));
		// The method code holds a namespace and the operation qryUser, which the WS trace is
		// expected to use as its serviceName; the parameter id is expected to show up in the
		// payload as <id>u1</id>.
		CfgWsClientMethod qry = new CfgWsClientMethod("urn:crm;qryUser", new Parameter("id"));
		SessionManager.setUser(new UserInfo(Collections.singletonMap("CODE", "op7")));
		CenterFactory.setCenterInfo(new CenterInfo("crm", "571"));
		try {
			List<String> traces = capture(() -> {
				HttpUtil.doGet("CRM", Collections.singletonMap("sn", "42"), null);
				HttpUtil.doPost("CRM", Collections.singletonMap("sn", "43"), "body".getBytes("UTF-8"), null);
				new WsClient(new CfgWsClient(base + "/ws")).invoke(qry, new Object[]{"u1"});
				// A call to /oneway gets an empty reply body, and invoke is expected to return
				// null for it.
				assertNull(new WsClient(new CfgWsClient(base + "/oneway")).invoke(qry, new Object[]{"u3"}));
				try {
					new WsClient(new CfgWsClient(base + "/down")).invoke(qry, new Object[]{"u2"});
					// Reached only if /down does not throw, which makes the test fail.
					fail();
				} catch (IOException expected) {
				}
			});
			// The HTTP trace is matched as one exact substring, so the fields must appear in this
			// order. The reqBody field is the parameter map as escaped JSON, {"sn":"42"}.
			String get = find(traces, "\"callType\":\"HTTP\",\"region\":\"571\",\"opCode\":\"op7\",\"serviceName\":\"doGet\",\"url\":\""
					+ base + "/crm\",\"reqBody\":\"{\\\"sn\\\":\\\"42\\\"}\"");
			assertEquals("sn=42|", field(get, "respBody"));
			assertEquals("200", field(get, "retCode"));
			assertEquals("sn=43|body", field(find(traces, "\"serviceName\":\"doPost\""), "respBody"));
			assertTrue(find(traces, "\"callType\":\"WS\",\"serviceName\":\"qryUser\",\"serverAddr\":\"" + base
					+ "/ws\",\"reqBody\":\"[u1]\",\"region\":\"571\",\"opCode\":\"op7\"").contains("<id>u1</id>"));
			assertEquals("true", field(find(traces, "/oneway"), "success"));
			String failed = find(traces, "/down");
			assertEquals("false", field(failed, "success"));
			assertTrue(failed, failed.contains("IOException"));
		} finally {
			server.stop(0);
			SessionManager.setUser(null);
			CenterFactory.setCenterInfo(null);
		}
	}
}
