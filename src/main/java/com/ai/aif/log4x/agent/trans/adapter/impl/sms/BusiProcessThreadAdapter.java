/*
 * Builds Javassist source snippets that wrap an SMS receiving thread's run method and its helper
 * methods in one trace. run opens a COMMAND trace and closes it on return. sendMessage closes the
 * current trace on return, while the three process methods only mark it successful. Any of the
 * five methods closes it as failed when it throws while the current call type is COMMAND.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.sms;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * 接收消息适配器
 */
public class BusiProcessThreadAdapter extends AbsJavassistSwitchAdapter {
	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[] {
				"public void run()",
				"private void processCommand(com.ailk.sms.common.db.po.OrderConfig order, com.ailk.sms.common.data.UserInfo ui)",
				"private void processMenu(com.ailk.sms.common.data.UserInfo ui)",
				"private void processSession(com.ailk.sms.common.data.UserInfo ui)",
				"public void sendMessage(java.util.List smsList)" };
	}

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("com.ai.aif.log4x.Log4xClient log4xClient = com.ai.aif.log4x.Log4xManager.client();");
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = log4xClient.getCurrentTrace();");
		// The call-type test keeps this from closing a trace that run did not open as COMMAND; a
		// throw in any of the five injected methods ends the trace here with return code 1.
		buf.appendln("if(\"COMMAND\".equalsIgnoreCase(trace.getCallType())) {");
		buf.appendln("  trace.setRetCode(\"1\");");
		buf.appendln("  trace.addData(\"errorMsg\",\"UIP receive error\");");
		buf.appendln("  trace.setThrowable(" + vName + ");");
		buf.appendln("  com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
		buf.appendln("}");
		return buf.toString();
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		// Only run starts a trace; the other four methods get null instead of a snippet, so they
		// work on the trace run already opened.
		if (method.getName().equalsIgnoreCase("run")) {
			WrappedStringBuilder buf = new WrappedStringBuilder();
			buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
			buf.appendln("trace.setProbeType(\"SMS\");"); // 设置探测器
			buf.appendln("trace.setCallType(\"COMMAND\");");
			buf.appendln("trace.setServiceName(this.getClass().toString());");
			// sms is not declared in the snippet and run takes no parameters, so it must resolve
			// to a field of the instrumented class when Javassist compiles this code.
			buf.appendln("trace.setSerialNo( sms.getSerial_number());");
			buf.appendln("trace.addData(\"content\", sms.getMsg_content());");
			buf.appendln("trace.addData(\"sourceNum\", sms.getSource_number());");
			buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
			return buf.toString();
		} else {
			return null;
		}
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType,
			String retName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		if (method.getName().equalsIgnoreCase("run")) {
			buf.appendln("com.ai.aif.log4x.Log4xClient log4xClient = com.ai.aif.log4x.Log4xManager.client();");
			buf.appendln("com.ai.aif.log4x.message.format.Trace trace = log4xClient.getCurrentTrace();");
			buf.appendln("if(\"COMMAND\".equalsIgnoreCase(trace.getCallType())) {");
			buf.appendln("  trace.setRetCode(\"0\");");
			buf.appendln("  trace.setRetMsg(\"success\");");
			buf.appendln("  com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
			buf.appendln("}");
		} else if (method.getName().equalsIgnoreCase("sendMessage")) {
			buf.appendln("com.ai.aif.log4x.Log4xClient log4xClient = com.ai.aif.log4x.Log4xManager.client();");
			buf.appendln("com.ai.aif.log4x.message.format.Trace trace = log4xClient.getCurrentTrace();");
			buf.appendln("trace.setRetCode(\"0\");");
			buf.appendln("trace.setRetMsg(\"success\");");
			buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
		} else {
			buf.appendln("com.ai.aif.log4x.Log4xClient log4xClient = com.ai.aif.log4x.Log4xManager.client();");
			buf.appendln("com.ai.aif.log4x.message.format.Trace trace = log4xClient.getCurrentTrace();");
			buf.appendln("trace.setRetCode(\"0\");");
			buf.appendln("trace.setRetMsg(\"success\");");
		}
		return buf.toString();
	}
}
