/*
 * Injects one statement before the static consumer(MsgFMessage) method that resets the thread's
 * trace context from the message header attribute named by TRACE_CONTEXT_NAME, so handling of the
 * message uses the context the message carries; nothing is added after the call or on exceptions.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.comframe;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;

public class RocketMqHelperAdapter extends AbsJavassistSwitchAdapter {
	@Override
    public String[] getInjectedMethodHeaders() {
        return new String[] {
        		"public static Object consumer(com.ai.aif.msgframe.common.message.MsgFMessage msg)"
        };
    }

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		return null;
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		return "com.ai.aif.log4x.Log4xManager.client().resetTraceContext($1.getHeaderAttribute(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME));";
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		return null;
	}
}
