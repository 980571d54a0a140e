/*
 * Runs a local HTTP server shared by all tests in the class. It records the TRACE_CONTEXT header
 * and the body of the latest request, and answers 404 for paths ending in missing and 200
 * otherwise. Each test makes calls through commons-httpclient 3 or httpclient 4 inside capture.
 * check then expects a single HTTP trace that has the path as serviceName, the full URL with its
 * query as url, the given reqBody and status, and a traceId:id equal to the header the server last
 * received.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.http;

import com.ai.aif.log4x.util.StreamUtils;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHttpRequest;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * commons-httpclient 3.1 and httpclient 4.5 calls give HTTP traces; the server receives the context naming them.
 */
public class HttpClientsIT {

	/**
	 * Started once before all tests and stopped after them; each test builds its URLs from this
	 * server's port.
	 */
	private static HttpServer server;

	/**
	 * Volatile because the server thread writes these fields and the test thread reads them after
	 * each call returns.
	 */
	private static volatile String received;

	private static volatile String receivedBody;

	@BeforeClass
	public static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			received = ex.getRequestHeaders().getFirst("TRACE_CONTEXT");
			receivedBody = StreamUtils.copyToString(ex.getRequestBody(), StandardCharsets.UTF_8);
			// A length of -1 sends no body; for example, /api/missing gets 404 and /api/order gets
			// 200.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("missing") ? 404 : 200, -1);
			ex.close();
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	private static String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Because received holds the header of the latest request, this check holds only when the
	 * single traced call was also the last request sent.
	 */
	private static void check(List<String> traces, String path, String reqBody, String status) {
		assertEquals(1, traces.size());
		String t = traces.get(0);
		assertEquals(path, field(t, "serviceName"));
		assertEquals("HTTP", field(t, "callType"));
		assertEquals(url(path) + "?x=1", field(t, "url"));
		assertTrue(t, t.contains("\"reqBody\":\"" + reqBody + "\""));
		assertEquals(status, field(t, "retCode"));
		assertEquals(field(t, "traceId") + ":" + field(t, "id"), received);
	}

	@Test
	public void commonsHttpClient3() throws Exception {
		List<String> traces = capture(() -> {
			PostMethod post = new PostMethod(url("/api/order?x=1"));
			post.addParameter("sn", "42");
			assertEquals(200, new HttpClient().executeMethod(post));
		});
		// For commons-httpclient 3, the form parameters are expected as a JSON array of strings,
		// one per name and value pair.
		check(traces, "/api/order", "[\\\"name=sn, value=42\\\"]", "200");
	}

	@Test
	public void httpClient4() throws Exception {
		List<String> traces = capture(() -> {
			try (CloseableHttpClient client = HttpClients.createDefault()) {
				HttpPost post = new HttpPost(url("/api/missing?x=1"));
				post.setEntity(new StringEntity("sn=42"));
				client.execute(post).close();
			}
		});
		// The 404 status is expected as retCode, and a non-2xx reply does not stop the call from
		// being traced.
		check(traces, "/api/missing", "sn=42", "404");
	}

	@Test
	public void httpClient4SendsWhatTheApplicationGave() throws Exception {
		List<String> traces = capture(() -> {
			try (CloseableHttpClient client = HttpClients.createDefault()) {
				HttpPost post = new HttpPost(url("/api/stream?x=1"));
				// A stream entity can be read only once, so the check that the server received
				// "sn=42" shows the body reached the server whole while the call was traced.
				post.setEntity(new InputStreamEntity(new ByteArrayInputStream("sn=42".getBytes(StandardCharsets.UTF_8))));
				client.execute(post).close();
				assertEquals("sn=42", receivedBody);
				// This request has only a relative URI plus a separate host, yet the trace is
				// expected to hold the full absolute URL.
				client.execute(new HttpHost("127.0.0.1", server.getAddress().getPort()), new BasicHttpRequest("GET", "/api/plain?x=1")).close();
			}
		});
		String t = find(traces, "/api/plain");
		assertEquals("/api/plain|" + url("/api/plain") + "?x=1|200", field(t, "serviceName") + "|" + field(t, "url") + "|" + field(t, "retCode"));
		// The server's last request is /api/plain, so the received header must name this trace.
		assertEquals(field(t, "traceId") + ":" + field(t, "id"), received);
	}
}
