/*
 * Generates snippets for an AIESB filter that handle two methods independently. postprocess gets
 * its own LOCAL trace, started before the call and finished with success after it or with failure
 * on exception. transInstanceLogValue's returned Map is copied field by field into the trace
 * current on the thread.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * AIESB：消息反馈
 *
 */
public class AopInvokedLogFilterAdapter extends AbsJavassistSwitchAdapter {
	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[]{
				"public boolean postprocess(org.apache.commons.chain.Context context, Exception exception)",
				"private java.util.Map transInstanceLogValue(com.asiainfo.openplatform.abilityctl.AopContext ctx)"
		};
	}

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		// Only postprocess is finished as failed; an exception in transInstanceLogValue adds
		// nothing here.
		if (method.getName().equals("postprocess")) {
			buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
		}
		return buf.toString();
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		if (method.getName().equals("postprocess")) {
			//获取trace
			buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
			buf.appendln("trace.setCallType(\"LOCAL\");");
			// The class name is embedded as a literal at transform time, then abbreviated at run
			// time via ClassUtils with 20 and joined with "." and the method name.
			buf.appendln("trace.setServiceName(com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName(\"" + method.getDeclaringClass().getName() + "\", 20) + \"." + method.getName() + "\");");
			//开始埋点
			buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
		}
		return buf.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		if (method.getName().equals("postprocess")) {
			//log
			buf.appendln("com.ai.aif.log4x.logging.tinylog.Logger.debug(\"Log4x-Trace: SampleFlag:\" + trace.getSampleFlag() + \", Content:\" + trace.toString());");
			//结束本次调用的记录
			buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
		} else if (method.getName().equals("transInstanceLogValue")) {
			//获取现有的trace
			buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");

			//返回结果放在Map中,所以rettype是Map
			buf.appendln("trace.setBizId((String)" + retName + ".get(com.asiainfo.openplatform.abilityctl.AopContext.BUSI_SERIAL));");
			buf.appendln("trace.setOpCode((String)" + retName + ".get(com.asiainfo.openplatform.abilityctl.AopContext.OPER_ID));");
			buf.appendln("trace.setSerialNo((String) " + retName + ".get(\"BillId\"));");
			buf.appendln("trace.setRetCode((String) " + retName + ".get(\"RetCode\"));");
			buf.appendln("trace.setRetMsg((String) " + retName + ".get(\"RetMsg\"));");
			// addData values are passed as stored in the map, without casting.
			buf.appendln("trace.addData(\"transactionId\", " + retName + ".get(com.asiainfo.openplatform.abilityctl.AopContext.TRANSC_SERIAL));");

			buf.appendln("trace.addData(com.asiainfo.openplatform.abilityctl.AopContext.OPEN_ID, " + retName + ".get(com.asiainfo.openplatform.abilityctl.AopContext.OPEN_ID));");
			//本机IP
			buf.appendln("trace.addData(com.asiainfo.openplatform.abilityctl.AopContext.ESB_THIS_IP, " + retName + ".get(com.asiainfo.openplatform.abilityctl.AopContext.ESB_THIS_IP));");
			//附加加强内容
			buf.appendln("trace.addData(com.asiainfo.openplatform.abilityctl.AopContext.APP_ID, " + retName + ".get(com.asiainfo.openplatform.abilityctl.AopContext.APP_ID));");
			buf.appendln("trace.addData(com.asiainfo.openplatform.abilityctl.AopContext.METHOD, " + retName + ".get(com.asiainfo.openplatform.abilityctl.AopContext.METHOD));");
			buf.appendln("trace.addData(\"FlowName\", " + retName + ".get(\"FlowName\"));");
			buf.appendln("trace.addData(com.asiainfo.openplatform.abilityctl.AopContext.WORKFLOW_TAG, " + retName + ".get(com.asiainfo.openplatform.abilityctl.AopContext.WORKFLOW_TAG));");
			buf.appendln("trace.addData(\"SrvInvokeTime\", " + retName + ".get(\"EXECUTE_TIME\"));");
		}

		return buf.toString();
	}
}
