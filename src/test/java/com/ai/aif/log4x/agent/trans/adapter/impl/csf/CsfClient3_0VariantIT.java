/*
 * Calls the 3.0 service signature of ClientProtocolWrapper, where the caller passes its own system
 * parameter map. It checks the CSF trace and the context written into that map.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf;

import com.ai.aif.csf.client.service.command.ServiceCbConfig;
import com.ai.aif.csf.client.service.protocol.ClientProtocolWrapper;
import com.ai.aif.csf.common.bean.ServiceBean;
import com.ai.aif.csf.zookeeper.client.URL;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;

/**
 * ClientProtocolWrapperAdapter3_0 traces the 3.0 service signature, whose caller gives the system parameters.
 */
public class CsfClient3_0VariantIT {

	@Test
	public void serviceWithSystemParamsGivesACsfTraceAndSendsItsContext() throws Exception {
		Map<String, Object> sys = new HashMap<String, Object>();
		// The handler returns "order " plus the business id, so the call's result shows the
		// request still reaches it.
		ClientProtocolWrapper wrapper = new ClientProtocolWrapper("QryOrder", new ServiceBean("CRM"), new URL("127.0.0.1", 20881),
				new ServiceCbConfig(), (s, busi) -> "order " + busi.get("id"));
		// find picks the one CSF trace among all captured lines.
		String t = find(capture(() -> assertEquals("order 7",
				wrapper.service(Collections.<String, Object>singletonMap("id", 7), sys, false, 3000))), "\"callType\":\"CSF\"");
		assertEquals("QryOrder", field(t, "serviceName"));
		assertEquals("CRM", field(t, "center"));
		assertEquals("127.0.0.1:20881", field(t, "serverAddr"));
		// The caller's own map receives the context as traceId:id under TRACE_CONTEXT.
		assertEquals(field(t, "traceId") + ":" + field(t, "id"), sys.get("TRACE_CONTEXT"));
	}
}
