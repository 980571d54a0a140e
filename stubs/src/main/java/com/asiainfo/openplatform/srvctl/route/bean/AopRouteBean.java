/* Stand-in for AIESB's com.asiainfo.openplatform.srvctl.route.bean.AopRouteBean (not served by any registry): a service's route, as kept in the route cache. */
package com.asiainfo.openplatform.srvctl.route.bean;

import com.asiainfo.openplatform.srvctl.route.ivalues.IAopSrvServiceRouterValue;

public class AopRouteBean implements IAopSrvServiceRouterValue {

    private final String routePath;
    private final String protocol;
    private final String url;
    private final String appNodeCode;

    public AopRouteBean(String routePath, String protocol, String url, String appNodeCode) {
        this.routePath = routePath;
        this.protocol = protocol;
        this.url = url;
        this.appNodeCode = appNodeCode;
    }

    public String getRoutePath() {
        return routePath;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getUrl() {
        return url;
    }

    public String getAppNodeCode() {
        return appNodeCode;
    }
}
