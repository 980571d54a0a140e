/*
 * Checks that an EJB call through EJBAccessImpl, run inside capture, yields an EJBProcess trace.
 * That trace must carry the called service name and a biz code read from the nested business map.
 * The test picks the trace by its EJBProcess text and reads both fields.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.misc.nm;

import com.ai.aif.csf.server.ejb.EJBAccessImpl;
import com.ai.aif.csf.server.request.executor.RequestExecutor;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;

/**
 * The nm EJBAccessImplAdapter sets the EJB trace's biz code from the business map's order.
 */
public class NmEJBAccessImplVariantIT {

	@Test
	public void ejbTraceGetsTheOrdersBusiCode() throws Exception {
		// The map nests input, then REQUESDATA, then order, then busiCode. The assertion expects
		// the innermost value B100 to reach the trace.
		Map<String, Object> busi = singletonMap("input", singletonMap("REQUESDATA", singletonMap("order", singletonMap("busiCode", "B100"))));
		EJBAccessImpl ejb = new EJBAccessImpl(new RequestExecutor(ctx -> ctx.getBusiParams()));
		String t = find(capture(() -> ejb.service("CreateOrder", new HashMap<String, Object>(), busi)), "EJBProcess");
		assertEquals("CreateOrder", field(t, "serviceName"));
		assertEquals("B100", field(t, "bizCode"));
	}
}
