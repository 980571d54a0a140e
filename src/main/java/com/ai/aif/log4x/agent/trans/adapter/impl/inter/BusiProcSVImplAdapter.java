/*
 * Builds Javassist snippets that add business fields to the current trace around a doBusi call.
 * Its single argument is a map keyed by dotted paths such as "PUBINFO.OPCODE". The before code
 * pulls the operator, business code, service name, serial number, offer id, channel and business
 * id from that map, trying fallback keys in a fixed order. The after code copies the error code
 * and message from the returned map. The trace comes from getCurrentTrace, and neither snippet
 * starts or finishes a trace.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.inter;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * 业务处理接口doBusi调用采集
 */
public class BusiProcSVImplAdapter extends AbsJavassistSwitchAdapter {
    @Override
    public String[] getInjectedMethodHeaders() {
        // $1 is the request map, and in the after code retName names the returned map.
        return new String[]{ "public java.util.Map doBusi(java.util.Map paramMap) throws java.lang.Exception, java.rmi.RemoteException" };
    }

    @Override
    public String addInExceptionCatch(CtMethod method,
                                      String exName, String vName) {
        // No catch snippet is supplied, so null is returned instead of source text.
        return null;
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
        buf.appendln("java.util.Map param = $1;");
        buf.appendln("trace.setCallType(\"INTER\");");

        // 操作工号
        buf.appendln("String opCode = com.ai.aif.log4x.util.Objects.toString(param.get(\"PUBINFO.OPCODE\"));");
        // OPID is tried only when OPCODE is blank, and the operator is recorded only if one of the
        // two is non-blank.
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(opCode)) opCode = com.ai.aif.log4x.util.Objects.toString(param.get(\"PUBINFO.OPID\"));");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isNotBlank(opCode)) trace.setOpCode(opCode);");

        // 服务名称和业务编码
        buf.appendln("String bizCode = com.ai.aif.log4x.util.Objects.toString(param.get(\"REQUEST.BUSICODE\"));");
        // For the literal code "SC00000", the service name comes from the nested
        // SELFCHANNEL.ACTIONCODE entry and the business code stays as given. Any other non-blank
        // code serves as both the service name and the business code. A blank code sets neither.
        buf.appendln("if (\"SC00000\".equals(bizCode)) {");
        buf.appendln("    String actionCode = com.ai.aif.log4x.util.Objects.toString(param.get(\"REQUEST.BUSIPARAMS.SELFCHANNEL.ACTIONCODE\"));");
        buf.appendln("    trace.setBizCode(bizCode);");
        buf.appendln("    trace.setServiceName(actionCode);");
        buf.appendln("} else if (com.ai.aif.log4x.util.Strings.isNotBlank(bizCode)) {");
        buf.appendln("    trace.setServiceName(bizCode);");
        buf.appendln("    trace.setBizCode(bizCode);");
        buf.appendln("}");

        // 服务号码
        buf.appendln("String snValue = com.ai.aif.log4x.util.Objects.toString(param.get(\"REQUEST.BUSIPARAMS.BILL_ID\"));");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(snValue)) snValue = com.ai.aif.log4x.util.Objects.toString(param.get(\"REQUEST.BUSIPARAMS.MOBILE\"));");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(snValue)) snValue = com.ai.aif.log4x.util.Objects.toString(param.get(\"REQUEST.BUSIPARAMS.PHONENUMBER\"));");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(snValue)) snValue = com.ai.aif.log4x.util.Objects.toString(param.get(\"REQUEST.BUSIPARAMS.SERVICENUM\"));");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(snValue)) snValue = com.ai.aif.log4x.util.Objects.toString(param.get(\"REQUEST.BUSIPARAMS.PHONE_ID\"));");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(snValue)) snValue = com.ai.aif.log4x.util.Objects.toString(param.get(\"REQUEST.BUSIPARAMS.SUBSNUMBER\"));");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(snValue)) snValue = com.ai.aif.log4x.util.Objects.toString(param.get(\"REQUEST.BUSIPARAMS.SELFCHANNEL.MOBILE\"));");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(snValue)) snValue = com.ai.aif.log4x.util.Objects.toString(param.get(\"REQUEST.BUSIPARAMS.BUSIPARAMS.MSISDN\"));");
        buf.appendln("trace.setSerialNo(snValue);");

        // offerId
        buf.appendln("String offerId = com.ai.aif.log4x.util.Objects.toString(param.get(\"REQUEST.BUSIPARAMS.OFFERID\"));");
        // offerId goes into the trace's extra data only when it is non-blank.
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isNotBlank(offerId)) trace.addData(\"offerId\", offerId);");

        // 渠道类型
        buf.appendln("String channelType = com.ai.aif.log4x.util.Objects.toString(param.get(\"PUBINFO.CHNLTYPE\"));");
        // The channel falls back from CHNLTYPE to INTERFACETYPE and is set whether or not either
        // key has a value.
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(channelType)) channelType = com.ai.aif.log4x.util.Objects.toString(param.get(\"PUBINFO.INTERFACETYPE\"));");
        buf.appendln("trace.setChannel(channelType);");

        // 业务流水
        buf.appendln("String bizId = com.ai.aif.log4x.util.Objects.toString(param.get(\"PUBINFO.TRANSACTIONID\"));");
        // TRANSACTIONID is preferred over ESBSN, and the business id is recorded only when
        // non-blank.
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isBlank(bizId)) bizId = com.ai.aif.log4x.util.Objects.toString(param.get(\"PUBINFO.ESBSN\"));");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isNotBlank(bizId)) trace.setBizId(bizId);");

        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType,
                                 String retName) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // The code and message are each set only when non-blank, so a response without an error
        // section leaves both unset.
        buf.appendln("String retCode = com.ai.aif.log4x.util.Objects.toString(" + retName + ".get(\"RESPONSE.ERRORINFO.CODE\"));");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isNotBlank(retCode)) trace.setRetCode(retCode);");
        buf.appendln("String retMsg = com.ai.aif.log4x.util.Objects.toString(" + retName + ".get(\"RESPONSE.ERRORINFO.MESSAGE\"));");
        buf.appendln("if (com.ai.aif.log4x.util.Strings.isNotBlank(retMsg)) trace.setRetMsg(retMsg);");
        return buf.toString();
    }

}
