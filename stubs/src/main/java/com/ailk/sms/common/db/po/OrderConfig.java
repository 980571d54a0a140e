/* Stand-in for the SMS platform's com.ailk.sms.common.db.po.OrderConfig (not served by any registry): the UIP codes an SMS command maps to. */
package com.ailk.sms.common.db.po;

public class OrderConfig {

    private final String bizCode;

    private final String transCode;

    public OrderConfig(String bizCode, String transCode) {
        this.bizCode = bizCode;
        this.transCode = transCode;
    }

    public String getBizCode() {
        return bizCode;
    }

    public String getTransCode() {
        return transCode;
    }
}
