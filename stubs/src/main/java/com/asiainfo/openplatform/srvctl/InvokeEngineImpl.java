/* Stand-in for AIESB's com.asiainfo.openplatform.srvctl.InvokeEngineImpl (not served by any registry): calls the back-end service registered under a code. */
package com.asiainfo.openplatform.srvctl;

import com.asiainfo.openplatform.common.exception.AopException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

public class InvokeEngineImpl {

    public static final int SERVICE_NOT_FOUND = 10404;

    private static final Map<String, UnaryOperator<Map>> SERVICES = new ConcurrentHashMap<String, UnaryOperator<Map>>();

    public static void register(String serviceCode, UnaryOperator<Map> service) {
        SERVICES.put(serviceCode, service);
    }

    public Map invokeService(String serviceCode, Map sysParams, Map busiParams, Map contextMap) throws AopException {
        UnaryOperator<Map> service = SERVICES.get(serviceCode);
        if (service == null) {
            throw new AopException(SERVICE_NOT_FOUND, "no service " + serviceCode);
        }
        return service.apply(busiParams);
    }
}
