/* Stand-in for CSF gateway's ServiceCaller (not served by any registry): calls the service registered for the request's code. */
package com.ai.aif.csf.gateway.http.caller;

import com.ai.aif.csf.gateway.http.context.HttpRequest;
import com.ai.aif.csf.gateway.http.context.HttpResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class ServiceCaller {

    private static final Map<String, Function<Map<String, Object>, Object>> SERVICES = new ConcurrentHashMap<String, Function<Map<String, Object>, Object>>();

    public static void register(String serviceCode, Function<Map<String, Object>, Object> service) {
        SERVICES.put(serviceCode, service);
    }

    public static void call(HttpRequest request, HttpResponse response) {
        response.setResult(SERVICES.get(request.getServiceCode()).apply(request.getBusiParam()));
    }
}
