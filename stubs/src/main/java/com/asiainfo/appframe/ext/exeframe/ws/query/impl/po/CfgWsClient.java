/* Stand-in for exeframe's web service client configuration (not served by any registry): the service address. */
package com.asiainfo.appframe.ext.exeframe.ws.query.impl.po;

public class CfgWsClient {

    private final String urlAddress;

    public CfgWsClient(String urlAddress) {
        this.urlAddress = urlAddress;
    }

    public String getUrlAddress() {
        return urlAddress;
    }
}
