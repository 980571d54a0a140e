/* Stand-in for AIESB's com.asiainfo.openplatform.utils.AIESBConfig (not served by any registry): the ESB addresses, from system properties. */
package com.asiainfo.openplatform.utils;

public class AIESBConfig {

    public static String getHttpConnectUrl() { return System.getProperty("aiesb.http.url"); }
    public static String getHttpsConnectUrl() { return System.getProperty("aiesb.https.url"); }
    public static String getWsConnectUrl() { return System.getProperty("aiesb.ws.url"); }
    public static String getRemoteConnectUrl() { return System.getProperty("aiesb.remote.url"); }
    public static String getSocketConnectUrl() { return System.getProperty("aiesb.socket.url"); }
    public static String getRestfulUrl() { return System.getProperty("aiesb.restful.url"); }
}
