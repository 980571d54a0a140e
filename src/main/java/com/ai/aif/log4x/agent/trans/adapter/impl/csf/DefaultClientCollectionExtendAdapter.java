/*
 * Injects code at the start of collectLog in a CSF client collection extension to enrich the
 * current log4x trace. When tracing is disabled it returns at once. Otherwise it sets the host
 * name and server address. It then takes a public-info map from a thread-local, clears that entry,
 * and copies the op code and five business attributes onto the trace.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.csf;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * DefaultClientCollectionExtend适配器<br>
 * 注入的方法：collectLog
 */
@Deprecated
public class DefaultClientCollectionExtendAdapter extends AbsJavassistSwitchAdapter {
    @Override
    public String[] getInjectedMethodHeaders() {
        // The trailing comma is legal in a Java array initializer; the array holds a single
        // header.
        return new String[]{
                "public void collectLog(com.ai.aif.csf.zookeeper.client.URL choseHost)",
        };
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        return null;
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // 不开启跟踪，直接返回
        buf.appendln("if (!com.ai.aif.log4x.Log4xManager.isTraceEnabled()) return;");
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();" );
        buf.appendln("trace.setHostName(com.ai.aif.csf.servicerouter.config.HostUtils.getCsfHostIp());");
        // $1 is choseHost. When it is null the server address is left unset.
        buf.appendln("if ($1 != null) {");
        buf.appendln("    trace.setServerAddr($1.getIp() + \":\" + $1.getPort());");
        buf.appendln("}");
        buf.appendln();
        // When a map is present, its thread-local entry is removed so a later call on the same
        // thread cannot reuse it. When none is present, an empty map stands in so the lookups
        // below yield empty strings.
        buf.appendln("java.util.Map userMap = com.ai.aif.csf.client.extend.pubinfo.ClientSysPubInfoExtend.pubInfoLocal.get();");
        buf.appendln("if (userMap == null)");
        buf.appendln("    userMap = new java.util.HashMap();");
        buf.appendln("else");
        buf.appendln("    com.ai.aif.csf.client.extend.pubinfo.ClientSysPubInfoExtend.pubInfoLocal.remove();");
        buf.appendln();
        buf.appendln("final String EMPTY = \"\";");
        buf.appendln("Object value = userMap.get(\"Code\");");
        // A missing value becomes "", and any other value goes through String.valueOf. For
        // example, a Code of Integer 1001 becomes "1001".
        buf.appendln("trace.setOpCode(String.valueOf(value == null ? EMPTY : value));");
        buf.appendln();
        // Attrs
        buf.appendln("java.util.Map attrs = (java.util.Map)userMap.get(\"Attrs\");");
        // Without an "Attrs" map, channel, protocol, serial number, region and biz id are not
        // touched at all.
        buf.appendln("if (attrs != null) {");
        buf.appendln("    value = attrs.get(\"actChannelSystem\");");
        buf.appendln("    trace.setChannel(String.valueOf(value == null ? EMPTY : value));");
        buf.appendln("    value = attrs.get(\"protocolName\");");
        buf.appendln("    trace.setProtocol(String.valueOf(value == null ? EMPTY : value));");
        buf.appendln("    value = attrs.get(\"billId\");");
        buf.appendln("    trace.setSerialNo(String.valueOf(value == null ? EMPTY : value));");
        buf.appendln("    value = attrs.get(\"opRegionCode\");");
        buf.appendln("    trace.setRegion(String.valueOf(value == null ? EMPTY : value));");
        buf.appendln("    value = attrs.get(\"osbSerialNo\");");
        buf.appendln("    trace.setBizId(String.valueOf(value == null ? EMPTY : value));");
        buf.appendln("}");
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        return null;
    }
}
