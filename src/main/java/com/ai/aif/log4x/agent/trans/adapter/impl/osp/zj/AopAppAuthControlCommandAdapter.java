/*
 * Generates a snippet appended after execute(Context) that, when tracing is enabled, records the
 * app creator id as uid and stores the channel code both as data and as the trace channel. The
 * before and exception hooks return null.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp.zj;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * 包装 execute(Context)，记录应用创建者和渠道编码
 */
public class AopAppAuthControlCommandAdapter extends AbsJavassistSwitchAdapter {
	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[]{"public boolean execute(org.apache.commons.chain.Context context)"};
	}

	@Override
	public String addInExceptionCatch(CtMethod m, String exName, String vName) {
		return null;
	}

	@Override
	public String addBeforeInvoke(CtMethod m) {
		return null;
	}

	@Override
	/** 
     * builtin identifier: $args, $$, $cflow, $r, $_
     */
	public String addAfterInvoke(CtMethod m, String resultType, String resultVar) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("if (com.ai.aif.log4x.Log4xManager.isTraceEnabled()){");
		buf.appendln("    com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
		// $1, the Context argument, is cast to AopContext, so the snippet relies on the chain
		// passing that subtype.
		buf.appendln("    com.asiainfo.openplatform.abilityctl.AopContext ctx = (com.asiainfo.openplatform.abilityctl.AopContext)$1;");
		buf.appendln("    trace.addData(\"uid\",ctx.getAppCreateId());");
		buf.appendln("    trace.addData(\"channelCode\",ctx.getChannelCode());");
		buf.appendln("    trace.setChannel(ctx.getChannelCode());");
		buf.appendln("}");
		return buf.toString();
	}
}
