/*
 * Traces a servlet's doPost or doGet, chosen by the class attribute "method", with further class
 * attributes shaping the trace. The before snippet clears thread-local state, builds a service
 * name, copies configured request values onto the trace, sets the full URL and starts the trace.
 * The after and exception snippets finish that trace as success or failure.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.common.http;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class HttpServletAdapter extends AbsJavassistSwitchAdapter {

	@Override
	public String[] getInjectedMethodHeaders() {
		// The attribute defaults to doPost; any value other than doPost or doGet yields an empty
		// array, so no method is targeted.
		String methodName = getClassAttrStr("method", "doPost");
		if("doPost".equals(methodName)) {
			return new String[] {
	    		"void doPost(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)"
	    	};
		}else if("doGet".equals(methodName)) {
			return new String[] {
		    		"void doGet(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)"
		    	};
		}else {
			return new String[] {};
		}
    }

	@Override
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();

		// Clearing thread locals first keeps anything left on this thread by an earlier call out
		// of the new trace.
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().clearAllThreadLocal();");
		buf.appendln("javax.servlet.http.HttpServletRequest _req = $1;");
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");

		buf.appendln("trace.setCallType(\"HttpServlet\");");
		buf.appendln("trace.setPs(true);");

		buf.appendln("String serviceName = _req.getRequestURI();");

		String clazz = getClassAttrStr("clazz", null);
		// includeClazz is always declared so the action snippet compiles even when no clazz
		// attribute is configured.
		buf.appendln("boolean includeClazz = false;");
		if(clazz != null && clazz.length() > 0){
			buf.appendln("String clazz = _req.getParameter(\"" + clazz + "\");");
			buf.appendln("if (clazz != null && clazz.length() > 0) {");
			buf.appendln("    includeClazz = true;");
			buf.appendln("    serviceName = serviceName + \"?\" + com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName(clazz, 20);");
			buf.appendln("}");
		}

		String action = getClassAttrStr("action", null);
		if(action != null && action.length() > 0){
			buf.appendln("String action = _req.getParameter(\"" + action + "\");");
			buf.appendln("if (action != null && action.length() > 0) {");
			// Example: URI "/svc", class parameter "com.x.Foo" and action "query" give "/svc?"
			// plus the abbreviated class name plus ".query"; with no class value the result is
			// "/svc?query".
			buf.appendln("    serviceName = serviceName + (includeClazz ? \".\" : \"?\") + action;");
			buf.appendln("}");
		}
		buf.appendln("trace.setServiceName(serviceName);");

		// paramKeyList is a comma-separated list of keys. Each key names another class attribute
		// whose value is itself a comma-separated list of request names, and keys whose attribute
		// is missing or empty are skipped.
		String[] paramKeys = {};
		String paramKeyList = getClassAttrStr("paramKeyList", null);
		if(paramKeyList != null && paramKeyList.length() > 0) {
			paramKeys = paramKeyList.split(",");
		}
		if(paramKeys.length > 0) {
			for (int i = 1; i <= paramKeys.length; i++) {
				String paramKey = paramKeys[i - 1];

				String paramName = getParamName(paramKey);
				if(paramName == null || paramName.length() <= 0) {
					continue;
				}

				String[] pnames = paramName.split(",");
				for (int j = 1; j <= pnames.length; j++) {
					String pName = pnames[j - 1];
					if(pName == null || pName.length() <= 0) {
						continue;
					}
					// Suffixes use the 1-based key and name positions to keep generated locals
					// unique: with paramKeyList "sn,opCode", sn set to "serialNo,sid" and opCode
					// set to "op", the locals are _k1_1, _k1_2 and _k2_1.
					String suffix = i + "_" + j;
					buf.appendln("String _k" + suffix + " = \"" + pName + "\";");
					String digHeader = getClassAttrStr("digHeader", "false");
					// With digHeader true, the header is tried first and the request parameter is
					// the fallback when the header is blank.
					if(digHeader.equalsIgnoreCase("true")) {
						buf.appendln("String _v" + suffix + " = _req.getHeader(_k" + suffix + ");");
						buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(_v" + suffix + ")) {");
						buf.appendln("    _v" + suffix + " = _req.getParameter(_k" + suffix + ");");
						buf.appendln("}");
					} else {
						buf.appendln("String _v" + suffix + " = _req.getParameter(_k" + suffix + ");");
					}
					// Blank values and the literal string "null" are dropped. The keys sn, opCode
					// and channel go to dedicated trace fields, and any other key stores the value
					// under its request name.
					buf.appendln("if (com.ai.aif.log4x.util.Strings.isNotBlank(_v" + suffix + ") && !\"null\".equals(_v" + suffix + ")) {");
					if("sn".equals(paramKey)){
						buf.appendln("    trace.setSerialNo(_v" + suffix + ");");
					}else if("opCode".equals(paramKey)){
						buf.appendln("    trace.setOpCode(_v" + suffix + ");");
					}else if("channel".equals(paramKey)){
						buf.appendln("    trace.setChannel(_v" + suffix + ");");
					}else{
						buf.appendln("    trace.addData(_k" + suffix + ", _v" + suffix + ");");
					}
					buf.appendln("}");
				}
			}
		}

		buf.appendln("trace.setUrl(_req.getRequestURL().toString() + (_req.getQueryString() == null ? \"\" : \"?\" + _req.getQueryString()));");
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");

		return buf.toString();
	}

	private String getParamName(String key) {
		if(hasClassAttribute(key)) {
			return getClassAttrString(key);
		}
		return null;
	}

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("trace.setThrowable(" + vName + ");");
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
		return buf.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
		return buf.toString();
	}
}
