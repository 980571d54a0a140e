/*
 * Generates the before fragment that opens a LOCAL trace around an intercepted method call, using
 * the same steps as DAODataSourceAdapter but without the data source lookup. The trace's previous
 * service name becomes its caller, and the trace starts only after the operator code and region
 * are filled in.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.appframe;

import com.ai.aif.log4x.agent.trans.adapter.impl.AbsAppframeInceptorAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class MethodMonitorAdapter extends AbsAppframeInceptorAdapter {

    @Override
    protected String instrumentMethodOfBefore() {
        WrappedStringBuilder buf = new WrappedStringBuilder();

        // 获取trace
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        // add callType
        buf.appendln("trace.setCallType(\"LOCAL\");");
        // add caller
        buf.appendln("trace.setCaller(trace.getServiceName());");
        // The caller must be read before this line replaces the service name with the abbreviated
        // class of $1 plus "." plus $2.
        buf.appendln("trace.setServiceName(com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName($1.getClass(), 20) + \".\" + $2);");
        // LoginName(userCode)
        buf.appendln("com.ai.appframe2.privilege.UserInfoInterface userInfo = com.ai.appframe2.common.SessionManager.getUser();");
        buf.appendln("if (userInfo != null && userInfo.getCode() != null) {");
        buf.appendln("    trace.setOpCode(userInfo.getCode());");
        buf.appendln("}");
        // region
        buf.appendln("if (com.ai.appframe2.complex.center.CenterFactory.isSetCenterInfo()) {");
        buf.appendln("    trace.setRegion(com.ai.appframe2.complex.center.CenterFactory.getCenterInfo().getRegion());");
        buf.appendln("}");
        // 开始处理
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");

        return buf.toString();
    }

}
