/*
 * Generates Javassist code for a CSF client protocol wrapper so that each outgoing service call is
 * recorded as a log4x trace with call type "CSF". The service method opens the trace and fills in
 * the service name, center, cluster and chosen host. The two invoke methods run later in the same
 * call: they fetch the current trace, put the trace context into the system params map so the
 * receiving side can continue it, and record both parameter maps as the request body. Exception
 * and after-invoke hooks use the inherited code, but only for service, where the trace was
 * started.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class ClientProtocolWrapperAdapter extends BaseJavassistAdapter {
    public String[] getInjectedMethodHeaders() {
        return new String[]{
                "public Object service(java.util.Map busiParams, boolean forceNewThread, long timeoutByApi)",
                "private Object invokeWithCircuitBreaker(com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean controlInfo, java.util.Map sysParams, java.util.Map busiParams, com.ai.aif.csf.client.service.command.ServiceCbConfig cbConfig)",
                "private Object invokeWithoutCircuitBreaker(com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean controlInfo, java.util.Map sysParams, java.util.Map busiParams)"
                };
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // Only service gets the inherited catch code. For the two invoke methods the builder stays
        // empty, so catch handling happens only at the service level.
        if (method.getName().equals("service")) {
            buf.appendln(super.addInExceptionCatch(method, exName, vName));
        }
        return buf.toString();
    }

    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        if (method.getName().equals("service")) {
            buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getTrace();");
            // getServiceCode(), and the serviceBean and chosenHost names used below, are
            // referenced unqualified, so they must exist on the instrumented class.
            buf.appendln("String serviceCode = getServiceCode();");
            buf.appendln("java.util.List svcList = com.ai.aif.log4x.Log4xManager.config().getServices(\"suffixCode\");");
            // A service listed under the "suffixCode" config gets the BUSI_CODE extension
            // parameter appended. For example, "QryBill" with bizCode "B01" becomes "QryBill_B01",
            // and "B01" is also stored as the biz code. A blank bizCode leaves the name unchanged,
            // and the loop stops at the first matching entry.
            buf.appendln("for (int i = 0; i < svcList.size(); i++) {");
            buf.appendln("    String monitorService = com.ai.aif.log4x.util.Objects.toString(svcList.get(i));");
            buf.appendln("    if (com.ai.aif.log4x.util.Strings.equals(monitorService, serviceCode)) {");
            buf.appendln("        String bizCode = com.ai.aif.log4x.Log4xManager.client().getExtParam(\"BUSI_CODE\");");
            buf.appendln("        if (com.ai.aif.log4x.util.Strings.isNotBlank(bizCode)) {");
            buf.appendln("            serviceCode = serviceCode + \"_\" + bizCode;");
            buf.appendln("            trace.setBizCode(bizCode);");
            buf.appendln("        }");
            buf.appendln("        break;");
            buf.appendln("    }");
            buf.appendln("}");
            buf.appendln("trace.setServiceName(serviceCode);");
            buf.appendln("trace.setCenter(serviceBean.getCenterCode());");
            buf.appendln("try {");
            // The cluster name is read by reflection from the clusterName field of the router's
            // cluster object for this center. Any failure is only logged, and the trace then goes
            // on with no cluster set.
            buf.appendln("    Class clusterCatalogCls = Class.forName(\"com.ai.aif.csf.servicerouter.catelog.centers.center.clusters.cluster.ClusterCatalog\");");
            buf.appendln("    java.lang.reflect.Field clusterNameField = clusterCatalogCls.getDeclaredField(\"clusterName\");");
            buf.appendln("    clusterNameField.setAccessible(true);");
            buf.appendln("    String clusterName = String.valueOf(clusterNameField.get(com.ai.aif.csf.servicerouter.ServiceRouter.getCluster(serviceBean.getCenterCode())));");
            buf.appendln("    trace.setCluster(clusterName);");
            buf.appendln("}catch (Exception ex){");
            buf.appendln("    com.ai.aif.log4x.logging.tinylog.Logger.error(\"Log4x get csf clusterName error,message:{}\",new Object[]{ex.getMessage()});");
            buf.appendln("}");
            buf.appendln("trace.setCallType(\"CSF\");");
            buf.appendln("trace.setDa(true);");
            // The server address is set after startTrace and only when a host has been chosen. A
            // null chosenHost leaves it unset.
            buf.appendln("com.ai.aif.log4x.Log4xManager.client().startTrace(trace);");
            buf.appendln("if (chosenHost != null) {");
            buf.appendln("    trace.setServerAddr(chosenHost.getIp() + \":\" + chosenHost.getPort());");
            buf.appendln("}");
        } else if (method.getName().equals("invokeWithCircuitBreaker") ||
                method.getName().equals("invokeWithoutCircuitBreaker")) {
            buf.appendln("String traceContext = com.ai.aif.log4x.Log4xManager.client().getTraceContext();");
            buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
            // In both invoke signatures $2 is sysParams and $3 is busiParams, so one snippet
            // serves both methods.
            buf.appendln("$2.put(com.ai.aif.log4x.util.TraceConstants.TRACE_CONTEXT_NAME, traceContext);");
            // The body is the two maps' toString output wrapped in a JSON-like shape. For example,
            // sysParams {a=1} and busiParams {b=2} give {"sysParams":{a=1},"busiParams":{b=2}}.
            buf.appendln("trace.setReqBody(\"{\\\"sysParams\\\":\" + $2 + \",\\\"busiParams\\\":\" + $3 +\"}\");");
        }
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // The after-invoke code from the base adapter is added only for service, matching the
        // catch hook. The invoke methods get an empty snippet.
        if (method.getName().equals("service")) {
            buf.appendln(super.addAfterInvoke(method, retType, retName));
        }
        return buf.toString();
    }
}
