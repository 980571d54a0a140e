/* Stand-in for AIESB's com.asiainfo.openplatform.utils.AIESBClient (not served by any registry): an in-process ESB that runs abilities on the invoke engine and keeps files in memory. */
package com.asiainfo.openplatform.utils;

import com.alibaba.fastjson.JSON;
import com.asiainfo.openplatform.srvctl.InvokeEngineImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AIESBClient {

    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();

    public static String execute(Map sysParams, String busiParams, String protocol) throws Exception {
        return JSON.toJSONString(new InvokeEngineImpl().invokeService((String) sysParams.get("method"), sysParams,
                JSON.parseObject(busiParams), null));
    }

    public static Map upload(InputStream inputstream, String fileName, Map sysParams, Map busiParams) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = inputstream.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        FILES.put(fileName, out.toByteArray());
        Map result = new HashMap();
        result.put("fileName", fileName);
        result.put("size", out.size());
        return result;
    }

    public static InputStream download(Map sysParams, Map busiParams, Map result) {
        byte[] content = FILES.get(busiParams.get("fileName"));
        result.put("size", content.length);
        return new ByteArrayInputStream(content);
    }
}
