/* Stand-in for OSB's com.asiainfo.osbcommon.deal.CommonDealCenter (not served by any registry): passes requests and answers through, calls registered CSF services. */
package com.asiainfo.osbcommon.deal;

import com.asiainfo.osbcommon.util.PubInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

public class CommonDealCenter {

    private static final Map<String, UnaryOperator<String>> SERVICES = new ConcurrentHashMap<String, UnaryOperator<String>>();

    public static void registerCsfService(String osbServCode, UnaryOperator<String> service) {
        SERVICES.put(osbServCode, service);
    }

    /** the request as it goes on to the back end */
    public static String requestDeal(String requestXml, PubInfo pubInfo, String serverIp, String type) {
        return requestXml;
    }

    /** the answer as it goes back to the caller */
    public static String responseDeal(String requestXml, String responseXml, PubInfo pubInfo, String type) {
        return responseXml;
    }

    public static String doException(String requestXml, String errorCode, String errorMes, PubInfo pubInfo, String type) {
        return "<RESPONSE><RETURN_CODE>" + errorCode + "</RETURN_CODE><RETURN_MSG>" + errorMes + "</RETURN_MSG></RESPONSE>";
    }

    public static String csfService(String requestXml, PubInfo pubInfo, String osbServCode) {
        return SERVICES.get(osbServCode).apply(requestXml);
    }
}
