/* Stand-in for exeframe's com.asiainfo.appframe.ext.exeframe.http.query.po.CfgHttpClient (not served by any registry): a configured HTTP client. */
package com.asiainfo.appframe.ext.exeframe.http.query.po;

public class CfgHttpClient {

    private final String code;

    private final String urlAddress;

    public CfgHttpClient(String code, String urlAddress) {
        this.code = code;
        this.urlAddress = urlAddress;
    }

    public String getCode() {
        return code;
    }

    public String getUrlAddress() {
        return urlAddress;
    }
}
