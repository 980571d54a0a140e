/*
 * Generates Javassist source snippets that wrap invokeService(serviceCode, sysParams, busiParams,
 * contextMap) in a service-route trace. The before snippet keeps the current trace as parentTrace,
 * then starts a new trace named after the service code. The after snippet logs that trace at debug
 * level and finishes it as successful. The exception snippet marks parentTrace as failed, records
 * an AopException message id as retCode and finishes the trace as failed. The later snippets use
 * locals declared by the before snippet, so they only compile where those locals are in scope.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.osp;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class InvokeEngineImplAdapter extends AbsJavassistSwitchAdapter {

    /**
     * A single header, which must match the target method's signature exactly for the snippets to
     * be injected.
     */
    @Override
    public String[] getInjectedMethodHeaders() {
        return new String[] {
                "public java.util.Map invokeService(java.lang.String serviceCode, java.util.Map sysParams,java.util.Map busiParams, java.util.Map contextMap)"
        };
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // The business failure goes on parentTrace, the trace that was current on entry, not on
        // the trace started for this call.
        buf.appendln("parentTrace.setBizSuccess(false);");
        buf.appendln("try{");
        // The comparison runs between two literals in the generated code, so the cast below only
        // executes when exName names AopException. Errors inside the try are logged rather than
        // thrown out of the catch block.
        buf.appendln("    if(\"" + exName + "\".equals(\"com.asiainfo.openplatform.common.exception.AopException\")){");
        buf.appendln("        trace.addData(\"retCode\",String.valueOf(((com.asiainfo.openplatform.common.exception.AopException)" + vName + ").getMsgId()));");
        buf.appendln("    }");
        buf.appendln("}catch(Exception ex){");
        buf.appendln("    com.ai.aif.log4x.logging.tinylog.Logger.error(\"Log4x trace error in invokeEngine,errorMessage:\"+ex.getMessage());");
        buf.appendln("}");
        // Placed after the try/catch so the trace is still finished as failed when reading the
        // message id throws.
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(false);");
        return buf.toString();
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // Captured before the new trace is started, so the catch snippet can later flag it.
        buf.appendln("com.ai.aif.log4x.message.format.Trace parentTrace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        buf.appendln("trace.setProbeType(com.ai.aif.log4x.util.TraceConstants.PROBE_TYPE_SERVICE_ROUTE);");
        // $1 is Javassist's name for the first parameter, serviceCode.
        buf.appendln("trace.setServiceName($1);");
        buf.appendln("trace.setCallType(\"BackendCall\");");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln("com.ai.aif.log4x.logging.tinylog.Logger.debug(\"Log4x-Trace: SampleFlag:\" + trace.getSampleFlag() + \", Content:\" + trace.toString());");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().finishTrace(true);");
        return buf.toString();
    }
}
