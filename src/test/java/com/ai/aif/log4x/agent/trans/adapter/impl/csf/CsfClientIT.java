/*
 * Checks three client paths. A CSF call through ClientProtocolWrapper gives a CSF trace with
 * center, cluster and server address, and hands its context to the server in the system
 * parameters. An HSF stub call gives an EDAS-Client trace and passes the context as a dubbo
 * RpcContext attachment. The deprecated DefaultClientCollectionExtend, driven step by step, gives
 * one trace built from the thread's public info and the returned result map.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf;

import com.ai.aif.csf.client.extend.pubinfo.ClientSysPubInfoExtend;
import com.ai.aif.csf.client.service.protocol.ClientProtocolWrapper;
import com.ai.aif.csf.common.bean.ServiceBean;
import com.ai.aif.csf.common.log.DefaultClientCollectionExtend;
import com.ai.aif.csf.hsf.HsfStub;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.ClusterCatalog;
import com.ai.aif.csf.zookeeper.client.URL;
import com.alibaba.dubbo.rpc.RpcContext;
import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.ai.aif.log4x.TraceCapture.capture;
import static com.ai.aif.log4x.TraceCapture.field;
import static com.ai.aif.log4x.TraceCapture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * CSF calls give CSF traces whose context reaches the server in the system parameters; HSF calls give
 * EDAS-Client traces with the context in the dubbo RpcContext; the deprecated collection extends trace a call too.
 */
public class CsfClientIT {

	/**
	 * Joins a captured trace's traceId and id with a colon, the form of the context the calls
	 * carry.
	 */
	private static String context(String trace) {
		return field(trace, "traceId") + ":" + field(trace, "id");
	}

	@Test
	public void csfCallGivesACsfTraceAndSendsItsContext() throws Exception {
		// Registers cluster crm-a for center CRM, which the trace then reports as its cluster.
		ServiceRouter.addCluster("CRM", new ClusterCatalog("crm-a"));
		Map<String, Object> sent = new HashMap<String, Object>();
		ClientProtocolWrapper wrapper = new ClientProtocolWrapper("QryOrder", new ServiceBean("CRM"), new URL("127.0.0.1", 20881),
				null, (sys, busi) -> {
					sent.putAll(sys);
					return "order " + busi.get("id");
				});
		List<String> traces = capture(() -> assertEquals("order 7",
				wrapper.service(Collections.<String, Object>singletonMap("id", 7), false, 3000)));
		String t = find(traces, "\"serviceName\":\"QryOrder\"");
		assertEquals("CSF", field(t, "callType"));
		assertEquals("CRM", field(t, "center"));
		assertEquals("crm-a", field(t, "cluster"));
		assertEquals("127.0.0.1:20881", field(t, "serverAddr"));
		assertEquals(context(t), sent.get("TRACE_CONTEXT"));
		// busiParams appears inside an escaped JSON string in the map's toString form, {id=7}.
		assertTrue(t, t.contains("\\\"busiParams\\\":{id=7}"));
	}

	@Test
	public void hsfCallGivesAnEdasClientTraceWithTheContextInRpcContext() throws Exception {
		String[] seen = new String[1];
		HsfStub stub = new HsfStub("QryBill", busi -> {
			// The attachment is read during the call, while the RpcContext still holds what the
			// stub put there.
			seen[0] = RpcContext.getContext().getAttachment("TRACE_CONTEXT");
			return busi.get("bill");
		});
		String t = find(capture(() -> stub.service(Collections.<String, Object>singletonMap("bill", "B1"), false, 3000)), "EDAS-Client");
		assertEquals("QryBill", field(t, "serviceName"));
		assertEquals(context(t), seen[0]);
		assertEquals("true", field(t, "success"));
		// The returned value is written as a JSON string and escaped again inside the trace,
		// giving respBody "\"B1\"".
		assertTrue(t, t.contains("\"respBody\":\"\\\"B1\\\"\""));
	}

	@Test
	public void deprecatedCollectionExtendsTraceTheCall() throws Exception {
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("actChannelSystem", "APP");
		attrs.put("opRegionCode", "571");
		Map<String, Object> pubInfo = new HashMap<String, Object>();
		pubInfo.put("Code", "OP9");
		pubInfo.put("Attrs", attrs);
		Map<String, Object> sys = new HashMap<String, Object>();
		Map<String, Object> rtn = new HashMap<String, Object>();
		rtn.put("RESULT_CODE", "0000");
		rtn.put("RESULT_MSG", "done");
		DefaultClientCollectionExtend ext = new DefaultClientCollectionExtend();
		List<String> traces = capture(() -> {
			// pubInfoLocal holds the operator code and the Attrs map from which opCode, channel
			// and region are read.
			ClientSysPubInfoExtend.pubInfoLocal.set(pubInfo);
			// The calls run in the order start, uniform log, server address, finish. finishCollect
			// gives success true, and its result map's RESULT_CODE and RESULT_MSG become retCode
			// and retMsg.
			ext.startCollect("QryBill", sys);
			ext.setUniformLog(sys);
			ext.collectLog(new URL("127.0.0.1", 20881));
			ext.finishCollect(true, rtn);
		});
		assertEquals(1, traces.size());
		String t = traces.get(0);
		assertEquals("QryBill", field(t, "serviceName"));
		assertEquals("OP9", field(t, "opCode"));
		// actChannelSystem is reported as channel and opRegionCode as region.
		assertEquals("APP", field(t, "channel"));
		assertEquals("571", field(t, "region"));
		assertEquals("127.0.0.1:20881", field(t, "serverAddr"));
		assertEquals("0000", field(t, "retCode"));
		assertEquals("done", field(t, "retMsg"));
		// The system map handed to the extend ends up holding the trace's context.
		assertEquals(context(t), sys.get("TRACE_CONTEXT"));
	}
}
