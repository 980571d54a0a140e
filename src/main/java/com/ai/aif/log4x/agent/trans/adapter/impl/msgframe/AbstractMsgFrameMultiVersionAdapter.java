/*
 * Base class that passes every injection hook on to a version-specific adapter, which subclasses
 * choose lazily in getProxy. When no delegate can be made, it injects nothing: no headers and
 * empty code strings.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.msgframe;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;

public abstract class AbstractMsgFrameMultiVersionAdapter extends AbsJavassistSwitchAdapter {

    /**
     * Subclasses load this class to tell which version of the messaging library is present.
     */
    protected static final String CHECK_VERSION_CLASS = "com.ai.aif.msgframe.common.ConsumerModel";

    /**
     * Set once by getProxy and then read by the delegating methods below. Because the field is
     * volatile, other threads see it after initialization.
     */
    protected volatile AbsJavassistSwitchAdapter proxy = null;

    /**
     * Becomes true after the first attempt, even if that attempt left proxy null, so the probe is
     * never repeated.
     */
    protected volatile Boolean proxyInitialized = false;

    abstract AbsJavassistSwitchAdapter getProxy();

    @Override
    public String[] getInjectedMethodHeaders() {
        // getProxy() is called here so that the field is initialized, and the result is then read
        // through the proxy field that call filled in.
        if (getProxy() != null) {
            return proxy.getInjectedMethodHeaders();
        }
        return new String[0];
    }

    @Override
    public String addInExceptionCatch(CtMethod method, String exName, String vName) {

        if (getProxy() != null) {
            return proxy.addInExceptionCatch(method, exName, vName);
        }
        return "";
    }

    @Override
    public String addBeforeInvoke(CtMethod method) {
        if (getProxy() != null) {
            return proxy.addBeforeInvoke(method);
        }
        return "";
    }

    @Override
    public String addAfterInvoke(CtMethod method, String retType, String retName) {
        if (getProxy() != null) {
            return proxy.addAfterInvoke(method, retType, retName);
        }
        return "";
    }
}
