/* Stand-in for CSF gateway's com.ai.aif.csf.gateway.http.context.HttpResponse (not served by any registry): the service's answer. */
package com.ai.aif.csf.gateway.http.context;

public class HttpResponse {

    private Object result;

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
