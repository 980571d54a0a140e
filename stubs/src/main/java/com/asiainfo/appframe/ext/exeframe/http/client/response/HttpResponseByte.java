/* Stand-in for exeframe's com.asiainfo.appframe.ext.exeframe.http.client.response.HttpResponseByte (not served by any registry). */
package com.asiainfo.appframe.ext.exeframe.http.client.response;

public class HttpResponseByte {

    private final int statusCode;

    private final byte[] responseBody;

    public HttpResponseByte(int statusCode, byte[] responseBody) {
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getResponseBody() {
        return responseBody;
    }
}
