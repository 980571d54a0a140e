/* Stand-in for AIESB Zhejiang's com.asiainfo.openplatform.srvctl.access.WSSrvAccessZJHandler (not served by any registry): calls a web service over HTTP with a PUB_INFO/BUSI_INFO request. */
package com.asiainfo.openplatform.srvctl.access;

import com.asiainfo.openplatform.common.util.XMLUtils;
import com.asiainfo.openplatform.srvctl.route.bean.AopRouteBean;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;

public class WSSrvAccessZJHandler {

    public static String wsService(String url, String method, String xml) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("SOAPAction", method);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    public Map accessSrv(String srvCode, AopRouteBean router, Map sysParams, Map busiReqParams) throws Exception {
        String xml = "<REQ><PUB_INFO>" + toXml(sysParams) + "</PUB_INFO><BUSI_INFO>" + toXml(busiReqParams) + "</BUSI_INFO></REQ>";
        return XMLUtils.xml2Map(wsService(router.getUrl(), srvCode, xml), new HashSet());
    }

    private static String toXml(Map params) {
        StringBuilder sb = new StringBuilder();
        for (Object e : params.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            sb.append('<').append(entry.getKey()).append('>').append(entry.getValue()).append("</").append(entry.getKey()).append('>');
        }
        return sb.toString();
    }
}
