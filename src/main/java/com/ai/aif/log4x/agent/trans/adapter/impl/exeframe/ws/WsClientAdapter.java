/*
 * Builds Javassist source snippets that trace a web-service call made through the invoke signature
 * below. The before code declares a local trace, fills it from the method's arguments, the
 * instance's client config and the session, and then starts it. The after code adds the response
 * text and finishes the trace as successful. The catch code attaches the exception and finishes
 * the trace as failed. Both later snippets use the local trace that the before code declares.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.exeframe.ws;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * WS调用
 */
public class WsClientAdapter extends AbsJavassistSwitchAdapter {
    @Override
    public String[] getInjectedMethodHeaders() {
        // In the snippets, $1 is methodName and $4 is the params array, so this signature and
        // those indexes must change together.
        return new String[]{ "private Object invoke(String methodName, com.asiainfo.appframe.ext.exeframe.ws.query.impl.po.CfgWsClientMethod objCfgWsClientMethod, com.asiainfo.appframe.ext.exeframe.ws.client.Parameter[] parameter, Object[] params, javax.xml.namespace.QName returnType, java.util.HashMap map)" };
    }

    @Override
    public String addInExceptionCatch(CtMethod method,
            String exName, String vName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // vName names the caught exception variable in the generated catch, and finishTrace(false)
        // marks the trace as failed, where the normal path passes true.
        buf.appendln("trace.setThrowable(" + vName + ");");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
        return buf.toString();
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        buf.appendln("trace.setCallType(\"WS\");");

        // 服务名称：methodName含";"时按"命名空间;本地名"解析，取本地名
        buf.appendln("try{");
        // A methodName such as "urn:x;getUser" is split on ';', and "getUser" becomes the service
        // name. A value like "abc;" yields one token, so tmp[1] throws and the catch below only
        // logs, leaving the service name unset.
        buf.appendln("    if(org.apache.commons.lang.StringUtils.contains($1, \";\")) {");
        buf.appendln("        String[] tmp = org.apache.commons.lang.StringUtils.split($1, ';');");
        buf.appendln("        javax.xml.namespace.QName qn = new javax.xml.namespace.QName(tmp[0], tmp[1]);");
        buf.appendln("        trace.setServiceName(qn.getLocalPart());");
        buf.appendln("    }else{");
        buf.appendln("        trace.setServiceName($1);");
        buf.appendln("    }");
        buf.appendln("}catch(Exception ex){");
        buf.appendln("    com.ai.aif.log4x.agent.deps.logging.tinylog.Logger.error(\"Ws trace setServiceName error,methodName:\"+$1);");
        buf.appendln("}");

        // 服务器URL
        buf.appendln("trace.setServerAddr(this.objCfgWsClient.getUrlAddress());");
        // 请求报文
        buf.appendln("trace.setReqBody(java.util.Arrays.deepToString($4));");

        // 中心信息和工号信息
        buf.appendln("if (com.ai.appframe2.complex.center.CenterFactory.isSetCenterInfo()) {");
        // The region is recorded only when CenterFactory reports that center info is set.
        buf.appendln("    trace.setRegion(com.ai.appframe2.complex.center.CenterFactory.getCenterInfo().getRegion());");
        buf.appendln("}");
        buf.appendln("com.ai.appframe2.privilege.UserInfoInterface userTmp = com.ai.appframe2.common.SessionManager.__getUserWithOutLog();");
        buf.appendln("if ((userTmp != null) && (userTmp.getCode() != null)) {");
        buf.appendln("    trace.setOpCode(userTmp.getCode());");
        buf.appendln("}");

        // startTrace comes after every field is filled, including the request body from
        // Arrays.deepToString, which renders {"a", {1}} as "[a, [1]]".
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");

        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType,
            String retName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // The response is turned into text only when it is non-null, and a null result still
        // finishes the trace as successful.
        buf.appendln("if (" + retName + " != null) trace.setRespBody(" + retName + ".toString());");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
        return buf.toString();
    }

}
