/*
 * Generates snippets for the static execute(AopContext) hook that enrich the trace already current
 * on the thread with AIESB ability data, instead of starting a new one. The before snippet copies
 * request IP, URL, op code, business serial, service name, channel, app id, format and request
 * body from the context. The after snippet adds session, return service code, ids, response code,
 * message and body, and the catch snippet marks the business as failed. The later snippets rely on
 * the trace and _ac locals declared by the before snippet.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * AIESB能力调用AOP
 *
 */
public class AbilityControlAdapter extends AbsJavassistSwitchAdapter {
	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[]{
				"public static void execute(com.asiainfo.openplatform.abilityctl.AopContext context)"
		};
	}

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		// An exception only flags business failure; finishing the trace is not done here.
		WrappedStringBuilder buf = new WrappedStringBuilder();
		//设置出参
		buf.appendln("trace.setBizSuccess(false);");
		return buf.toString();
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();

		//先定义aopcontext,后面的引用使用短名
		buf.appendln("com.asiainfo.openplatform.abilityctl.AopContext _ac = $1;");

		//其他信息
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
		// IP and URL are copied unconditionally, while op code and business serial are set only
		// when non-blank, so earlier values survive empty ones.
		buf.appendln("trace.setClientIp(_ac.getRequestIP());");
		buf.appendln("trace.setUrl(_ac.getRequestURL());");
		//操作码与流水
		buf.appendln("if(com.ai.aif.log4x.util.Strings.isNotBlank(_ac.getOpCode())) {");
		buf.appendln("    trace.setOpCode(_ac.getOpCode());");
		buf.appendln("}");
		buf.appendln("if(com.ai.aif.log4x.util.Strings.isNotBlank(_ac.getBusiSerial())) {");
		buf.appendln("    trace.setBizId(_ac.getBusiSerial());");
		buf.appendln("}");
		//服务名
		buf.appendln("if (com.ai.aif.log4x.util.Strings.isNotBlank(_ac.getMethod())) {");
		// A non-blank method name wins for the service name and is also stored as the ability
		// code.
		buf.appendln("    trace.setServiceName(_ac.getMethod());");
		buf.appendln("    trace.addData(com.ai.aif.log4x.util.TraceConstants.Field.AO.ABILITY_CODE,_ac.getMethod());");
		buf.appendln("} else {");
		// Otherwise the apiCode from the request content map is used, together with the system and
		// business parameter text; with neither present the service name stays as it was.
		buf.appendln("    if (null != _ac.getRequestContent() && null != _ac.getRequestContent().get(\"apiCode\")) {");
		buf.appendln("        trace.setServiceName((String) _ac.getRequestContent().get(\"apiCode\"));");
		buf.appendln("        trace.addData(com.ai.aif.log4x.util.TraceConstants.Field.PARAM_IN,\"sysParam:\"+_ac.getRequestContent()+\",busiParam:\"+_ac.getRequestStr());");
		buf.appendln("        trace.addData(com.ai.aif.log4x.util.TraceConstants.Field.AO.ACCESS_MESSAGE,\"sysParam:\"+_ac.getRequestContent()+\",busiParam:\"+_ac.getRequestStr());");
		buf.appendln("    }");
		buf.appendln("}");
		//渠道在trace中已有，不额外添加
		buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(trace.getChannel())) trace.setChannel(_ac.getChannelCode());");
		//aopcontext中有额外参数
		buf.appendln("trace.addData(com.ai.aif.log4x.util.TraceConstants.Field.AO.APP_ID, _ac.getAppId());");
		buf.appendln("trace.addData(com.ai.aif.log4x.util.TraceConstants.Field.AO.FORMAT, _ac.getFormat());");
		buf.appendln("trace.setReqBody(_ac.getContent());");
		return buf.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();

		//渠道在trace中已有，不额外添加
		buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(trace.getChannel())) trace.setChannel(_ac.getChannelCode());");
		buf.appendln("trace.addData(\"transactionId\", _ac.getSessionId());");
		buf.appendln("trace.addData(\"retSrvCode\", _ac.getRetSrvCode());");
		buf.appendln("trace.addData(\"uid\",_ac.getAppCreateId());");
		buf.appendln("trace.addData(\"channelCode\",_ac.getChannelCode());");
		//返回码
		buf.appendln("trace.setRetCode(_ac.getRespCode());");
		buf.appendln("trace.setRetMsg(_ac.getRespDesc());");
		buf.appendln("trace.setRespBody(_ac.getResponseString());");
		return buf.toString();
	}
}
