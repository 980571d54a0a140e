/*
 * Generates snippets around static execute(AopContext) that enrich the already-current trace with
 * request data rather than starting a trace of their own. The before snippet copies client IP,
 * URL, op code, business serial, service name and request body from the context. The after snippet
 * records appId, clientIp and retCode, then parses the business payload as JSON to pull out the
 * channel, business code and access number. The exception snippet marks the trace as failed and
 * then reuses the after snippet. All snippets share the _ac and trace locals declared in the
 * before snippet.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp.gs;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class AbilityControlAdapter extends BaseJavassistAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {
        return new String[]{
                "public static void execute(com.asiainfo.openplatform.abilityctl.AopContext context)"
        };
    }

    /**
     * exName and vName are not used; passing empty retType and retName is harmless because
     * addAfterInvoke ignores them.
     */
    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln("  trace.setBizSuccess(false);");
        buf.append(addAfterInvoke(method, "", ""));
        return buf.toString();
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // A named copy of $1 so the after and exception snippets can reach the context.
        buf.appendln("com.asiainfo.openplatform.abilityctl.AopContext _ac = $1;");
        // Uses the current trace; nothing in this file starts or finishes a trace.
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
        buf.appendln("trace.setClientIp(_ac.getRequestIP());");
        buf.appendln("trace.setUrl(_ac.getRequestURL());");
        // Blank op code or serial leaves the trace's existing values untouched.
        buf.appendln("if(com.ai.aif.log4x.util.Strings.isNotBlank(_ac.getOpCode())) {");
        buf.appendln("    trace.setOpCode(_ac.getOpCode());");
        buf.appendln("}");
        buf.appendln("if(com.ai.aif.log4x.util.Strings.isNotBlank(_ac.getBusiSerial())) {");
        buf.appendln("    trace.setBizId(_ac.getBusiSerial());");
        buf.appendln("}");
        // A non-blank method wins and is also stored as the ability code. Otherwise the apiCode
        // entry of the request content is used, and the sys and busi params are stored under both
        // PARAM_IN and ACCESS_MESSAGE. With a blank method and content {apiCode=A1}, the service
        // name becomes A1.
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isNotBlank(_ac.getMethod())) {");
        buf.appendln("    trace.setServiceName(_ac.getMethod());");
        buf.appendln("    trace.addData(com.ai.aif.log4x.util.TraceConstants.Field.AO.ABILITY_CODE,_ac.getMethod());");
        buf.appendln("} else {");
        buf.appendln("    if (null != _ac.getRequestContent() && null != _ac.getRequestContent().get(\"apiCode\")) {");
        buf.appendln("        trace.setServiceName((String) _ac.getRequestContent().get(\"apiCode\"));");
        // The Java concatenation produces one generated line of the form
        // "sysParam:"+content+",busiParam:"+requestStr.
        buf.appendln("        trace.addData(com.ai.aif.log4x.util.TraceConstants.Field.PARAM_IN,\"sysParam:\"+_ac.getRequestContent()+\"" +
                ",busiParam:\"+_ac.getRequestStr());");
        buf.appendln("        trace.addData(com.ai.aif.log4x.util.TraceConstants.Field.AO.ACCESS_MESSAGE,\"sysParam:\"+_ac.getRequestContent()" +
                "+\"" +
                ",busiParam:\"+_ac.getRequestStr());");
        buf.appendln("    }");
        buf.appendln("}");
        buf.appendln("trace.setReqBody(_ac.getContent());");
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln("  trace.addData(\"appId\", _ac.getAppId());");
        buf.appendln("  trace.addData(\"clientIp\", _ac.getRequestIP());");
        buf.appendln("  trace.addData(\"retCode\", _ac.getRespCode());");

        // Empty-string defaults are what the trace receives when a lookup below finds nothing.
        buf.appendln("  java.util.Map busiMap = new java.util.HashMap();");
        buf.appendln("  java.util.Map sysMap = _ac.getRequestContent();");
        buf.appendln("  String accessNum = \"\";");
        buf.appendln("  String channel = \"\";");
        buf.appendln("  String bizCode = \"\";");
        // Parsing only happens when format is json; the content is preferred, and the raw request
        // string is the fallback. A parse exception is swallowed, leaving busiMap as the empty
        // HashMap.
        buf.appendln("  if (sysMap != null && sysMap.containsKey(\"format\")) {");
        buf.appendln("    String format = (String)sysMap.get(\"format\");");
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
        // The null check covers a parse that returned null. Fields are read from
        // REQ_PARAM.PUB_INFO (CHANNEL_ID, busiCode) and REQ_PARAM.BUSI_INFO.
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
        // Starts an if/else-if chain, so only the first matching key sets accessNum.
        buf.appendln("      if (busInfo.containsKey(\"ACCESS_NUM\")) {");
        buf.appendln("        accessNum = com.ai.aif.log4x.util.Objects.toString(busInfo.get(\"ACCESS_NUM\"));");
        buf.appendln("      }");
        // keys tried in order for the access number
        String[] snKeys = {
            "ACCESS_NUM",
            "ACCESS_NO",
            "BILL_ID",
            "ACCESS_NUMBER",
            "accessNum",
            "ACCESS_NUNM",
            "MOBILE_NO",
            "CONTACT_BILL_ID",
            "4G_ACCESS_NUM",
            "USER_NUMBER",
            "RECV_ACCESS_NO",
            "PayedMobile",
            "MSISDN",
            "MOBILE_ID",
            "MEM_ACCESS_NUM",
            "ACCESS_TYPE",
            "OP_TEL",
            "IDValue"
        };
        // Appends one else-if per key when the snippet is generated, continuing the chain above,
        // so array order is priority order. For BUSI_INFO {BILL_ID=b, MSISDN=m}, BILL_ID is
        // reached first and accessNum becomes b.
        for (int i = 0; i < snKeys.length; i++) {
            buf.appendln("      else if (busInfo.containsKey(\"" + snKeys[i] + "\")) {");
            buf.appendln("        accessNum = com.ai.aif.log4x.util.Objects.toString(busInfo.get(\"" + snKeys[i] + "\"));");
            buf.appendln("      }");
        }
        buf.appendln("    }");
        buf.appendln("  }");

        // These setters run whether or not parsing found anything, so missing fields are written
        // as empty strings.
        buf.appendln("  trace.setChannel(channel);");
        buf.appendln("  trace.setBizCode(bizCode);");
        buf.appendln("  trace.setSerialNo(accessNum);");
        return buf.toString();
    }
}
