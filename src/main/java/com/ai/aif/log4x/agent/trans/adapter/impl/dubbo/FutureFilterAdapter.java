/*
 * Injects code before a Dubbo filter's invoke that puts the client's current trace context string
 * into the invocation's attachments under traceContext, the key EchoFilterAdapter reads. The
 * exception and after hooks return null.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.dubbo;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class FutureFilterAdapter extends BaseJavassistAdapter{

	public String[] getInjectedMethodHeaders() {

		return new String[] {
				"public com.alibaba.dubbo.rpc.Result invoke(com.alibaba.dubbo.rpc.Invoker invoker, com.alibaba.dubbo.rpc.Invocation invocation) throws com.alibaba.dubbo.rpc.RpcException"
		};
	}

	@Override
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		return null;
	}

    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln(" com.alibaba.dubbo.rpc.Invocation invocation = $2; ") ;
        buf.appendln(" java.lang.String traceContext = com.ai.aif.log4x.Log4xManager.client().getTraceContextString(); ") ;
        // setAttachment is reached through RpcInvocation, so $2 must be that type at runtime or
        // the cast throws ClassCastException.
        buf.appendln(" com.alibaba.dubbo.rpc.RpcInvocation rpcInvocation = (com.alibaba.dubbo.rpc.RpcInvocation) invocation; ") ;
        buf.appendln(" rpcInvocation.setAttachment(\"traceContext\",traceContext); ") ;

        return buf.toString();
    }

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		return null;
	}
}
