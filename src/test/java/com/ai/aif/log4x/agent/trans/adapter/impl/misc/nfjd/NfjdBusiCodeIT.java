package com.ai.aif.log4x.agent.trans.adapter.impl.misc.nfjd;

import com.ai.aif.csf.client.service.protocol.ClientProtocolWrapper;
import com.ai.aif.csf.common.bean.ServiceBean;
import com.ai.aif.csf.zookeeper.client.URL;
import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;

/**
 * The getter snippet that log4x-test.yaml configures on OrderService.order stores BUSI_CODE, and the CSF call
 * of a service listed in services.suffixCode gets it as suffix and biz code.
 */
public class NfjdBusiCodeIT {

	public static class OrderService {
		private final ClientProtocolWrapper qryUser = new ClientProtocolWrapper("QryUser", new ServiceBean("CRM"),
				new URL("127.0.0.1", 20881), null, (sys, busi) -> "user");

		public Object order(Map<String, Object> busiParams) throws Exception {
			return qryUser.service(busiParams, false, 3000);
		}
	}

	@Test
	public void storedBusiCodeReachesTheCsfTrace() throws Exception {
		// The BUSI_CODE passed to order is stored by the configured getter, so BC77 gives the CSF
		// trace serviceName QryUser_BC77 and bizCode BC77.
		String t = find(capture(() -> new OrderService().order(Collections.<String, Object>singletonMap("BUSI_CODE", "BC77"))),
				"\"callType\":\"CSF\"");
		assertEquals("QryUser_BC77", field(t, "serviceName"));
		assertEquals("BC77", field(t, "bizCode"));
	}
}
