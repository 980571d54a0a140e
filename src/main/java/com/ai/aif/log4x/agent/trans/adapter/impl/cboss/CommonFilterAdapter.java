/*
 * Wraps a servlet filter's doFilter in tracing that applies only to selected requests. The before
 * snippet uses the dispatcher request path attribute to decide whether to trace, and it declares
 * the needLog4x and trace locals. The after and exception snippets use those locals to finish the
 * trace as success or failure, so all three snippets must land in the same generated scope.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.cboss;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class CommonFilterAdapter extends AbsJavassistSwitchAdapter {

	@Override
	public String[] getInjectedMethodHeaders() {
    	return new String[] {
    		"public void doFilter(javax.servlet.ServletRequest request, javax.servlet.ServletResponse response, javax.servlet.FilterChain chain)"
    	};
    }

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		// Marks the trace as failed with the caught exception, behind the same needLog4x flag so
		// untraced requests are left alone.
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("if(needLog4x){");
		buf.appendln("  trace.setThrowable("+vName+");");
		buf.appendln("  com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
		buf.appendln("}");

		return buf.toString();
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("String requestPath = null;");
		buf.appendln("Object attribute = $1.getAttribute(\"org.apache.catalina.core.DISPATCHER_REQUEST_PATH\");");
		buf.appendln("if (attribute != null){");
		buf.appendln("    requestPath = attribute.toString();");
		buf.appendln("}");

		// Tracing applies only when the path ends with ".up" or starts with "/origservices/". For
		// example, "/biz/query.up" is traced and "/index.jsp" is not, and a missing attribute
		// leaves requestPath null, which turns tracing off.
		buf.appendln("boolean needLog4x = false;");
		buf.appendln("if (requestPath != null && (requestPath.endsWith(\".up\") || requestPath.startsWith(\"/origservices/\"))){");
		buf.appendln("    needLog4x = true;");
		buf.appendln("}");

		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
		buf.appendln("if(needLog4x){");

		buf.appendln("    trace.setCallType(\"ORIG\");");
		buf.appendln("    trace.setProbeType(\"CBOSS\");");

		buf.appendln("");
		// The cast to HttpServletRequest is needed for getHeader and getRequestURL because $1 is
		// typed as ServletRequest; a missing Content-Type is stored as an empty string.
		buf.appendln("    java.lang.String contentType = ((javax.servlet.http.HttpServletRequest) $1).getHeader(\"Content-Type\");");
		buf.appendln("    trace.addData(\"contentType\", contentType == null ? \"\" : contentType);");
		buf.appendln("");

		buf.appendln("    trace.addData(\"bipcode\", $1.getParameter(\"bipCode\"));");
		buf.appendln("    trace.addData(\"activitycode\", $1.getParameter(\"activityCode\"));");

		buf.appendln("");
		buf.appendln("    java.lang.String strReDirectURL = ((javax.servlet.http.HttpServletRequest) $1).getRequestURL().toString();");
		buf.appendln("    trace.setServiceName(strReDirectURL);");

		buf.appendln("");
		buf.appendln("    com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
		buf.appendln("}");

		return buf.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("if(needLog4x){");
		buf.appendln("    com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
		buf.appendln("}");

		return buf.toString();
	}
}
