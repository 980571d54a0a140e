/*
 * Wraps messageReceived so the context held in a received FlyingTransferObject's _log4xCnx field
 * is appended to its args before handling and taken off again afterwards. It does this with the
 * two methods the transfer object adapter adds. Both steps are skipped when tracing is disabled in
 * config or the field is null.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.remote.flying;

import com.ai.aif.log4x.agent.deps.javassist.CtClass;
import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * Moves the trace context carried in the received FlyingTransferObject into its args
 * before the message is handled, and removes it again afterwards.
 */
public class FlyingServerHandlerAdapter extends AbsJavassistSwitchAdapter {
	
	/**
	 * Delegates unchanged to the base adapter.
	 */
	public void accept(CtClass target) throws Exception {
		super.accept(target);
	}

	public String[] getInjectedMethodHeaders() {
		return new String[]{"public void messageReceived(com.asiainfo.appframe.ext.flyingserver.org.jboss.netty.channel.ChannelHandlerContext ctx, com.asiainfo.appframe.ext.flyingserver.org.jboss.netty.channel.MessageEvent e)"};
	}

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		return null;
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder body = new WrappedStringBuilder();
		// Casts the event message without a type check, so every message handled here is assumed
		// to be a FlyingTransferObject.
		body.appendln("com.asiainfo.appframe.ext.flyingserver.codec.FlyingTransferObject obj = (com.asiainfo.appframe.ext.flyingserver.codec.FlyingTransferObject) $2.getMessage();");
		body.appendln("String cnx = obj._log4xCnx;");
		body.appendln("if (com.ai.aif.log4x.Log4xManager.config().isTraceEnabled() && cnx != null)");
		body.appendln("    obj._saveContextInArgs(cnx);");
		return body.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		WrappedStringBuilder body = new WrappedStringBuilder();
		// Reassigns obj and reuses cnx, the locals declared by the before-invoke snippet, so this
		// code depends on both snippets sharing one method body.
		body.appendln("obj = (com.asiainfo.appframe.ext.flyingserver.codec.FlyingTransferObject) $2.getMessage();");
		body.appendln("if (com.ai.aif.log4x.Log4xManager.config().isTraceEnabled() && cnx != null)");
		body.appendln("    obj._removeContextInArgs();");
		return body.toString();
	}
	
	
	

}
