/*
 * Generates snippets for two methods, each chosen by method name; any other name gets an empty
 * string. For accessSrv, the before snippet takes a trace, marks it as a local service probe with
 * the outgoing protocol and service code and starts it; the after snippet judges the response and
 * finishes it, and the exception snippet records the throwable and finishes it as failed. For
 * wsService, the request is recorded as paramIn, the trace context is spliced into the request
 * XML, and the response is recorded as paramOut. accessSrv's after snippet reads paramOut from its
 * own trace, so a success finish needs that value present there.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp.zj;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * 包装 accessSrv() 和 wsService()：accessSrv 开启并结束一段服务链路，
 * wsService 记录出入参并把链路上下文写入请求报文的 PUB_INFO 中
 * 
 * builtin identifier: $args, $$, $cflow, $r, $_
 */
public class WSSrvAccessZJHandlerAdapter extends AbsJavassistSwitchAdapter {
	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[]{"public static String wsService(String url, String method, String xml)", 
				"public java.util.Map accessSrv(String srvCode, com.asiainfo.openplatform.srvctl.route.bean.AopRouteBean router, java.util.Map sysParams, java.util.Map busiReqParams)"};
	}

	@Override
	public String addInExceptionCatch(CtMethod m, String exName, String vName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		// Only accessSrv gets catch code; vName is the caught exception's variable, recorded
		// before the trace is finished as failed.
		if ("accessSrv".equals(m.getName())) {
			buf.appendln("trace.setThrowable(" + vName + ");");
			buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
		}
		return buf.toString();
	}

	@Override
	public String addBeforeInvoke(CtMethod m) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		if ("accessSrv".equals(m.getName())) {
			// This local trace is the one the accessSrv after and exception snippets read and
			// finish.
			buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
			buf.appendln("trace.setCallType(\"LOCAL\");");
			buf.appendln("trace.setProbeType(com.ai.aif.log4x.util.TraceConstants.PROBE_TYPE_SRV);");
			buf.appendln("trace.addData(\"outProtocol\",$2.getProtocol());");
			buf.appendln("trace.addData(\"serviceCode\",$1);");
			buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
		} else if ("wsService".equals(m.getName())) {
			//记录入参，并在 </PUB_INFO> 前插入链路上下文
			buf.appendln("com.ai.aif.log4x.message.format.Trace trace = null;");
			// Without tracing or with a null request, trace stays null and the request passes on
			// unchanged.
			buf.appendln("if (com.ai.aif.log4x.Log4xManager.isTraceEnabled()&&$3 != null) {");
			buf.appendln("    trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
			buf.appendln("    trace.addData(\"paramIn\",$3);");

			buf.appendln("    com.ai.aif.log4x.logging.tinylog.Logger.debug(\"[Log4x]before trans req: \" + $3);");
			buf.appendln("    String traceCxt = com.ai.aif.log4x.Log4xManager.client().getTraceContextString();");
			buf.appendln("    com.ai.aif.log4x.logging.tinylog.Logger.debug(\"Log4x-Trace: \" + traceCxt);");
			buf.appendln("    try{");
			// indexOf > 0 requires the closing tag to appear after the first character. For
			// example "…</PUB_INFO>" becomes "…<N>ctx</N></PUB_INFO>", where N is
			// TRACE_CONTEXT_NAME and ctx is the trace context string. Assigning to $3 changes the
			// argument the original body receives.
			buf.appendln("        if($3.indexOf(\"</PUB_INFO>\")>0) {");
			buf.appendln("            String traceCxtS = \"<\"+com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME+\">\"+traceCxt+\"</\"+com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME+\"></PUB_INFO>\";");
			buf.appendln("            $3 = com.ai.aif.log4x.util.Strings.replace($3, \"</PUB_INFO>\",traceCxtS);");
			buf.appendln("        }");
			buf.appendln("        com.ai.aif.log4x.logging.tinylog.Logger.debug(\"[Log4x]after trans req: \" + $3);");
			buf.appendln("    } catch (Exception e) {");
			buf.appendln("        com.ai.aif.log4x.logging.tinylog.Logger.error(\"[Log4x]after trans req error,xml:\"+$3);");
			buf.appendln("    }");
			buf.appendln("}");
		}
		return buf.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod m, String resultType, String resultVar) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		if ("accessSrv".equals(m.getName())) {
			buf.appendln("try{");
			// A blank or missing paramOut, a protocol other than "webservice+xml", or any error
			// finishes the trace as failed.
			buf.appendln("    String paramOut = trace.getData(\"paramOut\",null);");
			buf.appendln("    if(com.ai.aif.log4x.util.Strings.isNotBlank(paramOut)){");
			buf.appendln("        if (org.apache.commons.lang.StringUtils.equals($2.getProtocol(), \"webservice+xml\")){");
			buf.appendln("            java.util.Map zjResMap = com.asiainfo.openplatform.common.util.XMLUtils.xml2Map(paramOut, new java.util.HashSet());");
			// A response without PUB_INFO throws here and ends in the catch, which finishes the
			// trace as failed.
			buf.appendln("            String resCode = (String)((java.util.Map)zjResMap.get(\"PUB_INFO\")).get(\"RETURN_RESULT\");");
			buf.appendln("            String resDesc = (String)((java.util.Map)zjResMap.get(\"PUB_INFO\")).get(\"RETURN_DESC\");");
			// A code made only of zeros, such as "0" or "0000", is normalised to "00000" and
			// counts as success; any other code sets retCode to 30503 and puts the remote code and
			// description in retMsg.
			buf.appendln("            resCode = org.apache.commons.lang.StringUtils.containsOnly(resCode, \"0\") ? \"00000\" : resCode;");
			buf.appendln("            if (\"00000\".equals(resCode)){");
			buf.appendln("                com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
			buf.appendln("            }else{");
			buf.appendln("                trace.addData(\"retCode\", \"30503\");");
			buf.appendln("                trace.addData(\"retMsg\", \"调用远程服务失败,编码:\" + resCode + \",描述:\" + resDesc);");
			buf.appendln("                com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
			buf.appendln("            }");
			buf.appendln("        }else{");
			buf.appendln("            com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
			buf.appendln("        }");
			buf.appendln("    }else{");
			buf.appendln("        com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
			buf.appendln("    }");
			buf.appendln("}catch(Exception ex){");
			buf.appendln("    com.ai.aif.log4x.logging.tinylog.Logger.error(\"Log4x trace error in WSSrvAccessZJHandler,errorMessage:\"+ex.getMessage());");
			buf.appendln("    com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
			buf.appendln("}");
		} else if ("wsService".equals(m.getName())) {
			buf.appendln("if (com.ai.aif.log4x.Log4xManager.isTraceEnabled()&&$3 != null) {");
			// resultVar holds wsService's XML response, stored as paramOut for accessSrv's after
			// snippet.
			buf.appendln("    trace.addData(\"paramOut\"," + resultVar + ");");
			buf.appendln("}");
		}
		return buf.toString();
	}
}
