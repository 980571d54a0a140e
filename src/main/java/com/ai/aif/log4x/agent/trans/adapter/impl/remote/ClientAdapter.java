/*
 * Injects tracing into a remoting client's invoke(param, metadata). Before the call it starts a
 * client trace and puts the trace context string into the metadata map. The trace is named from
 * the subsystem and, for name-based invocations, the method name. After the call it finishes the
 * trace as success; in the catch it records the throwable and finishes as failure. All three
 * snippets skip tracing when this.subsystem equals the IACCESS subsystem string, so they must keep
 * that check identical. The before snippet also swaps the second argument for metaMap, so the
 * context travels even when the caller passed null.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.remote;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistParamAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * Traces JBoss Remoting client invocations and passes the trace context to the
 * server through the invocation metadata map.
 */
public class ClientAdapter extends AbsJavassistParamAdapter{
	
	/**
	 * This single header names the method whose body the base adapter rewrites; $1 and $2 in the
	 * snippets are its param and metadata arguments.
	 */
	public String[] getInjectedMethodHeaders() {
		return new String[]{"public Object invoke(Object param, java.util.Map metadata)"};
	}
	
	public String addInExceptionCatch(CtMethod method, String exName, String vName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("if(!\"COM.AI.AIF.CSF.API.SERVER.ACCESS.IACCESS\".equals(this.subsystem)){");
		// trace is the local declared by the before-invoke snippet and is null for IACCESS calls,
		// which is why this line sits inside the same guard.
		buf.appendln("    trace.setThrowable("+vName+");");
		buf.appendln("    com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
		buf.appendln("}");
		return buf.toString();
	}
	

	public String addBeforeInvoke(CtMethod method, String[] newParamNames) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("java.util.Map metaMap = null;");
		buf.appendln("com.ai.aif.log4x.message.format.Trace trace = null;");
		// Calls to the IACCESS subsystem are not traced, but the else branch still gives them a
		// non-null metadata map.
		buf.appendln("if(!\"COM.AI.AIF.CSF.API.SERVER.ACCESS.IACCESS\".equals(this.subsystem)){");
		buf.appendln("    trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
		buf.appendln("    trace.setCallType(\"JbossRemote\");");
		buf.appendln("    if(this.subsystem != null){ ");
		buf.appendln("        if($1 != null && $1 instanceof org.jboss.remoting.invocation.NameBasedInvocation){ ");
		buf.appendln("            trace.setServiceName(com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName(this.subsystem, 20)+\".\"");
		buf.appendln("             + ((org.jboss.remoting.invocation.NameBasedInvocation)$1).getMethodName());");
		// The request body is the deep string form of the invocation parameters, so nested arrays
		// print their contents.
		buf.appendln("            trace.setReqBody(java.util.Arrays.deepToString(((org.jboss.remoting.invocation.NameBasedInvocation)$1).getParameters()));");
		buf.appendln("        }else{ ");	
		buf.appendln("            trace.setServiceName(com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName(this.subsystem, 20));");
		buf.appendln("        }");
		buf.appendln("    }else{ ");
		buf.appendln("        trace.setServiceName(\"null\");");
		buf.appendln("    }");
		buf.appendln("    com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
		buf.appendln("    String traceContext = com.ai.aif.log4x.Log4xManager.client().getTraceContext();");
		// A null metadata argument is replaced by a fresh HashMap so the context has somewhere to
		// go; a caller's own map is written into directly.
		buf.appendln("    metaMap = $2 == null ? new java.util.HashMap():$2;");
		// A blank context string is not put into the map, so the server finds no context key under
		// that name.
		buf.appendln("    if (!com.ai.aif.log4x.util.Strings.isBlank(traceContext)){");
		buf.appendln("       com.ai.aif.log4x.logging.tinylog.Logger.debug(\"Set the log4x context \"+traceContext);");
		buf.appendln("       metaMap.put(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME, traceContext);");
		buf.appendln("    }");
		buf.appendln("}else{  ");
		buf.appendln("    metaMap = $2 == null ? new java.util.HashMap():$2;");	
		buf.appendln("}");	
		// Setting index 1 tells the base adapter to pass metaMap in place of the original second
		// argument, so the map holding the context is the one sent.
		newParamNames[1] = "metaMap";
		return buf.toString();
	}

	@Override
	public String addAfterInvoke(CtMethod method, String retType, String retName) {
		WrappedStringBuilder buf = new WrappedStringBuilder();
		buf.appendln("if(!\"COM.AI.AIF.CSF.API.SERVER.ACCESS.IACCESS\".equals(this.subsystem)){");
		buf.appendln("    com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
		buf.appendln("}");
		
		return buf.toString();
	}

	
}
