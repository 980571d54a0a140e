/* Stand-in for CBOSS's com.asiainfo.cboss.web.home.HomeRequestContext (not served by any registry): one home request's fields. */
package com.asiainfo.cboss.web.home;

public class HomeRequestContext {

    private final String reqKey;

    private final String businessType;

    private final String bipcode;

    private final String activitycode;

    private long donecode;

    public HomeRequestContext(String reqKey, String businessType, String bipcode, String activitycode) {
        this.reqKey = reqKey;
        this.businessType = businessType;
        this.bipcode = bipcode;
        this.activitycode = activitycode;
    }

    public String getReqKey() {
        return reqKey;
    }

    public String getBusinessType() {
        return businessType;
    }

    public String getBipcode() {
        return bipcode;
    }

    public String getActivitycode() {
        return activitycode;
    }

    public long getDonecode() {
        return donecode;
    }

    public void setDonecode(long donecode) {
        this.donecode = donecode;
    }
}
