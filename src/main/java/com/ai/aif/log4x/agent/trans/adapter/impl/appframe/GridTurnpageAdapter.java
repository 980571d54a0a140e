/*
 * Opens a new web trace at the start of a servlet doGet that serves grid page turns, filling it
 * from the request and the session user and then starting it. The before fragment is the only one
 * this adapter supplies. It clears the thread's Log4x state before calling getTrace, so the new
 * trace carries no state left by an earlier request on the same thread.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.appframe;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class GridTurnpageAdapter extends BaseJavassistAdapter {

    /**
     * Only the bare method name doGet is given, unlike the full signatures listed in
     * DBGridImplAdapter.
     */
    @Override
    public String[] getInjectedMethodHeaders() {
        return new String[] {
                "doGet"
        };
    }

    /**
     * $1 is the servlet request; the rest of the fragment reads it through httpReq.
     */
    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();

        // 为代码段引用变量赋值
        buf.appendln("javax.servlet.http.HttpServletRequest httpReq = $1;");

        // 清理掉之前的线程缓存
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().clearAllThreadLocal();");

        // 创建trace
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        buf.appendln("trace.setProbeType(\"WEB\");");
        // The service name set next is the servlet path plus the action parameter. A request
        // without that parameter gives "?action=null", because concatenating a null String yields
        // "null".
        buf.appendln("trace.setPs(true);");
        // add serviceName
        buf.appendln("trace.setServiceName(httpReq.getServletPath() + \"?action=\" + httpReq.getParameter(\"action\"));");

        // clientIp
        buf.appendln("final com.ai.appframe2.privilege.UserInfoInterface userInfo = com.ai.appframe2.common.SessionManager.getUser();");
        buf.appendln("String EMPTY = \"\";");
        // Each user field is copied only when the session attributes carry the matching key. IP
        // and CODE fall back to the empty string, while opId, orgId and sessionId are left out.
        buf.appendln("if (userInfo != null) {");
        buf.appendln("    trace.setClientIp(userInfo.getAttrs().get(\"IP\") != null ? userInfo.getIP() : EMPTY);");
        buf.appendln("    trace.setOpCode(userInfo.getAttrs().get(\"CODE\") != null ? userInfo.getCode() : EMPTY);");
        buf.appendln("    if (userInfo.getAttrs().get(\"ID\") != null) {");
        buf.appendln("        trace.addData(\"opId\", String.valueOf(userInfo.getID()));");
        buf.appendln("    }");
        buf.appendln("    if (userInfo.getAttrs().get(\"ORG_ID\") != null) {");
        buf.appendln("        trace.addData(\"orgId\", String.valueOf(userInfo.getOrgId()));");
        buf.appendln("    }");
        buf.appendln("    if (userInfo.getAttrs().get(\"SESSION_ID\") != null) {");
        buf.appendln("        trace.addData(\"sessionId\", userInfo.getSessionID());");
        buf.appendln("    }");
        buf.appendln("}");
        // url
        buf.appendln("String url = com.ai.aif.log4x.util.Strings.substringAfter(httpReq.getRequestURI(), httpReq.getContextPath());");
        // The URL is the request URI after the context path, plus the query string when it is not
        // blank: URI "/app/grid/turn", context "/app" and query "a=1" give "/grid/turn?a=1".
        buf.appendln("String query = httpReq.getQueryString();");
        buf.appendln("if (!com.ai.aif.log4x.util.Strings.isBlank(query)) {");
        buf.appendln("    url = url + \"?\" + query;");
        buf.appendln("}");
        buf.appendln("trace.setUrl(url);");
        // 业务标识
        buf.appendln("String snValue = httpReq.getParameter(\"billId\");");
        // The serial number is the first non-blank of billId, bill_id, BILL_ID, queryNum and
        // userId. When all of them are blank and the last lookup returns null, the trace gets the
        // empty string.
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(snValue)) snValue = httpReq.getParameter(\"bill_id\");");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(snValue)) snValue = httpReq.getParameter(\"BILL_ID\");");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(snValue)) snValue = httpReq.getParameter(\"queryNum\");");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(snValue)) snValue = httpReq.getParameter(\"userId\");");
        buf.appendln("trace.setSerialNo(snValue != null ? snValue : EMPTY);");
        // add offerId
        buf.appendln("String offerId = httpReq.getParameter(\"OFFER_ID\");");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(offerId)) offerId = httpReq.getParameter(\"BASE_OFFER_ID\");");
        // offerId is added only when it is non-blank, whereas bizId and region below are always
        // set and fall back to the empty string only on null.
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isNotBlank(offerId)) trace.addData(\"offerId\", offerId);");
        // add bizId
        buf.appendln("String bizId = httpReq.getParameter(\"businessId\");");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(bizId)) bizId = httpReq.getParameter(\"BUSINESS_ID\");");
        buf.appendln("trace.setBizId(bizId != null ? bizId : EMPTY);");
        // add region
        buf.appendln("String regionId = httpReq.getParameter(\"regionId\");");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(regionId)) regionId = httpReq.getParameter(\"REGION_ID\");");
        buf.appendln("trace.setRegion(regionId != null ? regionId : EMPTY);");
        // add callType
        buf.appendln("trace.setCallType(\"HTTP\");");
        // add protocol
        buf.appendln("trace.setProtocol(\"HTTP\");");

        // 开始进行处理
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");

        return buf.toString();
    }

}
