/* Stand-in for exeframe's com.asiainfo.appframe.ext.exeframe.ws.client.WsClient (not served by any registry): posts a SOAP request to its configured address. */
package com.asiainfo.appframe.ext.exeframe.ws.client;

import com.asiainfo.appframe.ext.exeframe.ws.query.impl.po.CfgWsClient;
import com.asiainfo.appframe.ext.exeframe.ws.query.impl.po.CfgWsClientMethod;

import javax.xml.namespace.QName;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class WsClient {

    private CfgWsClient objCfgWsClient;

    public WsClient(CfgWsClient objCfgWsClient) {
        this.objCfgWsClient = objCfgWsClient;
    }

    public Object invoke(CfgWsClientMethod method, Object[] params) throws Exception {
        return invoke(method.getMethodName(), method, method.getParameters(), params,
                new QName("http://www.w3.org/2001/XMLSchema", "string"), new HashMap());
    }

    /** map holds extra HTTP headers; the answer is returned as the response's XML text, none for an empty response */
    private Object invoke(String methodName, CfgWsClientMethod objCfgWsClientMethod, Parameter[] parameter, Object[] params,
            QName returnType, HashMap map) throws Exception {
        String[] name = methodName.split(";");
        String local = name[name.length - 1];
        StringBuilder xml = new StringBuilder("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>");
        xml.append("<m:").append(local).append(" xmlns:m=\"").append(name.length > 1 ? name[0] : "").append("\">");
        for (int i = 0; i < parameter.length; i++) {
            xml.append('<').append(parameter[i].getName()).append('>').append(params[i]).append("</").append(parameter[i].getName()).append('>');
        }
        xml.append("</m:").append(local).append("></soapenv:Body></soapenv:Envelope>");
        HttpURLConnection conn = (HttpURLConnection) new URL(objCfgWsClient.getUrlAddress()).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        conn.setRequestProperty("SOAPAction", "\"" + local + "\"");
        for (Object key : map.keySet()) {
            conn.setRequestProperty(String.valueOf(key), String.valueOf(map.get(key)));
        }
        conn.getOutputStream().write(xml.toString().getBytes("UTF-8"));
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("web service " + local + " answered HTTP " + conn.getResponseCode());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.size() == 0 ? null : new String(out.toByteArray(), "UTF-8");
    }
}
