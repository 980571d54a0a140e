/*
 * Adds service details to an outgoing sendMessage call in the trace that is already active, rather
 * than starting a new one. Only before code is produced; the after and exception hooks return
 * null.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.misc.hq;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class NioTemplateAdapter extends BaseJavassistAdapter {

	@Override
	protected String[] getInjectedMethodHeaders() {
		return new String[]{"Object sendMessage(String centerCode, String serviceCode, Class responseType, Object[] params)"};
	}
	
	@Override
	protected String addInExceptionCatch(CtMethod method, String exName,
			String vName) {
		return null;
	}

	@Override
	protected String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		// Reads the trace with getCurrentTrace instead of getTrace, so the data is added to the
		// existing caller trace; $1 is centerCode and $2 is serviceCode from the injected header.
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
		buf.appendln("trace.setCenter($1);");
		buf.appendln("trace.setServiceName($2);");
		return buf.toString();
	}
	
	@Override
	protected String addAfterInvoke(CtMethod method, String retType, String retName) {
		return null;
	}

}
