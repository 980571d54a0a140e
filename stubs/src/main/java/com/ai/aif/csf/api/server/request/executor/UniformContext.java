/* Stand-in for CSF's com.ai.aif.csf.api.server.request.executor.UniformContext (not served by any registry): one request's service code and parameters. */
package com.ai.aif.csf.api.server.request.executor;

import java.util.Map;

public class UniformContext {

    private final String serviceCode;

    private final Map<String, Object> systemParams;

    private final Map<String, Object> busiParams;

    public UniformContext(String serviceCode, Map<String, Object> systemParams, Map<String, Object> busiParams) {
        this.serviceCode = serviceCode;
        this.systemParams = systemParams;
        this.busiParams = busiParams;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public Map<String, Object> getSystemParams() {
        return systemParams;
    }

    public Map<String, Object> getBusiParams() {
        return busiParams;
    }
}
