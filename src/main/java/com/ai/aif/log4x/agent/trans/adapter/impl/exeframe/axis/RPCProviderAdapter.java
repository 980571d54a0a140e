/*
 * Instruments Axis RPCProvider.invokeMethod. Before the call, it labels the current trace as
 * WsInvoke, names it targetService.methodName, records that name as the client's context service
 * name, and stores the arguments as the JSON request body. Afterwards it stores the return value
 * as the JSON response body, and on an exception it records the throwable. It uses getCurrentTrace
 * and neither starts nor finishes a trace itself.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.exeframe.axis;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class RPCProviderAdapter extends AbsJavassistSwitchAdapter {

	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[] {
				"protected Object invokeMethod(org.apache.axis.MessageContext msgContext, java.lang.reflect.Method method, Object obj, Object[] argValues)"
		};
	}

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		// This depends on the local trace declared by the before snippet.
		buf.appendln("trace.setThrowable("+vName+");");
		return buf.toString();
	}

	@Override
	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();

		buf.appendln( "com.ai.aif.log4x.message.format.Trace trace = " +
				"com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();") ;
		buf.appendln("trace.setCallType(\"WsInvoke\");");
		// $1 is the MessageContext and $2 the Method, so target service Orders and method get give
		// the name Orders.get.
		buf.appendln( "trace.setServiceName($1.getTargetService() + \".\" + $2.getName());") ;
		buf.appendln( "com.ai.aif.log4x.Log4xManager.client().setContextServiceName(" +
				"$1.getTargetService() + \".\" + $2.getName()" +
				");") ;
		buf.appendln( "trace.setReqBody(com.ai.common.csf.util.JsonUtil.toJSONString($4));") ;

		return buf.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln( "trace.setRespBody(com.ai.common.csf.util.JsonUtil.toJSONString("+retName+"));") ;
		return buf.toString();
	}
}
