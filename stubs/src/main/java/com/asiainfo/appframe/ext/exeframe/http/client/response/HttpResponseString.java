/* Stand-in for exeframe's com.asiainfo.appframe.ext.exeframe.http.client.response.HttpResponseString (not served by any registry). */
package com.asiainfo.appframe.ext.exeframe.http.client.response;

public class HttpResponseString {

    private final int statusCode;

    private final String responseBody;

    public HttpResponseString(int statusCode, String responseBody) {
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
