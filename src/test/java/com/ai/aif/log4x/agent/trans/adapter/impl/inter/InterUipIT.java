/*
 * Runs three business calls, each inside its own started and finished trace: the CRM inter doBusi
 * with the full request map, the UIP doBusi with only a business code, and busiProcess with
 * interface IF001 over HTTP. The test expects the inter trace to take its service name from the
 * action code, and its bizCode, opCode, serialNo, channel, bizId and offerId from the request
 * keys. It also expects return code 0 and an accepted message on that trace. The UIP trace should
 * be named by its business code, and the busiProcess trace should carry the interface id and type.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.inter;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.ai.uip.service.impl.UnifiedBusiProcessImpl;
import org.junit.Test;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;

/** doBusi and busiProcess enrich the current trace with the INTER call's codes and answer. */
public class InterUipIT {

	@Test
	public void busiCallsEnrichTheCurrentTrace() throws Exception {
		Log4xClient client = Log4xManager.client();
		// Keys are dotted paths into the request, such as PUBINFO.OPID for the operator.
		Map<String, Object> req = new HashMap<>();
		req.put("PUBINFO.OPID", "op7");
		req.put("REQUEST.BUSICODE", "SC00000");
		req.put("REQUEST.BUSIPARAMS.SELFCHANNEL.ACTIONCODE", "QryFee");
		req.put("REQUEST.BUSIPARAMS.MOBILE", "13800000001");
		req.put("REQUEST.BUSIPARAMS.OFFERID", "of1");
		req.put("PUBINFO.INTERFACETYPE", "WX");
		req.put("PUBINFO.ESBSN", "sn9");
		Map<String, Object> uipReq = new HashMap<>();
		uipReq.put("REQUEST.BUSICODE", "BC42");
		List<String> traces = capture(() -> {
			client.startTrace(client.getTrace());
			// Fully qualified because both packages declare a class named BusiProcSVImpl.
			new com.asiainfo.crm.inter.service.impl.BusiProcSVImpl().doBusi(req);
			client.finishTrace(true);
			client.startTrace(client.getTrace());
			new com.ai.uip.service.impl.BusiProcSVImpl().doBusi(uipReq);
			client.finishTrace(true);
			client.startTrace(client.getTrace());
			new UnifiedBusiProcessImpl().busiProcess(req, "IF001", "HTTP", new Timestamp(0));
			client.finishTrace(true);
		});
		String inter = find(traces, "\"serviceName\":\"QryFee\"");
		// Compares every field at once as a pipe-joined string. For example,
		// REQUEST.BUSIPARAMS.MOBILE 13800000001 is expected as serialNo, and PUBINFO.ESBSN sn9 as
		// bizId.
		assertEquals("INTER|SC00000|op7|13800000001|WX|sn9|0|accepted SC00000", field(inter, "callType") + "|" + field(inter, "bizCode")
				+ "|" + field(inter, "opCode") + "|" + field(inter, "serialNo") + "|" + field(inter, "channel") + "|" + field(inter, "bizId")
				+ "|" + field(inter, "retCode") + "|" + field(inter, "retMsg"));
		assertEquals("of1", field(inter, "offerId"));
		String uip = find(traces, "\"serviceName\":\"BC42\"");
		assertEquals("BC42|0|accepted BC42", field(uip, "bizCode") + "|" + field(uip, "retCode") + "|" + field(uip, "retMsg"));
		// The busiProcess trace is found by the IF001 passed as its second argument.
		String unified = find(traces, "\"interfaceId\":\"IF001\"");
		assertEquals("INTER|HTTP", field(unified, "callType") + "|" + field(unified, "interfaceType"));
	}
}
