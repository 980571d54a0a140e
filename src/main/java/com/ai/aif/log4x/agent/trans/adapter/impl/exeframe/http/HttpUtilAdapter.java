/*
 * Instruments the static doGet and doPost helpers to record each outbound HTTP call as a trace.
 * The before snippet creates the trace and fills in call type, region, operator code, service
 * name, URL and request body, then starts it. The after snippet copies the status code and
 * response body from the returned object and finishes the trace as successful. The exception
 * snippet attaches the thrown value and finishes the trace as failed. Both later snippets use the
 * local trace declared in the before snippet.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.exeframe.http;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class HttpUtilAdapter extends AbsJavassistSwitchAdapter {
    @Override
    public String[] getInjectedMethodHeaders() {
        return new String[] {
                "public static Object doGet(String cfgHttpClientCode, java.util.Map parameters, java.util.Map customHeaderMap)",
                "public static Object doPost(String cfgHttpClientCode, java.util.Map parameters, byte[] inputBytes, java.util.Map customHeaderMap)"};
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // vName names the caught exception variable in the generated code, so the recorded
        // throwable is the one the instrumented call threw.
        buf.appendln("trace.setThrowable(" + vName + ");");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
        return buf.toString();
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // Code is chosen by method name; for any other name the before snippet is empty.
        if ("doGet".equals(method.getName())) {
            buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
            buf.appendln("trace.setCallType(\"HTTP\");");
            // Region is set only when center info has been configured. Operator code is set only
            // when the session has a user with a non-null code.
            buf.appendln("if (com.ai.appframe2.complex.center.CenterFactory.isSetCenterInfo()) {");
            buf.appendln("    trace.setRegion(com.ai.appframe2.complex.center.CenterFactory.getCenterInfo().getRegion());");
            buf.appendln("}");
            buf.appendln("com.ai.appframe2.privilege.UserInfoInterface userTmp = com.ai.appframe2.common.SessionManager.__getUserWithOutLog();");
            buf.appendln("if ((userTmp != null) && (userTmp.getCode() != null)) {");
            buf.appendln("    trace.setOpCode(userTmp.getCode());");
            buf.appendln("}");
            buf.appendln("trace.setServiceName(\"doGet\");");
            // getCfgHttpClientByCode is called unqualified, so it resolves in the instrumented
            // class. $1 is the client code, and the recorded URL is that configuration's address.
            buf.appendln("com.asiainfo.appframe.ext.exeframe.http.query.po.CfgHttpClient objCfgHttpClient = getCfgHttpClientByCode($1);");
            buf.appendln("trace.setUrl(objCfgHttpClient.getUrlAddress());");
            buf.appendln("trace.setReqBody(com.ai.aif.log4x.util.JSONUtils.asJsonString($2));");
            buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
        } else if ("doPost".equals(method.getName())) {
            buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
            buf.appendln("trace.setCallType(\"HTTP\");");
            buf.appendln("if (com.ai.appframe2.complex.center.CenterFactory.isSetCenterInfo()) {");
            buf.appendln("    trace.setRegion(com.ai.appframe2.complex.center.CenterFactory.getCenterInfo().getRegion());");
            buf.appendln("}");
            buf.appendln("com.ai.appframe2.privilege.UserInfoInterface userTmp = com.ai.appframe2.common.SessionManager.__getUserWithOutLog();");
            buf.appendln("if ((userTmp != null) && (userTmp.getCode() != null)) {");
            buf.appendln("    trace.setOpCode(userTmp.getCode());");
            buf.appendln("}");
            buf.appendln("trace.setServiceName(\"doPost\");");
            buf.appendln("com.asiainfo.appframe.ext.exeframe.http.query.po.CfgHttpClient objCfgHttpClient = getCfgHttpClientByCode($1);");
            buf.appendln("trace.setUrl(objCfgHttpClient.getUrlAddress());");
            // When $3 is present, its raw bytes are recorded, decoded with the platform default
            // charset. Otherwise the parameter map $2 is recorded as JSON, the same form doGet
            // uses.
            buf.appendln("trace.setReqBody($3 != null ? new String($3) : com.ai.aif.log4x.util.JSONUtils.asJsonString($2));");
            buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
        }
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln("try{");
        // Any return value that is not HttpResponseByte is cast to HttpResponseString. The integer
        // status code is turned into text, so 200 becomes "200".
        buf.appendln("    if(" + retName + " instanceof com.asiainfo.appframe.ext.exeframe.http.client.response.HttpResponseByte){");
        buf.appendln("        trace.setRespBody(new String(((com.asiainfo.appframe.ext.exeframe.http.client.response.HttpResponseByte)" + retName + ").getResponseBody()));");
        buf.appendln("        trace.setRetCode(\"\"+((com.asiainfo.appframe.ext.exeframe.http.client.response.HttpResponseByte)" + retName + ").getStatusCode());");
        buf.appendln("    }else{");
        buf.appendln("        trace.setRespBody(((com.asiainfo.appframe.ext.exeframe.http.client.response.HttpResponseString)" + retName + ").getResponseBody());");
        buf.appendln("        trace.setRetCode(\"\"+((com.asiainfo.appframe.ext.exeframe.http.client.response.HttpResponseString)" + retName + ").getStatusCode());");
        buf.appendln("    }");
        // A failed cast only logs an error, and so does a null return, where instanceof is false
        // and getResponseBody then throws. In both cases the trace is still finished as successful
        // below.
        buf.appendln("}catch(Exception ex){");
        buf.appendln("    com.ai.aif.log4x.agent.deps.logging.tinylog.Logger.error(\"Http trace setResponse error\");");
        buf.appendln("}");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
        return buf.toString();
    }
}
