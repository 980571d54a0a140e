/*
 * Runs BusiProcessThread for a known SMS command and an unknown one, and checks the traces each
 * leaves. The known command KT maps through the order config to biz code BIZ01 and trans code
 * T100. It must give a successful COMMAND trace with return code 0 and a UIP child. The unknown
 * command XX has no config entry and throws a NullPointerException. Its COMMAND trace must still
 * record return code 1 and success false.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.sms;

import com.ailk.sms.busi.BusiProcessThread;
import com.ailk.sms.common.data.SmsInfo;
import com.ailk.sms.common.db.po.OrderConfig;
import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Each processed SMS gives a COMMAND trace (serial number, content, source number) finished with return code 0,
 * with a UIP child trace carrying biz and trans codes; a failing command gives return code 1.
 */
public class SmsIT {

	@Test
	public void commandAndUipTraces() throws Exception {
		Map<String, OrderConfig> orders = Collections.singletonMap("KT", new OrderConfig("BIZ01", "T100"));
		List<String> traces = capture(() -> {
			// The content keeps a trailing space, and the COMMAND trace must record it unchanged
			// as "KT ".
			new BusiProcessThread(new SmsInfo("13800000001", "10086", "KT "), orders).run();
			try {
				// run is called directly, so the NullPointerException reaches this thread and the
				// catch below.
				new BusiProcessThread(new SmsInfo("13800000002", "10086", "XX"), orders).run();
				fail("an unknown command fails");
			} catch (NullPointerException expected) {
			}
		});
		String command = find(traces, "\"serialNo\":\"13800000001\"");
		assertEquals("COMMAND", field(command, "callType"));
		assertEquals("0", field(command, "retCode"));
		assertEquals("true", field(command, "success"));
		assertTrue(command.contains("\"content\":\"KT \",\"sourceNum\":\"10086\""));
		String uip = find(traces, "\"callType\":\"UIP\"");
		assertEquals("BIZ01", field(uip, "bizCode"));
		assertEquals("T100", field(uip, "TRANS_CODE"));
		// The UIP trace must be a child of the known command's COMMAND trace.
		assertEquals(field(command, "id"), field(uip, "parentId"));
		String failed = find(traces, "\"serialNo\":\"13800000002\"");
		assertEquals("1", field(failed, "retCode"));
		assertEquals("false", field(failed, "success"));
	}
}
