/*
 * Exercises the OSP client and server sides inside one capture. First come AIESBClient execute,
 * upload and download calls. Then come two RESTful ability requests carrying an upstream
 * TRACE_CONTEXT header, one for a registered ability and one for an unknown one. The checks follow
 * the OSPRestful entry trace to its BackendCall and LOCAL children, check retCode and bizSuccess,
 * and check the TID that MDC holds after a request.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp;

import com.asiainfo.openplatform.restful.RestfulAccess;
import com.asiainfo.openplatform.srvctl.InvokeEngineImpl;
import com.asiainfo.openplatform.utils.AIESBClient;
import org.apache.log4j.MDC;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** EsbClient, OSPRestful, BackendCall and LOCAL traces; the ability context's fields on the current trace. */
public class OspIT {

	@Test
	public void esbClientAndRestfulAbilityCallsAreTraced() throws Exception {
		// The ability echoes billId with :12 appended, so the execute response must contain fee
		// 139:12.
		InvokeEngineImpl.register("qryFee", busi -> Collections.singletonMap("fee", busi.get("billId") + ":12"));
		// The execute trace must report this property's value as its url.
		System.setProperty("aiesb.http.url", "http://esb.test/aop");
		Map<String, Object> sys = Collections.singletonMap("method", "qryFee");
		// A one-element array lets the lambda store the last TID read from MDC.
		String[] tid = new String[1];
		List<String> traces = capture(() -> {
			AIESBClient.execute(sys, "{\"billId\":\"139\"}", "http");
			// Three bytes of upload content: the upload and download traces must both record size
			// 3.
			AIESBClient.upload(new ByteArrayInputStream("abc".getBytes()), "f.txt", sys, new HashMap());
			AIESBClient.download(sys, Collections.singletonMap("fileName", "f.txt"), new HashMap());
			for (String ability : new String[] { "qryFee", "noSuch" }) {
				MockHttpServletRequest req = new MockHttpServletRequest("POST", "/aop/" + ability);
				req.addHeader("TRACE_CONTEXT", "tUp:sUp");
				req.addParameter("opCode", "op3");
				req.addParameter("channelCode", "ch1");
				req.setContent("{\"billId\":\"139\"}".getBytes());
				RestfulAccess.service(ability, null, req, new MockHttpServletResponse());
				// Overwritten on each pass, so after the loop it holds the TID from the noSuch
				// request. That TID must still be tUp, taken from the header.
				tid[0] = (String) MDC.get("TID");
			}
		});
		String exec = find(traces, "AIESBClient.execute");
		assertEquals("EsbClient|http://esb.test/aop", field(exec, "callType") + "|" + field(exec, "url"));
		assertTrue(exec.contains("\"respBody\":\"{\\\"fee\\\":\\\"139:12"));
		// The execute call must yield a second trace with the same traceId whose parentId is the
		// execute trace's id. The lookup matches the traceId followed directly by a parentId.
		assertEquals(field(exec, "id"), field(find(traces, "\"traceId\":\"" + field(exec, "traceId") + "\",\"parentId"), "parentId"));
		assertTrue(find(traces, "AIESBClient.upload").contains("\\\"size\\\":3"));
		assertTrue(find(traces, "AIESBClient.download").contains("\\\"size\\\":3"));
		assertEquals("tUp", tid[0]);
		String rest = find(traces, "\"OSPRestful\",\"protocol\":\"HTTP\",\"serviceName\":\"qryFee\"");
		// parentId sUp is the span part of the header. The url uses localhost, the mock request's
		// default host.
		assertEquals("sUp|http://localhost/aop/qryFee|op3|ch1|00000", field(rest, "parentId") + "|" + field(rest, "url") + "|"
				+ field(rest, "opCode") + "|" + field(rest, "channel") + "|" + field(rest, "retCode"));
		// Builds a parentId match for children of the qryFee OSPRestful trace. The two lookups
		// below tell the BackendCall child from the LOCAL child by the field that follows the
		// parentId.
		String id = "\"parentId\":\"" + field(rest, "id") + "\"";
		String backend = find(traces, id + ",\"probeType\"");
		assertEquals("qryFee|BackendCall", field(backend, "serviceName") + "|" + field(backend, "callType"));
		assertEquals("00000", field(find(traces, id + ",\"callType\":\"LOCAL\""), "retCode"));
		// The unknown ability answers retCode 10404. Its BackendCall trace must be marked
		// unsuccessful, and its OSPRestful entry must record bizSuccess false.
		String failed = find(traces, "\"data\":{\"retCode\":\"10404\"}");
		assertEquals("noSuch|BackendCall|false", field(failed, "serviceName") + "|" + field(failed, "callType") + "|" + field(failed, "success"));
		assertEquals("false", field(find(traces, "\"OSPRestful\",\"protocol\":\"HTTP\",\"serviceName\":\"noSuch\""), "bizSuccess"));
	}
}
