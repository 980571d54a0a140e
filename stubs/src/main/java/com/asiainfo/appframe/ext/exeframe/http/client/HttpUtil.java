/* Stand-in for exeframe's com.asiainfo.appframe.ext.exeframe.http.client.HttpUtil (not served by any registry): calls a configured client's URL. */
package com.asiainfo.appframe.ext.exeframe.http.client;

import com.asiainfo.appframe.ext.exeframe.http.client.response.HttpResponseByte;
import com.asiainfo.appframe.ext.exeframe.http.client.response.HttpResponseString;
import com.asiainfo.appframe.ext.exeframe.http.query.po.CfgHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpUtil {

    private static final Map<String, CfgHttpClient> CLIENTS = new ConcurrentHashMap<String, CfgHttpClient>();

    public static void addCfgHttpClient(CfgHttpClient cfg) {
        CLIENTS.put(cfg.getCode(), cfg);
    }

    public static CfgHttpClient getCfgHttpClientByCode(String code) {
        return CLIENTS.get(code);
    }

    public static Object doGet(String cfgHttpClientCode, Map parameters, Map customHeaderMap) throws Exception {
        HttpURLConnection conn = open(cfgHttpClientCode, parameters, customHeaderMap);
        return new HttpResponseString(conn.getResponseCode(), new String(read(conn), "UTF-8"));
    }

    public static Object doPost(String cfgHttpClientCode, Map parameters, byte[] inputBytes, Map customHeaderMap) throws Exception {
        HttpURLConnection conn = open(cfgHttpClientCode, parameters, customHeaderMap);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().write(inputBytes);
        return new HttpResponseByte(conn.getResponseCode(), read(conn));
    }

    private static HttpURLConnection open(String code, Map parameters, Map headers) throws IOException {
        StringBuilder url = new StringBuilder(getCfgHttpClientByCode(code).getUrlAddress());
        char sep = url.indexOf("?") < 0 ? '?' : '&';
        if (parameters != null) {
            for (Object key : parameters.keySet()) {
                url.append(sep).append(URLEncoder.encode(String.valueOf(key), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
                sep = '&';
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
        if (headers != null) {
            for (Object key : headers.keySet()) {
                conn.setRequestProperty(String.valueOf(key), String.valueOf(headers.get(key)));
            }
        }
        return conn;
    }

    private static byte[] read(HttpURLConnection conn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
        byte[] buf = new byte[4096];
        for (int n; in != null && (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
