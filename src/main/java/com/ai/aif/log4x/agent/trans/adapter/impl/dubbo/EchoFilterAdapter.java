/*
 * Instruments a Dubbo filter's invoke. Before the body runs, the code restores the trace context
 * the caller attached under the key traceContext. It then starts a trace of call type dubbo, named
 * after the invoked method, with the invoker URL path as its URL. The exception and after hooks
 * defer to BaseJavassistAdapter.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.dubbo;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class EchoFilterAdapter extends BaseJavassistAdapter{

	public String[] getInjectedMethodHeaders() {
		return new String[] {"public com.alibaba.dubbo.rpc.Result invoke(com.alibaba.dubbo.rpc.Invoker invoker, com.alibaba.dubbo.rpc.Invocation inv) throws com.alibaba.dubbo.rpc.RpcException",

		};
	}

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		return super.addInExceptionCatch(method, exName, vName);
	}

	public String addBeforeInvoke(CtMethod method) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("  com.alibaba.dubbo.rpc.Invoker invoker = $1;   " );
		buf.appendln("  com.alibaba.dubbo.rpc.Invocation invocation = $2;   " );
		// The literal key traceContext is the same one FutureFilterAdapter writes, not
		// TRACE_CONTEXT_NAME.
		buf.appendln("  java.lang.String traceContext = invocation.getAttachment(\"traceContext\");   ") ;
		buf.appendln("  java.lang.String reqPath = invoker.getUrl().getPath();   " );
		buf.appendln("  java.lang.String serviceName = invocation.getMethodName();   " );
		// The context is reset before getTrace and startTrace run. Whatever the caller attached,
		// possibly null, is passed in unchanged.
		buf.appendln("   com.ai.aif.log4x.Log4xManager.client().resetTraceContext(traceContext);  " );
	    buf.appendln("  com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();   " );
		buf.appendln("  trace.setPs(false);   " );
		buf.appendln("  trace.setCallType(\"dubbo\");   " );
		buf.appendln("  trace.setServiceName(serviceName);   " );
		buf.appendln("  trace.setUrl(reqPath);   " );
		buf.appendln("  com.ai.aif.log4x.Log4xManager.client().startTrace(trace);   " );
		return buf.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		return super.addAfterInvoke(method, retType, retName);
	}
}
