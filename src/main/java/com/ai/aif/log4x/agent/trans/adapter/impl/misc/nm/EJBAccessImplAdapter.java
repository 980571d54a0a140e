/*
 * Supplies the business code for a traced EJB call by reading the map passed as the third
 * argument. It tries a series of keys in turn and stores the first non-empty value with
 * setBizCode.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.misc.nm;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class EJBAccessImplAdapter extends com.ai.aif.log4x.agent.trans.adapter.impl.csf.EJBAccessImplAdapter {

    @Override
    public String addExtraInfo(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // The keys are tried in this order: "BusiCode", "busiCode" and "BUSI_CODE", then the
        // nested path input → REQUESDATA → order → busiCode. Each lookup defaults to "", so if
        // every lookup fails the business code is set to "".
        buf.appendln("java.util.Map busiMap = $3;");
        buf.appendln("String busiCode = com.asiainfo.busiframe.util.PartTool.getValueFromMap(busiMap, \"BusiCode\", \"\");");
        buf.appendln("if(com.ai.aif.log4x.util.Strings.isEmpty(busiCode)){");
        buf.appendln("    busiCode = com.asiainfo.busiframe.util.PartTool.getValueFromMap(busiMap, \"busiCode\", \"\");");
        buf.appendln("}");
        buf.appendln("if(com.ai.aif.log4x.util.Strings.isEmpty(busiCode)){");
        buf.appendln("    busiCode = com.asiainfo.busiframe.util.PartTool.getValueFromMap(busiMap, \"BUSI_CODE\", \"\");");
        buf.appendln("}");
        buf.appendln("if(com.ai.aif.log4x.util.Strings.isEmpty(busiCode)){");
        buf.appendln("    java.util.Map input = com.asiainfo.busiframe.util.PartTool.getMapFromMap(busiMap, \"input\");");
        buf.appendln("    java.util.Map requesData = com.asiainfo.busiframe.util.PartTool.getMapFromMap(input, \"REQUESDATA\");");
        buf.appendln("    java.util.Map order = com.asiainfo.busiframe.util.PartTool.getMapFromMap(requesData, \"order\");");
        buf.appendln("    busiCode = com.asiainfo.busiframe.util.PartTool.getValueFromMap(order, \"busiCode\", \"\");");
        buf.appendln("}");
        // The snippet uses a trace variable that must already be declared in the injected code it
        // is inserted into.
        buf.appendln("trace.setBizCode(busiCode);");

        return buf.toString();
    }
}
