/*
 * Generates Javassist snippets that wrap the static AIESB client calls execute, download and
 * upload in a trace with call type EsbClient. The before snippet gets a trace, sets its service
 * name, records the request parameters as JSON text and the protocol, then starts it. The after
 * snippet records the response and finishes the trace as successful. Argument indices differ by
 * method because upload takes the stream and file name first.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * AIESB客户端调用埋点
 *
 */
public class AIESBClientAdapter extends BaseJavassistAdapter {
	@Override
	protected String[] getInjectedMethodHeaders() {
		return new String[]{
				"public static String execute(java.util.Map sysParams, String busiParams, String protocol, String key)",
				"public static String execute(java.util.Map sysParams, String busiParams, String protocol)",
				// 下载
				"public static java.io.InputStream download(java.util.Map sysParams, java.util.Map busiParams, " +
						"java.util.Map result)",
				// 上传
				"public static java.util.Map upload(java.io.InputStream inputstream, String fileName, " +
						"java.util.Map sysParams, java.util.Map busiParams)"
		};
	}

	@Override
	protected String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
		buf.appendln(serviceNameSetting("trace", method));
		buf.appendln("trace.setCallType(\"EsbClient\");");
		if ("execute".equals(method.getName())) {
			// Builds text of the form {"sysParams":<json of $1>,"busiParams":<json of $2>}.
			buf.appendln("trace.setReqBody(\"{\\\"sysParams\\\":\" + com.ai.aif.log4x.util.JSONUtils.asJsonString($1)"
					+ " + \",\\\"busiParams\\\":\" + com.ai.aif"
					+ ".log4x.util.JSONUtils.asJsonString($2) +\"}\");");
			buf.appendln("trace.setProtocol($3);");
			// The URL is chosen by comparing the protocol $3 case-insensitively; an unmatched
			// protocol or a blank configured URL leaves the trace URL unset.
			buf.appendln("String requestUrl = null;");
			buf.appendln("if(\"http\".equalsIgnoreCase($3)){");
			buf.appendln("    requestUrl = com.asiainfo.openplatform.utils.AIESBConfig.getHttpConnectUrl();");
			buf.appendln("}else if(\"https\".equalsIgnoreCase($3)){");
			buf.appendln("    requestUrl = com.asiainfo.openplatform.utils.AIESBConfig.getHttpsConnectUrl();");
			buf.appendln("}else if(\"webservice\".equalsIgnoreCase($3)){");
			buf.appendln("    requestUrl = com.asiainfo.openplatform.utils.AIESBConfig.getWsConnectUrl();");
			buf.appendln("}else if(\"remote\".equalsIgnoreCase($3)){");
			buf.appendln("    requestUrl = com.asiainfo.openplatform.utils.AIESBConfig.getRemoteConnectUrl();");
			buf.appendln("}else if(\"socket\".equalsIgnoreCase($3)){");
			buf.appendln("    requestUrl = com.asiainfo.openplatform.utils.AIESBConfig.getSocketConnectUrl();");
			buf.appendln("}else if(\"restful\".equalsIgnoreCase($3)){");
			buf.appendln("    requestUrl = com.asiainfo.openplatform.utils.AIESBConfig.getRestfulUrl();");
			buf.appendln("}");
			buf.appendln("if(com.ai.aif.log4x.util.Strings.isNotBlank(requestUrl)){");
			buf.appendln("    trace.setUrl(requestUrl);");
			buf.appendln("}");
		} else if ("upload".equals(method.getName())) {
			buf.appendln("trace.setReqBody(\"{\\\"sysParams\\\":\" + com.ai.aif.log4x.util.JSONUtils.asJsonString($3)"
					+ " + \",\\\"busiParams\\\":\" + com.ai.aif"
					+ ".log4x.util.JSONUtils.asJsonString($4) +\"}\");");

			// Upload and download are always recorded with protocol HTTP.
			buf.appendln("trace.setProtocol(\"HTTP\");");
		} else if ("download".equals(method.getName())) {
			buf.appendln("trace.setReqBody(\"{\\\"sysParams\\\":\" + com.ai.aif.log4x.util.JSONUtils.asJsonString($1)"
					+ " + \",\\\"busiParams\\\":\" + com.ai.aif"
					+ ".log4x.util.JSONUtils.asJsonString($2) +\"}\");");
			buf.appendln("trace.setProtocol(\"HTTP\");");
		}
		// startTrace comes last so every request field is already on the trace.
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
		return buf.toString();
	}

	@Override
	protected String addAfterInvoke(CtMethod method, String retType, String retName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		// These snippets use the trace local declared by the before snippet, so that name must
		// match.
		if ("execute".equals(method.getName())) {
			buf.appendln("trace.setRespBody(" + retName + ");");
		} else if ("upload".equals(method.getName())) {
			buf.appendln("trace.setRespBody(com.ai.aif.log4x.util.JSONUtils.asJsonString(" + retName + "));");
		} else if ("download".equals(method.getName())) {
			// download returns a stream, so the response is recorded from the result map passed as
			// $3.
			buf.appendln("trace.setRespBody(com.ai.aif.log4x.util.JSONUtils.asJsonString($3));");
		}

		// 结束本次调用的记录
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
		return buf.toString();
	}

}
