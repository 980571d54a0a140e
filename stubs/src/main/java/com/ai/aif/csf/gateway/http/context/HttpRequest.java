/* Stand-in for CSF gateway's com.ai.aif.csf.gateway.http.context.HttpRequest (not served by any registry): the service asked for and its parameters. */
package com.ai.aif.csf.gateway.http.context;

import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

    private final String serviceCode;

    private final Map<String, Object> sysParam = new HashMap<String, Object>();

    private final Map<String, Object> busiParam;

    public HttpRequest(String serviceCode, Map<String, Object> busiParam) {
        this.serviceCode = serviceCode;
        this.busiParam = busiParam;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public Map<String, Object> getSysParam() {
        return sysParam;
    }

    public Map<String, Object> getBusiParam() {
        return busiParam;
    }
}
