/*
 * Generates Javassist source snippets that wrap the static execute(AopContext) method so the
 * current trace records the service name, app id, client IP, response code, channel, business code
 * and an access number. The before snippet binds the context and the current trace to the locals
 * _ac and trace, which the after and exception snippets both read, so it must be injected ahead of
 * them. The exception path marks the trace as a business failure and then reuses the whole after
 * snippet, so the same fields are recorded whether the call returns or throws.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp.nm;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/** 
 * 包装 execute(AopContext)，把服务名、渠道、业务编码和号码等信息写入当前链路
 */
public class AbilityControlAdapter extends BaseJavassistAdapter {
	public String[] getInjectedMethodHeaders() {
		return new String[]{"public static void execute(com.asiainfo.openplatform.abilityctl.AopContext context)"};
	}

	@Override
	public String addInExceptionCatch(CtMethod m, String exName, String vName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("  trace.setBizSuccess(false);");
		// Empty result type and variable are passed because the after snippet never refers to
		// them.
		buf.append(addAfterInvoke(m, "", ""));
        return buf.toString();
	}

	public String addBeforeInvoke(CtMethod m) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		// $1 is the Javassist identifier for the first argument, the AopContext.
		buf.appendln("com.asiainfo.openplatform.abilityctl.AopContext _ac = $1;");
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
		return buf.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod m, String resultType, String resultVar) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("  trace.setServiceName(_ac.getMethod());");

		buf.appendln("  trace.addData(\"appId\", _ac.getAppId());");
		buf.appendln("  trace.addData(\"clientIp\", _ac.getRequestIP());");
		buf.appendln("  trace.addData(\"retCode\", _ac.getRespCode());");

		// Starting from an empty map means a request with no format entry, or one that is not
		// JSON, finds no REQ_PARAM, and channel, business code and number stay empty strings.
		buf.appendln("  java.util.Map busiMap = new java.util.HashMap();");
		buf.appendln("  java.util.Map sysMap = _ac.getRequestContent();");
		buf.appendln("  String accessNum = \"\";");
		buf.appendln("  String channel = \"\";");
		buf.appendln("  String bizCode = \"\";");
		buf.appendln("  if (sysMap != null && sysMap.containsKey(\"format\")) {");
		buf.appendln("    String format = (String)sysMap.get(\"format\");");
		// Only a format of exactly "json" is parsed, preferring the content body and falling back
		// to the raw request string when content is blank; a parse failure is swallowed and leaves
		// busiMap empty.
		buf.appendln("    if (format.equals(\"json\")) {");
		buf.appendln("      try {");
		buf.appendln("        if (com.ai.aif.log4x.util.Strings.isNotBlank(_ac.getContent())) {");
		buf.appendln("          busiMap = com.alibaba.fastjson.JSONObject.parseObject(_ac.getContent());");
		buf.appendln("        } else {");
		buf.appendln("          busiMap = com.alibaba.fastjson.JSONObject.parseObject(_ac.getRequestStr());");
		buf.appendln("        }");
		buf.appendln("      }");
		buf.appendln("      catch (Exception e) {}");
		buf.appendln("    }");
		buf.appendln("  }");
		buf.appendln("  if (busiMap != null && busiMap.containsKey(\"REQ_PARAM\")) {");
		buf.appendln("    java.util.Map reqMap = (java.util.Map)busiMap.get(\"REQ_PARAM\");");
		buf.appendln("    if (reqMap.containsKey(\"PUB_INFO\")) {");
		buf.appendln("      java.util.Map pubMap = (java.util.Map)reqMap.get(\"PUB_INFO\");");
		buf.appendln("      if (pubMap.containsKey(\"CHANNEL_ID\")) {");
		buf.appendln("        channel = (String)pubMap.get(\"CHANNEL_ID\");");
		buf.appendln("      }");
		buf.appendln("      if (pubMap.containsKey(\"busiCode\")) {");
		buf.appendln("        bizCode = (String)pubMap.get(\"busiCode\");");
		buf.appendln("      }");
		buf.appendln("    }");
		buf.appendln("    if (reqMap.containsKey(\"BUSI_INFO\")) {");
		buf.appendln("      java.util.Map busInfo = (java.util.Map)reqMap.get(\"BUSI_INFO\");");
		// Later keys override earlier ones, so BUSI_INFO holding both BILL_ID and accessNum
		// records the accessNum value; precedence rises from ACCESS_NUM to accessNum.
		buf.appendln("      if (busInfo.containsKey(\"ACCESS_NUM\")) {");
		buf.appendln("        accessNum = com.ai.aif.log4x.util.Objects.toString(busInfo.get(\"ACCESS_NUM\"));");
		buf.appendln("      }");
		buf.appendln("      if (busInfo.containsKey(\"ACCESS_NO\")) {");
		buf.appendln("        accessNum = com.ai.aif.log4x.util.Objects.toString(busInfo.get(\"ACCESS_NO\"));");
		buf.appendln("      }");
		buf.appendln("      if (busInfo.containsKey(\"BILL_ID\")) {");
		buf.appendln("        accessNum = com.ai.aif.log4x.util.Objects.toString(busInfo.get(\"BILL_ID\"));");
		buf.appendln("      }");
		buf.appendln("      if (busInfo.containsKey(\"ACCESS_NUMBER\")) {");
		buf.appendln("        accessNum = com.ai.aif.log4x.util.Objects.toString(busInfo.get(\"ACCESS_NUMBER\"));");
		buf.appendln("      }");
		buf.appendln("      if (busInfo.containsKey(\"accessNum\")) {");
		buf.appendln("        accessNum = com.ai.aif.log4x.util.Objects.toString(busInfo.get(\"accessNum\"));");
		buf.appendln("      }");
		buf.appendln("    }");
		buf.appendln("  }");
		buf.appendln("  trace.setChannel(channel);");
		buf.appendln("  trace.setBizCode(bizCode);");
		buf.appendln("  trace.setSerialNo(accessNum);");
		return buf.toString();
	}
}
