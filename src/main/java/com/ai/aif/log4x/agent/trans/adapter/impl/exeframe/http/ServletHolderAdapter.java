/*
 * Instruments a servlet holder's handle(request, response) to add the request parameters and body
 * to the trace the client already holds as current. It neither starts nor finishes a trace, since
 * the after and exception hooks return null.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.exeframe.http;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class ServletHolderAdapter extends AbsJavassistSwitchAdapter {
    @Override
    public String[] getInjectedMethodHeaders() {
        return new String[] {
                "public void handle(javax.servlet.ServletRequest request, javax.servlet.ServletResponse response)"
        };
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        return null;
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // records the request parameters and body of the current trace
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
        buf.appendln("try {");
        // Only requests of the framework's HttpServletRequestWrapper type are recorded. Any other
        // request leaves the trace untouched.
        buf.appendln("    if($1 instanceof com.asiainfo.appframe.ext.exeframe.http.server.servlet.HttpServletRequestWrapper){");
        buf.appendln("      com.asiainfo.appframe.ext.exeframe.http.server.servlet.HttpServletRequestWrapper requestTmp = (com.asiainfo.appframe.ext.exeframe.http.server.servlet.HttpServletRequestWrapper)$1;");
        buf.appendln("      java.util.Map parameterMap = requestTmp.getParameterMap();");
        // The body is decoded as GB18030 and stored under the key reqBody in the parameter map, so
        // the recorded JSON holds parameters and body together. A blank body adds no key.
        buf.appendln("      String inputString = com.ai.aif.log4x.util.StreamUtils.copyToString(requestTmp.getInputStream(), java.nio.charset.Charset.forName(\"GB18030\"));");
        buf.appendln("      if(com.ai.aif.log4x.util.Strings.isNotBlank(inputString)) {");
        buf.appendln("          parameterMap.put(\"reqBody\", inputString);");
        buf.appendln("      }");
        buf.appendln("      trace.setReqBody(com.ai.common.csf.util.JsonUtil.toJSONString(parameterMap));");
        buf.appendln("    }");
        // Errors are logged with their message and swallowed, so a failure while reading the
        // request does not stop handle from running.
        buf.appendln("} catch (Exception ex) {");
        buf.appendln("    com.ai.aif.log4x.logging.tinylog.Logger.error(\"Log4x error,message:{}\",new Object[]{ex.getMessage()});");
        buf.appendln("}");

        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        return null;
    }
}
