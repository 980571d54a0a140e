/*
 * Before writeData sends a FlyingTransferObject, copies the current thread's trace context string
 * into the object's _log4xCnx field so the receiving server handler can restore it. Nothing is
 * added after the call or in the catch.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.remote.flying;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * When using flyingserver, carry context explicitly in the transfer object being written
 */
public class SocketProcessAdapter extends AbsJavassistSwitchAdapter {
	
	public String[] getInjectedMethodHeaders() {
		return new String[]{"public void writeData(com.asiainfo.appframe.ext.flyingserver.codec.FlyingTransferObject objFlyingTransferObject)"};
	}

	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		return null;
	}
	
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder body = new WrappedStringBuilder();
		// The string comes from the current trace context, so a trace has to be started on this
		// thread for anything to be attached.
		body.appendln("java.lang.String cnx = com.ai.aif.log4x.Log4xManager.client().getTraceContextString();");
		body.appendln("com.ai.aif.log4x.logging.tinylog.Logger.debug(\"Attached traceContext string is \" + cnx);");
		// A null context only logs a warning and leaves the field unset; the write still proceeds.
		body.appendln("if (cnx == null)");
		body.appendln("    com.ai.aif.log4x.agent.deps.logging.tinylog.Logger.warn(\"Log4x traceContext is null, nothing can be appended to send and startTrace() should be invoke before sending.\");");
		body.appendln("else ");
		body.appendln("    $1._log4xCnx = cnx;");
		return body.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		return null;
	}


}
