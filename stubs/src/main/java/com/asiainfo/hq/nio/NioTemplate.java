/* Stand-in for HQ's com.asiainfo.hq.nio.NioTemplate (not served by any registry): services registered in memory per center. */
package com.asiainfo.hq.nio;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class NioTemplate {

    private final Map<String, Function<Object[], Object>> services = new ConcurrentHashMap<String, Function<Object[], Object>>();

    public void register(String centerCode, String serviceCode, Function<Object[], Object> service) {
        services.put(centerCode + "/" + serviceCode, service);
    }

    public Object sendMessage(String centerCode, String serviceCode, Class responseType, Object[] params) {
        Function<Object[], Object> service = services.get(centerCode + "/" + serviceCode);
        if (service == null) {
            throw new IllegalArgumentException("no service " + serviceCode + " in center " + centerCode);
        }
        return responseType.cast(service.apply(params));
    }
}
