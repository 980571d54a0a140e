/* Stand-in for the SMS platform's com.ailk.sms.busi.common.UIPOut (not served by any registry): the answer to a UIP call. */
package com.ailk.sms.busi.common;

import com.linkage.appframework.data.DataMap;

public class UIPOut {

    private final DataMap data;

    public UIPOut(DataMap data) {
        this.data = data;
    }

    public DataMap getData() {
        return data;
    }
}
