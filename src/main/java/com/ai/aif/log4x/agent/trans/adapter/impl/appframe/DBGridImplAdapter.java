/*
 * Instruments four grid entry points, each given as a full method signature, so that grid requests
 * add detail to the trace already current on the thread. A caught exception marks that trace as
 * failed, and getGridFromRequest names it after the grid's backing service. No before fragment is
 * produced, so this adapter only adds to a trace that was opened elsewhere.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.appframe;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class DBGridImplAdapter extends AbsJavassistSwitchAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {
        return new String[] {
                "public static com.ai.appframe2.common.DBGridInterface getGridFromRequest(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)",
                "public void turnPage(java.io.Writer writer, int pageIndex)",
                "public void refresh(java.io.Writer writer, javax.servlet.ServletRequest request)",
                "public void refreshByDefineQry(java.io.Writer writer, long qryid, javax.servlet.ServletRequest request)"
        };
    }

    /**
     * exValue is the expression for the caught exception in the woven code; the trace keeps it and
     * is flagged as a business failure.
     */
    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String exValue) {
        WrappedStringBuilder buf = new WrappedStringBuilder();

        // 获取trace
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
        // 设置traceStatus
        buf.appendln("trace.setThrowable(" + exValue + ");");
        buf.appendln("trace.setBizSuccess(false);");

        return buf.toString();
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        return null;
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        // getGridFromRequest 返回后，用 grid 的实现类和查询方法设置 serviceName
        if ("getGridFromRequest".equals(method.getName())) {
            WrappedStringBuilder buf = new WrappedStringBuilder();

            // 获取trace
            buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
            
            // 取数据
            buf.appendln("String className = " + retName + ".getImplservice_name();");
            buf.appendln("String queryMethod = " + retName + ".getImplservice_querymethod();");
            // Only a non-blank service class changes the name. The query method is cut at "(", so
            // with abbreviated class C and query method "list(long)" the name becomes servletPath
            // + "?C.list".
            buf.appendln("if (com.ai.aif.log4x.util.Strings.isNotBlank(className)) {");
            buf.appendln("    className = com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName(className, 20);");
            buf.appendln("    if (com.ai.aif.log4x.util.Strings.isNotBlank(queryMethod)) {");
            buf.appendln("        className = className + \".\" + com.ai.aif.log4x.util.Strings.substringBefore(queryMethod, \"(\");");
            buf.appendln("    }");
            // $1 is the HttpServletRequest parameter of getGridFromRequest, which is why this
            // fragment is produced for that method only and null is returned otherwise.
            buf.appendln("    trace.setServiceName($1.getServletPath() + \"?\" + className);");
            buf.appendln("}");

            return buf.toString();
        } else {
            return null;
        }
    }

}
