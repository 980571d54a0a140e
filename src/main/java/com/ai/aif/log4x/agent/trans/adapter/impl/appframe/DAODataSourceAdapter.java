/*
 * Builds the Java source fragments that the appframe interceptor base weaves around a DAO call.
 * The before fragment opens a LOCAL trace named after the DAO class and method and records the
 * data source. The after fragment times the call and finishes the trace as successful, and the
 * exception fragment finishes it as failed. The fragments share the trace only through
 * Log4xManager's client, so getCurrentTrace in the later fragments depends on the before fragment
 * having started it.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.appframe;

import com.ai.aif.log4x.agent.trans.adapter.impl.AbsAppframeInceptorAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class DAODataSourceAdapter extends AbsAppframeInceptorAdapter {

    /**
     * In the woven code $1 and $2 are the intercepted call's first and second arguments; the class
     * of $1 feeds both the service name and the data source lookup.
     */
    @Override
    protected String instrumentMethodOfBefore() {
        WrappedStringBuilder buf = new WrappedStringBuilder();

        // 获取trace
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        // add callType
        buf.appendln("trace.setCallType(\"LOCAL\");");
        // add caller
        buf.appendln("trace.setCaller(trace.getServiceName());");
        // setCaller must run first, because it records the enclosing trace's service name before
        // this line overwrites it with the abbreviated class of $1 plus "." plus $2.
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
        // dsName
        buf.appendln("String dsName = getDataSourceByClass($1.getClass());");
        // A data source name that holds the center flag has the flag replaced by the current
        // center, so the trace records a concrete data source name rather than the template.
        buf.appendln("  if (com.ai.aif.log4x.util.Strings.contains(dsName, com.ai.appframe2.complex.datasource.DataSourceTemplate.CENTER_FLAG)) {");
        buf.appendln("    dsName = com.ai.aif.log4x.util.Strings.replace(");
        buf.appendln("            dsName, com.ai.appframe2.complex.datasource.DataSourceTemplate.CENTER_FLAG,");
        buf.appendln("            com.ai.appframe2.complex.center.CenterFactory.getCenterInfo().getCenter());");
        buf.appendln("}");
        buf.appendln("trace.setDsName(dsName);");

        // 开始处理
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
        return buf.toString();
    }

    @Override
    protected String instrumentMethodOfAfter() {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln("com.ai.aif.log4x.message.format.Trace currentTrace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
        // 获取执行时间
        buf.appendln("long elapsedTime = com.ai.aif.log4x.common.datetime.SysDate.currentTime() - currentTrace.getStartTime();");
        // The threshold attribute is read while the fragment is generated and written into it as a
        // literal; any value that is not an Integer, including null, gives 1.
        Object obj = getAttribute(null, "threshold");
        if (obj instanceof Integer) {
            buf.appendln("long threshold = " + obj + ";");
        } else {
            buf.appendln("long threshold = 1;");
        }
        // Calls faster than the threshold still finish, but are marked NO_SAMPLE: with threshold
        // 50, a call taking 30 is marked and one taking 50 is not.
        buf.appendln("if (elapsedTime < threshold) {");
        buf.appendln("    currentTrace.setSampleFlag(com.ai.aif.log4x.util.TraceConstants.Sample.NO_SAMPLE);");
        buf.appendln("}");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
        return buf.toString();
    }

    @Override
    protected String instrumentMethodOfException() {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // On an exception the trace is finished with false, where the after fragment passes true.
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
        return buf.toString();
    }

}
