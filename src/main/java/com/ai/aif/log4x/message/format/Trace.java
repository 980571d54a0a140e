/*
 * Records one call as an ordered map of named fields plus a separate map of extra data, and
 * renders both as JSON through JSONUtils. Field setters route through set, which removes a key on
 * null, so toString emits only fields that hold a value. Each instance gets a fresh id from
 * TraceContext.newId at construction. getTraceContext hands traceId, id and parentId on to
 * downstream calls.
 */
package com.ai.aif.log4x.message.format;

import com.ai.aif.log4x.util.JSONUtils;
import com.ai.aif.log4x.util.TraceConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次调用的记录：服务名、调用类型、时间、请求与应答、成功与否，以及附加数据
 */
public class Trace {

	/**
	 * LinkedHashMap keeps first-insertion order, so the JSON lists fields in the order they were
	 * first set, and re-setting a key keeps its position.
	 */
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	/**
	 * Unlike fields, null values are stored here rather than removed; the map appears as a nested
	 * "data" object only when non-empty.
	 */
	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	private long startTime;

	/**
	 * Starts at SAMPLE and is kept outside the fields map, so it never appears in toString output.
	 */
	private int sampleFlag = TraceConstants.Sample.SAMPLE;

	public Trace() {
		set("id", TraceContext.newId());
	}

	/**
	 * Null removes the key rather than storing null, so clearing a field drops it from the JSON
	 * entirely.
	 */
	protected void set(String name, Object value) {
		if (value == null) {
			fields.remove(name);
		} else {
			fields.put(name, value);
		}
	}

	/**
	 * Boolean and Integer fields come back as their text, and absent fields come back as null.
	 */
	private String str(String name) {
		Object value = fields.get(name);
		return value == null ? null : value.toString();
	}

	public String getTraceId() { return str("traceId"); }
	public void setTraceId(String traceId) { set("traceId", traceId); }
	public String getId() { return str("id"); }
	public String getParentId() { return str("parentId"); }
	public void setParentId(String parentId) { set("parentId", parentId); }
	public String getServiceName() { return str("serviceName"); }
	public void setServiceName(String serviceName) { set("serviceName", serviceName); }
	public String getCallType() { return str("callType"); }
	public void setCallType(String callType) { set("callType", callType); }
	public String getChannel() { return str("channel"); }
	public void setChannel(String channel) { set("channel", channel); }
	public void setUrl(String url) { set("url", url); }
	public void setReqBody(String reqBody) { set("reqBody", reqBody); }
	public void setRespBody(String respBody) { set("respBody", respBody); }
	public void setOpCode(String opCode) { set("opCode", opCode); }
	public void setRetCode(String retCode) { set("retCode", retCode); }
	public void setRetMsg(String retMsg) { set("retMsg", retMsg); }
	public void setSerialNo(String serialNo) { set("serialNo", serialNo); }
	public void setRegion(String region) { set("region", region); }
	public void setProtocol(String protocol) { set("protocol", protocol); }
	public void setProbeType(String probeType) { set("probeType", probeType); }
	public void setBizCode(String bizCode) { set("bizCode", bizCode); }
	public void setBizId(String bizId) { set("bizId", bizId); }
	public void setServerAddr(String serverAddr) { set("serverAddr", serverAddr); }
	public void setClientIp(String clientIp) { set("clientIp", clientIp); }
	public void setCenter(String center) { set("center", center); }
	public void setCaller(String caller) { set("caller", caller); }
	public void setHostName(String hostName) { set("hostName", hostName); }
	public void setDsName(String dsName) { set("dsName", dsName); }
	public void setCluster(String cluster) { set("cluster", cluster); }
	/**
	 * Boolean and int setters store boxed values, which JSONUtils writes unquoted.
	 */
	public void setPs(boolean ps) { set("ps", ps); }
	public void setDa(boolean da) { set("da", da); }
	public void setBizSuccess(boolean bizSuccess) { set("bizSuccess", bizSuccess); }
	public void setSuccess(boolean success) { set("success", success); }
	public void setElapsedTime(int elapsedTime) { set("elapsedTime", elapsedTime); }

	/**
	 * Only the throwable's toString (class name and message) is kept, not the stack trace; null
	 * clears the field.
	 */
	public void setThrowable(Throwable throwable) {
		set("throwable", throwable == null ? null : throwable.toString());
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Held both as a long for getStartTime and in the map for JSON output.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
		set("startTime", startTime);
	}

	public int getSampleFlag() {
		return sampleFlag;
	}

	public void setSampleFlag(int sampleFlag) {
		this.sampleFlag = sampleFlag;
	}

	public void addData(String key, Object value) {
		data.put(key, value);
	}

	/** 附加数据的字符串值（注入代码直接赋给 String，不做强制转换） */
	public String getData(String key, String defaultValue) {
		// A missing key and a stored null both fall back to defaultValue.
		Object value = data.get(key);
		return value == null ? defaultValue : value.toString();
	}

	/** 本trace的上下文：trace id 和它自己的 span id，供下游作为父节点 */
	public TraceContext getTraceContext() {
		// This trace's id becomes the span id; passing parentId makes isActive true only when this
		// trace has a parent.
		return new TraceContext(getTraceId(), getId(), getParentId());
	}

	@Override
	public String toString() {
		// Works on a copy, so the "data" entry goes only into the output map and not into fields.
		Map<String, Object> all = new LinkedHashMap<String, Object>(fields);
		if (!data.isEmpty()) {
			all.put("data", data);
		}
		return JSONUtils.asJsonString(all);
	}
}
