/*
 * Produces Javassist source, injected after doBusiness(HomeRequestContext), that records the
 * request key, donecode, business type, bipcode and activitycode on the thread's current trace;
 * the before and exception hooks return null.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.cboss;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class CbossRouteHomeAdapter extends AbsJavassistSwitchAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {
    	return new String[] {
    		"public java.lang.String doBusiness(com.asiainfo.cboss.web.home.HomeRequestContext context);"
    	};
    }

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		return null;
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		return null;
	}

	/**
	 * $1 in the generated text is the HomeRequestContext parameter, and the values go onto
	 * getCurrentTrace(), so no trace is started or finished here; donecode is wrapped in
	 * String.valueOf so it is recorded as a string.
	 */
	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");

		buf.appendln("trace.addData(\"reqKey\", $1.getReqKey());");
		buf.appendln("trace.addData(\"donecode\", java.lang.String.valueOf($1.getDonecode()));");
		buf.appendln("trace.addData(\"businessType\", $1.getBusinessType());");
		buf.appendln("trace.addData(\"bipcode\", $1.getBipcode());");
		buf.appendln("trace.addData(\"activitycode\", $1.getActivitycode());");

		return buf.toString();
	}
}
