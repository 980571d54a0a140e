/*
 * Supplies Javassist source snippets that trace two stub methods: around service it opens a trace,
 * records the request and either the response or the thrown error, then finishes the trace. After
 * initContext it copies the client's trace context into the Dubbo RpcContext attachments. Each
 * hook checks the method name, and any other name yields an empty string. The service catch and
 * after snippets use the local trace that the before snippet declares.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf.hsf;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class HsfStubAdapter extends AbsJavassistSwitchAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {

        return new String[]{
                "public Object service(java.util.Map busiParams, boolean forceNewThread, long timeoutByApi)",
                "private static void initContext()",
        };
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        if(method.getName().equals("service")){
            buf.appendln("trace.setThrowable("+vName+");");
            // The failure path finishes with false, while the after snippet finishes with true.
            buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
        }
        return buf.toString();
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        if(method.getName().equals("service")){
            buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
            buf.appendln("trace.setServiceName(serviceCode);");
            buf.appendln("trace.setCallType(\"EDAS-Client\");");
            // $1 is the first parameter of service, the busiParams map, which becomes the JSON
            // request body.
            buf.appendln("trace.setReqBody(com.ai.aif.log4x.util.JSONUtils.asJsonString($1));");
            buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
        }
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        if(method.getName().equals("service")){
            buf.appendln("trace.setRespBody(com.alibaba.fastjson.JSONObject.toJSONString("+retName+"));\n");
            buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
        }else if(method.getName().equals("initContext")){
            buf.appendln("com.alibaba.dubbo.rpc.RpcContext rpcContext = com.alibaba.dubbo.rpc.RpcContext.getContext();");
            // The value stored under TRACE_CONTEXT_NAME is the client's current trace context.
            buf.appendln( "rpcContext.setAttachment(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME,") ;
            buf.appendln( "        com.ai.aif.log4x.Log4xManager.client().getTraceContext());") ;
        }
        return buf.toString();
    }
}
