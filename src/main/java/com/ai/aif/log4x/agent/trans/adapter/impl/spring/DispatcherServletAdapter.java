/*
 * Instruments the Spring DispatcherServlet's doDispatch and processDispatchResult through
 * generated Javassist code. doDispatch starts a web trace only when its servlet path passes the
 * include and exclude rules read from the reqPath class attribute, and takes its after and catch
 * code from the base adapter. processDispatchResult only copies a non-null exception argument onto
 * the current trace and marks it unsuccessful, adding no after or catch code.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.spring;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.TransformClassUtil;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

import java.util.List;

/**
 * 适配Spring框架的DispatcherServlet 对应的类：org.springframework.web.servlet.DispatcherServlet
 */
public class DispatcherServletAdapter extends BaseJavassistAdapter {
	protected String[] getInjectedMethodHeaders() {
		return new String[] {
				"void doDispatch(javax.servlet.http.HttpServletRequest request,javax.servlet.http.HttpServletResponse response)",
				"void processDispatchResult(javax.servlet.http.HttpServletRequest request,javax.servlet.http.HttpServletResponse response,org.springframework.web.servlet.HandlerExecutionChain mappedHandler,org.springframework.web.servlet.ModelAndView mv,java.lang.Exception exception)" };
	}

	@Override
	protected String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		if (method.getName().equals("doDispatch")) {
			// 在请求路径不符合配置要求时，不采集消息
			buf.appendln("javax.servlet.http.HttpServletRequest req = $1;");
			buf.appendln("String reqPath = req.getServletPath();");
			filterReqPath(buf);
			buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
			// The trace is fetched either way, but only a collected path is flagged, named and
			// started.
			buf.appendln("if (needCollect) {");
			buf.appendln("  trace.setPs(true);");
			// The call type comes from the class attribute, with WEB passed in as the default.
			buf.appendln("  trace.setCallType(\"" + getClassAttrStr(ATTR_CALL_TYPE, "WEB") + "\");");
			buf.appendln("  trace.setServiceName(reqPath);");
			buf.appendln("  trace.setUrl(reqPath);");
			buf.appendln("  com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
			buf.appendln("}");
		} else if (method.getName().equals("processDispatchResult")) {
			buf.appendln(addProcessedDispatchResult(method));
		}

		return buf.toString();
	}

	protected String addProcessedDispatchResult(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		// $5 is the fifth parameter, the exception argument; when it is null nothing is recorded
		// and the trace is left as it is.
		buf.appendln("if ($5 != null) {");
		buf.appendln("  com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
		buf.appendln("  trace.setThrowable($5);");
		buf.appendln("  trace.setBizSuccess(false);");
		buf.appendln("}");
		return buf.toString();
	}

	@Override
	protected String addAfterInvoke(CtMethod method, String retType, String retName) {
		if (method.getName().equals("doDispatch")) {
			return super.addAfterInvoke(method, retType, retName);
		} else {
			return null;
		}
	}

	@Override
	protected String addInExceptionCatch(CtMethod method, String exName, String vName) {
		if (method.getName().equals("doDispatch")) {
			return super.addInExceptionCatch(method, exName, vName);
		} else {
			return null;
		}
	}

	protected void filterReqPath(WrappedStringBuilder buf) {
		List<String> values = TransformClassUtil.findValues(getClassAttr("reqPath"), "includes");
		// With no includes every path starts as collected; otherwise a path needs at least one
		// include match.
		if (values.size() <= 0) {
			buf.appendln("boolean needCollect = true;");
		} else {
			buf.appendln("boolean needCollect = false;");
			for (String value : values) {
				// Each value is tried as a substring and then as a regex via find, and the
				// !needCollect guard skips tests after the first match. Values are pasted verbatim
				// into string literals, so a regex backslash must already be doubled.
				buf.appendln("if (!needCollect && (reqPath.contains(\"" + value + "\") || java.util.regex.Pattern.compile(\"" + value + "\").matcher(reqPath).find())) {");
				buf.appendln("  needCollect = true;");
				buf.appendln("}");
			}
		}
		values = TransformClassUtil.findValues(getClassAttr("reqPath"), "excludes");
		// Excludes run after includes and override them. With include /api and exclude
		// /api/health, /api/health ends not collected, /api/users is collected and /home is not.
		for (String value : values) {
			buf.appendln("if (needCollect && (reqPath.contains(\"" + value + "\") || java.util.regex.Pattern.compile(\"" + value + "\").matcher(reqPath).find())) {");
			buf.appendln("  needCollect = false;");
			buf.appendln("}");
		}
	}
}
