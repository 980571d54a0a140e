/*
 * Drives the CommonDealCenter request, CSF call, response and exception steps for one XML request
 * and one JSON request, and checks the OSB traces they leave. The XML request carries an upstream
 * context in PUB_INFO. requestDeal must strip that context from the message it returns and
 * continue the upstream trace. The CSF handler must see the OSB trace as its parent, and
 * responseDeal must finish the trace with the response body. The JSON request is finished through
 * doException with a return code and message.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osb;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import com.asiainfo.osbcommon.deal.CommonDealCenter;
import com.asiainfo.osbcommon.util.PubInfo;
import org.junit.Test;

import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;

/** OSB resumes the upstream context (XML or JSON), keeps the trace in pubInfo.traceRef and sends it on response or exception. */
public class OsbIT {

	@Test
	public void osbRequestsResumeTheUpstreamContext() throws Exception {
		// seen[0] holds the message that requestDeal returns. seen[1] holds the traceId:parentId
		// pair as the CSF handler saw it.
		String[] seen = new String[2];
		CommonDealCenter.registerCsfService("crm_qry", xml -> {
			Trace csf = Log4xManager.client().getTrace();
			return csf.getTraceId() + ":" + csf.getParentId();
		});
		String xml = "<REQ><PUB_INFO><TRACE_CONTEXT>tUp:sUp</TRACE_CONTEXT></PUB_INFO><BODY>b</BODY></REQ>";
		String json = "{\"PUB_INFO\":{\"TRACE_CONTEXT\":\"tJs:sJs\"}}";
		List<String> traces = capture(() -> {
			PubInfo pub = new PubInfo("OSB:crm:QryUser", "op1", "13900000001", "571", "WX");
			seen[0] = CommonDealCenter.requestDeal(xml, pub, "10.0.0.5", "XML");
			seen[1] = CommonDealCenter.csfService(seen[0], pub, "crm_qry");
			CommonDealCenter.responseDeal(xml, "<RESP>ok</RESP>", pub, "XML");
			PubInfo pubJs = new PubInfo("OSB:crm:ChgOffer", "op2", "13900000002", "572", "APP");
			CommonDealCenter.requestDeal(json, pubJs, "10.0.0.6", "JSON");
			CommonDealCenter.doException(json, "E01", "timeout", pubJs, "JSON");
		});
		// The TRACE_CONTEXT element is removed from the returned XML, while the rest of the
		// message stays as it was.
		assertEquals("<REQ><PUB_INFO></PUB_INFO><BODY>b</BODY></REQ>", seen[0]);
		String ok = find(traces, "\"serviceName\":\"QryUser\"");
		// The trace must keep the upstream trace and span as traceId and parentId, take its fields
		// from pubInfo and the client address, and record the response body with success true.
		assertEquals("tUp|sUp|OSB|false|10.0.0.5|op1|13900000001|571|WX|<RESP>ok</RESP>|true", field(ok, "traceId") + "|" + field(ok, "parentId")
				+ "|" + field(ok, "callType") + "|" + field(ok, "ps") + "|" + field(ok, "serverAddr") + "|" + field(ok, "opCode") + "|"
				+ field(ok, "serialNo") + "|" + field(ok, "region") + "|" + field(ok, "channel") + "|" + field(ok, "respBody") + "|" + field(ok, "success"));
		assertEquals(xml, field(ok, "reqBody"));
		// The CSF handler runs under the OSB trace, so its pair is tUp followed by the OSB trace's
		// own id.
		assertEquals("tUp:" + field(ok, "id"), seen[1]);
		String failed = find(traces, "\"serviceName\":\"ChgOffer\"");
		// doException must mark the JSON request's trace unsuccessful with code E01 and message
		// timeout, while still continuing the upstream tJs:sJs context.
		assertEquals("tJs|sJs|E01|timeout|false", field(failed, "traceId") + "|" + field(failed, "parentId") + "|"
				+ field(failed, "retCode") + "|" + field(failed, "retMsg") + "|" + field(failed, "success"));
	}
}
