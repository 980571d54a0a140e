/*
 * Instruments ServiceClient.sendReceive(QName, OMElement) to record each web-service call as a
 * trace. The before snippet builds and starts the trace from the payload element and the target
 * address, then attaches the trace context to this client as a SOAP header. The after and
 * exception snippets remove that header again, and the after snippet closes the trace. Both later
 * snippets refer to the locals trace and contextElement declared in the before snippet, so all
 * three must keep those names in step.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.exeframe.axis2;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class ServiceClientAdapter extends BaseJavassistAdapter {
    @Override
    protected String[] getInjectedMethodHeaders() {
        return new String[] {
                "public org.apache.axiom.om.OMElement sendReceive(javax.xml.namespace.QName operationQName, org.apache.axiom.om.OMElement xmlPayload)"};
    }

    @Override
    protected String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
        // Optional class attributes add extra code. The stack attribute captures a Throwable at
        // the call site. The ps attribute's value is spliced in exactly as written, so it must be
        // a valid Java expression.
        if (hasClassAttribute(ATTR_STACK)) {
            buf.appendln("trace.setThrowable(new Throwable());");
        }
        if (hasClassAttribute(ATTR_PS)) {
            buf.appendln("trace.setPs(" + getClassAttribute(ATTR_PS) + ");");
        }
        buf.appendln("trace.setCallType(\"" + getClassAttrStr(ATTR_CALL_TYPE, "WsClient") + "\");");
        // $2 is the payload element. With a null payload, the service name falls back to the fixed
        // text Invoke and no request body is recorded.
        buf.appendln("if($2 != null){ ");
        buf.appendln("    trace.setServiceName($2.getLocalName());");
        buf.appendln("    trace.setReqBody($2.toString());");
        buf.appendln("}else{");
        buf.appendln("    trace.setServiceName(\"Invoke\");");
        buf.appendln("}");
        buf.appendln("trace.setUrl(this.getOptions().getTo().getAddress());");
        buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");

        // pass the trace context to the remote side as a SOAP header
        buf.appendln("String traceContextStr = com.ai.aif.log4x.Log4xManager.client().getTraceContextString();");
        buf.appendln("org.apache.axiom.om.OMFactory fac = org.apache.axiom.om.OMAbstractFactory.getOMFactory();");
        buf.appendln("org.apache.axiom.om.OMNamespace omNS = fac.createOMNamespace(\"http://www.asiainfo.com/log4x\", \"\");");
        buf.appendln("org.apache.axiom.om.OMElement contextElement = fac.createOMElement(\"Log4xTraceContext\", omNS);");
        buf.appendln("contextElement.addChild(fac.createOMText(contextElement,traceContextStr));");
        buf.appendln("this.addHeader(contextElement);");

        return buf.toString();
    }

    @Override
    protected String addAfterInvoke(CtMethod method, String retType, String retName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // Removing the header stops this call's context from being sent again by the next call
        // made through the same client.
        buf.appendln("  this.headers.remove(contextElement);");
        buf.appendln("  trace.setRespBody(" + retName + ".toString());");
        buf.appendln("  com.ai.aif.log4x.Log4xManager.client().finishTrace(" + CALL_FLAG + ");");
        return buf.toString();
    }

    @Override
    protected String addInExceptionCatch(CtMethod method, String exName, String vName) {
        // The header is removed ahead of the inherited exception code, so it is dropped on failure
        // too.
        return "this.headers.remove(contextElement);\n" + super.addInExceptionCatch(method, exName, vName);
    }
}
