/* Stand-in for CSF's com.ai.aif.csf.client.service.protocol.ClientProtocolWrapper (not served by any registry): calls one service on its chosen host through an invoker; has the 2.x and the 3.0 service signatures. */
package com.ai.aif.csf.client.service.protocol;

import com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean;
import com.ai.aif.csf.client.service.command.ServiceCbConfig;
import com.ai.aif.csf.common.bean.ServiceBean;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public class ClientProtocolWrapper {

    private final String serviceCode;

    private final ServiceBean serviceBean;

    private final URL chosenHost;

    private final ServiceCbConfig cbConfig;

    /** sends (sysParams, busiParams) to the chosen host and returns the answer */
    private final BiFunction<Map<String, Object>, Map<String, Object>, Object> invoker;

    public ClientProtocolWrapper(String serviceCode, ServiceBean serviceBean, URL chosenHost, ServiceCbConfig cbConfig,
                                 BiFunction<Map<String, Object>, Map<String, Object>, Object> invoker) {
        this.serviceCode = serviceCode;
        this.serviceBean = serviceBean;
        this.chosenHost = chosenHost;
        this.cbConfig = cbConfig;
        this.invoker = invoker;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public Object service(Map<String, Object> busiParams, boolean forceNewThread, long timeoutByApi) throws Exception {
        return service(busiParams, new HashMap<String, Object>(), forceNewThread, timeoutByApi);
    }

    public Object service(Map<String, Object> busiParams, Map<String, Object> sysParams, boolean forceNewThread, long timeoutByApi) throws Exception {
        RequestControlBean controlInfo = new RequestControlBean();
        return cbConfig == null ? invokeWithoutCircuitBreaker(controlInfo, sysParams, busiParams)
                : invokeWithCircuitBreaker(controlInfo, sysParams, busiParams, cbConfig);
    }

    private Object invokeWithCircuitBreaker(RequestControlBean controlInfo, Map<String, Object> sysParams, Map<String, Object> busiParams, ServiceCbConfig cbConfig) {
        return invoker.apply(sysParams, busiParams);
    }

    private Object invokeWithoutCircuitBreaker(RequestControlBean controlInfo, Map<String, Object> sysParams, Map<String, Object> busiParams) {
        return invoker.apply(sysParams, busiParams);
    }
}
