/*
 * Checks that AbilityControl.execute, run inside an open trace, fills that trace from the ability
 * context and its JSON request content. It also checks that missing or unusual request content
 * does not break the call. The first test maps method, app id, request IP, channel, busi code and
 * access number onto trace fields. The second runs three contexts, one with no request content,
 * one with json format but no content, and one whose access number is a JSON number, and checks
 * that each call still completes.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp;

import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;
import com.asiainfo.openplatform.abilityctl.AbilityControl;
import com.asiainfo.openplatform.abilityctl.AopContext;
import com.asiainfo.openplatform.srvctl.InvokeEngineImpl;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;

/** AbilityControlAdapter's osp.gs (log4x-variants.yaml) and osp.nm (log4x-variant-osp-nm.yaml) variants read the JSON request. */
public class AbilityControlVariantIT {

	@Test
	public void variantReadsTheJsonRequest() throws Exception {
		InvokeEngineImpl.register("qryFee", busi -> busi);
		AopContext ctx = new AopContext();
		ctx.put(AopContext.METHOD, "qryFee");
		ctx.put(AopContext.APP_ID, "app9");
		ctx.put("requestIP", "10.1.1.1");
		// The format entry marks the content below as JSON.
		ctx.put("requestContent", Collections.singletonMap("format", "json"));
		// CHANNEL_ID and busiCode come from PUB_INFO and ACCESS_NUMBER from BUSI_INFO. The
		// assertion expects them as channel, bizCode and serialNo.
		ctx.put("content", "{\"REQ_PARAM\":{\"PUB_INFO\":{\"CHANNEL_ID\":\"C1\",\"busiCode\":\"B1\"},\"BUSI_INFO\":{\"ACCESS_NUMBER\":\"13900000003\"}}}");
		Log4xClient client = Log4xManager.client();
		List<String> traces = capture(() -> {
			client.startTrace(client.getTrace());
			AbilityControl.execute(ctx);
			client.finishTrace(true);
		});
		String t = find(traces, "\"channel\":\"C1\"");
		assertEquals("qryFee|B1|13900000003|app9|10.1.1.1|00000", field(t, "serviceName") + "|" + field(t, "bizCode") + "|"
				+ field(t, "serialNo") + "|" + field(t, "appId") + "|" + field(t, "clientIp") + "|" + field(t, "retCode"));
	}

	@Test
	public void variantKeepsTheCallWhenTheRequestIsBareOrNumeric() throws Exception {
		InvokeEngineImpl.register("qryFee", busi -> busi);
		AopContext bare = new AopContext();
		bare.put(AopContext.METHOD, "qryFee");
		AopContext empty = new AopContext();
		empty.put(AopContext.METHOD, "qryFee");
		empty.put("requestContent", Collections.singletonMap("format", "json"));
		AopContext numeric = new AopContext();
		numeric.put(AopContext.METHOD, "qryFee");
		numeric.put("requestContent", Collections.singletonMap("format", "json"));
		// ACCESS_NUM is a bare number here, and the trace must still show it as the string
		// serialNo 13900000004.
		numeric.put("content", "{\"REQ_PARAM\":{\"BUSI_INFO\":{\"ACCESS_NUM\":13900000004}}}");
		Log4xClient client = Log4xManager.client();
		List<String> traces = capture(() -> {
			for (AopContext ctx : Arrays.asList(bare, empty, numeric)) {
				client.startTrace(client.getTrace());
				AbilityControl.execute(ctx);
				client.finishTrace(true);
			}
		});
		// Both contexts without content must still get the success code 00000.
		assertEquals("00000|00000", bare.getRespCode() + "|" + empty.getRespCode());
		find(traces, "\"serialNo\":\"13900000004\"");
	}
}
