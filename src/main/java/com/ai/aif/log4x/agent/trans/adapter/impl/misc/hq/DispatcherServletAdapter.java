/*
 * Instruments the Spring dispatcher entry points so that each qualifying web request is traced.
 * Before doDispatch, the injected code reads the servlet path, runs the path filter, and, when the
 * request is collected, starts a trace with the call type, path, client IP and optional token
 * details. It also sends the trace id back to the client as a "Trace-Id" response header. The
 * after and exception code for doDispatch is the parent's, wrapped in the same needCollect test.
 * processDispatchResult takes its before code from addProcessedDispatchResult.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.misc.hq;

import com.ai.aif.log4x.agent.addition.HttpUtilsCreator;
import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class DispatcherServletAdapter extends com.ai.aif.log4x.agent.trans.adapter.impl.spring.DispatcherServletAdapter {

    @Override
    protected String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // Only doDispatch and processDispatchResult get before code; for any other method the
        // returned string is empty.
        if (method.getName().equals("doDispatch")) {
            buf.appendln("javax.servlet.http.HttpServletRequest req = $1;");
            buf.appendln("String reqPath = req.getServletPath();");
            // The filter's output is placed before any use of needCollect, because every later
            // block in the injected code tests that flag.
            filterReqPath(buf);
            buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
            buf.appendln("if (needCollect) {");
            buf.appendln("  trace.setPs(true);");
            // The call type comes from the class attribute and falls back to "WEB" when it is not
            // set.
            buf.appendln("  trace.setCallType(\"" + getClassAttrStr(ATTR_CALL_TYPE, "WEB") + "\");");
            buf.appendln("  trace.setServiceName(reqPath);");
            buf.appendln("  trace.setUrl(reqPath);");
            buf.appendln("  trace.setClientIp(" + HttpUtilsCreator.getInvokeRemoteIpMethodCode("$1") + ");");
            // Token decoding is injected only when the "token" class attribute equals "true",
            // ignoring case; any other value or an absent attribute leaves opCode and region
            // unset.
            if("true".equalsIgnoreCase(getClassAttrString("token"))){
                buf.appendln("  String token = req.getHeader(\"authorization\");");
                // A missing or empty authorization header skips decoding, so staffCode and
                // regionId are read only from a present token.
                buf.appendln("  if (token != null && token.length() > 0) {");
                buf.appendln("    java.util.Map tokenInfoMap = com.cmcc.oauth2.resource.util.DecodeToken.getDecoded(token);");
                buf.appendln("    String staffCode = (String)tokenInfoMap.get(\"staffCode\");");
                buf.appendln("    String regionId = (String)tokenInfoMap.get(\"regionId\");");
                buf.appendln("    trace.setOpCode(staffCode);");
                buf.appendln("    trace.setRegion(regionId);");
                buf.appendln("  }");
            }
            buf.appendln("  com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
            // $2 is the second doDispatch argument, and the header carries the id of the trace
            // that was just started.
            buf.appendln("  $2.addHeader(\"Trace-Id\",com.ai.aif.log4x.Log4xManager.client().getTraceId());");
            buf.appendln("}");
        } else if (method.getName().equals("processDispatchResult")) {
            buf.appendln(addProcessedDispatchResult(method));
        }
        return buf.toString();
    }

    @Override
    protected String addAfterInvoke(CtMethod method, String retType, String retName) {

        if (method.getName().equals("doDispatch")) {
            WrappedStringBuilder buf = new WrappedStringBuilder();
            buf.appendln("if (needCollect) {");
            // The parent's after code runs only under needCollect, so trace completion is paired
            // with the startTrace guarded by the same flag.
            buf.append(super.addAfterInvoke(method, retType, retName));
            buf.appendln("}");
            return buf.toString();
        } else
            return null;
    }

    @Override
    protected String addInExceptionCatch(CtMethod method, String exName, String vName) {

        if (method.getName().equals("doDispatch")) {
            WrappedStringBuilder buf = new WrappedStringBuilder();
            buf.appendln("if (needCollect) {");
            // The exception handling is guarded the same way as the after code, so a request that
            // was filtered out is not recorded on failure.
            buf.append(super.addInExceptionCatch(method, exName, vName));
            buf.appendln("}");
            return buf.toString();
        } else
            return null;
    }

}
