/*
 * Injects configurable source at the start of a method: when the "getter" class attribute is set,
 * its text is inserted as is. It declares no method headers and returns null from the after and
 * exception hooks.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.misc.nfjd;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.util.WrappedStringBuilder;

public class BusiCodeGetterAdapter extends AbsJavassistSwitchAdapter {


    @Override
    public String[] getInjectedMethodHeaders() {

        return new String[0];
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {
        return null;
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        WrappedStringBuilder buf = new WrappedStringBuilder();
        if (hasClassAttribute("getter")) {
            // The snippet that follows can refer to _log4xClient, which is declared here just
            // before it. Without the "getter" attribute, nothing at all is injected.
            buf.appendln("com.ai.aif.log4x.Log4xClient _log4xClient = com.ai.aif.log4x.Log4xManager.client();");
            buf.appendln(getClassAttrString("getter"));
        }
        return buf.toString();
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        return null;
    }
}
