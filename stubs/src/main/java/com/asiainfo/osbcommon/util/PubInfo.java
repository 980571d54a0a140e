/* Stand-in for OSB's com.asiainfo.osbcommon.util.PubInfo (not served by any registry): the public part of a request. */
package com.asiainfo.osbcommon.util;

public class PubInfo {

    private final String serviceKey;
    private final String opCode;
    private final String billId;
    private final String opRegionCode;
    private final String actChannelSystem;

    public PubInfo(String serviceKey, String opCode, String billId, String opRegionCode, String actChannelSystem) {
        this.serviceKey = serviceKey;
        this.opCode = opCode;
        this.billId = billId;
        this.opRegionCode = opRegionCode;
        this.actChannelSystem = actChannelSystem;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public String getOpCode() {
        return opCode;
    }

    public String getBillId() {
        return billId;
    }

    public String getOpRegionCode() {
        return opRegionCode;
    }

    public String getActChannelSystem() {
        return actChannelSystem;
    }
}
