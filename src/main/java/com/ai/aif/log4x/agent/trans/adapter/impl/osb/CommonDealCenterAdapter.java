/*
 * Generates Javassist source snippets that trace OSB request handling across several static
 * methods that share one PubInfo object. The requestDeal variants clear thread-locals, pull any
 * upstream trace context out of the request, build a Trace and park it in the PubInfo's traceRef
 * field. The responseDeal variants and doException later read that same field, fill in outcome
 * data and send the trace, and csfService restores the thread's context from it. The $n indices
 * differ per method because PubInfo sits at a different parameter position in each injected
 * header, so headers and indices must change together.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osb;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * ESB中心，增强crm服务入口，收集全链路信息
 *
 */
public class CommonDealCenterAdapter extends AbsJavassistSwitchAdapter {
	@Override
	public String[] getInjectedMethodHeaders() {
		// Each header's parameter order fixes the $n used below for PubInfo: $2 in the request
		// methods and csfService, $3 in the response methods, and $4 in doException.
		return new String[]{
				"public static String requestDeal(String requestXml, com.asiainfo.osbcommon.util.PubInfo pubInfo, String serverIp, String type)",
				"public static String requestDealForCrm(String requestXml, com.asiainfo.osbcommon.util.PubInfo pubInfo, String serverIp, String type)",
				"public static String responseDeal(String requestXml, String responseXml, com.asiainfo.osbcommon.util.PubInfo pubInfo, String type)",
				"public static String responseDealForCrm(String requestXml, String responseXml, com.asiainfo.osbcommon.util.PubInfo pubInfo, String type)",
				"public static String doException(String requestXml, String errorCode,String errorMes,com.asiainfo.osbcommon.util.PubInfo pubInfo, String type)",
				"public static String csfService(String requestXml, com.asiainfo.osbcommon.util.PubInfo pubInfo, String osbServCode)"
		};
	}

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		// For request and response methods the catch only attaches the throwable to the carried
		// trace; the trace is sent elsewhere.
		if ("requestDeal".equals(method.getName()) || "requestDealForCrm".equals(method.getName())) {
			buf.appendln("$2.traceRef.setThrowable("+vName+");");
		}
		else if ("responseDeal".equals(method.getName()) || "responseDealForCrm".equals(method.getName())) {
			buf.appendln("$3.traceRef.setThrowable("+vName+");");
		}
		else if ("doException".equals(method.getName())) {
			//记录当前trace
			buf.appendln("$4.traceRef.setThrowable("+vName+");");
			// doException's catch also completes the trace itself: elapsed time, failure flag,
			// then send.
			buf.appendln("com.ai.aif.log4x.message.format.Trace curTrace = $4.traceRef;");
			buf.appendln("curTrace.setElapsedTime((int)(System.currentTimeMillis() - curTrace.getStartTime()));");
			buf.appendln("curTrace.setSuccess(false);");
			//发送
			buf.appendln("com.ai.aif.log4x.Log4xManager.client().sendMessage(curTrace);");
		}
		return buf.toString();
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		//前台请求入口
		if ("requestDeal".equals(method.getName()) || "requestDealForCrm".equals(method.getName())) {
			//清除线程变量
			buf.appendln("com.ai.aif.log4x.Log4xManager.client().clearAllThreadLocal();");
			//处理入口请求数据
			//入口的javassist第一个参数是requestXml
			buf.appendln("String traceContextStr = null;");
			// originalXml keeps the request as received, so reqBody still contains the trace
			// context element even after $1 is rewritten below.
			buf.appendln("String originalXml = $1;");
			//入口的javassist第4个参数是msgFormatType，值为XML或者JSON
			// 假如是XML,格式为：<TRACE_CONTEXT>value</TRACE_CONTEXT>
			buf.appendln("if (\"XML\".equalsIgnoreCase($4)){");
			// The extraction runs only when the context name occurs past index 0.
			buf.appendln("    if($1.indexOf(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME)>0){");
			buf.appendln("        int beginIndex = $1.indexOf(\"<\" + com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME);");
			// endIndex lands 16 characters past the start of the closing tag, so endIndex-16 marks
			// where the value ends and the closing tag begins.
			buf.appendln("        int endIndex = $1.indexOf(\"</\"+com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME+\">\")+16;");
			buf.appendln("        String prefixStr = com.ai.aif.log4x.util.Strings.substring($1,0,beginIndex);");
			buf.appendln("        traceContextStr = com.ai.aif.log4x.util.Strings.substring($1,$1.indexOf(\">\",beginIndex)+1,endIndex-16);");
			buf.appendln("        String endStr = com.ai.aif.log4x.util.Strings.substring($1,endIndex);");
			// Rebuilding $1 from the text before beginIndex and after endIndex hands the original
			// method body a request without the trace context element.
			buf.appendln("        $1 = prefixStr + endStr;");
			buf.appendln("   }");
			buf.appendln("}else if (\"JSON\".equalsIgnoreCase($4)){");
			// In JSON mode the context is only read from the pub info JSON; $1 is left unchanged.
			buf.appendln("  net.sf.json.JSONObject pubJson = com.asiainfo.osbcommon.util.XMLUtil.getPubInfoJson($1);");
			buf.appendln("  if (pubJson != null){");
			buf.appendln("     traceContextStr = com.asiainfo.osbcommon.util.XMLUtil.getValueByJson(pubJson,com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME );");
			buf.appendln("  }");
			buf.appendln("}");

			//初始化trace
			buf.appendln("if(!com.ai.aif.log4x.util.Strings.isBlank(traceContextStr)){");
			// Only a non-blank upstream context replaces the thread's trace context; otherwise the
			// state left by clearAllThreadLocal stays.
			buf.appendln("    com.ai.aif.log4x.Log4xManager.client().resetTraceContext(traceContextStr);");
			buf.appendln("}");
			//trace
			buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
			//交易基本信息
			buf.appendln("trace.setCallType(\"OSB\");");
			//如果有上游传入的转码,则不加转码
			buf.appendln("trace.setPs(com.ai.aif.log4x.util.Strings.isBlank(traceContextStr));");
			buf.appendln("trace.setServiceName(com.ai.aif.log4x.util.Strings.substringAfterLast($2.getServiceKey(),\":\"));");
			buf.appendln("trace.setReqBody(originalXml);");
			buf.appendln("trace.setServerAddr($3);");
			// This start time is the base for the elapsed time computed later in responseDeal or
			// doException.
			buf.appendln("trace.setStartTime(System.currentTimeMillis());");

			//放在pubinfo中
			buf.appendln("$2.traceRef = trace;");
		}
		else if ("doException".equals(method.getName())) {
			// $2 and $3 are errorCode and errorMes, while the business fields come from the
			// PubInfo at $4.
			buf.appendln("$4.traceRef.setRetCode($2);");
			buf.appendln("$4.traceRef.setRetMsg($3);");
			buf.appendln("$4.traceRef.setOpCode($4.getOpCode());");
			buf.appendln("$4.traceRef.setSerialNo($4.getBillId());");
			buf.appendln("$4.traceRef.setRegion($4.getOpRegionCode());");
			buf.appendln("$4.traceRef.setChannel($4.getActChannelSystem());");
		}
		else if ("csfService".equals(method.getName())) {
			//沿用pubinfo中trace的上下文
			buf.appendln("com.ai.aif.log4x.Log4xManager.client().resetTraceContext($2.traceRef.getTraceContext());");
		}
		return buf.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		if ("responseDeal".equals(method.getName()) || "responseDealForCrm".equals(method.getName())) {
			//记录当前trace
			buf.appendln("com.ai.aif.log4x.message.format.Trace curTrace = $3.traceRef;");
			// Business fields are copied at response time, after the call has run.
			buf.appendln("curTrace.setOpCode($3.getOpCode());");
			buf.appendln("curTrace.setSerialNo($3.getBillId());");
			buf.appendln("curTrace.setRegion($3.getOpRegionCode());");
			buf.appendln("curTrace.setChannel($3.getActChannelSystem());");

			// Elapsed time is now minus the stored start, e.g. a start of 1000 ms and a current
			// time of 1250 ms give 250.
			buf.appendln("curTrace.setElapsedTime((int)(System.currentTimeMillis() - curTrace.getStartTime()));");
			// retName holds the method's String result, so respBody is the response it returns.
			buf.appendln("curTrace.setRespBody("+retName+");");
			buf.appendln("curTrace.setSuccess(true);");
			//发送
			buf.appendln("com.ai.aif.log4x.Log4xManager.client().sendMessage(curTrace);");
		}
		else if ("doException".equals(method.getName())) {
			//记录当前trace
			buf.appendln("com.ai.aif.log4x.message.format.Trace curTrace = $4.traceRef;");
			// The normal doException exit records failure with the returned text as respBody and
			// sends the trace.
			buf.appendln("curTrace.setElapsedTime((int)(System.currentTimeMillis() - curTrace.getStartTime()));");
			buf.appendln("curTrace.setSuccess(false);");
			buf.appendln("curTrace.setRespBody("+retName+");");
			//发送
			buf.appendln("com.ai.aif.log4x.Log4xManager.client().sendMessage(curTrace);");
		}
		return buf.toString();
	}
}
