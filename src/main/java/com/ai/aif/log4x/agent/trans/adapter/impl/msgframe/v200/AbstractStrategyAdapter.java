/*
 * Records which producer route was chosen. After the final routeProducer method returns, the
 * injected code adds the text form of the returned route to the current trace under the msgRoute
 * key. Nothing is injected before the body or into its exception handler.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.msgframe.v200;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class AbstractStrategyAdapter extends AbsJavassistSwitchAdapter {

    @Override
    public String[] getInjectedMethodHeaders() {

        return new String[] {
            "public final com.ai.aif.msgframe.common.ProducerModel routeProducer(com.ai.aif.msgframe.common.model.impl.SubjectModel subjectModel, com.ai.aif.msgframe.common.message.MsgFMessage message, Object objExt)"
        };
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {

        return null;
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {

        return null;
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {

        WrappedStringBuilder buf = new WrappedStringBuilder();
        // The isTraceEnabled check keeps the snippet from touching a trace when tracing is off.
        // retName is the name of the variable that holds the ProducerModel result.
        buf.appendln("if (com.ai.aif.log4x.Log4xManager.isTraceEnabled()){");
        buf.appendln("    com.ai.aif.log4x.message.format.Trace trace = com.ai.aif.log4x.Log4xManager.client().getCurrentTrace();");
        buf.appendln("    trace.addData(\"msgRoute\"," + retName + ".toString());");
        buf.appendln("}");

        return buf.toString();
    }

}
