/*
 * Generates Javassist code that turns each call to one of the four UIP entry methods into its own
 * trace of call type UIP. The before snippet starts the trace from the instance's class name and
 * fields of data. The after snippet finishes it as successful, and the catch snippet finishes it
 * as failed with the thrown exception. None of them check the call type first.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.sms;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * UIP入口方法适配器
 */
public class UIPInAdapter extends AbsJavassistSwitchAdapter {
	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[] {
				"public final com.ailk.sms.busi.common.UIPOut callUIP()",
				"public final com.ailk.sms.busi.common.UIPOut callUIP(com.ailk.sms.common.data.DisposeRspInfo rspInfo)",
				"public final com.ailk.sms.busi.common.UIPOut callUIPNoParam()",
				"public final com.linkage.appframework.data.IDataset callUIPIDataSet(com.ailk.sms.common.data.DisposeRspInfo rspInfo)" };
	}


	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("com.ai.aif.log4x.Log4xClient log4xClient = com.ai.aif.log4x.Log4xManager.client();");
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = log4xClient.getCurrentTrace();");
		buf.appendln("trace.setRetCode(\"1\");");
		// vName is the catch variable's name, pasted in so the exception object itself is attached
		// to the trace.
		buf.appendln("trace.setThrowable(" + vName + ");");
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
		return buf.toString();
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
		buf.appendln("trace.setProbeType(\"SMS\");"); // 设置探测器
		buf.appendln("trace.setCallType(\"UIP\");");
		// $0 is Javassist's name for the receiver, so the service name is the runtime class of the
		// instrumented object.
		buf.appendln("trace.setServiceName($0.getClass().toString());");
		// data is not declared in the snippet, so it must resolve to a field of the instrumented
		// class; both values are trimmed, so getString has to return non-null text for BIZ_CODE
		// and TRANS_CODE.
		buf.appendln("trace.setBizCode(data.getString(\"BIZ_CODE\").trim());");
		buf.appendln("trace.addData(\"TRANS_CODE\", data.getString(\"TRANS_CODE\").trim());");
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
		return buf.toString();
	}


	@Override
	public String addAfterInvoke(CtMethod method, String retType,
			String retName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("com.ai.aif.log4x.Log4xClient log4xClient = com.ai.aif.log4x.Log4xManager.client();");
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = log4xClient.getCurrentTrace();");
		buf.appendln("trace.setRetCode(\"0\");");
		buf.appendln("trace.setRetMsg(\"success\");");
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
		return buf.toString();
	}

}
