/* Stand-in for CSF gateway's setting (not served by any registry): whether calls are handed to the disruptor's thread. */
package com.ai.aif.csf.gateway.http.setting;

public class GatewaySetting {

    private final boolean disrupterEnable;

    public GatewaySetting(boolean disrupterEnable) {
        this.disrupterEnable = disrupterEnable;
    }

    public boolean disrupterEnable() {
        return disrupterEnable;
    }
}
