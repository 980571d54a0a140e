/* Stand-in for the SMS platform's com.ailk.sms.busi.common.UIPIn (not served by any registry): a UIP request; the stand-in answers with the request's data. */
package com.ailk.sms.busi.common;

import com.linkage.appframework.data.DataMap;

public class UIPIn {

    private final DataMap data;

    public UIPIn(DataMap data) {
        this.data = data;
    }

    public final UIPOut callUIP() {
        return new UIPOut(data);
    }
}
