/*
 * Adds data to the trace already open on the thread rather than opening a new one. There is
 * nothing to finish, so the after and exception hooks return null and the wrapped method gains
 * only the before-call code.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.inter;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

/**
 * 统一业务处理接口 busiProcess(object, interfaceIdExpr, interfaceTypeExpr, opStartDate) 的采集：
 * 当前trace记为 INTER 调用，并带上所处理的接口
 */
public abstract class UnifiedBusiProcessImplAdapter extends AbsJavassistSwitchAdapter {

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        // When no trace is open this returns NullTrace, and the calls below go to that object.
        buf.appendln("com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
        buf.appendln("trace.setCallType(\"INTER\");");
        // The second and third arguments are stored exactly as they are passed.
        buf.appendln("trace.addData(\"interfaceId\", $2);");
        buf.appendln("trace.addData(\"interfaceType\", $3);");
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        return null;
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        return null;
    }
}
