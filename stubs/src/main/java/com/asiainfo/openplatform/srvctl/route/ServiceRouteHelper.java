/* Stand-in for AIESB's com.asiainfo.openplatform.srvctl.route.ServiceRouteHelper (not served by any registry): the service's route from the route cache. */
package com.asiainfo.openplatform.srvctl.route;

import com.ai.appframe2.complex.cache.CacheFactory;
import com.asiainfo.openplatform.srvctl.cache.AopSrvServiceRouterCacheImpl;
import com.asiainfo.openplatform.srvctl.route.bean.AopRouteBean;

import java.util.Map;

public class ServiceRouteHelper {

    public static AopRouteBean getRoute(long serviceId, String serviceCode, Map sysParams, Map convertedBusiRequestParams) throws Exception {
        return (AopRouteBean) CacheFactory.get(AopSrvServiceRouterCacheImpl.class, Long.valueOf(serviceId));
    }
}
