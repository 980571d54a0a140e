/*
 * Picks the transactional producer-client adapter for the messaging version found at runtime, in
 * the same way as the non-transactional selector. The first call probes for the version-check
 * class, creates the v200 or v175 adapter inside a synchronized double-checked block, and stores
 * it for all later hooks.
 */
package com.ai.aif.log4x.agent.trans.adapter.impl.msgframe;

import com.ai.aif.log4x.agent.trans.adapter.impl.AbsJavassistSwitchAdapter;
import com.ai.aif.log4x.agent.trans.adapter.impl.msgframe.v200.MfProducerTxClientAdapter;

public class MfProducerTxClientMultiVersionAdapter extends AbstractMsgFrameMultiVersionAdapter {

    @Override
    AbsJavassistSwitchAdapter getProxy() {
        if (!proxyInitialized) {
            synchronized (this) {
                if (!proxyInitialized) {
                    AbsJavassistSwitchAdapter tmpProxy = null;
                    // the check class only exists in V200, otherwise fall back to V175
                    try {
                        // If loading succeeds, v200 is chosen. A ClassNotFoundException selects
                        // v175 instead.
                        Class.forName(CHECK_VERSION_CLASS);
                        tmpProxy = new MfProducerTxClientAdapter();
                        System.out.println("======Log4x:Get V200 MfProducerTxClientAdapter proxy");
                    } catch (ClassNotFoundException e) {
                        tmpProxy = new com.ai.aif.log4x.agent.trans.adapter.impl.msgframe.v175.MfProducerTxClientAdapter();
                        System.out.println("======Log4x:Get V175 MfProducerTxClientAdapter proxy");
                    } catch (Exception e) {
                        System.out.println("======Log4x:Get MfProducerTxClientAdapter proxy error!");
                    }
                    proxy = tmpProxy;
                    // The flag is written after proxy and inside the lock, so only one adapter is
                    // ever created, even when several threads call this at once.
                    proxyInitialized = true;
                }
            }
        }
        return proxy;
    }
}
